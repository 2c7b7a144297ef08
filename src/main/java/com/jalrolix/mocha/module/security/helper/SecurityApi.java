package com.jalrolix.mocha.module.security.helper;

import android.text.TextUtils;

import api.request.BaseApi;
import api.request.DataListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;

import java.util.ArrayList;

/**
 * Sends the user's spam white/black lists and firewall white list to the backend. Each call sends
 * the whole list with the firewall mode; once the server has accepted it, the list is also kept
 * in the preferences the security screens read.
 */
public class SecurityApi extends BaseApi {
    private static SecurityApi instance;

    private SecurityApi(ApplicationController application) {
        super(application);
    }

    public static synchronized SecurityApi getInstance() {
        if (instance == null) {
            instance = new SecurityApi(ApplicationController.getInstance());
        }
        return instance;
    }

    public void setSpamWhiteList(String mode, ArrayList<String> list, DataListener<String> listener) {
        saveList("/ReengBackendBiz/security/setSpamWhiteList", "PREF_SECURITY_SPAM_WHITE_LIST", mode, list, listener);
    }

    public void setSpamBlackList(String mode, ArrayList<String> list, DataListener<String> listener) {
        saveList("/ReengBackendBiz/security/setSpamBlackList", "PREF_SECURITY_SPAM_BLACK_LIST", mode, list, listener);
    }

    public void setFirewallWhiteList(String mode, ArrayList<String> list, DataListener<String> listener) {
        saveList("/ReengBackendBiz/security/setFirewallWhiteList", "PREF_SECURITY_FIREWALL_WHITE_LIST", mode, list, listener);
    }

    private void saveList(String path, final String prefKey, String mode, final ArrayList<String> list,
                          final DataListener<String> listener) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = application.getAccountManager().getMsisdn();
        String token = application.getAccountManager().getToken();
        final String numbers = TextUtils.join(",", list);
        // The same timestamp is signed and sent, over msisdn, mode, numbers and token.
        String security = SecurityHelper.sign(application, msisdn + mode + numbers + token + timestamp, token);
        HttpRequest.RequestBuilder request = post(getDomainFile(), path);
        request.addParam("msisdn", msisdn);
        request.addParam("mode", mode);
        request.addParam("list", numbers);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                AppPreferences.getInstance(application).setString(prefKey, gson.toJson(list));
                if (listener != null) {
                    listener.onData(prefKey, data);
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        request.build();
    }
}
