/*
 * Shows a paged list of users returned by WSOnMedia.getLikeOrShare for one feed id. onCreateView
 * takes the feed id from the arguments or the saved state, builds the toolbar and the
 * RecyclerView, and loads page 1. A scroll listener then asks for the next page each time the user
 * reaches the end of the list. The scroll listener, loadLikeOrShare and handleLikeShareResult all
 * share currentPage, loading and lastPage to decide whether another request may start. The adapter
 * is created lazily in updateList and wrapped in a HeaderFooterAdapter whose footer holds the
 * load-more spinner.
 */
package app.onmedia.hot;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import home.ui.BaseListFragment;
import app.listener.FeedModelListener;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.OnMediaListLikeShareActivity;
import com.jalrolix.mocha.adapter.LikeShareAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedAction;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.DividerDecoration;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

public class OnMediaLikeShareFragment extends BaseListFragment implements BaseListFragment.OnRetryListener {
    public String logTag = OnMediaLikeShareFragment.class.getSimpleName();
    private TextView titleView;
    private ImageView backButton;

    private LikeShareAdapter adapter;
    private ArrayList<UserInfo> userList;
    private LinearLayout loadMoreLayout;
    private String feedId;
    private Resources resources;
    private ApplicationController app;
    private RecyclerView recyclerView;
    private View footerView;
    private OnMediaListLikeShareActivity activity;

    /**
     * currentPage is the last page whose result was accepted, and the next request asks for
     * currentPage + 1. loading is true while a request is outstanding. lastPage stops the scroll
     * listener from requesting more pages.
     */
    private int currentPage = 0;
    private boolean loading = false;
    private boolean lastPage = false;
    /**
     * These three values are overwritten by the scroll listener on each downward scroll and only
     * read inside it.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    private LikeShareAdapter.LikeShareAdapterListener listener;

    /**
     * The feed id is stored under "data", the same key that restoreData and onSaveInstanceState
     * use.
     */
    public static OnMediaLikeShareFragment newInstance(String data){
        OnMediaLikeShareFragment fragment = new OnMediaLikeShareFragment();
        Bundle b = new Bundle();
        b.putString("data", data);
        fragment.setArguments(b);
        return fragment;
    }

    private void addLoadMoreListener() {
        RecyclerView.OnScrollListener loadMoreListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                Logger.verbose(logTag, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                if (recyclerView == null) {
                    return;
                }

                // Only a downward scroll can trigger a load, so an upward scroll at the end of the
                // list does not fire a request.
                if (dy > 0) { //check for scroll down
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager == null) {
                        return;
                    }

                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // For example, 8 children showing from position 22 out of 30 items gives 8 +
                    // 22 = 30 >= 30, so the next page is requested. It is skipped while a request
                    // is outstanding or after an empty or failed page.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !loading && !lastPage) {
                        Logger.debug(logTag, "needToLoad");
                        // End has been reached
                        loadLikeOrShare(currentPage+1);
                    }
                }
            }
        };

        // The listener is added once per view creation, because onCreateView calls setupLoadMore
        // only after recyclerView exists.
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    private void setupLoadMore() {
        addLoadMoreListener();
    }

    private void setupToolbar(View rootView, LayoutInflater inflater) {
        //setup tool bar
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_contacts, null));
        activity.getToolbar().setVisibility(View.VISIBLE);
        View viewActionBar = activity.getToolbar();
        //hide unused view of toolbar
        viewActionBar.findViewById(R.id.ab_agree_text).setVisibility(View.GONE);
        viewActionBar.findViewById(R.id.ab_search_btn).setVisibility(View.GONE);
        viewActionBar.findViewById(R.id.ab_more_btn).setVisibility(View.GONE);
        backButton = (ImageView) viewActionBar.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        titleView = (TextView) viewActionBar.findViewById(R.id.ab_title);
        // The title and the back tint are set after the view lookups and rely on resources and
        // activity from onAttach.
        titleView.setText(resources.getString(R.string.onmedia_title_user_share));
        backButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
    }

    private void handleLikeShareResult(ArrayList<UserInfo> results, int requestPage) {
        loadMoreLayout.setVisibility(View.GONE);

        // A null list means an API error. currentPage rolls back to the page before the request
        // (page 3 failing leaves 2), and lastPage blocks further scroll loads until a retry.
        if (results == null) { //API error
            currentPage = requestPage -1;
            lastPage = true;

            if (userList == null || userList.isEmpty()) {
                showEmptyNote(resources.getString(R.string.e601_error_but_undefined));
            } else {
                hideEmptyView();
            }
        } else {
            hideEmptyView();

            currentPage = requestPage;
            if (!results.isEmpty()) {//Con page
                lastPage = false;

                // Page 1 replaces the whole list, which is how onRetryClick refreshes. Later pages
                // append to the existing list.
                if (requestPage == 1){ //first page
                    userList = results;
                } else {
                    userList.addAll(results);
                }

                updateList();
            } else { //het page
                lastPage = true;

                // An empty later page only sets lastPage and keeps the list. An empty first page
                // shows the empty note instead.
                if (requestPage == 1) {//first page
                    showEmptyNote(resources.getString(R.string.list_empty));
                }
            }
        }
    }

    private void loadLikeOrShare(final int page) {
        // When offline, a first-page load shows the error view and later pages only toast. loading
        // is not set here, so the next scroll can try again.
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            hideEmptyView();
            if (page == 1) {
                showLoadError();
            }
            return;
        }
        // Later pages show the footer spinner; the first page shows the base class's loading view.
        if(page > 1)
            loadMoreLayout.setVisibility(View.VISIBLE);
        else {
            showLoading();
        }
        loading = true;

        new WSOnMedia(app).getLikeOrShare(feedId, page, new FeedModelListener.ActionLoadCallback() {

            @Override
            public void onActionLoaded(RestAllFeedAction result) {
                loading = false;
                hideEmptyView();
                loadMoreLayout.setVisibility(View.GONE);
                // For a code other than 200, the result is dropped, so currentPage and lastPage
                // keep their old values.
                if (result.getCode() == 200) {
                    handleLikeShareResult(result.getUserLikes(), page);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing loading without changing currentPage lets the next scroll to the end
                // request the same page again. Only a failed first page shows the error note.
                loading = false;
                if (page == 1) {
                    showEmptyNote(resources.getString(R.string.e601_error_but_undefined));
                }
                loadMoreLayout.setVisibility(View.GONE);
                Logger.error(logTag, "requestAndDrawDetail", error);
            }
        }, false);
    }

    @Override
    public void onRetryClick() {
        // A retry restarts at page 1, so a successful result replaces userList.
        loadLikeOrShare(1);
    }

    private void updateList(){
        if(userList == null)
            userList = new ArrayList<>();
        // The adapter is rebuilt when it was never made or when the RecyclerView has lost its
        // adapter. The footer is added to the wrapper right after setAdapter. Otherwise the
        // current list is pushed to the existing adapter.
        if(adapter == null || recyclerView.getAdapter() == null){
            adapter =new LikeShareAdapter(app, userList, listener);
            HeaderFooterAdapter wrapperAdapter = new HeaderFooterAdapter(adapter);
            recyclerView.setAdapter(wrapperAdapter);
            wrapperAdapter.addFooterView(footerView);
        }else {
            adapter.setData(userList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity context) {
        // The host must be an OnMediaListLikeShareActivity that also implements
        // LikeShareAdapterListener. If it does not, a ClassCastException is thrown while
        // attaching.
        if (context instanceof Activity){
            this.activity = (OnMediaListLikeShareActivity) context;
            this.app = (ApplicationController) context.getApplicationContext();
            this.resources = activity.getResources();
            try {
                listener = (LikeShareAdapter.LikeShareAdapterListener) context;

            } catch (ClassCastException e) {
                Logger.error(logTag, "ClassCastException", e);
                throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        // The order matters: setupRecyclerView must create loadMoreLayout before restoreData can
        // start a load that touches it, and setupLoadMore needs recyclerView to exist.
        setupToolbar(rootView, inflater);
        setupRecyclerView(rootView, inflater, container);
        restoreData(savedInstanceState);
        setupLoadMore();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the feed id is saved, so a recreated fragment reloads from page 1.
        outState.putString("data", feedId);
        super.onSaveInstanceState(outState);
    }

    private void setupRecyclerView(View layout, LayoutInflater inflater, ViewGroup container) {
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        // This fragment is passed as the retry listener, so the retry action on the empty view
        // calls onRetryClick.
        initEmptyView(inflater, recyclerView, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(app, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The footer is inflated without attaching it to container, so it can be handed to the
        // HeaderFooterAdapter. It starts hidden.
        footerView = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = footerView.findViewById(R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);
    }

    private void restoreData(@Nullable Bundle savedInstanceState) {
        // Arguments take precedence over saved state. A null or empty id means no request is made.
        if(getArguments() != null)
            feedId = getArguments().getString("data");
        else if(savedInstanceState != null)
            feedId = savedInstanceState.getString("data");

        if(!TextUtils.isEmpty(feedId))
            loadLikeOrShare(1);
    }
}
