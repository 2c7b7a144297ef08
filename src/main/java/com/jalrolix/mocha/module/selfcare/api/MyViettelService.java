package com.jalrolix.mocha.module.selfcare.api;

import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.selfcare.model.AccountInfo;
import com.jalrolix.mocha.module.selfcare.model.PackageItem;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import api.request.BaseApi;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

/**
 * The My Viettel calls on the file domain. Each request is signed like the other account calls:
 * security = sign(msisdn + the call's values + token + timestamp, token). The server answers
 * {"code", "desc", "data"}; code 200 is success. The callback gets onKeyedResult(desc, data) on
 * success, onError(desc or the failure) otherwise, and onComplete at the end of every call.
 */
public class MyViettelService extends BaseApi {
    private static final String PATH = "/ReengBackendBiz/myviettel/";

    public MyViettelService() {
        super(ApplicationController.getInstance());
    }

    public void getAccountInfo(KeyedCallback<AccountInfo> callback) {
        HttpRequest.RequestBuilder request = signedRequest("getAccountInfo", "");
        request.setCallback(new ServiceCallback<>(callback, AccountInfo.class));
        request.build();
    }

    /**
     * type is the group of packages: "HOT" or "DATAPLUS".
     */
    public void getPackages(String type, KeyedCallback<ArrayList<PackageItem>> callback) {
        HttpRequest.RequestBuilder request = signedRequest("getPackages", type);
        request.addParam("type", type);
        Type listType = new TypeToken<ArrayList<PackageItem>>() {
        }.getType();
        request.setCallback(new ServiceCallback<>(callback, listType));
        request.build();
    }

    /**
     * Registers or cancels a package, as actionType (the package's own action) says.
     */
    public void submitPackageAction(String packageCode, String actionType, KeyedCallback<Object> callback) {
        HttpRequest.RequestBuilder request = signedRequest("doPackageAction", packageCode + actionType);
        request.addParam("packageCode", packageCode);
        request.addParam("actionType", actionType);
        request.setCallback(new ServiceCallback<>(callback, Object.class));
        request.build();
    }

    private HttpRequest.RequestBuilder signedRequest(String method, String signedValues) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = getAccountManager().getMsisdn();
        String token = getAccountManager().getToken();
        String security = SecurityHelper.sign(application, msisdn + signedValues + token + timestamp, token);
        HttpRequest.RequestBuilder request = post(getDomainFile(), PATH + method);
        request.addParam("msisdn", msisdn);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        return request;
    }

    private class ServiceCallback<T> extends HttpCallback {
        private final KeyedCallback<T> callback;
        private final Type dataType;

        ServiceCallback(KeyedCallback<T> callback, Type dataType) {
            this.callback = callback;
            this.dataType = dataType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(String data) throws Exception {
            JSONObject json = new JSONObject(data);
            String desc = json.optString("desc");
            if (json.optInt("code") != 200) {
                if (callback != null) callback.onError(desc);
                return;
            }
            Object raw = json.opt("data");
            T result = null;
            if (raw != null && raw != JSONObject.NULL) {
                // A call without typed data hands on the raw value as it came.
                result = dataType == Object.class ? (T) raw : gson.fromJson(raw.toString(), dataType);
            }
            if (callback != null) callback.onKeyedResult(desc, result);
        }

        @Override
        public void onFailure(String error) {
            if (callback != null) callback.onError(error);
        }

        @Override
        public void onCompleted() {
            if (callback != null) callback.onComplete();
        }
    }
}
