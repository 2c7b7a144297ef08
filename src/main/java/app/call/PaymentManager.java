/*
 * Runs a two-step money transfer against a server and records it as a chat message. requestGenOtp
 * posts the sender, receiver, amount and note, and on success it hands the server's requestId to
 * the caller. confirmPayment then posts that requestId together with the user's OTP. Both requests
 * sign their parameters with the current user's secret key, decrypt the reply with that key, and
 * read it as a PaymentResponse in which code 200 means success. saveTransaction builds a transfer
 * message and sends it through MessageBusiness. One shared instance is created through
 * getInstance.
 */
package app.call;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.message.TransferMoneyMessage;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.StringRequest;
import c.g.b.menu.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PaymentManager {
    private static final String TAG = "PaymentManager";
    private ApplicationController application;
    private AccountManager2 accountManager;
    private MessageBusiness messageBusiness;
    /**
     * Set to the current user at the start of each request and read inside getParams rather than
     * captured per call, so both request kinds share this one field.
     */
    private UserInfo2 user;

    private static PaymentManager instance;

    private PaymentManager(ApplicationController application) {
        this.application = application;
        this.accountManager = application.getAccountManager();
        messageBusiness = application.getMessageBusiness();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore the
     * argument and return the existing instance.
     */
    public static synchronized PaymentManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new PaymentManager(application);
        }
        return instance;
    }

    /**
     * Callers start here. The requestId passed to onSuccess is what confirmPayment needs next.
     */
    public void requestGenOtp(final OtpCallback callback, final String receiver, final String amount, final String content) {
        user = accountManager.getCurrentUser();
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.LIXI_GENOTP);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply body is encrypted with the current user's secret key, so it is
                // decrypted before JSON parsing.
                String decrypData = SecurityHelper.decrypt(response, accountManager.getCurrentUser().getSecretKey());
                Logger.d(TAG, "onResponse: decrypt: " + decrypData);
                try {
                    Gson gson = new Gson();
                    PaymentResponse paymentResponse = gson.fromJson(decrypData, PaymentResponse.class);
                    if (paymentResponse.getCode() == 200) {
                        callback.onSuccess(paymentResponse.getRequestId());
                    } else {
                        callback.onError(paymentResponse.getDesc());
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    callback.onError(application.getResources().getString(R.string.e601_error_but_undefined));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures report the same generic text as parse failures, so the
                // caller cannot tell the two apart.
                Logger.e(TAG, "VolleyError", error);
                callback.onError(application.getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The timestamp is taken once and used in both the signature and the timestamp
                // field, so the two always agree.
                long currentTime = TimeHelper.getCurrentTime();
                String transContentIm = "";
                // An empty or null note is sent as an empty string, which keeps the signed text
                // and the transContent field identical.
                if (!TextUtils.isEmpty(content)){
                    transContentIm = content;
                }
                Map<String, String> params = new HashMap<String, String>();
                // The signed text joins msisdn, receiver, amount, note, secret key and timestamp
                // in that order with no separators, and it is signed with the secret key.
                String security = SecurityHelper.sign(application, user.getMsisdn() + receiver + amount + transContentIm + user.getSecretKey() + currentTime, user.getSecretKey());
                params.put("msisdn", user.getMsisdn());
                params.put("receiver", receiver);
                params.put("amount", amount);
                params.put("transContent", transContentIm);
                params.put("timestamp", String.valueOf(currentTime));
                params.put("security", security);
                return params;
            }
        };

        // Queued under its own tag, which identifies this kind of request in the queue.
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, DOGENOR_REQUEST_TAG, false);
    }


    public void confirmPayment(final TransferCallback callback, final String requestId, final String otp) {
        user = accountManager.getCurrentUser();
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.LIXI_TRANSFER_MONEY);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decrypData = SecurityHelper.decrypt(response, accountManager.getCurrentUser().getSecretKey());
                Logger.d(TAG, "onResponse: decrypt: " + decrypData);
                try {
                    Gson gson = new Gson();
                    PaymentResponse paymentResponse = gson.fromJson(decrypData, PaymentResponse.class);
                    if (paymentResponse.getCode() == 200) {
                        Logger.d(TAG, "requestId = " + paymentResponse.getRequestId());
                        // Success reports the local current time and the currency string rather
                        // than values from the reply. The returned requestId is only logged.
                        callback.onSuccess(String.valueOf(TimeHelper.getCurrentTime()), application.getResources().getString(R.string.vnd));
                    } else {
                        callback.onError(paymentResponse.getDesc());
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    callback.onError(application.getResources().getString(R.string.e601_error_but_undefined));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "VolleyError", error);
                callback.onError(application.getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long currentTime = TimeHelper.getCurrentTime();
                Map<String, String> params = new HashMap<String, String>();
                // Signs msisdn, requestId, OTP, secret key and timestamp joined in that order,
                // following the same scheme as requestGenOtp.
                String security = SecurityHelper.sign(application, user.getMsisdn() + requestId + otp + user.getSecretKey() + currentTime, user.getSecretKey());
                params.put("msisdn", user.getMsisdn());
                params.put("requestId", requestId);
                params.put("otp", otp);
                params.put("timestamp", String.valueOf(currentTime));
                params.put("security", security);
                return params;
            }
        };
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, DOCONFIM_REQUESTID_TAG, false);
    }

    /**
     * Returns -1 when nothing remains after PhoneNumberHelper strips the text. It also returns -1
     * when the remainder does not fit in a long, for example a 20-digit string, because that makes
     * Long.valueOf throw.
     */
    public long parseStoredLong(String number) {
        number = PhoneNumberHelper.getInstance().stripNonDigits(number);
        if (TextUtils.isEmpty(number))
            return -1;
        else
            try {
                return Long.valueOf(number);
            } catch (NumberFormatException ex) {
                Logger.e(TAG, "Exception", ex);
            }
        return -1;
    }

    public interface OtpCallback {
        void onError(String message);

        void onSuccess(String message);
    }

    public interface TransferCallback {
        void onError(String message);


        void onSuccess(String time, String currency);
    }


    /**
     * Gson fills these fields from the decrypted JSON keys code, desc and requestId. An absent
     * code reads as 0, which is treated as a failure.
     */
    public class PaymentResponse implements Serializable {
        @SerializedName("code")
        private int code;
        @SerializedName("desc")
        private String desc;
        @SerializedName("requestId")
        private String requestId;

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    /**
     * Wraps the transfer details in a TransferMoneyMessage with message type 1. It then prepares
     * the message for the thread and sends it over XMPP, in that order.
     */
    public void saveTransaction(ThreadModel threadMessage, String sender, String amount, String receiver, String content, String requestId) {
        ChatMessage chatMessage = new TransferMoneyMessage(threadMessage, sender, amount, receiver, content, requestId);
        chatMessage.setMessageType(1);
        messageBusiness.prepareSendMessage(threadMessage, 0, chatMessage);
        messageBusiness.sendXmppMessage(chatMessage, threadMessage);
    }

    /**
     * Same flow as the shorter overload, but also passes a type and orderMessageBased into the
     * message.
     */
    public void saveTransaction(ThreadModel threadMessage, String sender, String amount, String receiver, String content, String requestId, String type, int orderMessageBased) {
        ChatMessage chatMessage = new TransferMoneyMessage(threadMessage, sender, amount, receiver, content, requestId, type, orderMessageBased);
        chatMessage.setMessageType(1);
        messageBusiness.prepareSendMessage(threadMessage, 0, chatMessage);
        messageBusiness.sendXmppMessage(chatMessage, threadMessage);
    }

    /**
     * Request tags passed to the Volley queue, one for each request kind.
     */
    private static final String DOGENOR_REQUEST_TAG = "doGenOtpRequest";
    private static final String DOCONFIM_REQUESTID_TAG = "doConfirmPayment";

}
