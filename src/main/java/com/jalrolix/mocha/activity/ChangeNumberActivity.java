/*
 * Runs a three-step flow that moves the signed-in account to a new phone number: an intro screen,
 * a number entry screen and an OTP screen, each swapped into one container, with a single Continue
 * button whose action depends on currentStep. The entered number is normalized and checked against
 * the current one, and a confirm dialog then sends a POST asking for an OTP; the server's response
 * code decides whether the OTP step is shown. Submitting the OTP disconnects XMPP and runs a
 * background login of type "changenumber". On success the new number and region are saved,
 * region-dependent data is reloaded when the region differs, group memberships are rewritten, and
 * the task is restarted at the home screen.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.api.response.ApiResponse;
import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.changenumber.InputNumberFragment;
import com.jalrolix.mocha.fragment.changenumber.InputOTPFragment;
import com.jalrolix.mocha.fragment.changenumber.IntroChangeNumberFragment;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.JsonHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeNumberActivity extends BaseSlidingFragmentActivity {
    /**
     * Serves both as the log tag and as the tag of the queued Volley request.
     */
    private static final String TAG = ChangeNumberActivity.class.getSimpleName();
    IntroChangeNumberFragment introFragment;
    InputNumberFragment inputNumberFragment;
    InputOTPFragment inputOtpFragment;
    private ApplicationController app;
    private Resources resources;
    /**
     * 0 is intro, 1 is number entry, 2 is OTP entry; onViewClicked reads it to pick the Continue
     * action.
     */
    private int currentStep;
    /**
     * Holds the 200, 201 or 202 code of the OTP request that opened the OTP step, exposed through
     * getResponseCode.
     */
    private int responseCode;
    @BindView(R.id.btnContinue)
    RoundTextView btnContinue;
    /**
     * The account's number captured in onCreate, before any change; used in the progress message,
     * in the group rewrite and as an extra for HomeActivity.
     */
    private String fromNumber;
    private String phoneNumber;
    private String countryCode;
    /**
     * The account's region at creation; after a successful change it decides whether
     * region-dependent data must be reloaded.
     */
    private String originalCountryCode;
    private String otpCode;

    private boolean canSubmitOtp() {
        return true;
    }

    /**
     * The OTP is read only while its fragment is visible; otherwise the last stored value is sent.
     * The isChangingNumber flag blocks a second submission while a task runs, and onPostExecute
     * clears it on every path, including exceptions.
     */
    public void submitOtp() {
        if (inputOtpFragment != null && inputOtpFragment.isVisible()) {
            otpCode = inputOtpFragment.getOtp();
        }

        if (!canSubmitOtp()) {
            return;
        }
        if (app.getAccountManager().isChangingNumber()) {
            return;
        }
        app.getAccountManager().setChangingNumber(true);
        app.getXmppManager().disconnect();
        // The task runs on the shared thread pool rather than AsyncTask's default serial executor.
        new ChangeNumberActivity.ChangeNumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs after updateAccount, so getPhoneNumber already returns the new number and the message
     * shows old and new side by side. The callback ignores its status, so the dialog closes and
     * home opens whether or not the group rewrite succeeded.
     */
    private void applyNewNumber() {
        showLoading(String.format(app.getResources().getString(R.string.title_msg_change_number_from_to), fromNumber, app.getAccountManager().getPhoneNumber()), "");

        app.getMessageBusiness().replaceNumberInGroups(fromNumber, app.getAccountManager().getPhoneNumber(), new ResultCallback() {
            @Override
            public void onResult(boolean status) {
                dismissLoadingDialog();
                goToHome();
            }
        });
    }

    /**
     * Returns false for an unparsable or invalid number, or for one equal to the account's current
     * number. Whenever the number is valid, countryCode and phoneNumber are replaced with
     * normalized values, even when false is returned because the number matches the current one.
     */
    private boolean validatePhoneNumber() {

        PhoneNumberUtil phoneNumberUtil = app.getPhoneUtil();
        Phonenumber.PhoneNumber phone = PhoneNumberHelper.getInstance().parsePhoneNumber(phoneNumberUtil, phoneNumber, countryCode);
        if (PhoneNumberHelper.getInstance().isValidPhoneNumber(phoneNumberUtil, phone)) {
            // countryCode and phoneNumber are overwritten with the parsed values. The number is
            // formatted as E164, turned back into local form and kept in digits, the form the
            // account's number has after sign-in; later requests send these normalized fields.
            countryCode = app.getPhoneUtil().getRegionCodeForNumber(phone);
            phoneNumber = PhoneNumberHelper.getInstance().stripNonDigits(PhoneNumberHelper.getInstance()
                    .toLocalNumber(phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164)));
            // The comparison runs on the normalized digits, so another way of typing the current
            // number is rejected as well.
            return !phoneNumber.equals(app.getAccountManager().getPhoneNumber());
        }
        return false;
    }

    /**
     * onPreExecute shows progress on the UI thread, doInBackground performs the login off it, and
     * onPostExecute applies the result back on the UI thread.
     */
    private class ChangeNumberTask extends AsyncTask<String, ApiResponse, ApiResponse> {

        @Override
        protected ApiResponse doInBackground(String... strings) {
            // Sends the new number, OTP and region together with the current account's number and
            // token, so the login acts on the existing account.
            return app.getRoomManager().login(app, phoneNumber, otpCode, countryCode, false, "changenumber", app.getAccountManager().getPhoneNumber(), app.getAccountManager().getToken());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(resources.getString(R.string.title_change_number), resources.getString(R.string.title_msg_change_number));
        }

        @Override
        protected void onPostExecute(ApiResponse responseObject) {
            super.onPostExecute(responseObject);
            Logger.d(TAG, "LoginByCodeAsyncTask changenumber responseCode: " + responseObject);
            try {
                // A null response throws here; the catch below then shows the generic error, just
                // as for a non-200 code.
                int dataResponseCode = responseObject.getCode();
                if (dataResponseCode == 200) {
                    //thanh cong
                    Logger.d(TAG, "E200_OK: " + responseObject);
                    // The in-memory account is changed and saved before any reload, so the later
                    // steps see the new number and region.
                    UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
                    userInfo.setPhoneNumber(phoneNumber);
                    userInfo.setRegionCode(countryCode);

                    app.getAccountManager().updateAccount(userInfo);

                    // the region changed, so region-dependent data is reloaded
                    if (!originalCountryCode.equals(countryCode)) {
                        app.getServerConfig().reset();
                        app.getAccountManager().resetData(app);
                        app.getPhoneBook().reload();
                        app.getServerConfig().start();
                        app.getAccountManager().refresh();
                        app.startLoadDataAfterLogin();
                        app.getStrangerMusicManager().reloadData();
                    }
                    applyNewNumber();
                } else {
                    // Any code other than 200 leaves the saved account unchanged.
                    dismissLoadingDialog();
                    showToastRes(R.string.e601_error_but_undefined);
                }
            } catch (Exception ex) {
                Logger.e(TAG, "Exception", ex);
                showToastRes(R.string.e601_error_but_undefined);
                dismissLoadingDialog();
            }
            // Placed after the try/catch, so the in-progress flag is cleared on success, on
            // failure and after an exception.
            app.getAccountManager().setChangingNumber(false);
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK removes the whole back stack, this activity included. NEW_TASK is
     * also required because the activity is started from the application context rather than from
     * an Activity.
     */
    private void goToHome() {
        Intent intent = new Intent(app, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("change_number_from", fromNumber);
        app.startActivity(intent);
    }

    /**
     * Installs ab_detail as the custom toolbar view and then looks up its back, more and title
     * views through getToolbar(), so it must run after setToolBar.
     */
    public void setupToolbar() {
        View abView = getToolbar();
        LayoutInflater inflater = LayoutInflater.from(app);
        setCustomViewToolBar(inflater.inflate(R.layout.ab_detail, null));
        ImageView back = abView.findViewById(R.id.ab_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        abView.findViewById(R.id.ab_more_btn).setVisibility(View.GONE);

        EllipsisTextView title = abView.findViewById(R.id.ab_title);
        title.setText(resources.getString(R.string.title_change_number));
    }

    /**
     * ButterKnife binding, app and resources are set up before showIntroStep and setupToolbar,
     * which use them. String.valueOf turns a null account number into the text "null".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_number);

        ButterKnife.bind(this);
        app = (ApplicationController) getApplication();
        resources = getResources();
        setToolBar(findViewById(R.id.tool_bar));
        showIntroStep();
        setupToolbar();
        fromNumber = String.valueOf(app.getAccountManager().getPhoneNumber());
        originalCountryCode = app.getAccountManager().getRegionCode();
    }

    /**
     * Each step creates a new fragment instance that replaces whatever the container holds.
     */
    private void showIntroStep() {
        currentStep = 0;
        introFragment = IntroChangeNumberFragment.newInstance();
        replaceFragment(introFragment, R.id.fragment_container, false, false);
    }

    private void showInputNumberStep() {
        currentStep = 1;
        inputNumberFragment = InputNumberFragment.newInstance();
        replaceFragment(inputNumberFragment, R.id.fragment_container, false, false);
    }

    /**
     * Only the positive button has a listener, so cancelling keeps the flow at step 1; confirming
     * requests an OTP and shows the OTP fragment.
     */
    private void showConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setTitle(resources.getString(R.string.title_popup_change_number));
        dialog.setMessage(resources.getString(R.string.msg_popup_change_number));
        dialog.setHtmlEnabled(true);
        dialog.setNegativeText(resources.getString(R.string.cancel));
        dialog.setPositiveText(resources.getString(R.string.confirm));
        dialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object o) {
                requestOtp(true);
            }
        });
        dialog.show();
    }

    /**
     * The step and code are always updated. With isShowInputOtpFragment false, no fragment is
     * created and the screen stays as it is while Continue starts submitting the OTP.
     */
    private void showOtpStep(int code, boolean isShowInputOtpFragment) {
        currentStep = 2;
        responseCode = code;
        if (isShowInputOtpFragment) {
            inputOtpFragment = InputOTPFragment.newInstance();
            replaceFragment(inputOtpFragment, R.id.fragment_container, false, false);
        }

    }

    /**
     * Any step value outside 0 to 2 makes the button do nothing.
     */
    @OnClick(R.id.btnContinue)
    public void onViewClicked() {
        switch (currentStep) {
            case 0:
                showInputNumberStep();
                break;
            case 1:
                showConfirmDialog();
                break;
            case 2:
                submitOtp();
                break;
        }
    }

    /**
     * The number is re-read only while the input fragment is visible; otherwise the fields already
     * normalized are validated and sent again. A validation failure shows a dialog before
     * connectivity is checked, and without a network no request is queued.
     */
    public void requestOtp(final boolean isShowOTP) {
        if (inputNumberFragment != null && inputNumberFragment.isVisible()) {
            phoneNumber = inputNumberFragment.getPhoneNumber();
            countryCode = inputNumberFragment.getRegionCode();
        }
        if (!validatePhoneNumber()) {
            showInfoDialog(resources.getString(R.string.note_title), getString(R.string.phone_number_invalid));
            return;
        }
        if (!NetworkUtils.isConnected(app)) {
            showInfoDialog(null, resources.getString(R.string.error_internet_disconnect));
        } else {
            String url = DomainConfig.getInstance(this).getFileUrl(AppConstants.BookUrlKeys.GEN_OTP_INTERNATIONAL);
            Logger.d(TAG, "url: " + url);
            showLoadingWithRes("", R.string.loading);
            Response.Listener<String> requestSuccessListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.d(TAG, "response: " + response);

                    dismissLoadingDialog();
                    // The code comes from JsonHelper, while msisdn is parsed separately; if that
                    // parse fails, resultMsisdn stays empty and phoneNumber is kept.
                    int code = JsonHelper.getResponseCode(response);
                    String resultMsisdn = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        resultMsisdn = jsonObject.optString("msisdn");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (code == 200) {
                        showOtpStep(code, isShowOTP);
                    } else if (code == 201) {
                        if (!TextUtils.isEmpty(resultMsisdn)) {
                            phoneNumber = resultMsisdn;
                        }
                        showOtpStep(code, isShowOTP);
                    } else if (code == 202) {
                        if (!TextUtils.isEmpty(resultMsisdn)) {
                            phoneNumber = resultMsisdn;
                        }
                        showOtpStep(code, isShowOTP);
                    } else if (code == 501 || code == 500 || code == 405 || code == 550) {
                        showInfoDialog(null, resources.getString(R.string.e601_error_but_undefined));
                    } else if (code == 403) {
                        showInfoDialog(null, JsonHelper.getResponseDesc(response));
                    } else {
                        showInfoDialog(null, resources.getString(R.string.e601_error_but_undefined));
                    }
                }
            };
            Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(TAG, "VolleyError", error);
                    // Network or HTTP failures close the progress dialog and show the generic
                    // error; the step does not change.
                    dismissLoadingDialog();
                    showInfoDialog(null, resources.getString(R.string.e601_error_but_undefined));
                }
            };
            StringRequest loginByCodeRequest = new StringRequest(Request.Method.POST, url, requestSuccessListener, requestErrorListener) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("username", phoneNumber);
                    map.put("countryCode", countryCode);
                    map.put("platform", "Android");
                    map.put("os_version", Build.VERSION.RELEASE);
                    // A manufacturer M, brand B and model X produce "M-B-X".
                    map.put("device", Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL);
                    map.put("revision", AppConstants.REVISION);
                    map.put("version", "1.0.10");
                    map.put("clientType", "Android");
                    return map;
                }
            };

            VolleyRequestManager.getInstance(app).addToRequestQueue(loginByCodeRequest, TAG, false);
        }
    }

    /**
     * Returns the normalized number, or the server's msisdn after a 201 or 202 reply; it is null
     * before any number has been read.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Completion callback passed to replaceNumberInGroups by applyNewNumber.
     */
    public interface ResultCallback {
        void onResult(boolean status);
    }
}
