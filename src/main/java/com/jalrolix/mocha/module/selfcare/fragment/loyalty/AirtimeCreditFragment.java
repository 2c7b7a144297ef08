/*
 * Shows two lists of airtime credit offers, basic and promotion, and sends an airtime action when
 * the user taps an offer. onCreateView finds the views, attaches two AirTimeCreditAdapter
 * instances and starts loadData(1) and loadData(2); onRefresh starts the same pair on a pull. Each
 * response replaces only the list that matches its type and refreshes that adapter. A tap in
 * either list reaches sendAirtimeAction, which posts the item's action type with the key AIRTIME
 * and reports the outcome as a dialog plus an EventBus event, or as a toast.
 */
package com.jalrolix.mocha.module.selfcare.fragment.loyalty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.adapter.AirTimeCreditAdapter;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.listener.AirTimeListener;
import com.jalrolix.mocha.module.selfcare.listener.IntHolder;
import com.jalrolix.mocha.module.selfcare.model.SCAirTimeInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestAirTimeInfo;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;
import com.jalrolix.mocha.ui.dialog.MessageDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Views and adapters are assigned in onCreateView, so loadData, onRefresh and the click handlers
 * all depend on onCreateView having run first.
 */
public class AirtimeCreditFragment extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each list is cleared and refilled on every successful response of its type and then handed
     * to its adapter through setItems.
     */
    ArrayList<SCAirTimeInfo> basicItems = new ArrayList<>();
    ArrayList<SCAirTimeInfo> promotionItems = new ArrayList<>();

    AirTimeCreditAdapter basicAdapter;
    AirTimeCreditAdapter promotionAdapter;

    private LoadingViewSC loadingView;
    private RecyclerView basicRecyclerView;
    private RecyclerView promotionRecyclerView;
    private AppCompatTextView hideNoticeButton;
    private LinearLayout noticeView;
    private ImageView backButton;

    /**
     * The type picks both the server query and the target list: 1 fills basicItems and any other
     * value, here 2, fills promotionItems.
     */
    private void loadData(int type) {
        SelfCareApi api = new SelfCareApi(activity);

        api.getInfoAirTime(type, new Response.Listener<RestAirTimeInfo>() {
            @Override
            public void onResponse(RestAirTimeInfo response) {
                // stopRefresh runs first in both callbacks, so it runs whether or not data
                // arrived.
                stopRefresh();
                // A null response or null data leaves both lists and the loading view as they
                // were; only the error path switches to the empty state.
                if (response != null && response.getData() != null) {
                    loadingView.hideAll();
                    if (type == 1) {
                        // Clearing before addAll makes a reload replace the list instead of
                        // appending to it: 4 old items and a reply of 3 give 3, not 7.
                        basicItems.clear();
                        basicItems.addAll(response.getData());
                        basicAdapter.setItems(basicItems);
                        basicAdapter.notifyDataSetChanged();
                    } else {
                        promotionItems.clear();
                        promotionItems.addAll(response.getData());
                        promotionAdapter.setItems(promotionItems);
                        promotionAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefresh();
                // A failure of either request calls showEmpty, whatever the other request
                // returned.
                loadingView.showEmpty();
            }
        });
    }

    /**
     * Builds a MessageDialog with the request-sent title and the SMS-result message; its dismiss
     * listener closes the dialog.
     */
    private void showRequestSentDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.show();
        dialog.setTitle(getString(R.string.sc_request_was_sent));
        dialog.setMessage(getString(R.string.sc_the_result_will_be_sent_by_sms));
        dialog.setDismissListener(new MessageDialog.DismissListener() {
            @Override
            public void onDismiss() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public String createTag() {
        return "SCMyAirtimeCreditFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_airtime_credit;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only a TabSelfCareActivity host has its floating button hidden; any other host is left
        // unchanged.
        if(activity != null && activity instanceof TabSelfCareActivity) {
            ((TabSelfCareActivity)activity).hideFab();
        }
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        loadingView = (LoadingViewSC) view.findViewById(R.id.loading_view);
        basicRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_basic);
        promotionRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_promotion);
        hideNoticeButton = (AppCompatTextView) view.findViewById(R.id.btn_hide_notice);
        noticeView = (LinearLayout) view.findViewById(R.id.view_notice);
        backButton = (ImageView) view.findViewById(R.id.btnBack);
        swipeRefreshLayout.setColorSchemeResources(R.color.sc_primary);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // The 1 given here matches the type that loadData uses for basicItems; taps on items in
        // this list go to sendAirtimeAction.
        basicAdapter = new AirTimeCreditAdapter(getContext(), new AirTimeListener() {
            @Override
            public void onAirTimeSelected(SCAirTimeInfo item) {
                sendAirtimeAction(item);
            }
        }, 1);
        basicRecyclerView.setAdapter(basicAdapter);

        // The 2 given here matches the type that loadData sends for the promotion list; taps go to
        // the same sendAirtimeAction as the basic list.
        promotionAdapter = new AirTimeCreditAdapter(getContext(), new AirTimeListener() {
            @Override
            public void onAirTimeSelected(SCAirTimeInfo item) {
                sendAirtimeAction(item);
            }
        }, 2);
        promotionRecyclerView.setAdapter(promotionAdapter);

        // The refresh indicator shows while both requests load; it is stopped by either response.
        loadingView.hideAll();
        swipeRefreshLayout.setRefreshing(true);

        // These are two independent requests whose responses can arrive in either order. Each
        // response writes only its own list.
        loadData(1);
        loadData(2);

        // Toggles the notice: if it is visible it is hidden and the label becomes see more,
        // otherwise it is shown and the label becomes hide, so the label always names the next
        // action.
        hideNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noticeView.getVisibility() == View.VISIBLE) {
                    noticeView.setVisibility(View.GONE);
                    hideNoticeButton.setText(getString(R.string.see_more));
                } else {
                    noticeView.setVisibility(View.VISIBLE);
                    hideNoticeButton.setText(getString(R.string.hide));
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onRefresh() {
        // The flag is set before both reloads start; the two requests then run independently,
        // exactly as in onCreateView.
        isLoadingFlag = true;
        loadData(1);
        loadData(2);
    }

    /**
     * Only errorCode 200 shows the request-sent dialog and posts IntHolder(4); other codes show the
     * server message. A missing errorCode reads as -1. An unparseable body or a network error shows
     * the generic error instead.
     */
    private void sendAirtimeAction(SCAirTimeInfo item) {
        // Only the tapped item's action type changes between requests; the key stays AIRTIME for
        // every item in both lists.
        int actionType = item.getActionType();

        String key = "AIRTIME";
        SelfCareApi api = new SelfCareApi(activity);
        api.doActionServiceAirTimeCredit(key, actionType, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int errorCode = jsonObject.optInt("errorCode", -1);
                    String message = jsonObject.optString("message");
                    // For example, a body with errorCode 200 opens the dialog; errorCode 500 with
                    // message X shows X; errorCode 500 with no message reads as an empty string
                    // from optString and falls through to the generic error.
                    if (errorCode == 200) {
                        showRequestSentDialog();
                        EventBus.getDefault().post(new IntHolder(4));
                    } else if (!TextUtils.isEmpty(message)) {
                        activity.showToast(message);
                    } else {
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object makes the JSONObject constructor throw, and
                    // the exception lands here.
                    Logger.error(TAG, "Exception", e);
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        });
    }

    /**
     * The arguments are attached through setArguments before the fragment is returned, so Android
     * keeps them when it recreates the fragment.
     */
    public static AirtimeCreditFragment newInstance(Bundle args) {
        AirtimeCreditFragment fragment = new AirtimeCreditFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
