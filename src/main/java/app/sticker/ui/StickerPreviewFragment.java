/*
 * Shows one sticker collection's details and preview image, with a button that downloads, updates
 * or deletes it, and runs the download through a StickerDownloadTask whose callbacks drive a
 * progress dialog. onAttach caches the activity, resources and sticker manager, and onCreate looks
 * up the collection by the server id in the arguments. onCreateView then binds views and
 * listeners, both of which read that collection. Pausing clears the handler, so progress events
 * are ignored and a finished result is parked in pendingResult until onResume replays it. Deleting
 * goes through a confirmation dialog whose action code 150 comes back to onViewItemAction through
 * callback, which onResume sets to this fragment.
 */
package app.sticker.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.ProgressLoading;

public class StickerPreviewFragment extends Fragment implements OnViewObjectListener, StickerDownloadTask.StickerDownloadListener {
    private static final String TAG = StickerPreviewFragment.class.getSimpleName();
    private StickerManager dataManager;
    private Resources resources;
    private ApplicationController app;
    private StickerActivity activity;
    private ImageView avatarImage;
    private ImageView previewImage;
    private Button downloadButton;
    private TextView nameText;
    private TextView amountText;
    private RelativeLayout infoLayout;
    private ProgressLoading loadingView;
    private LinearLayout retryLayout;
    private Button retryButton;
    private int collectionId;
    private StickerCollection collection;
    private Toolbar toolbar;
    private ImageView moreButton;
    private Handler handler;
    private ProgressDialog progressDialog;
    private StickerDownloadTask downloadTask;
    /**
     * Set when the progress dialog is cancelled or dismissed, so that onDownloadResult drops the
     * late result; showProgressDialog resets it for each new download.
     */
    private boolean dialogCancelled = false;
    private OnViewObjectListener callback;
    /**
     * True when the button should update rather than delete. It comes from the "update_sticker"
     * argument or from a stale local copy, and a successful download clears it.
     */
    private boolean updateMode;
    /**
     * Null when no result is waiting; otherwise it holds the download outcome that arrived while
     * the fragment was paused.
     */
    private Boolean pendingResult;

    /**
     * Looks up the views and hides the retry area, the preview and the shared toolbar's more
     * button. If a collection was found, it shows its info and starts loading the preview. It
     * needs activity from onAttach and collection from onCreate.
     */
    private void bindViews(View v) {
        nameText = ((TextView) v.findViewById(R.id.more_sticker_name));
        amountText = ((TextView) v.findViewById(R.id.more_sticker_amount));
        avatarImage = ((ImageView) v.findViewById(R.id.more_sticker_avatar));
        previewImage = ((ImageView) v.findViewById(R.id.img_preview));
        downloadButton = ((Button) v.findViewById(R.id.more_sticker_download_button));
        infoLayout = ((RelativeLayout) v.findViewById(R.id.layout_collection_info));
        loadingView = ((ProgressLoading) v.findViewById(R.id.progress_loading));
        retryLayout = ((LinearLayout) v.findViewById(R.id.layout_retry));
        retryLayout.setVisibility(View.GONE);
        TextView extraMsg = (TextView) v.findViewById(R.id.text_message);
        retryButton = ((Button) v.findViewById(R.id.btn_retry));
        previewImage.setVisibility(View.GONE);
        toolbar = activity.getToolbar();
        moreButton = ((ImageView) toolbar.findViewById(R.id.ab_more_btn));
        moreButton.setVisibility(View.GONE);
        if (collection != null) {
            loadingView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            updateButton(collection);
            // The preview is skipped when the path is empty or is the literal text "null".
            if (!TextUtils.isEmpty(collection.getCollectionPreviewPath()) && !"null".equals(collection.getCollectionPreviewPath())) {
                // The full URL is the file domain followed by the relative preview path.
                String previewUrl = DomainConfig.getInstance(activity).getFileV1Domain() + collection.getCollectionPreviewPath();
                Logger.d(TAG, "preview " + previewUrl);
                loadingView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);
                // the loading indicator is hidden once the preview has loaded or failed
                Glide.with(activity).load(previewUrl).transition(
                        DrawableTransitionOptions.withCrossFade()
                ).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        // Returning false lets Glide go on to apply the failure to the target
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }
                }).into(previewImage);
            }
        }
    }

    /**
     * Fills in the name, the sticker count and the avatar. The avatar URL is the file domain plus
     * the icon path, as with the preview.
     */
    private void bindCollection(StickerCollection collection) {
        nameText.setText(collection.getCollectionName());
        String amountString;
        // Only counts above 1 use the plural label. For example, 5 gives "5 " plus stickers_text,
        // while 1 or 0 use the singular label.
        if (collection.getNumberSticker() > 1) {
            amountString = collection.getNumberSticker() + " " + resources.getString(R.string.stickers_text);
        } else {
            amountString = collection.getNumberSticker() + " " + resources.getString(R.string.stickers_text_single);
        }
        amountText.setText(amountString);

        String fullAvatarLink = DomainConfig.getInstance(app).getFileV1Domain() + collection.getCollectionIconPath();
        Logger.d(TAG, "fullAvatarLink " + fullAvatarLink);
        ImageLoader.getInstance(app).displayThumbnail(avatarImage, fullAvatarLink);
        // Update mode overrides the delete or download label that updateButton set earlier in
        // bindViews.
        if (updateMode) {
            downloadButton.setText(resources.getString(R.string.update));
            downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_purple);
            downloadButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupListeners() {
        // Only the button's behaviour depends on the collection, so the listeners are wired only
        // when onCreate found one.
        if (collection != null) {
            bindCollection(collection);
            downloadButton.setOnClickListener((view) -> {
                Logger.d(TAG, "mSticker: " + collection);
                // A downloaded collection outside update mode is offered for deletion. The
                // confirmation reports to callback with action code 150; in every other case the
                // button starts a download or update.
                if (collection.isDownloaded() && !updateMode) {
                    String msg = String.format(resources.getString(R.string.confirm_delete_sticker_collection), collection.getCollectionName());
                    DialogHelper.getInstance().showConfirmDialog(activity, "", msg, resources.getString(R.string.ok), resources.getString(R.string.cancel), callback, collection, 150);
                } else {
                    // Any running task is cancelled before it is replaced, so only the newest task
                    // reports to this fragment.
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                        downloadTask = null;
                    }
                    downloadTask = new StickerDownloadTask(app, collection, updateMode, this);
                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind
                    // other AsyncTasks on the default serial executor.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            });
        }
        retryButton.setOnClickListener((view) -> {
        });
    }

    /**
     * Progress is applied only while the fragment is resumed. A negative percent switches the bar
     * to indeterminate; for example, 40 fills 40 of the dialog's maximum of 100. It expects
     * onDownloadStart to have created progressDialog already.
     */
    @Override
    public void onDownloadProgress(int percentProgress) {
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
     * Must run before onCreate, which uses dataManager to load the collection.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (StickerActivity) activity;
        resources = this.activity.getResources();
        app = (ApplicationController) this.activity.getApplication();
        dataManager = app.getStickerManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored argument can be overridden below when the downloaded copy is out of date.
            updateMode = getArguments().getBoolean("update_sticker", false);
            collectionId = getArguments().getInt("sticker_collection_id");
            collection = dataManager.getCollectionByServerId(collectionId);
            // Opening the preview clears the collection's new flag and persists that change.
            if (collection != null && collection.isNew()) {
                collection.setIsNew(false);
                dataManager.saveCollection(collection);
            }
            // A downloaded copy whose local update time is behind the server's forces update mode;
            // for example, local 100 and server 200 set updateMode to true.
            if (collection != null && collection.isDownloaded() && collection.getLastLocalUpdate() < collection.getLastServerUpdate()) {
                updateMode = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preview_sticker, root, false);
        bindViews(v);
        setupListeners();
        return v;
    }

    @Override
    public void onPause() {
        // With handler null, onDownloadProgress ignores events and a result waits for onResume.
        handler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // callback is the listener that the delete confirmation reports to, so it is only set once
        // the fragment is resumed.
        callback = this;
        if (pendingResult != null) {
            Boolean result = pendingResult;
            // The field is cleared before the replay, and because handler is now set,
            // onDownloadResult handles the result instead of parking it again.
            pendingResult = null;
            onDownloadResult(result, collection);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads the id from the arguments rather than from this bundle.
        outState.putInt("sticker_collection_id", collectionId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a horizontal 0 to 100 progress dialog for the collection being downloaded. The Cancel
     * button, or any other dismissal, cancels the task and sets dialogCancelled.
     */
    public void showProgressDialog(String collName) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(resources.getString(R.string.loading));
        progressDialog.setMessage(collName);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Drawable customDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_voice_send_progress_bar);
        progressDialog.setProgressDrawable(customDrawable);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel), (dialog, which) -> {
            progressDialog.dismiss();
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            dialogCancelled = true;
        });
        progressDialog.setOnDismissListener((dialogInterface) -> {
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            dialogCancelled = true;
        });
        // Resets the flag left by an earlier dialog so that this download's result is accepted.
        dialogCancelled = false;
        progressDialog.show();
    }

    /**
     * The argument keys here are the ones onCreate reads.
     */
    public static StickerPreviewFragment newInstance(int cId, boolean requestUpdate) {
        StickerPreviewFragment f = new StickerPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("sticker_collection_id", cId);
        args.putBoolean("update_sticker", requestUpdate);
        f.setArguments(args);
        return f;
    }

    /**
     * A downloaded collection gets the red delete style; otherwise the button gets the purple
     * free-download style.
     */
    private void updateButton(StickerCollection collection) {
        if (collection.isDownloaded()) {
            downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_red);
            downloadButton.setText(activity.getString(R.string.delete));
            downloadButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_button_red));
        } else {
            downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_purple);
            downloadButton.setText(activity.getString(R.string.free_download));
            downloadButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
        }
    }

    @Override
    public void onViewItemAction(View view, Object data, int action) {
        // 150 is the action code passed with the delete confirmation dialog
        if (action == 150) {
            dataManager.hideCollection(collection);
            // After hiding, a nonzero collection state closes the screen through onBackPressed,
            // while state 0 stays and only refreshes the button.
            if (collection.getCollectionState() != 0)
                activity.onBackPressed();
            else
                updateButton(collection);
        }
    }

    @Override
    public void onDownloadStart(StickerCollection info) {
        // The title uses this fragment's collection rather than the info argument.
        showProgressDialog(collection.getCollectionName());
    }

    @Override
    public void onDownloadResult(Boolean result, StickerCollection info) {
        // A result that arrives after the user cancelled or dismissed the dialog is ignored.
        if (dialogCancelled) return;
        if (handler != null) {
            if (result) {
                progressDialog.dismiss();
                // Success marks the collection as downloaded and leaves update mode, so
                // updateButton then shows delete.
                collection.setDownloaded(true);
                updateMode = false;
                activity.showToastWithDuration(resources.getString(R.string.sticker_download_done), Toast.LENGTH_LONG);
                updateButton(collection);
            } else {
                progressDialog.dismiss();
                collection.setDownloaded(false);
                updateButton(collection);
                // On failure, the message depends on whether external storage is mounted.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    activity.showToastWithDuration(resources.getString(R.string.sticker_download_fail), Toast.LENGTH_LONG);
                } else {
                    activity.showToastWithDuration(resources.getString(R.string.prepare_photo_fail), Toast.LENGTH_LONG);
                }
            }
        } else {
            // Kept until onResume.
            pendingResult = result;
        }
    }
}
