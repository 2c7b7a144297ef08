/*
 * Sends the two card top-up calls as POST requests to PATH plus the method name on the file
 * domain. Both calls are built by signedRequest, which adds msisdn, timestamp and security. Both
 * also use a BaseCallback, which sends request failures to onError and request completion to
 * onComplete. The call order is fixed: topUp needs the captchaId from getCaptcha's
 * CaptchaResponse, together with the user's answer to that captcha.
 */
package com.jalrolix.mocha.module.topup.api;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.topup.model.CaptchaResponse;

import org.json.JSONObject;

import api.request.BaseApi;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

/**
 * Card top-up with a captcha, on the file domain. Requests are signed like the other account
 * calls: security = sign(msisdn + the call's values + token + timestamp, token). The server
 * answers {"code", "desc", "data"}; code 200 is success.
 */
public class TopUpService extends BaseApi {
    private static final String PATH = "/ReengBackendBiz/topup/";

    public TopUpService() {
        super(ApplicationController.getInstance());
    }

    /**
     * A new captcha: onKeyedResult(desc, captcha) on success, onError otherwise.
     */
    public void getCaptcha(final KeyedCallback<CaptchaResponse> callback) {
        // No call values are signed here, so the signed text is just msisdn + token + timestamp.
        HttpRequest.RequestBuilder request = signedRequest("getCaptcha", "");
        request.setCallback(new BaseCallback(callback) {
            @Override
            public void onSuccess(String data) throws Exception {
                JSONObject json = new JSONObject(data);
                // optInt reads a missing code as 0, so a reply without one is an error; desc falls
                // back to "" when missing.
                if (json.optInt("code") != 200) {
                    callback.onError(json.optString("desc"));
                    return;
                }
                // A missing or non-object "data" still counts as success, with a null captcha
                // passed to the callback.
                JSONObject captcha = json.optJSONObject("data");
                callback.onKeyedResult(json.optString("desc"),
                        captcha == null ? null : gson.fromJson(captcha.toString(), CaptchaResponse.class));
            }
        });
        request.build();
    }

    /**
     * Tops up receiverNumber with the scratch card. Any answer of the server goes to
     * onKeyedResult(desc, whether it succeeded); only a failed request goes to onError.
     */
    public void topUp(String cardCode, String captcha, String captchaId, String receiverNumber,
                      final KeyedCallback<Boolean> callback) {
        // The order is part of the signature: receiver "111", card "222", id "a" and answer "b"
        // sign as msisdn + "111222ab" + token + timestamp.
        HttpRequest.RequestBuilder request = signedRequest("topUp",
                receiverNumber + cardCode + captchaId + captcha);
        request.addParam("receiver", receiverNumber);
        request.addParam("cardCode", cardCode);
        request.addParam("captchaId", captchaId);
        request.addParam("captcha", captcha);
        request.setCallback(new BaseCallback(callback) {
            @Override
            public void onSuccess(String data) throws Exception {
                JSONObject json = new JSONObject(data);
                // Code 200 gives true, any other code or none gives false; desc is passed either
                // way.
                callback.onKeyedResult(json.optString("desc"), json.optInt("code") == 200);
            }
        });
        request.build();
    }

    private HttpRequest.RequestBuilder signedRequest(String method, String signedValues) {
        // A single clock read feeds both the signature and the timestamp parameter, so the two
        // always agree.
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = getAccountManager().getMsisdn();
        String token = getAccountManager().getToken();
        // token is both the end of the signed text and the signing key; it is not sent as a
        // parameter.
        String security = SecurityHelper.sign(application, msisdn + signedValues + token + timestamp, token);
        HttpRequest.RequestBuilder request = post(getDomainFile(), PATH + method);
        request.addParam("msisdn", msisdn);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        return request;
    }

    /**
     * Subclasses supply only onSuccess; failure and completion forwarding is shared by both calls.
     */
    private abstract static class BaseCallback extends HttpCallback {
        private final KeyedCallback<?> callback;

        BaseCallback(KeyedCallback<?> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String error) {
            // The transport's error text goes to the caller unchanged.
            callback.onError(error);
        }

        @Override
        public void onCompleted() {
            callback.onComplete();
        }
    }
}
