/*
 * Shows the user's U-point balance on its own screen. It takes the view built by the base class,
 * finds the name, points, expiry and error views, and starts a load at once. loadUpoint shows the
 * progress view, hides the error, and asks SelfCareApi for the info. The reply either fills the
 * three texts or shows the error text, which also works as the retry button. Both reply paths
 * check isAdded first, since the fragment may be gone by the time the answer arrives.
 */
package com.jalrolix.mocha.module.u_point.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCUpoint;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.natcom.superapp.R;

/**
 * The U-point home of the self-care screen (TYPE 25): the account's points and their expiry, from
 * SelfCareApi.getUPointInfo. A failed load offers a retry.
 */
public class HomeUpointFragment extends BaseKeengFragment {
    private TextView tvName;
    private TextView tvUpoint;
    private TextView tvExpDate;
    private TextView tvError;
    private View progress;

    public static HomeUpointFragment newInstance() {
        return new HomeUpointFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        tvName = view.findViewById(R.id.tv_name);
        tvUpoint = view.findViewById(R.id.tv_upoint);
        tvExpDate = view.findViewById(R.id.tv_exp_date);
        tvError = view.findViewById(R.id.tv_error);
        progress = view.findViewById(R.id.progress_loading);
        // The error text is the retry: a tap runs the same load again, which hides it while
        // loading.
        tvError.setOnClickListener(v -> loadUpoint());
        view.findViewById(R.id.btnBack).setOnClickListener(v -> activity.onBackPressed());
        loadUpoint();
        return view;
    }

    private void loadUpoint() {
        // Progress on and error off before each request, so a retry never shows both at once.
        progress.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        new SelfCareApi(activity).getUPointInfo(new Response.Listener<RestSCUpoint>() {
            @Override
            public void onResponse(RestSCUpoint rest) {
                // A detached fragment cannot use getString, which the display methods below call,
                // so late replies are dropped.
                if (!isAdded()) return;
                progress.setVisibility(View.GONE);
                // Done means errorCode "0" with data, as in the other self-care replies.
                if (rest != null && "0".equals(rest.getErrorCode()) && rest.getData() != null) {
                    showUpoint(rest.getData());
                } else {
                    // A null reply shows the default message; a failed reply shows its userMsg,
                    // which showError also replaces with the default when null or empty.
                    showError(rest != null ? rest.getUserMsg() : null);
                }
            }
        }, error -> {
            if (!isAdded()) return;
            progress.setVisibility(View.GONE);
            // A network error carries no server message, so the default failure text is shown.
            showError(null);
        });
    }

    private void showUpoint(UpointInfo info) {
        tvName.setText(info.getName());
        // The point amount is formatted by TextHelper and placed into the upoint_balance string.
        tvUpoint.setText(getString(R.string.upoint_balance, TextHelper.formatAmount(info.getUpoint())));
        // With no expiry the line is left empty rather than showing the template around null.
        tvExpDate.setText(info.getExpDate() == null ? "" : getString(R.string.upoint_exp_date, info.getExpDate()));
    }

    private void showError(String message) {
        tvError.setVisibility(View.VISIBLE);
        // A null or empty message falls back to upoint_load_failed.
        tvError.setText(message == null || message.isEmpty() ? getString(R.string.upoint_load_failed) : message);
    }

    @Override
    public String createTag() {
        return HomeUpointFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_upoint;
    }
}
