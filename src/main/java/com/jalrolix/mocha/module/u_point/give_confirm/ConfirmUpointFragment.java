/*
 * Shows a screen that confirms giving upoint to the recipient described by a UpointInfo passed
 * under the "user_upoint" argument, then runs the transfer in two requests. The confirm button
 * calls transferUpoint, which returns a session id "ssId". An OTP dialog then collects a code, and
 * validateTransfer sends the ssId and code to complete it. On success the balance and date
 * returned are written into the same UpointInfo, which is handed in a new bundle to
 * UpointActivity.showSuccessFragment. Each request shows a loading dialog and dismisses it in both
 * callbacks.
 */
package com.jalrolix.mocha.module.u_point.give_confirm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import app.game.http.HttpCallback;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.u_point.UpointActivity;
import com.jalrolix.mocha.module.u_point.dialog.OtpConfirmDialog;
import com.jalrolix.mocha.module.u_point.dialog.OtpListener;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.jalrolix.mocha.module.u_point.api.UpointApi;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;

import org.json.JSONObject;

public class ConfirmUpointFragment extends BaseHomeFragment {
    @BindView(R.id.tv_name)
    AppCompatTextView tvName;
    @BindView(R.id.tv_phone_number)
    AppCompatTextView tvPhoneNumber;
    @BindView(R.id.tv_your_upoint)
    AppCompatTextView tvYourUpoint;
    @BindView(R.id.tv_note)
    AppCompatTextView tvNote;
    @BindView(R.id.btn_confirm)
    RoundTextView btnConfirm;
    @BindView(R.id.iv_back)
    AppCompatImageView ivBack;
    /**
     * Created in onActivityCreated, so both requests depend on that having run first.
     */
    UpointApi presenter;
    /**
     * Read from the arguments in onActivityCreated. Its msisdn, amount and status are sent with
     * the first request, and after a validated transfer it gets the new balance and date.
     */
    UpointInfo userUpoint;

    /**
     * Opens the OTP dialog for one transfer session. The ssId is captured by the listener and sent
     * with whatever code the user enters.
     */
    private void showOtpDialog(String ssId) {
        final OtpConfirmDialog dialog = new OtpConfirmDialog();
        dialog.setListener(new OtpListener() {
            @Override
            public void onConfirm(String otp) {
                // An empty code returns early, leaving the dialog open so the user can type again.
                if (TextUtils.isEmpty(otp)) {
                    return;
                }
                confirmGiveUpoint(ssId, otp);
                // The validation request starts before the dialog is dismissed. Its result is
                // shown through the activity, not the dialog.
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through the listener's confirm or cancel
        // paths.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "UpointOtpDialog");
    }


    // MARK: - API request
    private void requestOtp() {
        // Nothing is sent, and no loading dialog shown, when no recipient came in the arguments.
        if (userUpoint == null) {
            return;
        }

        activity.showLoadingWithRes("", R.string.loading);
        presenter.transferUpoint(userUpoint.getMsisdn(), userUpoint.getAmount(), userUpoint.getStatus(), new HttpCallback() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String data) throws Exception {
                activity.dismissLoadingDialog();

                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.optInt("code");
                // Reads the code field of the response body. 200 leads to the OTP step; 403 and
                // 404 each map to their own limit message. Any other value, including a missing
                // code that optInt reads as 0, shows the generic error.
                if (code == 200) {
                    String ssId = jsonObject.optString("ssId");
                    showOtpDialog(ssId);
                } else if (code == 403) {
                    activity.showToastRes(R.string.title_limit_current_amount);
                } else if (code == 404) {
                    activity.showToastRes(R.string.title_limit_otp_5_time);
                } else {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        });
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_confirm_upoint;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here and not in initViews, so a tap before this runs would find it null.
        presenter = new UpointApi(ApplicationController.getInstance());
        if (getArguments() != null) {
            // The key "user_upoint" is the same one that confirmGiveUpoint uses when it builds the
            // bundle for the success screen.
            userUpoint = (UpointInfo) getArguments().getSerializable("user_upoint");
            if (userUpoint != null) {
                tvName.setText(userUpoint.getName());
                tvPhoneNumber.setText(TextHelper.formatPhoneNumber(userUpoint.getMsisdn()));
                // The amount is formatted, then joined to the localized upoint label with a single
                // space.
                tvYourUpoint.setText(TextHelper.formatAmount(userUpoint.getAmount()) + " " + activity.getString(R.string.label_upoint));
                tvNote.setText(userUpoint.getStatus());
            }
        }
    }

    @Override
    public void initViews() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public int getMenuId() {
        return 0;
    }

    /**
     * Second step of the transfer: sends the session id and the entered code. Any code other than
     * 200 is reported with the title_empty_otp message.
     */
    private void confirmGiveUpoint(String ssId, String otp) {
        activity.showLoadingWithRes("", R.string.loading);
        presenter.validateTransfer(ssId, otp, new HttpCallback() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String data) throws Exception {
                activity.dismissLoadingDialog();

                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.optInt("code");
                if (code == 200) {
                // On a 200 response the success screen opens only when the host is a
                // UpointActivity. Under any other host nothing further happens after the loading
                // dialog closes.
                if (activity instanceof UpointActivity) {
                    // Unlike optString, getString throws a JSONException if "currentUpoint" or
                    // "transDate" is missing, so a 200 response must carry both.
                    String currentUpoint = jsonObject.getString("currentUpoint");
                    String expDate = jsonObject.getString("transDate");
                    // The transaction date is stored through setExpDate, and SuccessUpointFragment
                    // reads it back with getExpDate for its date field.
                    userUpoint.setUpoint(currentUpoint);
                    userUpoint.setExpDate(expDate);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_upoint", userUpoint);
                    ((UpointActivity) activity).showSuccessFragment(bundle);
                }
                } else {
                    activity.showToastRes(R.string.title_empty_otp);
                }


            }
        });
    }





    /**
     * Builds the fragment with the given bundle as its arguments. The bundle must hold a
     * UpointInfo under "user_upoint" for the screen to be filled in.
     */
    public static ConfirmUpointFragment newInstance(Bundle data) {
        ConfirmUpointFragment confirmFragment = new ConfirmUpointFragment();
        confirmFragment.setArguments(data);
        return confirmFragment;
    }
}
