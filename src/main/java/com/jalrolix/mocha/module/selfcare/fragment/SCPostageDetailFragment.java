/*
 * Shows a paged list of charge records for one charge type and date range, grouped into one
 * section per day. The arguments give the range and type; onCreateView runs initViews, initData,
 * resetState and loadData in that order. loadData asks for pages of 10 records in descending
 * order, adds them to detailList, and rebuilds sectionList for the adapter through
 * groupDetailsByDate. Paging is driven by page, isLoading and isLastPage: the scroll listener
 * moves to the next page, pull-to-refresh goes back to page 0, and a failed request rolls the page
 * back.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.selfcare.adapter.PostageDetailAdapter;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.model.SCPostageDetail;
import com.jalrolix.mocha.module.selfcare.model.SCPostageDetailInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCPostageDetail;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;
import com.jalrolix.mocha.ui.view.load_more.LoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SCPostageDetailFragment extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener {

    private long startDate;
    private long endDate;
    private int postType;
    /**
     * Zero-based page index. It is raised before a load-more request and lowered again if that
     * request fails.
     */
    private int page = 0;
    /**
     * True while a request is in flight, so scrolling cannot start an overlapping page load.
     */
    private boolean isLoading = false;
    /**
     * Set when a page after the first comes back empty; it stops further load-more calls until a
     * refresh or a new view clears it.
     */
    private boolean isLastPage = false;

    private ImageView backButton;
    private TextView titleView;
    private TextView rangeView;
    private LoadingViewSC loadingView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PostageDetailAdapter adapter;
    private ArrayList<SCPostageDetailInfo> sectionList = new ArrayList<>();
    /**
     * Every record received so far, in server order. groupDetailsByDate rebuilds sectionList from
     * it.
     */
    private ArrayList<SCPostageDetail> detailList = new ArrayList<>();
    /**
     * Date label of the record handled last while grouping; the empty string marks the first
     * record.
     */
    private String lastDate = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    public SCPostageDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_postage_detail;
    }

    @Override
    public String createTag() {
        return null;
    }

    /**
     * The full-screen loading view appears only for the first page, and only when isLoadingFlag is
     * not set. onRefresh sets that flag, so a pull-to-refresh keeps the swipe spinner without
     * covering the list.
     */
    private void loadData() {
        isLoading = true;
        if (page == 0 && !isLoadingFlag) {
            loadingView.showLoading();
        }
        new SelfCareApi(activity).getPostageDetailInfo(startDate, endDate, postType, page, 10, "desc", new Response.Listener<RestSCPostageDetail>() {
            @Override
            public void onResponse(RestSCPostageDetail response) {
                stopRefresh();
                isLoading = false;
                loadingView.hideAll();

                if (response != null) {

                    if (response.getStatus() == 200 && response.getData() != null) {
                        loadingView.hideAll();

                       if (response.getData().size() > 0) {
                           // A first-page result replaces the old records, so a refresh does not
                           // append duplicates; later pages append.
                           if (page == 0) detailList.clear();

                           detailList.addAll(response.getData());
                           groupDetailsByDate();

                           adapter.setPostageDetails(sectionList);
                           adapter.notifyDataSetChanged();
                       } else {
                           // An empty first page means nothing was found. An empty later page
                           // means the end of the data.
                           if (page == 0) {
                              loadingView.showNoResult();
                           } else {
                               isLastPage = true;
                           }
                       }
                    } else if (response.getStatus() == 401 || response.getStatus() == 403) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        if (page == 0) loadingView.showEmpty();
                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefresh();
                isLoading = false;

                if (error != null && error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                    loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                } else {
                    if (page == 0) loadingView.showEmpty();
                }
                // This undoes the increment made by onLoadMore. For example, if the load of page 2
                // fails, page goes back to 1, and the next scroll asks for page 2 again.
                if (page > 0) page--;

            }
        });
    }

    private void initData() {
        Bundle bundle = getArguments();
    	// By default the range starts at the current time minus the current hour of the day. At
    	// 14:25, for example, 14 hours are taken off, which gives 00:25 today.
    	startDate = bundle.getLong("START_DATE", System.currentTimeMillis() - Calendar.getInstance().getTime().getHours() * 60 * 60 * 1000);
    	endDate = bundle.getLong("END_DATE", System.currentTimeMillis());
        postType = bundle.getInt("POST_TYPE", 0);

        double fee = bundle.getDouble("FEE", 0);
        double count = bundle.getDouble("COUNT", 0);

        // Charge type codes map to titles as follows: 0 call, 1 SMS, 2 other, 3 data, 4 services,
        // and any other code search.
        if (postType == 0) {
            titleView.setText(activity.getString(R.string.sc_charge_call));
        } else if (postType == 1) {
            titleView.setText(activity.getString(R.string.sc_charge_sms));
        } else if (postType == 3) {
            titleView.setText(activity.getString(R.string.sc_charge_data));
        } else if (postType == 4) {
            titleView.setText(activity.getString(R.string.sc_charge_services));
        } else if (postType == 2) {
            titleView.setText(activity.getString(R.string.sc_charge_other));
        } else {
            titleView.setText(activity.getString(R.string.sc_charge_search));
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    	rangeView.setText(sdf.format(startDate) +  " - " + sdf.format(endDate));
        // A new adapter is made for each view, so rows from an earlier view are never shown.
        adapter = new PostageDetailAdapter(activity, postType);
        // The layout manager is only set up while the list has no item decorations.
        if (recyclerView.getItemDecorationCount() <= 0) {
            layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(adapter);
        // This listener is added for each view and removed in onDestroyView, so listeners do not
        // pile up on the list.
        recyclerView.addOnScrollListener(scrollListener);
    }

    private LoadMoreListener scrollListener = new LoadMoreListener(3) {

        @Override
        public void onLoadMore(View view) {
            super.onLoadMore(view);
            // While a request is running, or once the last page was reached, scrolling does
            // nothing. Otherwise page goes up by one before the request is made.
            if(!isLoading && !isLastPage) {
                page++;
                loadData();
            }
        }
    };



    /**
     * Builds sectionList again from all of detailList and puts consecutive records with the same
     * dd/MM/yyyy start date into one section; the order that comes from the server is kept. For
     * dates A, A, B: A is opened and gets two records, then B closes A and opens B, and since B is
     * the last record it is added too, giving two sections. The dates A, B, A give three sections.
     * An empty list gives none.
     */
    private void groupDetailsByDate() {
        sectionList.clear();
        lastDate = "";

        SCPostageDetailInfo item = new SCPostageDetailInfo();
        for (int i = 0; i < detailList.size(); i++) {
            SCPostageDetail detail = detailList.get(i);

            // Each record gets an icon for the charge type; type 4, type 2 and unknown types share
            // the same icon.
            if (postType == 0) {
                detail.setIcon(R.drawable.ic_sc_call_history_2);
            } else if (postType == 1) {
                detail.setIcon(R.drawable.ic_sc_sms_history);
            } else if (postType == 3) {
                detail.setIcon(R.drawable.ic_sc_data_history_2);
            } else if (postType == 4) {
                detail.setIcon(R.drawable.ic_sc_vas_history);
            } else {
                detail.setIcon(R.drawable.ic_sc_vas_history);
            }

            String date = dateFormat.format(detail.getStart_time());
            if (TextUtils.isEmpty(lastDate)) {
                item.setTitle(date);
            }
            // A new date closes the current section and starts the next one. The last-index checks
            // on both branches make sure the final open section is added.
            if (!date.equals(lastDate) && !TextUtils.isEmpty(lastDate)) {
                sectionList.add(item);
                item = new SCPostageDetailInfo();
                item.setTitle(date);
                item.getData().add(detail);
                if (i == detailList.size() - 1) {
                  sectionList.add(item);
                }
            } else {
                item.getData().add(detail);
                if (i == detailList.size() - 1) {
                    sectionList.add(item);
                }
            }
            lastDate = date;
        }
    }

    /**
     * Fields outlive the view, so onCreateView clears the paging state and both lists before the
     * first load.
     */
    private void resetState() {
        page = 0;
        isLastPage = false;
        sectionList.clear();
        detailList.clear();
        lastDate = "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        initData();
        resetState();
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Requests queued under this endpoint path are cancelled, because the response listener
        // uses views without checking that they still exist.
        KeengRequestManager.getInstance().cancelPendingRequests("/ReengBackendBiz/selfcare/accounts/wsGetPostageDetailInfo");
        page = 0;
        if (scrollListener != null && recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroyView();
    }

    /**
     * Goes back to page 0 without clearing detailList; the old records stay on screen until a
     * successful first-page result replaces them.
     */
    @Override
    public void onRefresh() {
        isLoadingFlag = true;
        page = 0;
        isLastPage = false;
        lastDate = "";
        loadData();
    }

    public static SCPostageDetailFragment newInstance(Bundle args) {
        SCPostageDetailFragment fragment = new SCPostageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        backButton = view.findViewById(R.id.btnBack);
        titleView = view.findViewById(R.id.tvTitle);
        loadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        rangeView = view.findViewById(R.id.txt_range);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        loadingView.setLoadingErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
