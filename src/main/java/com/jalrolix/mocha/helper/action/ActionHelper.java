/*
 * Builds Volley POST requests to backend endpoints and queues them, then puts chains of
 * confirmation dialogs in front of the fakemo command send. The requests cover account-lock,
 * error, call-state, call-quality and group-message reports, plus link sharing. Each request
 * overrides getParams, so account values such as phone number, token and language are read when
 * that method runs, not when the request object is made. The dialog flows (confirmFakemo,
 * sendFakemoWithConfirm, showAdsDialog, showPromptDialog) end on a positive tap in
 * sendFakemoRequest, an SMS or a deep link, and the static nested listeners keep the captured
 * context in final fields so one dialog's button can open the next. sendFakemoRequest shows a
 * loading dialog, and its response or error listener must dismiss it.
 */
package com.jalrolix.mocha.helper.action;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import app.model.message.MessageConstants.MessageType;
import app.core.base.feature.data.PromptContent;
import c.g.b.menu.Logger;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ActionMessage.ButtonAction;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.model.tab_video.AdsRegisterVip;
import c.g.b.menu.ListUtils;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog2;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionHelper {

    /**
     * Queue tag for reportLockAccount, sendFakemoRequest, reportError and reportDhVtt;
     * shareSieuHai and the two call reports use their own tags so they can be cancelled without
     * touching these requests.
     */
    private static final String TAG = "ActionHelper";

    /**
     * Gives the anonymous listeners and the static nested listener classes one shared log tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Flattens token and error into one line; for example token "abc" and error "x" give "token:
     * abc; error: x CLIENT_TYPE: Android", with only a space before CLIENT_TYPE.
     */
    private static String buildReportData(String token, String error) {
        return "token: " + token + "; error: " + error + " CLIENT_TYPE: Android";
    }

    /**
     * Sends the username and the flattened token and error text to the REPORT_ERROR file URL. It
     * does no login check and cancels no earlier request, and both outcomes are only logged, so
     * callers get no result back.
     */
    public static void reportLockAccount(final ApplicationController context, final String username, final String token,
                                          final String error) {
        String url = DomainConfig.getInstance(context).getFileUrl(BookUrlKeys.REPORT_ERROR);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.warn(getTag(), "reportLockAccount onResponse" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.warn(getTag(), "reportLockAccount onErrorResponse" + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("data", buildReportData(token, error));
                return params;
            }
        };

        // Tagged with the shared TAG, so a cancel on "SIEU_HAI" or "CALL_STATE" leaves this report
        // queued.
        VolleyRequestManager.getInstance(context).addToRequestQueue(request, TAG, false);
    }

    /**
     * Shows the message dialog even when the message is empty, unlike sendFakemoWithConfirm. OK
     * sends cmd with unVip false and the given buttonAction, so a code 200 reply opens the
     * follow-up button dialog instead of a toast. Cancel has no listener and only closes the
     * dialog.
     */
    public static void confirmFakemo(final ApplicationController controller, final BaseSlidingFragmentActivity activity,
        String message, ButtonAction buttonAction, String cmd, String channel) {
        Resources res = controller.getResources();
        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(null);
        dialog.setMessage(message);
        dialog.setNegativeText(res.getString(R.string.cancel));
        dialog.setPositiveText(res.getString(R.string.ok));
        dialog.setPayload(cmd);
        dialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object o) {
                sendFakemoRequest(controller, activity, cmd, channel, false, buttonAction);
            }
        });
        dialog.show();
    }

    /**
     * Plain entry point: same as sendFakemoWithConfirm with confirmed false, so the default
     * success text is the generic one.
     */
    public static void sendFakemo(final ApplicationController controller, final BaseSlidingFragmentActivity activity,
        String message, String cmd, String channel) {
        sendFakemoWithConfirm(controller, activity, message, cmd, channel, false);
    }

    /**
     * A null or empty message skips the dialog and sends at once; otherwise the send waits for OK.
     * confirmed is passed on as unVip, which only picks the fallback success text when the reply
     * has no "desc".
     */
    public static void sendFakemoWithConfirm(final ApplicationController controller, final BaseSlidingFragmentActivity activity,
                                    String message, final String cmd, final String channel, final boolean confirmed) {
        Resources res = controller.getResources();
        if (TextUtils.isEmpty(message)) {
            sendFakemoRequest(controller, activity, cmd, channel, confirmed, null);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, true);
            dialog.setTitle(null);
            dialog.setMessage(message);
            dialog.setNegativeText(res.getString(R.string.cancel));
            dialog.setPositiveText(res.getString(R.string.ok));
            dialog.setPayload(cmd);
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object o) {
                    sendFakemoRequest(controller, activity, cmd, channel, confirmed, null);
                }
            });
            dialog.show();
        }
    }

    /**
     * Picks the positive action by the vip's type, checking SMS first, then deeplink, and
     * otherwise a second confirmation (AdsConfirmListener) that finally sends the vip command. The
     * chosen action is attached only when the vip has a button title.
     */
    public static void showAdsDialog(final ApplicationController controller, final BaseSlidingFragmentActivity activity, final AdsRegisterVip vip,
                                     ResultCallback<Object> resultCallback) {
        Resources res = controller.getResources();
        ResultCallback2<Object> onClickListener;
        if (vip.isSMS()) {
            onClickListener = new ResultCallback2<Object>() {
                @Override
                public void onResult(Object o) {
                    ActivityNavigator.sendSms(activity, vip.getSmsCodes(), vip.getSmsCommand());
                }
            };
        } else if (vip.isDeeplink()) {
            onClickListener = new ResultCallback2<Object>() {
                @Override
                public void onResult(Object o) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, vip.getDeeplink());
                }
            };
        } else {
            // This branch needs two taps: this dialog's button opens a confirm dialog, and only
            // its OK sends the command.
            onClickListener = new AdsConfirmListener(activity, vip, res, controller, resultCallback);
        }

        // Without a button title the content is shown as information with a single Close button,
        // and closing it reports to resultCallback.
        if (TextUtils.isEmpty(vip.getTitleButton())) {
            ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, true);
            dialog2.setPositiveLabel(res.getString(R.string.close));
            dialog2.setTitleText(vip.getTitle());
            dialog2.setMessage(vip.getContent());
            dialog2.setOkListener(resultCallback);
            dialog2.show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, true);
            dialog.setTitle(vip.getTitle());
            dialog.setMessage(vip.getContent());
            dialog.setNegativeText(res.getString(R.string.cancel));
            dialog.setPositiveText(vip.getTitleButton());
            // The AdsRegisterVip itself is the payload, matching what AdsConfirmListener later
            // sets on its own dialog.
            dialog.setPayload(vip);
            dialog.setPositiveListener(onClickListener);
            // Cancel reports to the caller's callback, while the positive paths do not call it.
            dialog.setNegativeListener(resultCallback);
            dialog.show();
        }
    }

    /**
     * Sends cmd and channel to the fakemo endpoint with a signed form body. unVip and buttonAction
     * are not sent; they only steer how FakemoResponseListener reacts to a successful reply.
     */
    public static void sendFakemoRequest(final ApplicationController controller, final BaseSlidingFragmentActivity activity, final String cmd,
                                  final String channel, final boolean unVip, final ButtonAction buttonAction) {
        // The base domain is the "domain.func.fakemo" value of the server config, and the fixed v3
        // path is appended to it.
        String domainFakemo = ApplicationController.getInstance().getServerConfig().getConfig("domain.func.fakemo");
        String url = domainFakemo + "/ReengBackendBiz/fakemo/send/v3";
        final Resources res = controller.getResources();
        // The loading dialog is shown before the request is queued; FakemoResponseListener and the
        // error listener below both dismiss it.
        activity.showLoading(null, controller.getResources().getString(R.string.waiting));
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new FakemoResponseListener(activity, unVip, buttonAction, res, controller),
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(getTag(), "VolleyError", error);
                // With no activity there is nothing to dismiss or toast, so the error is only
                // logged.
                if (activity == null) return;
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(controller.getResources().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // One timestamp value goes both into the signed string and into the "timestamp"
                // param, so the server can rebuild the same string.
                long timestamp = TimeHelper.getCurrentTime();
                UserInfo2 userInfo = controller.getAccountManager().getUserInfo();
                String msisdn = userInfo.getMsisdn();
                // Fields are joined with no separators in this order: msisdn, cmd, channel,
                // "Android", REVISION, country, language, token, timestamp. The token is signed
                // but never sent as a param, and country comes before language here although the
                // params list language first.
                String stringToSign = msisdn + cmd  + channel + "Android" + AppConstants.REVISION +
                        controller.getAccountManager().getCountry() + controller.getAccountManager().getLanguage() + userInfo.getToken() + timestamp;
                Map<String, String> params = new HashMap<String, String>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("languageCode", controller.getAccountManager().getLanguage());
                params.put("countryCode", controller.getAccountManager().getCountry());
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("cmd", cmd);
                params.put("channel", channel);
                params.put("timestamp", String.valueOf(timestamp));
                // request signature keyed with the user's token
                String sha1 = SecurityHelper.sign(controller, stringToSign, userInfo.getToken());
                params.put("security", sha1);
                return params;
            }
        };
        VolleyRequestManager.getInstance(controller).addToRequestQueue(request, TAG, false);
    }

    /**
     * Receives the result of shareSieuHai. The text is the server's "result" field when present,
     * otherwise a string resource.
     */
    public interface ShareResultCallback {
        void onSuccess(String msg);

        void onError(String msg);
    }

    public static void shareSieuHai(final ApplicationController controller, final String link,
                                    final ShareResultCallback callback) {
        // When logged out the call fails at once, on the calling thread, and no request is made.
        if (!controller.getAccountManager().isLoggedIn()) {
            callback.onError(controller.getResources().getString(R.string.e601_error_but_undefined));
            return;
        }
        // Cancels any share still queued under "SIEU_HAI", so repeated taps leave only the newest
        // request in flight.
        VolleyRequestManager.getInstance(controller).cancelPendingRequests("SIEU_HAI");
        String url = DomainConfig.getInstance(controller).getFileUrl(BookUrlKeys.SHARE_SIEU_HAI);
        Logger.info(TAG, "url: " + url);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info(getTag(), "requestShareLinkSieuHai onResponse : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "code" becomes -1, and only 0 counts as success; the
                            // fakemo reply, by contrast, treats 200 as success.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                // optString falls back to the resource text only when "result" is
                                // absent.
                                callback.onSuccess(jsonObject.optString("result",
                                        controller.getResources().getString(R.string.request_success)));
                            } else {
                                callback.onError(jsonObject.optString("result",
                                        controller.getResources().getString(R.string.e601_error_but_undefined)));
                            }
                        } catch (Exception e) {
                            Logger.error(getTag(), "Exception", e);
                            callback.onError(controller.getResources().getString(R.string.e601_error_but_undefined));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(getTag(), "VolleyError", error);
                callback.onError(controller.getResources().getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("link", link);
                // Phone number and username are read when getParams runs, and this body is not
                // signed.
                params.put("msisdn", controller.getAccountManager().getPhoneNumber());
                params.put("username", controller.getAccountManager().getUsername());
                return params;
            }
        };
        VolleyRequestManager.getInstance(controller).addToRequestQueue(request, "SIEU_HAI", false);
    }

    /**
     * Logs a call's endpoints, session, candidate and duration. It is skipped when logged out, and
     * it replaces any still-queued CALL_STATE report, so only the newest one stays pending.
     */
    public static void reportCallState(final ApplicationController controller,
                                       final String caller, final String callee, final String session, final int candidate,
                                       final long duration) {
        if (!controller.getAccountManager().isLoggedIn()) return;

        VolleyRequestManager.getInstance(controller).cancelPendingRequests("CALL_STATE");
        String url = DomainConfig.getInstance(controller).getFileUrl(BookUrlKeys.LOGGER_CALL);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info(getTag(), "requestCallConnecting : " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(getTag(), "VolleyError", error);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The whole report travels as one "data" form field holding a JSON object, not as
                // separate fields.
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("caller", caller);
                    jsonObject.put("callee", callee);
                    jsonObject.put("session", session);
                    jsonObject.put("platform", "Android");
                    jsonObject.put("candidate", candidate);
                    jsonObject.put("duration", duration);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
                params.put("data", jsonObject.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(controller).addToRequestQueue(request, "CALL_STATE", false);
    }

    /**
     * Sends the call-quality report as flat form fields. isCaller is sent as "true" or "false",
     * and sipCalls goes under the key "bytesRecv". Like reportCallState, it is skipped when logged
     * out and replaces any pending report with the same tag.
     */
    public static void reportCallQuality(final ApplicationController controller,
                                         final String caller, final String callee, final String session, final String type,
                                         final String sipCalls, final boolean isCaller) {
        if (!controller.getAccountManager().isLoggedIn()) return;
        VolleyRequestManager.getInstance(controller).cancelPendingRequests("CALL_QUALITY");
        String url = DomainConfig.getInstance(controller).getFileUrl(BookUrlKeys.LOGGER_CALL_QUALITY);
        Logger.debug(TAG, "--------------REPORT------------ start call api reportCallQuality");
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info(getTag(), "reportCallQuality : " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(getTag(), "VolleyError", error);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("caller", caller);
                params.put("callee", callee);
                params.put("session", session);
                params.put("platform", "Android");
                params.put("type", type);
                params.put("is_caller", String.valueOf(isCaller));
                params.put("bytesRecv", sipCalls);
                // Logs the full param map each time the body is built.
                Logger.info(ActionHelper.getTag(), "params: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(controller).addToRequestQueue(request, "CALL_QUALITY", false);
    }

    /**
     * Writes the report to the app log and debug log, then posts it with a signed body. It is
     * skipped when logged out and, being tagged with TAG, it is never cancelled by the other
     * report calls.
     */
    public static void reportError(final ApplicationController controller, final String dataType,
                                   final String data) {
        if (!controller.getAccountManager().isLoggedIn()) return;

        String url = DomainConfig.getInstance(controller).getFileUrl(BookUrlKeys.LOG_ERROR);
        controller.writeAppLog("dataType: " + dataType + " data: " + data);
        Logger.debug(TAG, "report error: " + dataType + " data: " + data);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.warn(getTag(), "reportError onResponse: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.warn(getTag(), "reportError onErrorResponse: " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Milliseconds since the epoch, as a string; the same value is signed and sent.
                String timestamp = String.valueOf(System.currentTimeMillis());
                String msisdn = controller.getAccountManager().getPhoneNumber();
                // Here data comes before dataType in the signed string, and language and country
                // are left out, unlike the fakemo signature. The timestamp comes from
                // System.currentTimeMillis rather than TimeHelper.
                String stringToSign = msisdn + data + dataType
                        + "Android" + AppConstants.REVISION
                        + controller.getAccountManager().getToken() + timestamp;

                params.put("msisdn", controller.getAccountManager().getPhoneNumber());
                params.put("data", data);
                params.put("dataType", dataType);
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                // The uuid is sent but not covered by the signature.
                params.put("uuid", ListUtils.getUuid());
                params.put("timestamp", timestamp);
                params.put("security", SecurityHelper.sign(controller, stringToSign, controller.getAccountManager().getToken()));
                return params;
            }
        };
        VolleyRequestManager.getInstance(controller).addToRequestQueue(request, TAG, false);
    }

    /**
     * Reports a group chat message. The JSON payload is built at call time, so the thread and
     * message fields are taken as they are now, while the account fields are read later in
     * getParams. There is no login check here; the server's "desc" is toasted on reply, and a
     * network error shows the generic error toast.
     */
    public static void reportDhVtt(final ApplicationController controller, final BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message) {
        // The base comes from getFileV1Domain with the activity as context, not from a BookUrlKeys
        // entry.
        String url = DomainConfig.getInstance(activity).getFileV1Domain()
                + "/ReengBackendBiz/mucroom/report_vtt";
        JSONObject dataText = new JSONObject();
        try {
            dataText.put("group_id", thread.getOwnerNumber());
            dataText.put("group_name", thread.getName());
            dataText.put("msg", message.getMessage());
            dataText.put("created_date", message.getCreatedDate());
            dataText.put("sender", message.getSender());
            dataText.put("dhvtt", "1");
            // The media link is added only for image messages; other types send only text fields.
            if (message.getType() == MessageType.image) {
                dataText.put("media_link", message.getMediaUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Held in a final local so getParams can sign and send the very same string.
        final String data = dataText.toString();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.warn(getTag(), "reportDhVtt onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString gives an empty string when "desc" is missing, and that is
                            // what gets toasted.
                            String desc = jsonObject.optString("desc");
                            activity.showToast(desc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.warn(getTag(), "reportError onErrorResponse: " + error.toString());
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String timestamp = String.valueOf(System.currentTimeMillis());
                String msisdn = controller.getAccountManager().getPhoneNumber();
                // Joined with no separators: msisdn, data, "Android", REVISION, language, country,
                // token, timestamp. Here language comes before country, the reverse of the fakemo
                // signature.
                String stringToSign = msisdn + data + "Android" + AppConstants.REVISION
                        + controller.getAccountManager().getLanguage()
                        + controller.getAccountManager().getCountry()
                        + controller.getAccountManager().getToken() + timestamp;

                params.put("msisdn", controller.getAccountManager().getPhoneNumber());
                params.put("data", data);

                params.put("languageCode", controller.getAccountManager().getLanguage());
                params.put("countryCode", controller.getAccountManager().getCountry());
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("timestamp", timestamp);
                params.put("security", SecurityHelper.sign(controller, stringToSign, controller.getAccountManager().getToken()));
                return params;
            }
        };
        VolleyRequestManager.getInstance(controller).addToRequestQueue(request, TAG, false);
    }

    /**
     * Shows nothing unless the message and both button texts are non-empty. For an SMS prompt, OK
     * sends the SMS; any other prompt goes through PromptDialogListener, which may ask once more
     * before sending the command on the given channel.
     */
    public static void showPromptDialog(final ApplicationController controller,
            final BaseSlidingFragmentActivity activity, final PromptContent content, final String channel) {
        if (TextUtils.isEmpty(content.getMessage())
                || TextUtils.isEmpty(content.getNegativeText()) || TextUtils.isEmpty(content.getPositiveText())) {
            return;
        }

        ResultCallback2<Object> onClickListener;
        if (content.isSms()) {
            onClickListener = new ResultCallback2<Object>() {
                @Override
                public void onResult(Object o) {
                    ActivityNavigator.sendSms(activity, content.getSmsNumber(), content.getSmsBody());
                }
            };
        } else {
            onClickListener = new PromptDialogListener(content, activity, controller, channel);
        }

        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(content.getTitle());
        dialog.setMessage(content.getMessage());
        dialog.setNegativeText(content.getNegativeText());
        dialog.setPositiveText(content.getPositiveText());
        dialog.setPayload(content);
        dialog.setPositiveListener(onClickListener);
        dialog.show();
    }

    /**
     * Second stage of a non-SMS prompt. It keeps the arguments of showPromptDialog so it can send
     * the command or open one more confirmation.
     */
    static final class PromptDialogListener implements ResultCallback2<Object> {
            final PromptContent content;
            final BaseSlidingFragmentActivity activity;
            final ApplicationController controller;
            final String channel;

        PromptDialogListener(PromptContent content, BaseSlidingFragmentActivity activity, ApplicationController controller, String channel) {
            this.content = content;
            this.activity = activity;
            this.controller = controller;
            this.channel = channel;
        }

        @Override
        public void onResult(Object o) {
            // The second dialog is skipped, and the command sent at once, when content or either
            // first-dialog text is empty. showPromptDialog already required both texts, so as long
            // as the content object is unchanged, only getContent decides here. The buttons of the
            // second dialog take their text from the label getters.
            if (TextUtils.isEmpty(content.getContent())
                    || TextUtils.isEmpty(content.getNegativeText())
                    || TextUtils.isEmpty(content.getPositiveText())) {
                sendFakemoRequest(controller, activity, content.getCommand(), channel, false, null);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(activity, true);
                dialog.setTitle(null);
                dialog.setMessage(content.getContent());
                dialog.setNegativeText(content.getNegativeLabel());
                dialog.setPositiveText(content.getPositiveLabel());
                dialog.setPayload(content);
                // Passing this listener lets the final send reach its controller, activity,
                // content and channel.
                dialog.setPositiveListener(new PromptConfirmListener(this));
                dialog.show();
            }
        }

        /**
         * Final OK of the two-step prompt. It sends the command with unVip false and no button
         * action, so a code 200 reply just shows a toast.
         */
        static final class PromptConfirmListener implements ResultCallback2<Object> {
                final PromptDialogListener outer;

            PromptConfirmListener(PromptDialogListener listener) {
                this.outer = listener;
            }

            @Override
            public void onResult(Object o) {
                sendFakemoRequest(outer.controller, outer.activity, outer.content.getCommand(), outer.channel,
                        false, null);
            }
        }

    }

    /**
     * Handles the fakemo reply. It dismisses the loading dialog, shows the server's "desc" (or a
     * default text) on code 200, opens a follow-up dialog when a ButtonAction was given, and shows
     * the generic error toast for any other code. The default text depends on unVip: for example
     * {"code":200} with unVip true shows msg_un_vip_successfully, and with unVip false shows
     * request_success.
     */
    static final class FakemoResponseListener implements Response.Listener<String> {
            final BaseSlidingFragmentActivity activity;
            final boolean unVip;
            final ButtonAction buttonAction;
            final Resources res;
            final ApplicationController controller;

        FakemoResponseListener(BaseSlidingFragmentActivity activity, boolean unVip, ButtonAction buttonAction, Resources res,
                               ApplicationController controller) {
            this.activity = activity;
            this.unVip = unVip;
            this.buttonAction = buttonAction;
            this.res = res;
            this.controller = controller;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "code" becomes -1 and counts as failure; a code that is not numeric
                // makes getInt throw, which leads to the catch path.
                int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                // With no activity there is no UI to update, so the loading dialog is left as is
                // and nothing is shown.
                if (activity == null) return;
                activity.dismissLoadingDialog();
                String desc = jsonObject.has("desc") ? jsonObject.optString("desc") :
                        unVip ? activity.getResources().getString(R.string.msg_un_vip_successfully)
                                : activity.getResources().getString(R.string.request_success);
                // On failure the server's "desc" is ignored and the generic error text is shown.
                if (code == 200) {
                    if (buttonAction == null) {
                        activity.showToast(desc);
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(activity, true);
                        dialog.setTitle(null);
                        dialog.setMessage(buttonAction.getMessage());
                        dialog.setNegativeText(res.getString(R.string.close));
                        dialog.setPositiveText(buttonAction.getButtonText());
                        dialog.setPayload(buttonAction);
                        dialog.setPositiveListener(new FakemoDialogListener(this));
                        dialog.show();
                    }
                } else {
                    activity.showToastWithDuration(
                            controller.getResources().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                // A reply that cannot be parsed still dismisses the loading dialog, so it does not
                // stay on screen.
                if (activity != null) {
                    activity.dismissLoadingDialog();
                    activity.showToastWithDuration(controller.getResources().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                }
                Logger.error(getTag(), "Exception", e);
            }
        }

        /**
         * Positive button of the follow-up dialog: it opens the ButtonAction's deep link in the
         * same activity.
         */
        static final class FakemoDialogListener implements ResultCallback2<Object> {
                final FakemoResponseListener outer;

            FakemoDialogListener(FakemoResponseListener listener) {
                this.outer = listener;
            }

            @Override
            public void onResult(Object o) {
                    DeepLinkHandler.getInstance().handleDeepLink(outer.activity, outer.buttonAction.getDeeplink());

            }
        }
    }

    /**
     * Second confirmation of the command branch in showAdsDialog. It shows the vip's confirm text;
     * Cancel reports to resultCallback, and OK goes to AdsCommandListener, which sends the
     * command.
     */
    static final class AdsConfirmListener implements ResultCallback2<Object> {
            final BaseSlidingFragmentActivity activity;
            final AdsRegisterVip vip;
            final Resources resources;
            final ApplicationController controller;
            final ResultCallback<Object> resultCallback;

        AdsConfirmListener(BaseSlidingFragmentActivity activity, AdsRegisterVip vip, Resources resources,
                           ApplicationController controller,
                           ResultCallback<Object> resultCallback) {
            this.activity = activity;
            this.vip = vip;
            this.resources = resources;
            this.controller = controller;
            this.resultCallback = resultCallback;
        }

        @Override
        public void onResult(Object o) {
            ConfirmDialog dialog = new ConfirmDialog(activity, true);
            dialog.setTitle(null);
            dialog.setMessage(vip.getConfirmString());
            dialog.setNegativeText(resources.getString(R.string.cancel));
            dialog.setPositiveText(resources.getString(R.string.ok));
            dialog.setPayload(vip);
            dialog.setPositiveListener(new AdsCommandListener(this));
            dialog.setNegativeListener(resultCallback);
            dialog.show();
        }

        /**
         * Sends the vip command on the fixed channel "tab_video" with unVip false and no button
         * action. resultCallback is not called on this path.
         */
        static final class AdsCommandListener implements ResultCallback2<Object> {
                final AdsConfirmListener outer;

            AdsCommandListener(AdsConfirmListener listener) {
                this.outer = listener;
            }

            @Override
            public void onResult(Object o) {
                sendFakemoRequest(outer.controller, outer.activity, outer.vip.getCommand(), "tab_video",
                        false, null);
            }
        }
    }
}
