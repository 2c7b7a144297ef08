/*
 * Sends call diagnostics and fetches operator info through the BaseApi request builders, using a
 * lazily created shared instance. uploadCallReport posts call dump data with a signature computed
 * over every field it sends. fetchOperatorInfo issues a signed GET and hands the parsed
 * DataResponse key and items to a DataListener. Each call takes a fresh millisecond timestamp that
 * appears both in the signed string and in the timestamp param.
 */
package api.request;

import android.text.TextUtils;

import app.game.http.HttpCallback;
import app.game.http.HttpRequest.RequestBuilder;
import app.main.core.model.DataResponse;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.action.SecurityHelper;

import java.util.ArrayList;

public class CallReportApi extends BaseApi {
    private static CallReportApi instance;

    public CallReportApi() {
        super(ApplicationController.getInstance());
    }

    /**
     * Created on first call and reused after that; the constructor binds it to
     * ApplicationController.getInstance().
     */
    public static CallReportApi getInstance() {
        if (instance == null) {
            instance = new CallReportApi();
        }
        return instance;
    }

    /**
     * Empty or null data returns at once, so no request is built and no callback fires.
     */
    public void uploadCallReport(String data, String caller, String callee, String session, boolean isCaller, String callType) {
        if (TextUtils.isEmpty(data)) return;
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = application.getAccountManager().getMsisdn();
        String revision = AppConstants.REVISION;
        String secret = application.getAccountManager().getSecret();
        RequestBuilder builder = post(getDomainFile(), "/ReengBackendBiz/call_logger/webrtc_dump");
        builder.addParam("msisdn", application.getAccountManager().getMsisdn());
        builder.addParam("caller", caller);
        builder.addParam("callee", callee);
        builder.addParam("session", session);
        builder.addParam("clientType", "Android");
        builder.addParam("is_caller", String.valueOf(isCaller));
        builder.addParam("call_type", callType);
        builder.addParam("data", data);
        builder.addParam("revision", AppConstants.REVISION);
        // The signed string concatenates the same values sent as params, in this fixed order, then
        // the secret and timestamp. isCaller is appended as "true" or "false", matching the
        // String.valueOf text in is_caller. Changing a sent param without changing this string
        // makes the two disagree.
        builder.addParam("security", SecurityHelper.sign(application,
                msisdn + caller + callee + session + "Android" + isCaller + callType + data + revision + secret + timestamp,
                application.getAccountManager().getSecret()));
        builder.addParam("timestamp", timestamp);

        // Results are only logged; no listener is told of success or failure.
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                Logger.info("uploadCallReport", data);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Logger.info("uploadCallReport", error);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
        // Fixed tag shared by all call-report uploads.
        builder.setTag("TAG_UPLOG_REPORT_CALL");
        builder.build();
    }

    /**
     * The signature covers msisdn, operator, client type, revision, language, country, secret and
     * timestamp in that order, each also sent as a param.
     */
    public void fetchOperatorInfo(DataListener<ArrayList<DataResponse.DataItem>> listener) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = getAccountManager().getMsisdn();
        String revision = AppConstants.REVISION;
        String countryCode = getAccountManager().getCountryCode();
        String languageCode = getAccountManager().getLanguageCode();
        String currentOperator = getAccountManager().getCurrentOperator();
        String notEncrypt = msisdn + currentOperator + "Android" + revision + languageCode + countryCode + getAccountManager().getSecret() + timestamp;
        String encrypt = SecurityHelper.sign(application, notEncrypt, getAccountManager().getSecret());
        // Uses the single-argument get, so domain and path are joined here into one URL.
        RequestBuilder builder = get(getDomainFile() + "/ReengBackendBiz/data/getInfo");
        builder.addParam("msisdn", msisdn);
        builder.addParam("currOperator", currentOperator);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("languageCode", languageCode);
        builder.addParam("countryCode", countryCode);
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", encrypt);
        // The same signature is sent twice, as a query param and as a header.
        builder.addHeader("security", encrypt);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onFailure(String data) {
                if (listener != null) listener.onError(data);

            }

            @Override
            public void onCompleted() {
                if (listener != null) listener.onComplete();

            }

            // Parse errors are not caught here, so they leave onSuccess as an exception rather
            // than reaching listener.onError. The key and items are passed on only when a listener
            // is present.
            @Override
            public void onSuccess(String response) throws Exception {
                DataResponse dataResponse = gson.fromJson(response, DataResponse.class);
                if (listener != null)
                    listener.onData(dataResponse.getKey(), dataResponse.getItems());


            }

        });
        builder.build();
    }


    public void setReporting(boolean b) {
    }

    public void setTracking(boolean b) {
    }
}
