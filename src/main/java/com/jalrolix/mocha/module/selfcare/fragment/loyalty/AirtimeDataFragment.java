/*
 * Shows one list of airtime data offers and sends an action for the offer the user taps.
 * onCreateView finds the views, attaches an AirTimeDataAdapter that reports taps back to this
 * fragment through AirTimeListener, and calls loadData(0). The same load runs on pull-to-refresh
 * and when the loading view's error listener fires. Taps reach sendAirtimeDataAction, which posts
 * the offer's action type with the key AIRTIME-DATA and reports the outcome as a dialog plus an
 * EventBus event, or as a toast.
 */
package com.jalrolix.mocha.module.selfcare.fragment.loyalty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.adapter.AirTimeDataAdapter;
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
 * The fragment is its own AirTimeListener, so the adapter built in onCreateView calls
 * onAirTimeSelected on this instance.
 */
public class AirtimeDataFragment extends BaseKeengFragment implements AirTimeListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    /**
     * The single list behind the adapter; each successful load clears it and refills it with the
     * server data.
     */
    ArrayList<SCAirTimeInfo> dataItems = new ArrayList<>();
    AirTimeDataAdapter dataAdapter;
    private LoadingViewSC loadingView;
    private ImageView backButton;

    private void loadData(int type) {
        // The loading state appears at the start of every load except pull-to-refresh, where the
        // swipe indicator already shows progress.
        if (!isLoadingFlag) loadingView.showLoading();

        // Each load uses a new SelfCareApi bound to the current activity, and type 0 is passed
        // unchanged to getInfoAirTime.
        SelfCareApi api = new SelfCareApi(activity);

        api.getInfoAirTime(type, new Response.Listener<RestAirTimeInfo>() {
            @Override
            public void onResponse(RestAirTimeInfo response) {
                // stopRefresh runs first in both callbacks, so a pull-to-refresh ends whether the
                // load succeeds, returns nothing or fails.
                stopRefresh();
                if (response != null && response.getData() != null) {
                    loadingView.hideAll();
                    // Clearing before addAll makes a reload replace the list: 5 old items and a
                    // reply of 2 leave 2.
                    dataItems.clear();
                    dataItems.addAll(response.getData());
                    dataAdapter.setItems(dataItems);
                    dataAdapter.notifyDataSetChanged();
                } else {
                    // A null response or null data counts as no offers and shows the empty state,
                    // the same as a network error.
                    loadingView.showEmpty();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefresh();
                loadingView.showEmpty();
            }
        });
    }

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
        return "SCMyAirtimeDataFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_my_credit_data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.sc_primary);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        loadingView = (LoadingViewSC) view.findViewById(R.id.loading_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        dataAdapter = new AirTimeDataAdapter(activity, this);

        recyclerView.setAdapter(dataAdapter);

        // The loading view's error listener repeats the same load as the first call, type 0.
        loadingView.setLoadingErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(0);
            }
        });

        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The first load starts only after loadingView and dataAdapter are assigned, because its
        // callbacks use both.
        loadData(0);

        backButton = (ImageView) view.findViewById(R.id.btnBack);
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
        // The flag must be set before loadData(0), because loadData reads it when it starts.
        isLoadingFlag = true;
        loadData(0);
    }

    private void sendAirtimeDataAction(SCAirTimeInfo info) {
        // Without an activity or an item no request is sent; the activity is also needed later for
        // the toasts.
        if (activity == null) return;
        if (info == null) return;

        String key = "AIRTIME-DATA";
        SelfCareApi api = new SelfCareApi(activity);
        api.doActionServiceAirTimeData(key, info.getActionType(), new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only errorCode 200 shows the request-sent dialog and posts IntHolder(4); other
                    // codes show the server message. A missing code reads as -1.
                    int errorCode = jsonObject.optInt("errorCode", -1);
                    String message = jsonObject.optString("message");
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
                    // it is logged here before the generic toast.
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

    public static AirtimeDataFragment newInstance(Bundle args) {
        AirtimeDataFragment fragment = new AirtimeDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAirTimeSelected(SCAirTimeInfo item) {
        sendAirtimeDataAction(item);
    }
}
