/*
 * Checks with the server whether a chat with a given contact should trigger a free-SMS popup, and
 * reports sent SMS. checkInAppPopup first runs the account, server-config and contact guards, then
 * checkFreeSms sends a signed GET request and passes the parsed reply to a callback. That callback
 * picks the register or close popup by the reply's type and remaining count. Two timestamps in
 * SharedPreferences limit how often popups appear. Accepting the register popup opens a second
 * confirm dialog, and only its OK button sends the fake MO command through ActionHelper.
 */
package com.jalrolix.mocha.helper.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.listener.OnViewObjectListener;

import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InAppFreeSmsManager {
    private static final String TAG = "InAppFreeSmsManager";
    /**
     * Lazily created singleton. The ApplicationController from the first getInstance call is kept,
     * and later arguments are ignored.
     */
    private static InAppFreeSmsManager instance;

    private ApplicationController application;
    /**
     * Private preference file holding PREF_INAPP_LAST_FAKE_OA and PREF_INAPP_LAST_SHOW_POPUP, the
     * epoch times used to throttle popups across app restarts.
     */
    private SharedPreferences preferences;

    private InAppFreeSmsManager(ApplicationController application) {
        this.application = application;
        preferences = application.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each build an instance. Once one exists, the argument is
     * not read.
     */
    public static synchronized InAppFreeSmsManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new InAppFreeSmsManager(application);
        }
        return instance;
    }

    /**
     * Cancels only queued free-SMS checks. reportSmsSent queues under TAG, so a pending report is
     * not affected.
     */
    public void cancelCheckSmsRequests() {
        VolleyRequestManager.getInstance(application).cancelPendingRequests("TAG_REQUEST_CHECK_SMS");
    }

    /**
     * Fire-and-forget POST telling the server an SMS went to smsTo. The reply and any error are
     * only logged, and nothing is returned to the caller.
     */
    public void reportSmsSent(final String smsTo, final String msg) {
        // Both registration and activation are required. If either is missing, no request is
        // built.
        if (!application.getAccountManager().isRegistered() || !application.getAccountManager().isActivated()) return;

        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.INAPP_ACTION_SMS_SENT);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "onResponse" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                Logger.error(TAG, "VolleyError", err);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The time is read once, so the signed string and the "timestamp" parameter carry
                // the same value.
                long time = TimeHelper.getCurrentTime();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();

                String desEncode = userInfo.getMsisdn();
                String operatorEncode = application.getAccountManager().getOperator();
                // The signed input is msisdn, recipient, operator, token and time joined with no
                // separators, in that order. The form fields must hold the same values for the
                // signature to match them.
                String stringHashEncrypt = desEncode + smsTo + operatorEncode + userInfo.getToken() + time;
                String security = SecurityHelper.sign(application, stringHashEncrypt, userInfo.getToken());

                HashMap<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("smsto", smsTo);
                params.put("currOperator", application.getAccountManager().getOperator());
                params.put("timestamp", String.valueOf(time));
                params.put("security", security);

                return params;
            }
        };
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, TAG, false);
    }

    /**
     * Asks the server about free SMS for destJid. The callback runs only on a 200 reply with valid
     * JSON, and failures are just logged.
     */
    private void checkFreeSms(String destJid, String lastJid, FreeSmsCallback callback) {
        // Cancels any earlier check still queued, so quick repeated calls leave only the newest
        // request under this tag.
        cancelCheckSmsRequests();

        String msisdn = application.getAccountManager().getPhoneNumber();
        String token = application.getAccountManager().getSecretKey();
        long time = System.currentTimeMillis();

        String stringHashEncrypt = msisdn + destJid + lastJid + token + time;
        // Same field order as the URL (msisdn, dest, last, token, time), with the token as both
        // part of the input and the signing key. The signature is then passed through
        // SecurityHelper.encode like the other URL values.
        String security = SecurityHelper.encode(SecurityHelper.sign(application, stringHashEncrypt, token));

        String format = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.INAPP_CHECK_FREE_SMS);
        // The configured format must take five %s values in this order: msisdn, destJid, lastJid,
        // time, signature.
        String url = String.format(format, SecurityHelper.encode(msisdn), SecurityHelper.encode(destJid), SecurityHelper.encode(lastJid), String.valueOf(time), security);
        Logger.info(TAG, "checkInAppFreeSms url:" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "response" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Stays -1 when "code" is absent, which goes to the log-only branch below.
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (code == 200) {
                        // A missing sms_remain becomes -1, and the caller shows no popup for
                        // negative counts.
                        int sms_remain = jsonObject.optInt("sms_remain", -1);
                        int type = jsonObject.optInt("type", -1); // 1: popup hỏi đăng ký, 2: popup thông báo báo đóng và 3: fake oa user
                        String content = jsonObject.optString("popup_content", null);
                        String confirm = jsonObject.optString("popup_confirm", null);
                        String cmd = jsonObject.optString("fake_mo_cmd", null);

                        callback.onFreeSmsResult(type, sms_remain, content, confirm, cmd);
                    } else {
                        Logger.info(TAG, "checkInAppFreeSms error: " + code);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                Logger.error(TAG, "VolleyError", err);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "TAG_REQUEST_CHECK_SMS", false);
    }

    public interface FreeSmsCallback {
        void onFreeSmsResult(int type, int smsRemain, String content, String confirmText, String fakeMoCommand);
    }

    /**
     * Entry point for a chat screen. It returns silently unless the account is unlocked, activated
     * and validated, the server config is ready, and destJid matches a phone-book contact.
     */
    public void checkInAppPopup(final FragmentManager fragmentManager,
                                final BaseSlidingFragmentActivity activity,
                                final String destJid) {
        if (application.getAccountManager().isLocked()) return;
        if (!application.getAccountManager().isActivated()) return;
        if (!application.getAccountManager().isValidated()) return;
        if (!application.getServerConfig().isReady()) return;

        if (TextUtils.isEmpty(destJid)) return;

        // Only numbers already in the phone book are checked. The contact's jid is sent as lastJid
        // next to the raw destJid.
        Contact contact = application.getPhoneBook().getContactByNumber(destJid);
        if (contact == null) return;

        String lastJid = contact.getJid();

        // For official accounts, no check is sent while a fake-OA time is stored and isExpired
        // reports false for 3600000 ms (one hour).
        if (contact.isOfficialAccount()) {
            long lastOaShow = preferences.getLong("PREF_INAPP_LAST_FAKE_OA", -1);
            if (lastOaShow != -1 && !TimeHelper.isExpired(lastOaShow, 3600000L)) return;
        }

        checkFreeSms(destJid, lastJid, new FreeSmsCallback() {
            @Override
            public void onFreeSmsResult(int type, int smsRemain, String content, String confirmText, String fakeMoCommand) {
                // Runs on the Volley reply. Only types 1, 2 and 3 are handled, and any other type
                // does nothing.
                if (type == 3) {
                    //save thời gian hiện popup fake OA
                    preferences.edit().putLong("PREF_INAPP_LAST_FAKE_OA", TimeHelper.getCurrentTime()).apply();
                } else if (type == 1) {
                    //popup register free sms
                    if (TextUtils.isEmpty(content) || TextUtils.isEmpty(confirmText) || TextUtils.isEmpty(fakeMoCommand)) {
                        Logger.info(TAG, "checkInAppFreeSms error: TextUtils.isEmpty(content) || TextUtils.isEmpty(confirm) || TextUtils.isEmpty(fake_mo_cmd)");
                        return;
                    }
                    // Three cases by count. A positive count shows at most once per day, zero
                    // shows on every check, and a negative count (including the -1 default) shows
                    // nothing.
                    if (smsRemain > 0) {
                        //show trong ngày một lần
                        long lastTimeShow = preferences.getLong("PREF_INAPP_LAST_SHOW_POPUP", -1);
                        if (lastTimeShow == -1 || !TimeHelper.isToday(lastTimeShow)) {
                            // The time is saved before the popup opens, so the daily limit holds
                            // even if the dialog is dismissed at once.
                            preferences.edit().putLong("PREF_INAPP_LAST_SHOW_POPUP", TimeHelper.getCurrentTime()).apply();
                            showRegisterPopup(fragmentManager, activity, content, confirmText, fakeMoCommand);
                        }
                    } else if (smsRemain == 0) {
                        //popup hiện luôn khi hết free sms
                        showRegisterPopup(fragmentManager, activity, content, confirmText, fakeMoCommand);
                    }
                } else if (type == 2) {
                    //popup close free sms
                    if (TextUtils.isEmpty(content)) {
                        Logger.info(TAG, "checkInAppFreeSms error: TextUtils.isEmpty(content)");
                        return;
                    }
                    if (smsRemain > 0) {
                        //show trong ngày một lần
                        long lastTimeShow = preferences.getLong("PREF_INAPP_LAST_SHOW_POPUP", -1);
                        if (lastTimeShow == -1 || !TimeHelper.isToday(lastTimeShow)) {
                            preferences.edit().putLong("PREF_INAPP_LAST_SHOW_POPUP", TimeHelper.getCurrentTime()).apply();
                            showClosePopup(activity, content);
                        }
                    } else if (smsRemain == 0) {
                        //popup hiện luôn khi hết free sms
                        showClosePopup(activity, content);
                    }
                }
            }
        });
    }

    /**
     * Shows the register popup and logs an analytics event. The confirm text and command go to the
     * dialog as a PopupData object, and the listener gets that object back.
     */
    private void showRegisterPopup(FragmentManager fragmentManager,
                                   final BaseSlidingFragmentActivity activity,
                                   String content,
                                   String confirm,
                                   String fakeMoCommand) {
        application.logSelectContent(R.string.ga_category_inapp,R.string.ga_action_interaction, R.string.ga_label_inapp_show_popup_register);
        PopupData popupData = new PopupData(confirm, fakeMoCommand);

        Resources resources = application.getResources();
        String title = resources.getString(R.string.register);
        String cancel = resources.getString(R.string.cancel);

        DialogHelper.getInstance().showConfirmDialog(activity, null, content, title, cancel, new OnViewObjectListener() {
            @Override
            public void onViewItemAction(View view, Object object, int code) {
                // 100 is the same action code passed as the last argument of showConfirmDialog. It marks
                // the register button.
                if (code == 100) {
                    // The object is the popupData passed to showConfirmDialog below, so this cast
                    // matches what was handed in.
                    PopupData data = (PopupData) object;
                    String confirmText = data.getConfirmText();
                    String fakeMoCommand = data.getFakeMoCommand();
                    // The server's popup_confirm text becomes the message of the second dialog.
                    showConfirmDialog(activity, confirmText, fakeMoCommand);
                }
            }
        }, popupData, 100);
    }

    /**
     * Logs the close-popup event and shows content in an untitled info dialog, with no further
     * action.
     */
    private void showClosePopup(BaseSlidingFragmentActivity activity, String content) {
        application.logSelectContent(R.string.ga_category_inapp,R.string.ga_action_interaction, R.string.ga_label_inapp_show_popup_close);
        activity.showInfoDialog(null, content);
    }

    /**
     * Carries the confirm text and fake MO command through the first dialog, so its listener can
     * open the second one.
     */
    private class PopupData {
        private String confirmText;
        private String fakeMoCommand;

        public PopupData(String confirmText, String fakeMoCommand) {
            this.confirmText = confirmText;
            this.fakeMoCommand = fakeMoCommand;
        }

        public String getFakeMoCommand() {
            return fakeMoCommand;
        }

        public String getConfirmText() {
            return confirmText;
        }
    }

    /**
     * Final confirmation step. The command rides as the dialog payload and is sent only if the
     * positive button is pressed.
     */
    private void showConfirmDialog(final BaseSlidingFragmentActivity activity,
                                   String message,
                                   String fakeMoCommand) {
        Resources resource = activity.getResources();
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
        confirmDialog.setTitle(null);
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeText(resource.getString(R.string.cancel));
        confirmDialog.setPositiveText(resource.getString(R.string.ok));
        confirmDialog.setPayload(fakeMoCommand);
        confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object command) {
                application.logSelectContent(R.string.ga_category_inapp,R.string.ga_action_interaction, R.string.ga_label_inapp_click_ok);
                // The payload set above comes back here, so it is always the String fakeMoCommand.
                String cmd = (String) command;
                // Sends the command with source label "popup_in_app". The null argument is passed
                // through as ActionHelper.sendFakemo takes it.
                ActionHelper.sendFakemo(application, activity, null, cmd, "popup_in_app");
            }
        });
        confirmDialog.show();
    }
}
