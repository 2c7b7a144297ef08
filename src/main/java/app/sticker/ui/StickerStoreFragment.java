/*
 * Lists sticker collections either as the store (type 0, collections still to download) or as the
 * user's downloaded ones (type 1), chosen by the "fragment_type" argument. onCreateView binds
 * views, wires listeners and fills the list from the sticker manager. An empty store starts a
 * fetch, while an empty downloaded list shows a message. Tapping a row opens the preview screen.
 * downloadCollection starts a StickerDownloadTask whose callbacks drive a progress dialog and
 * refresh the list, and confirmDelete routes action code 150 back to onViewItemAction. While the
 * fragment is paused, a result and its collection are parked and replayed on resume.
 */
package app.sticker.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.call.StickerManager;
import app.listener.OnViewObjectListener;
import app.media.StickerDownloadTask;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.ui.ProgressLoading;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreFragment extends Fragment implements OnViewObjectListener, StickerDownloadTask.StickerDownloadListener {
    private static final String TAG = StickerStoreFragment.class.getSimpleName();
    private StickerActivity activity;
    private ProgressLoading loadingView;
    private Button retryButton;
    private TextView titleText;
    private TextView emptyText;
    private ListView listView;
    private StickerStoreAdapter adapter;
    // 0: sticker store, 1: downloaded stickers
    private int storeType = -1;
    private List<StickerCollection> collections;
    private Toolbar toolbar;
    private ImageView moreButton;
    /**
     * Ids from getNewCollectionIds, handed to the adapter and reloaded after each delete.
     */
    private ArrayList<Integer> downloadedIds;
    private StickerManager dataManager;
    private Handler handler;
    private ProgressDialog progressDialog;
    private StickerDownloadTask downloadTask;
    /**
     * Set when the progress dialog is cancelled or dismissed.
     */
    private boolean dialogCancelled;
    private OnViewObjectListener callback;
    private ApplicationController app;
    /**
     * Null when nothing is waiting; pendingInfo holds the collection that belongs to the parked
     * result.
     */
    private Boolean pendingResult;
    private StickerCollection pendingInfo;

    @Override
    public void onDownloadProgress(int percentProgress) {
        Logger.i(TAG, "onPregressUpdate: " + percentProgress);
        if (handler != null) {
            if (percentProgress < 0) {
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgress(percentProgress);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Caches the activity, application and sticker manager that onCreateView and the callbacks
     * rely on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (StickerActivity) activity;
        app = (ApplicationController) this.activity.getApplication();
        dataManager = app.getStickerManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key defaults to the store type 0; without any arguments, storeType stays
            // -1.
            storeType = getArguments().getInt("fragment_type", 0);
            Logger.d(TAG, "onCreate" + storeType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "oncreateView" + storeType);
        View view = inflater.inflate(R.layout.fragment_sticker_store, container, false);

        bindViews(view);
        setupListeners();
        // The adapter receives these ids along with the collections.
        downloadedIds = dataManager.getNewCollectionIds();
        collections = null;
        if (storeType == 1) {
            collections = dataManager.getDownloadedCollections();
            moreButton.setVisibility(View.GONE);
        } else {
            collections = dataManager.getCollectionsToDownload();
            moreButton.setVisibility(View.VISIBLE);
        }
        // With nothing to show, the store asks the manager to fetch collections, while the
        // downloaded list shows the empty message; in both cases no adapter is created.
        if (collections == null || collections.isEmpty()) {
            if (storeType == 0)
                dataManager.fetchCollections(true);
            else {
                emptyText.setText(activity.getResources().getString(R.string.list_empty));
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the loading view's space in the layout while the list is shown.
            loadingView.setVisibility(View.INVISIBLE);
            adapter = new StickerStoreAdapter(activity, collections, this, downloadedIds);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With handler null, progress callbacks do nothing and a result waits for onResume.
        handler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // callback is the listener that confirmDelete hands to the dialog, so deletions are only
        // routed once the fragment is resumed.
        callback = this;
        if (pendingResult != null) {
            Boolean result = pendingResult;
            StickerCollection info = pendingInfo;
            // Both parked fields are cleared before the replay, and since handler is now set, the
            // result is handled rather than parked again.
            pendingResult = null;
            pendingInfo = null;
            onDownloadResult(result, info);
        }
        // The toolbar belongs to the activity, so the more button's visibility is reapplied for
        // this list type on every resume.
        if (storeType == 0)
            moreButton.setVisibility(View.VISIBLE);
        else
            moreButton.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a horizontal 0 to 100 progress dialog. Its Cancel button, or any other dismissal,
     * cancels the running task and sets dialogCancelled.
     */
    public void showProgressDialog(String collName) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.loading));
        progressDialog.setMessage(collName);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Drawable customDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_voice_send_progress_bar);
        progressDialog.setProgressDrawable(customDrawable);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                dialogCancelled = true;
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                dialogCancelled = true;
            }
        });
        progressDialog.show();
    }

    /**
     * Asks the user to confirm deleting the collection. The dialog passes the collection and
     * action code 150 back to callback.
     */
    public void confirmDelete(StickerCollection collection) {
        String msg = String.format(activity.getString(R.string.confirm_delete_sticker_collection), collection.getCollectionName());
        DialogHelper.getInstance().showConfirmDialog(activity, "", msg, activity.getString(R.string.ok), activity.getString(R.string.cancel), callback, collection, 150);
    }

    /**
     * The key matches the one onCreate reads.
     */
    public static StickerStoreFragment newInstance(int type) {
        StickerStoreFragment f = new StickerStoreFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_type", type);
        f.setArguments(args);
        return f;
    }

    /**
     * Reloads collections for the current list type and toggles the empty message. The adapter is
     * left untouched, so callers must pass the new list to it.
     */
    private void updateList() {
        if (storeType == 1)
            collections = dataManager.getDownloadedCollections();
        else
            collections = dataManager.getCollectionsToDownload();
        if (collections.isEmpty()) {
            emptyText.setText(activity.getResources().getString(R.string.list_empty));
            emptyText.setVisibility(View.VISIBLE);
        } else
            emptyText.setVisibility(View.GONE);
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d(TAG, " mList.setOnItemClickListener");
                view.setSelected(true);
                // Reloads the tapped collection by server id and saves it before the preview
                // screen is opened for that id.
                StickerCollection item = dataManager.getCollectionByServerId(collections.get(position).getServerId());
                dataManager.saveCollection(item);
                activity.openStickerPreview(collections.get(position).getServerId(), false, true);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Looks up the list views and hides the loading view, the list, the empty text and the retry
     * button until onCreateView decides what to show. The title depends on storeType, so onCreate
     * must have run first.
     */
    private void bindViews(View view) {
        loadingView = (ProgressLoading) view.findViewById(R.id.sticker_loading_progressbar);
        loadingView.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.all_sticker_store);
        listView.setVisibility(View.GONE);
        collections = new ArrayList<StickerCollection>();

        LinearLayout retryLayout = (LinearLayout) view.findViewById(R.id.layout_retry);
        emptyText = (TextView) view.findViewById(R.id.text_message);
        emptyText.setVisibility(View.GONE);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        retryButton.setVisibility(View.GONE);
        toolbar = activity.getToolbar();
        moreButton = ((ImageView) toolbar.findViewById(R.id.ab_more_btn));
        titleText = ((TextView) toolbar.findViewById(R.id.ab_title));
        titleText.setText(activity.getResources().getString(storeType == 1 ? R.string.title_user_sticker : R.string.sticker_store));
    }

    /**
     * Cancels any running task before starting a new one, so only the newest task reports here;
     * isUpdate is passed to the task as given.
     */
    public void downloadCollection(StickerCollection collection, boolean isUpdate) {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        downloadTask = new StickerDownloadTask(app, collection, isUpdate, this);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onViewItemAction(View view, Object data, int action) {
        // 150 is the action code passed with the delete confirmation dialog
        if (action == 150) {
            // data is the collection that confirmDelete passed to the dialog.
            StickerCollection collection = (StickerCollection) data;
            dataManager.hideCollection(collection);
            // After hiding, the ids and the list are reloaded and both are pushed to the adapter
            // before it redraws.
            downloadedIds = dataManager.getNewCollectionIds();
            updateList();
            adapter.setListCollection(collections);
            adapter.setCollectionIds(downloadedIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadStart(StickerCollection info) {
        // The dialog title comes from the collection being downloaded.
        showProgressDialog(info.getCollectionName());
    }

    @Override
    public void onDownloadResult(Boolean result, StickerCollection info) {
        if (handler != null) {
            if (result) {
                progressDialog.dismiss();
                // Success marks the collection as downloaded and reloads the list for the current
                // type, so the rows reflect the manager's new state.
                info.setDownloaded(true);
                activity.showToastWithDuration(activity.getString(R.string.sticker_download_done), Toast.LENGTH_LONG);
                updateList();
                adapter.setListCollection(collections);
                adapter.notifyDataSetChanged();
            } else {
                progressDialog.dismiss();
                // Failure marks the collection as not downloaded and leaves the list as it is. The
                // message depends on whether external storage is mounted.
                info.setDownloaded(false);
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    activity.showToastWithDuration(activity.getString(R.string.sticker_download_fail), Toast.LENGTH_LONG);
                } else {
                    activity.showToastWithDuration(activity.getString(R.string.prepare_photo_fail), Toast.LENGTH_LONG);
                }
            }
        } else {
            // Results arriving while the fragment is paused are kept until it resumes.
            pendingResult = result;
            pendingInfo = info;
        }
    }
}
