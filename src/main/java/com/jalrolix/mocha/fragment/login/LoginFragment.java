/*
 * Runs the screen where a user enters the code texted to their number and logs in with it. The
 * phone number, country code and request code come from the fragment arguments, or from saved
 * state when there are none. The number is shown formatted, and a 60-second countdown on the
 * handler keeps resend disabled until it reaches zero. Resend opens a confirm dialog whose tag 129
 * comes back to onViewItemAction, which posts a new code request and restarts the countdown. A
 * complete pin runs LoginTask on a pool thread. On code 200 the host's onLoginSuccess is called at
 * once, or held until onResume when state was already saved.
 */
package com.jalrolix.mocha.fragment.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;
import app.api.response.ApiResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.MySMSBroadcastReceiver;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.JsonHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.module.keeng.utils.TimeUtils;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.view.PinEntryEditText;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends Fragment implements OnViewObjectListener, MySMSBroadcastReceiver.OtpListener {
    /**
     * Used both as the log tag and as the tag of the code request in the Volley queue.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();
    @BindView(R.id.etOtp)
    PinEntryEditText etOtp;
    Unbinder unbinder;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvEnterNumber)
    AppCompatTextView tvEnterNumber;
    @BindView(R.id.tvEnterNumberDes)
    AppCompatTextView tvEnterNumberDes;
    @BindView(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;
    @BindView(R.id.tvNotReceivedOtp)
    TextView tvNotReceivedOtp;
    @BindView(R.id.tvResendOtp)
    TextView tvResendOtp;
    @BindView(R.id.tv_error)
    AppCompatTextView tvError;

    private Resources res;
    private LoginActivity activity;
    private String phoneNumber, countryCode;
    private int requestCode;
    /**
     * Last code delivered by the SMS listener; it is stored here so the UI-thread runnable can
     * read it.
     */
    private String otp = "";
    /**
     * Milliseconds left on the resend countdown. Each tick lowers it by 1000, and onStart restarts
     * the countdown from this value after onStop ended it.
     */
    private long countToEndTime;
    /**
     * Created in onCreate on the main thread. It carries only countdown ticks, and it is cleared
     * in onStop and when an SMS code arrives.
     */
    private Handler handler;
    private ApplicationController mApp;
    /**
     * The host activity, set in onAttach and cleared in onDetach; every use checks it for null.
     */
    private OnLoginLintener callback;
    /**
     * True from onSaveInstanceState until the end of the next onResume. While it is set, onStop
     * keeps the countdown running and a successful login is not reported at once.
     */
    private boolean stateSaved = false;
    /**
     * Set when login returns 200. If state was saved at that moment, the next onResume uses this
     * flag to deliver the success it held back.
     */
    private boolean otpSent = false;
    // True when onStop ended a running countdown, which onStart then goes on with.
    private boolean countdownStopped = false;

    /**
     * Points at this fragment only between onResume and onPause; it becomes the resend confirm
     * dialog's listener.
     */
    private OnViewObjectListener dialogListener;

    /**
     * The keys "param1" (phone number), "param2" (country code) and "code" must match readBundle
     * and onSaveInstanceState.
     */
    public static LoginFragment newInstance(String param1, String param2, int reqCode) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putInt("code", reqCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // This cast throws ClassCastException for any host other than LoginActivity, before the
        // interface check below is reached.
        this.activity = (LoginActivity) activity;
        mApp = (ApplicationController) this.activity.getApplicationContext();
        res = this.activity.getResources();
        this.activity.setTitle(getResources().getString(R.string.enter_code).toUpperCase());
        super.onAttach(activity);

        // The host must also implement OnLoginLintener; otherwise the attach fails with a rethrown
        // ClassCastException.
        try {
            callback = (OnLoginLintener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread, so countdown ticks can touch views.
        handler = new Handler();
        // Closes any loading dialog the activity is still showing when this screen is created.
        this.activity.dismissLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before showPhoneNumber, which formats phoneNumber and countryCode.
        readBundle(savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding comes before showPhoneNumber and setupOtpInput because both use the bound views.
        unbinder = ButterKnife.bind(this, root);
        showPhoneNumber(root);
        // Starts the first 60-second countdown, which needs the handler from onCreate and
        // tvResendOtp bound.
        setupOtpInput();
        mApp.initServices();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields; the countdown tick and the SMS runnable check for null
        // because of this.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        dialogListener = null;
        // While paused, the fragment receives no SMS codes and no dialog results.
        MySMSBroadcastReceiver.removeListener(this);
        KeyboardHelper.hideKeyboard(etOtp, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        dialogListener = this;
        MySMSBroadcastReceiver.addListener(this);
        // Handles a login that succeeded while state was saved, when onPostExecute skipped the
        // callback. For example, the fragment stops, the 200 response arrives with otpSent set,
        // and on return this line reports success.
        if (stateSaved && otpSent && callback != null) {
            callback.onLoginSuccess();
        }
        // Cleared here so that later successes are reported directly from onPostExecute.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys as the arguments; readBundle reads these only when getArguments() returns
        // null.
        outState.putString("param1", phoneNumber);
        outState.putString("param2", countryCode);
        outState.putInt("code", requestCode);
        super.onSaveInstanceState(outState);
        // Set after super returns. From here until the next onResume, login success is held back
        // and onStop leaves the countdown alone.
        stateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Goes on with the countdown from the time left when it stopped. For example, 42000 ms
        // left resumes showing 42 seconds, then ticks down from there.
        if (countdownStopped) {
            countdownStopped = false;
            startResendCountdown(countToEndTime);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending callback, which ends the resend countdown; onStart
        // goes on with it from where it was. It is kept running when the fragment stops only
        // because state was saved.
        if (!stateSaved && handler != null) {
            // The handler holds nothing but the countdown's next tick.
            countdownStopped = handler.hasMessages(0);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnClick({R.id.ivBack})
    public void onViewClicked(View view) {
        // The back icon is the only view bound to this handler.
        switch (view.getId()) {
            case R.id.ivBack:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * Asks the server to send a new code. With no connection it shows a toast and returns, without
     * starting the countdown.
     */
    public void requestOtp() {
        if (!NetworkUtils.isConnected(mApp)) {
            activity.showToast(res.getString(R.string.error_internet_disconnect));
            return;
        }
        final String url = DomainConfig.getInstance(activity)
                .getFileUrl(AppConstants.BookUrlKeys.GEN_OTP_INTERNATIONAL);
        activity.logSelect(R.string.ga_category_register, R.string.ga_action_gen_otp, phoneNumber);
        Logger.debug(TAG, "url: " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(TAG, "response: " + response);
                        // The code inside the response body decides the branch, not the HTTP
                        // status. Only 200 has a side effect; 403 is ignored and every other code
                        // is only logged.
                        int responseCode = JsonHelper.getResponseCode(response);
                        switch (responseCode) {
                            case 200:
                                // A successful response also carries domain settings, which are
                                // applied to DomainConfig.
                                DomainConfig.getInstance(activity).updateDomainFromSubscription(response);
                                break;
                            case 500:
                            case 501:
                            case 405:
                            case 550:
                                Logger.error(TAG, "E501_INTERNAL_SERVER_ERROR : " + responseCode);
                                break;
                            case 403:
                                break;
                            default:
                                Logger.error(TAG, "e601_error_but_undefined : " + responseCode);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", phoneNumber);
                params.put("countryCode", countryCode);
                params.put("platform", "Android");
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("device", Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build
                        .MODEL);
                params.put("revision", AppConstants.REVISION);
                params.put("version", "1.0.10");
                params.put("clientType", "Android");
                return params;
            }
        };
        VolleyRequestManager.getInstance(mApp).addToRequestQueue(stringRequest, TAG, false);
        // The countdown restarts as soon as the request is queued; it does not wait for the
        // response, so it also runs when the request fails.
        startResendCountdown(60 * 1000);
    }

    /**
     * Arguments take priority. If there are neither arguments nor saved state, the fields stay
     * null and 0.
     */
    private void readBundle(Bundle savedInstanceState) {
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("param1");
            countryCode = getArguments().getString("param2");
            requestCode = getArguments().getInt("code");
        } else if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("param1");
            countryCode = savedInstanceState.getString("param2");
            requestCode = savedInstanceState.getInt("code");
        }
    }

    /**
     * A valid number is shown as country code and national number. For example, country code 33
     * with national number 612345678 gives "(+33) 612345678". An invalid number is shown as typed.
     */
    private void showPhoneNumber(View v) {
        etOtp.requestFocus();
        KeyboardHelper.showKeyboard(activity, v);
        PhoneNumberUtil phoneUtil = mApp.getPhoneUtil();
        Phonenumber.PhoneNumber phoneNumberObject = PhoneNumberHelper.getInstance()
                .parsePhoneNumber(phoneUtil, phoneNumber, countryCode);
        StringBuilder displayNumber = new StringBuilder();
        if (PhoneNumberHelper.getInstance().isValidPhoneNumber(phoneUtil, phoneNumberObject)) {
            StringBuilder numberOne = displayNumber.append("(+")
                    .append(String.valueOf(phoneNumberObject.getCountryCode())).append(") ")
                    .append(String.valueOf(phoneNumberObject.getNationalNumber()));
            tvPhoneNumber.setText(numberOne.toString());
        } else {
            tvPhoneNumber.setText(phoneNumber);
        }
    }

    /**
     * Runs only when the countdown reaches 0: it recolors the resend text and makes it clickable.
     */
    private void setupResendButton() {
        tvResendOtp.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResendConfirmation();
            }
        });
    }

    /**
     * Each complete pin starts a new verification; a null pin is ignored.
     */
    private void setupOtpInput() {
        startResendCountdown(60 * 1000);
        etOtp.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                if (str != null) {
                    String otp = str.toString();
                    verifyOtp(otp);
                }
            }
        });
    }

    /**
     * Action tag 129 goes back to onViewItemAction through dialogListener, which is null while the
     * fragment is paused.
     */
    private void showResendConfirmation() {
        final String okLabel = res.getString(R.string.ok);
        final String cancelLabel = res.getString(R.string.cancel);
        String title = res.getString(R.string.title_confirm_resend_code);
        String msg = res.getString(R.string.msg_confirm_resend_code);
        // The message's format placeholder is filled with the number as displayed.
        msg = String.format(msg, tvPhoneNumber.getText().toString());
        DialogHelper.getInstance().showConfirmDialog(activity, title, msg, okLabel, cancelLabel, dialogListener, null, 129);
    }

    /**
     * Runs on the shared thread pool, so each complete pin starts its own independent login task.
     */
    private void verifyOtp(String otp) {
        LoginTask task = new LoginTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otp);
    }

    private void startResendCountdown(long millis) {
        // Guards against a countdown started while the activity is finishing or after the views
        // are unbound.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (tvResendOtp == null) {
            return;
        }
        // Resend is not clickable during the countdown (60 s from a new code).
        tvResendOtp.setOnClickListener(null);
        countToEndTime = millis;
        final String preDisplay = res.getString(R.string.mc_resend_otp);
        // For a new code, 60000 ms shows formatTime(60) until the first tick.
        String display = preDisplay + "(" + TimeUtils.formatTime((int) (millis / 1000)) + ")";
        tvResendOtp.setText(display);
        // The first tick fires one second later; each tick schedules the next one itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tick can fire after the view is destroyed, so these checks stop the chain
                // there.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (tvResendOtp == null) {
                    return;
                }
                // Ticks once per second: from a new code the first tick shows 59 (59000 ms); the
                // 60th tick reaches 0 and enables resend.
                countToEndTime = countToEndTime - 1000;
                int count = (int) (countToEndTime / 1000);
                String display = activity.getString(R.string.mc_resend_otp) + "(" + TimeUtils.formatTime(count) + ")";
                tvResendOtp.setText(display);
                if (count == 0) {
                    setupResendButton();
                } else {
                    // Rescheduling stops once the count reaches 0, so the handler is then empty.
                    if (handler != null) {
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onViewItemAction(View view, Object entry, int actionTag) {
        switch (actionTag) {
            case 129:
                requestOtp();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    private void fillOtp(String otp) {
        etOtp.setText(otp);
        // Puts the cursor after the filled code.
        Selection.setSelection(etOtp.getText(), etOtp.getText().length());
    }

    @Override
    public boolean onOtpReceived(String otp) {
        this.otp = otp;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (etOtp != null) {
                    fillOtp(LoginFragment.this.otp);
                    // Ends the countdown once a code has arrived. Resend stays disabled and keeps
                    // showing the last count.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
        return true;
    }

    public interface OnLoginLintener {

        /**
         * Login success
         */
        void onLoginSuccess();
    }

    /**
     * Runs the login call on a pool thread and applies the result on the UI thread.
     */
    private class LoginTask extends AsyncTask<String, ApiResponse, ApiResponse> {

        String otp;
        int isReg = 0;

        @Override
        protected ApiResponse doInBackground(String... strings) {
            otp = strings[0];
            ApplicationController app = (ApplicationController) activity.getApplication();
            // The flag passed after countryCode is true when the account is not yet registered.
            return app.getRoomManager().login(app, phoneNumber, otp, countryCode, !mApp.getAccountManager().isRegistered(), "code", null, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a processing dialog before the background call; failure paths dismiss it
            // below.
            activity.showLoadingWithRes("", R.string.processing);
            if (mApp.getAccountManager().isRegistered()) {
                isReg = 1;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            Logger.debug(TAG, "responseCode: " + response);
            try {
                // A null response throws here and falls into the catch, which also dismisses the
                // loading dialog.
                if (response.getCode() == 200) {
                    otpSent = true;
                    Logger.debug(TAG, "E200_OK: " + response);
                    mApp.logViewContent(mApp.getString(R.string.c_login_complete));

                    // when changing number, store the new phone number and country code
                    if (mApp.getAccountManager().isChangeNumber()) {
                        UserInfo2 userInfo = mApp.getAccountManager().getUserInfo();
                        userInfo.setPhoneNumber(phoneNumber);
                        userInfo.setCountryCode(countryCode);
                        userInfo.setToken("");
                        mApp.getAccountManager().setActivated(false);
                        mApp.getAccountManager().updateUserInfo(userInfo);
                        mApp.getAccountManager().setChangeNumber(false);
                    }

                    // Held back while state is saved; onResume delivers it through otpSent.
                    if (callback != null && !stateSaved) {
                        callback.onLoginSuccess();
                    }

                    if (tvError != null) {
                        tvError.setVisibility(View.GONE);
                    }
                    mApp.logViewContent(activity.getString(R.string.c_login_complete));
                } else {
                    // On a non-200 code the pin stays in place and the error text is shown.
                    activity.dismissLoadingDialog();
                    if (tvError != null) {
                        tvError.setVisibility(View.VISIBLE);
                    }
                    mApp.logViewContent(activity.getString(R.string.c_login_fail));
                }
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
                activity.dismissLoadingDialog();
            }
        }
    }
}
