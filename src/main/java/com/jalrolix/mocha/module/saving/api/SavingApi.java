/*
 * Builds signed POST requests for three saving calls and turns their JSON envelopes into typed
 * results for a KeyedCallback. Each public method first goes through signed(), which stamps the
 * msisdn, timestamp and signature. It then goes through send(), which attaches an HttpCallback and
 * builds the request. Parsing checks the envelope's code before it reads data. Gson then maps data
 * to the requested type, which is either a class or a list type captured by a TypeToken.
 */
package com.jalrolix.mocha.module.saving.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.saving.model.Promotion;
import com.jalrolix.mocha.module.saving.model.SavingDetailModel;
import com.jalrolix.mocha.module.saving.model.SavingStatistics;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import api.request.BaseApi;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

/**
 * The saving service on the file domain: what the account saved (statistics and the days with
 * their calls, SMS and data), the promotions that explain it, and the details of a date range.
 * Requests are signed like the other account calls: security = sign(msisdn + the call's values +
 * token + timestamp, token). The server answers {"code", "desc", "data"}; code 200 is success.
 * The callback gets onKeyedResult(desc, data), onError otherwise, and always onComplete.
 */
public class SavingApi extends BaseApi {
    /**
     * Appended to the file domain; each call adds its method name, e.g. PATH + "getOverview".
     */
    private static final String PATH = "/ReengBackendBiz/saving/";

    /**
     * The overview: the statistics of the period and its days, newest first.
     */
    public static class Overview {
        private SavingStatistics statistics;
        private ArrayList<SavingDetailModel.SavingDetails> savingDetails;

        public SavingStatistics getStatistics() {
            return statistics;
        }

        public ArrayList<SavingDetailModel.SavingDetails> getSavingDetails() {
            return savingDetails;
        }
    }

    public SavingApi() {
        // Uses the application singleton as the context the base API needs.
        super(ApplicationController.getInstance());
    }

    public void getOverview(KeyedCallback<Overview> callback) {
        // No call-specific values enter the signature, so it covers only msisdn, token and
        // timestamp.
        send(signed("getOverview", ""), Overview.class, callback);
    }

    public void getPromotions(KeyedCallback<ArrayList<Promotion>> callback) {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds Promotion
        // objects instead of generic maps.
        send(signed("getPromotions", ""), new TypeToken<ArrayList<Promotion>>() {
        }.getType(), callback);
    }

    public void getHistoryDetail(String startDate, String endDate,
                                 KeyedCallback<ArrayList<SavingDetailModel.Details>> callback) {
        // The dates are signed in this order with no separator. For startDate "A" and endDate "B"
        // the signed text is msisdn + "AB" + token + timestamp, and a null date is concatenated as
        // "null".
        HttpRequest.RequestBuilder request = signed("getHistoryDetail", startDate + endDate);
        // The date params come after the three signature params, which signed() has already added.
        request.addParam("startDate", startDate);
        request.addParam("endDate", endDate);
        send(request, new TypeToken<ArrayList<SavingDetailModel.Details>>() {
        }.getType(), callback);
    }

    private HttpRequest.RequestBuilder signed(String method, String signedValues) {
        // One timestamp feeds both the signed text and the timestamp param, so the two always
        // agree.
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = getAccountManager().getMsisdn();
        String token = getAccountManager().getToken();
        // The token is both part of the signed text and the key passed to sign; it is not added as
        // a param itself.
        String security = SecurityHelper.sign(application, msisdn + signedValues + token + timestamp, token);
        HttpRequest.RequestBuilder request = post(getDomainFile(), PATH + method);
        request.addParam("msisdn", msisdn);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        return request;
    }

    private <T> void send(HttpRequest.RequestBuilder request, final Type type, final KeyedCallback<T> callback) {
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                // Throws if the body is not a JSON object; the exception leaves through
                // onSuccess's throws clause.
                JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                // A missing or JSON-null desc becomes "", so this path never hands the callback a
                // null description.
                String desc = json.has("desc") && !json.get("desc").isJsonNull() ? json.get("desc").getAsString() : "";
                JsonElement code = json.get("code");
                // Any code other than 200, whether missing, null or for example 401, reports desc
                // as the error and never reads data. A code that is not a number makes getAsInt
                // throw.
                if (code == null || code.isJsonNull() || code.getAsInt() != 200) {
                    callback.onError(desc);
                    return;
                }
                JsonElement data = json.get("data");
                // Missing or null data gives a null result; SavingActivity turns that into an
                // empty list.
                T result = data == null || data.isJsonNull() ? null : gson.fromJson(data, type);
                callback.onKeyedResult(desc, result);
            }

            @Override
            public void onFailure(String error) {
                // Transport failures share onError with server refusals, so the callback cannot
                // tell the two apart.
                callback.onError(error);
            }

            @Override
            public void onCompleted() {
                callback.onComplete();
            }
        });
        // Called only after every param and the callback are in place.
        request.build();
    }
}
