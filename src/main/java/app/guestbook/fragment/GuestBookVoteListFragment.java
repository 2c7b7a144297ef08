/*
 * Shows one tab of guest book vote items, chosen by vote_tab_type, as a list that pages as it
 * scrolls. initData shows any list already cached in GuestBookManager at once. It requests page 1
 * whenever the fragment was just attached or has no list, and firstPageCallback replaces the list
 * and resets paging. Scrolling down to the end calls loadMore, which requests the next page
 * through nextPageCallback and appends the result; isLoading and noMoreData hold back overlapping
 * or further requests. Tapping an item or its vote control fetches that book's detail, stores it
 * as the manager's current book and asks the host activity, which must implement
 * VoteRefreshListener, to show the preview.
 */
package app.guestbook.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import home.ui.BaseListFragment;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.adapter.guestbook.VoteListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.VoteItem;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.holder.guestbook.VoteHolder;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

public class GuestBookVoteListFragment extends BaseListFragment implements
        BaseListFragment.OnRetryListener,
        VoteHolder.VoteListener, View.OnClickListener {
    private static final String TAG = GuestBookVoteListFragment.class.getSimpleName();
    private GuestBookActivity activity;
    private ApplicationController app;
    private Resources resources;

    private EllipsisTextView titleView;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter headerFooterAdapter;
    private VoteListAdapter voteAdapter;
    private View loadMoreFooter;
    private LinearLayout loadMoreLayout;
    private GuestBookManager guestBookManager;

    /**
     * Null until data arrives. Null selects the loading state in initData and the error note in
     * firstPageCallback.
     */
    private ArrayList<VoteItem> voteList;
    private int voteTabType;
    /**
     * True while a next-page request is pending; both branches of nextPageCallback clear it.
     */
    private boolean isLoading = false;
    /**
     * Set once a next page comes back empty or fails, which stops loadMore until firstPageCallback
     * loads page 1 again.
     */
    private boolean noMoreData;
    /**
     * Set on each attach, so the next initData always asks for page 1, even when a cached list was
     * shown.
     */
    private boolean needsReload = false;
    /**
     * Number of the last page requested, counting from 1.
     */
    private int page = 1;
    private int firstVisiblePosition;
    private int visibleItemCount;
    private int totalItemCount;
    private VoteRefreshListener listener;

    public static GuestBookVoteListFragment newInstance(int typeTab) {
        GuestBookVoteListFragment fragment = new GuestBookVoteListFragment();
        Bundle args = new Bundle();
        args.putInt("vote_tab_type", typeTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the detail of the given book. On success it becomes the manager's current book
     * before the activity is asked for the preview.
     */
    private void vote(String bookId) {
        activity.showLoadingWithRes(null, R.string.waiting);
        guestBookManager.requestBookDetail(bookId, new GuestBookManager.BookDetailCallback() {
            @Override
            public void onSuccess(GuestBook guestBook) {
                guestBookManager.setCurrentBook(guestBook);
                // The listener is cleared in onDetach, so a reply that arrives after detach skips
                // the preview.
                if (listener != null) {
                    listener.showPreview();
                }
                activity.dismissLoadingDialog();
            }

            @Override
            public void onError(int code) {
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.request_send_error);
            }
        });
    }

    private void refreshList() {
        hideEmptyView();
        bindList();
    }

    private void bindList() {
        // Builds the adapters on the first bind, or again when the RecyclerView has no adapter, as
        // with a newly created view. Later binds only hand over the items and refresh.
        if (voteAdapter == null || headerFooterAdapter == null || recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(app));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            voteAdapter = new VoteListAdapter(app, voteList, this);
            headerFooterAdapter = new HeaderFooterAdapter(voteAdapter);
            recyclerView.setAdapter(headerFooterAdapter);
            // The footer holds the load-more spinner that loadMore shows during paging.
            headerFooterAdapter.addFooterView(loadMoreFooter);
            // Listeners are added only together with a new adapter, so later binds do not add a
            // second scroll listener.
            setupListeners();
        } else {
            voteAdapter.setItems(voteList);
            headerFooterAdapter.notifyDataSetChanged();
        }
    }

    private void setupListeners() {
        voteAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (item instanceof VoteItem) {
                    vote(((VoteItem) item).getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }
        });

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.debug(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) // check for scroll down
                {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) GuestBookVoteListFragment.this.recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Fires when the last row is on screen. For example, 5 visible rows starting
                    // at position 16 of 21 items gives 21 >= 21.
                    if ((visibleItemCount + firstVisiblePosition) >= totalItemCount && !isLoading) {
                        // An empty list or a list with no more pages never triggers a request.
                        if (!voteList.isEmpty() && !noMoreData) {
                            Logger.info(TAG, "needToLoad");
                            loadMore();
                        }
                    }
                }

            }

        };
        recyclerView.addOnScrollListener(app.createListScrollListener(onScrollListener));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(TAG, "onAttach");
        this.activity = (GuestBookActivity) activity;
        app = (ApplicationController) activity.getApplicationContext();
        resources = this.activity.getResources();
        needsReload = true;
        try {
            // The host must implement VoteRefreshListener; otherwise attaching fails with a
            // ClassCastException.
            listener = (VoteRefreshListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ab_back_btn) {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        initToolbar(inflater);
        initViews(rootView, container, inflater);
        initData(savedInstanceState);
        initEmptyState();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the whole list with page 1 and resets paging, so a reload after several pages
     * starts over.
     */
    private GuestBookManager.VotesCallback firstPageCallback = new GuestBookManager.VotesCallback() {
        @Override
        public void onSuccess(ArrayList<VoteItem> items) {
            page = 1;
            noMoreData = false;
            voteList = items;
            refreshList();
        }

        @Override
        public void onError(int code) {
            // The error note shows only when nothing has been loaded yet; an existing list stays
            // visible.
            if (voteList == null) {
                showEmptyNote(resources.getString(R.string.request_send_error));
            } else {
                hideEmptyView();
            }
        }
    };

    private GuestBookManager.VotesCallback nextPageCallback = new GuestBookManager.VotesCallback() {
        @Override
        public void onSuccess(ArrayList<VoteItem> items) {
            isLoading = false;
            loadMoreLayout.setVisibility(View.GONE);
            // An empty page marks the end. The empty result is still appended, which changes
            // nothing.
            if (items.isEmpty()) {
                noMoreData = true;
            }
            voteList.addAll(items);
            refreshList();
        }

        @Override
        public void onError(int code) {
            // A failed page also ends paging for this list until page 1 is loaded again.
            isLoading = false;
            loadMoreLayout.setVisibility(View.GONE);
            noMoreData = true;
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("vote_tab_type", voteTabType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadMore() {
        if (isLoading) {
            Logger.info(TAG, "onLoadMore isLoading");
        } else if (!noMoreData) {
            // The footer spinner is made visible on the UI thread before the request goes out.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            });
            Logger.info(TAG, "onLoadMore " + page);
            // The page number is advanced before the request, so the first call after page 1 asks
            // for page 2.
            page++;
            isLoading = true;
            guestBookManager.requestVotes(voteTabType, page, nextPageCallback);

        } else {
            Logger.info(TAG, "onLoadMore nomorefeed");
        }
    }

    private void initToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View abView = activity.getToolbar();
        titleView = abView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.guest_book_vote_title));
        ImageView backButton = abView.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(this);
    }

    private void initData(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments when choosing the tab type.
        if (savedInstanceState != null) {
            voteTabType = savedInstanceState.getInt("vote_tab_type");
        } else if (getArguments() != null) {
            voteTabType = getArguments().getInt("vote_tab_type");
        }
        guestBookManager = GuestBookManager.getInstance(app);
        // Keeps a list from an earlier view of this instance. Otherwise it takes the manager's
        // cached list for the tab, which may be null.
        if (voteList == null) {
            voteList = guestBookManager.getVotesByType(voteTabType);
        }
        if (voteList != null) {
            refreshList();
        } else {
            // With no data at all, the loading state stays until firstPageCallback answers.
            showLoading();
        }

        if (needsReload || voteList == null) {
            page = 1;
            needsReload = false;
            guestBookManager.requestVotes(voteTabType, page, firstPageCallback);
        }
    }

    private void initViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        // Inflated with the container only for its layout parameters and not attached to it;
        // bindList later adds it to the adapter as a footer.
        loadMoreFooter = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = loadMoreFooter.findViewById(R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The empty view is set up here and hidden until a first-page load fails with no data.
        initEmptyView(inflater, recyclerView, this);
        hideEmptyView();
    }

    @Override
    public void onVote(VoteItem item) {
        vote(item.getId());
    }

    private void initEmptyState() {

    }

    @Override
    public void onRetryClick() {

    }

    /**
     * Implemented by the host activity to show the preview of the current book after vote has
     * stored it.
     */
    public interface VoteRefreshListener {
        void showPreview();
    }
}
