/*
 * Shows the user's saved notes as a paged list in a settings screen. Each page is read off the
 * main thread through SavedMessageHelper and appended to savedMessages, the list that backs the
 * adapter. onActivityCreated loads page 1, and the EndlessScrollListener asks for later pages
 * while hasMore is true; LoadNotesTask clears hasMore once a page returns fewer than 15 rows. The
 * adapter and recycler view are built on the first result, and their callbacks edit a note through
 * an input dialog, delete it after a confirm dialog, or open the conversation it belongs to. When
 * nothing is left to show, an empty-state view is added to rootView, which initViews keeps.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.core.base.listener.ViewEventListener;
import home.ui.BaseListFragment;

import com.natcom.superapp.R;
import app.call.AppSettings;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.ThreadSummary;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.SavedMessageHelper;
import com.jalrolix.mocha.ui.DividerDecoration;
import com.jalrolix.mocha.ui.dialog.InputDialog;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.EndlessScrollListener;
import com.jalrolix.mocha.v5.adapter.SavedMessageAdapter;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class NoteMessageFragment extends BaseSettingFragment implements BaseListFragment.OnRetryListener, ViewEventListener {
    @BindView(R.id.recycler_view_setting)
    RecyclerView mRecyclerView;

    /**
     * Built by setupRecyclerView; it stays null until the first page arrives, and refreshAdapter
     * uses that null to decide when to build it.
     */
    private SavedMessageAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Holds every loaded page in order. The adapter's callbacks index into this list by position,
     * so it has to match the rows the adapter shows.
     */
    private List<ThreadSummary> savedMessages = new ArrayList<>();

    /**
     * Set true in onCreate and set false for good once a short page arrives; onLoadMore does
     * nothing while it is false.
     */
    private boolean hasMore;
    /**
     * The last page number requested. It starts at 1 for the first load, and onPostExecute reads
     * it when the result arrives to decide whether to replace the list or append to it.
     */
    private int page = 1;

    /**
     * Each call starts a new task; its result is applied in onPostExecute on the main thread.
     */
    private void loadPage(int page) {
        new LoadNotesTask().execute(page);
    }

    public static NoteMessageFragment newInstance() {
        Bundle args = new Bundle();
        NoteMessageFragment fragment = new NoteMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Inflated once by showEmptyView and reused on later calls.
     */
    private View emptyView;
    private View rootView;

    /**
     * Builds the empty view only once, and only when a context and rootView exist; if initViews
     * has not yet set rootView, nothing is shown. Later calls just make the existing view visible
     * again.
     */
    private void showEmptyView() {
        if (emptyView == null && getContext() != null && rootView != null) {
            // Inflated without a parent, so full-size CoordinatorLayout params are set by hand
            // before the view is added to rootView, which must be a ViewGroup.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_empty_setting_v5, null, false);

            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);

            AppCompatTextView tvEmptyTitle = emptyView.findViewById(R.id.tvEmptyTitle);
            AppCompatTextView tvEmptyDescription = emptyView.findViewById(R.id.tvEmptyDescription);
            tvEmptyTitle.setText(R.string.saved_message_list_empty);
            tvEmptyDescription.setText(R.string.saved_message_list_empty_des);
            ((ViewGroup) rootView).addView(emptyView);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the list UI on the first result, then hands the whole savedMessages list to the
     * adapter, including the rows appended from the new page.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            setupRecyclerView();
        }
        adapter.setItems(savedMessages);
    }

    /**
     * Returns without building anything when settingActivity is null. It wires the three row
     * callbacks and, when the view is bound, the divider, the layout manager and endless
     * scrolling.
     */
    private void setupRecyclerView() {
        if (settingActivity == null) return;
        layoutManager = new LinearLayoutManager(settingActivity, RecyclerView.VERTICAL, false);

        adapter = new SavedMessageAdapter(settingActivity, SavedMessageAdapter.TYPE_SAVED_MESSAGE);
        adapter.setListener(new SavedMessageAdapter.AdapterActionListener() {
            @Override
            public void onEditItem(int position) {
                ThreadSummary item = savedMessages.get(position);
                InputDialog inputDialog = new InputDialog(settingActivity, true);

                inputDialog.setInitialText(item.getContent());
                inputDialog.setCheckChanged(true);
                inputDialog.setMultiLine(true);
                // The input is capped at 6000 characters when long messages are allowed and 3000
                // otherwise.
                inputDialog.setMaxLength(AppSettings.getInstance(applicationController).isLongMessageAllowed() ? 6000 : 3000);
                inputDialog.setTitleText(getString(R.string.edit));
                inputDialog.setNegativeLabel(getString(R.string.cancel));
                inputDialog.setPositiveLabel(getString(R.string.save));
                inputDialog.setPositiveListener(result -> {
                    item.setContent(result);
                    updateMessage(item);
                });
                // Hides the keyboard whenever the dialog closes, whether it is saved or cancelled.
                inputDialog.setOnDismissListener(dialog -> settingActivity.hideKeyboardDelayed());
                inputDialog.show();
            }

            @Override
            public void removeItem(int position) {
                // The confirm dialog uses the note's content as its message.
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.delete_message),
                        savedMessages.get(position).getContent(),
                        0, R.string.delete, R.string.cancel);
                confirmDialog.setListener(new DialogEvents.OptionSelectListener() {
                    @Override
                    public void onCancel() {
                        deleteMessage(savedMessages.get(position));
                        adapter.removeItemAt(position);
                    }

                    @Override
                    public void onOptionSelected(int index) {
                    }
                });

                confirmDialog.show(getChildFragmentManager(), "");
            }

            @Override
            public void onItemClick(int position) {
                if (savedMessages != null && savedMessages.size() >= position) {
                    ThreadSummary item = savedMessages.get(position);
                    ThreadModel threadModel;
                    // Thread type 0 is looked up by number and type 1 as a group thread; any other
                    // value is treated as a room thread.
                    if (item.getThreadType() == 0) {
                        threadModel = applicationController.getMessageBusiness().findThreadByNumber(item.getThreadJid());
                    } else if (item.getThreadType() == 1) {
                        threadModel = applicationController.getMessageBusiness().findGroupThread(item.getThreadJid());
                    } else {
                        threadModel = applicationController.getMessageBusiness().findRoomThread(item.getThreadJid());
                    }
                    // If no matching thread is found, a toast is shown instead of navigating.
                    if (threadModel != null) {
                        openThread(threadModel);
                    } else {
                        settingActivity.showToastRes(R.string.error_thread_not_found);
                    }
                }
            }
        });

        // When the view is not bound, the adapter still exists but is never attached to a recycler
        // view.
        if (mRecyclerView != null) {
            mRecyclerView.addItemDecoration(new DividerDecoration(settingActivity, 1));
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    // The listener supplies the page number. It is stored before loading so that
                    // onPostExecute sees a page other than 1 and appends the rows.
                    if (hasMore) {
                        NoteMessageFragment.this.page = page;
                        loadPage(page);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page once the host activity exists. The page field is still 1 here.
        loadPage(page);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycler_view_setting_v5;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging starts open; only a short page can close it.
        hasMore = true;
    }

    @Override
    public void onRetryClick() {

    }

    private class LoadNotesTask extends AsyncTask<Integer, Void, ArrayList<ThreadSummary>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<ThreadSummary> doInBackground(Integer... objects) {
            // objects[0] is the page number passed in by loadPage.
            return SavedMessageHelper.getInstance(applicationController).getMessages(objects[0]);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<ThreadSummary> result) {

            // A null result is treated as an empty page. Because 0 is less than 15, it also ends
            // paging.
            if (result == null) result = new ArrayList<>();
            if (savedMessages == null) savedMessages = new ArrayList<>();

            // a page with fewer than 15 items is the last one
            if (result.size() < 15) {
                hasMore = false;
            }
            // Page 1 replaces whatever was loaded before, and an empty page 1 brings up the empty
            // view. Later pages only append.
            if (page == 1) {
                savedMessages.clear();
                if (result.isEmpty()) {
                    showEmptyView();
                }
            }
            savedMessages.addAll(result);
            refreshAdapter();
        }
    }

    /**
     * Removes the note from storage and from the backing list. If that empties the list, the empty
     * view is shown.
     */
    private void deleteMessage(Object object) {
        ThreadSummary message = (ThreadSummary) object;
        SavedMessageHelper.getInstance(applicationController).deleteMessage(message);
        savedMessages.remove(message);
        if (savedMessages.isEmpty()) {
            showEmptyView();
        }
    }

    /**
     * The note was already changed in place, so storing it and refreshing the whole adapter is
     * enough to show the new text.
     */
    public void updateMessage(Object object) {
        ThreadSummary message = (ThreadSummary) object;
        SavedMessageHelper.getInstance(applicationController).updateMessage(message);
        adapter.notifyDataSetChanged();

    }

    public void openThread(ThreadModel threadModel) {
        ActivityNavigator.openThread(settingActivity, threadModel);
    }

    @Override
    public String createTag() {
        return null;
    }

    @Override
    protected void initViews(View inflatedView) {
        setToolbarTitle(R.string.setting_note_message_content);

        rootView = inflatedView;
    }
}
