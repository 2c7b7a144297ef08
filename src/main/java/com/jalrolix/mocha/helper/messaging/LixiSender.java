package com.jalrolix.mocha.helper.messaging;

import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;

import api.request.BaseApi;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.GiftLixiActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.ui.dialog.OpenGiftDialog;

/**
 * Lucky money (lixi) between friends, paid from the B+ wallet through the app's backend: the gift
 * screen, sending, opening a received lixi and showing it. Each backend request is signed like the
 * other wallet requests (msisdn, values, token, timestamp).
 */
public class LixiSender extends BaseApi {
    private static final String TAG = LixiSender.class.getSimpleName();
    /** The request code under which GiftLixiActivity returns the sent lixi (ThreadSnapshot "data"). */
    public static final int REQUEST_GIFT_LIXI = 1030;
    private static LixiSender instance;
    private final ApplicationController app;

    public interface SendCallback {
        void onError(int errorCode, String errorDesc);

        void onSuccess(String lixiId);
    }

    public interface RegisterCheckListener {
        void onChecked(boolean isRegistered);

        void onCheckError(int errorCode);
    }

    public interface OpenLixiListener {
        void onOpened(long lixiId);

        void onOpenError(int errorCode, String desc);
    }

    private LixiSender(ApplicationController app) {
        super(app);
        this.app = app;
    }

    public static synchronized LixiSender getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new LixiSender(app);
        }
        return instance;
    }

    /** One id per gift: the sender's account and the time. */
    public static String createTransactionId(String accountNumber, long time) {
        return accountNumber + "_" + time;
    }

    /** Lixi can be sent in one-to-one and group threads that are not with a stranger, when enabled. */
    public boolean canSendLixi(ThreadModel thread) {
        return thread != null && app.getServerConfig().isLixiEnabled()
                && (thread.getThreadType() == 0 || thread.getThreadType() == 1) && !thread.isStranger();
    }

    /** Opens the gift screen for one friend. */
    public void sendLixi(BaseSlidingFragmentActivity activity, String number, String name) {
        ThreadModel thread = app.getMessageBusiness().findThreadByNumber(number);
        ArrayList<String> numbers = new ArrayList<>();
        numbers.add(number);
        openGiftScreen(activity, numbers, thread == null ? 0 : thread.getId());
    }

    /** Opens the gift screen for the members of a group thread. */
    public void sendLixiToContacts(BaseSlidingFragmentActivity activity, ArrayList<String> numbers, int threadId) {
        openGiftScreen(activity, numbers, threadId);
    }

    /** Answers a received lixi with one in return, through the same gift screen. */
    public void send(BaseSlidingFragmentActivity activity, String number, String name, long receivedTime,
                     String mediaInfo, String fileId) {
        Logger.info(TAG, "reply lixi " + fileId + " received at " + receivedTime);
        sendLixi(activity, number, name);
    }

    private void openGiftScreen(BaseSlidingFragmentActivity activity, ArrayList<String> numbers, int threadId) {
        Intent intent = new Intent(activity, GiftLixiActivity.class);
        intent.putStringArrayListExtra("list_friend_jid", numbers);
        intent.putExtra("thread_id", threadId);
        activity.startActivityForResult(intent, REQUEST_GIFT_LIXI);
    }

    /** Sends the gift to the receivers; the backend answers with the lixi's id. */
    public void send(BaseSlidingFragmentActivity activity, String content, long money, String transactionId,
                     ArrayList<String> receivers, final SendCallback callback) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = app.getAccountManager().getMsisdn();
        String token = app.getAccountManager().getToken();
        String receiverList = android.text.TextUtils.join(",", receivers);
        String security = SecurityHelper.sign(app, msisdn + receiverList + money + transactionId + token + timestamp, token);
        HttpRequest.RequestBuilder request = post(getDomainFile(), "/ReengBackendBiz/lixi/send");
        request.addParam("msisdn", msisdn);
        request.addParam("receivers", receiverList);
        request.addParam("amount", String.valueOf(money));
        request.addParam("content", content);
        request.addParam("transactionId", transactionId);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                JSONObject json = new JSONObject(data);
                int code = json.optInt("code", -1);
                if (code == 200) {
                    callback.onSuccess(json.optString("lixiId"));
                } else {
                    callback.onError(code, json.optString("desc"));
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onError(-1, error);
            }
        });
        request.build();
    }

    /** Asks whether this account has a B+ wallet, which opening a lixi needs. */
    public void checkRegistered(BaseSlidingFragmentActivity activity, final RegisterCheckListener listener) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = app.getAccountManager().getMsisdn();
        String token = app.getAccountManager().getToken();
        HttpRequest.RequestBuilder request = post(getDomainFile(), "/ReengBackendBiz/lixi/checkRegister");
        request.addParam("msisdn", msisdn);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", SecurityHelper.sign(app, msisdn + token + timestamp, token));
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                JSONObject json = new JSONObject(data);
                int code = json.optInt("code", -1);
                if (code == 200) {
                    listener.onChecked(json.optBoolean("registered", false));
                } else {
                    listener.onCheckError(code);
                }
            }

            @Override
            public void onFailure(String error) {
                listener.onCheckError(-1);
            }
        });
        request.build();
    }

    /** Opens (claims) a received lixi; the backend answers with the lixi's id. */
    public void openLixi(String requestId, final OpenLixiListener listener) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = app.getAccountManager().getMsisdn();
        String token = app.getAccountManager().getToken();
        HttpRequest.RequestBuilder request = post(getDomainFile(), "/ReengBackendBiz/lixi/open");
        request.addParam("msisdn", msisdn);
        request.addParam("requestId", requestId);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", SecurityHelper.sign(app, msisdn + requestId + token + timestamp, token));
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                JSONObject json = new JSONObject(data);
                int code = json.optInt("code", -1);
                if (code == 200) {
                    listener.onOpened(json.optLong("lixiId"));
                } else {
                    listener.onOpenError(code, json.optString("desc"));
                }
            }

            @Override
            public void onFailure(String error) {
                listener.onOpenError(-1, error);
            }
        });
        request.build();
    }

    /** Shows the opened lixi; its share button hands the picture to the callback. */
    public void shareLixi(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                          OpenGiftDialog.ShareCallback callback) {
        new OpenGiftDialog(activity, thread, message, callback).show();
    }
}
