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

import com.jalrolix.mocha.module.security.event.SecurityUpdateEvent;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the user's spam white/black lists and firewall white list to the backend. Each call sends
 * the whole list with the firewall mode; once the server has accepted it, the list is also kept
 * in the preferences the security screens read, and they are told to reload (spam lists 224,
 * the firewall list 223). The daily refresh loads the other way: the
 * config (firewall mode and the three lists) and the data (the spam and firewall SMS logs); the
 * security centre loads the news of its news row.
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
        saveList("/ReengBackendBiz/security/setSpamWhiteList", "PREF_SECURITY_SPAM_WHITE_LIST", 224, mode, list, listener);
    }

    public void setSpamBlackList(String mode, ArrayList<String> list, DataListener<String> listener) {
        saveList("/ReengBackendBiz/security/setSpamBlackList", "PREF_SECURITY_SPAM_BLACK_LIST", 224, mode, list, listener);
    }

    public void setFirewallWhiteList(String mode, ArrayList<String> list, DataListener<String> listener) {
        saveList("/ReengBackendBiz/security/setFirewallWhiteList", "PREF_SECURITY_FIREWALL_WHITE_LIST", 223, mode, list, listener);
    }

    private void saveList(String path, final String prefKey, final int eventType, String mode, final ArrayList<String> list,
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
                JSONObject json = new JSONObject(data);
                if (json.optInt("code") != 200) {
                    if (listener != null) {
                        listener.onError(json.optString("desc"));
                    }
                    return;
                }
                AppPreferences.getInstance(application).setString(prefKey, gson.toJson(list));
                postUpdate(eventType);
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

    /**
     * Loads the firewall mode and the spam white/black and firewall white lists into the
     * preferences the security screens read. A reply without code 200 changes nothing.
     */
    public void loadSecurityConfig(final DataListener<String> listener) {
        load("/ReengBackendBiz/security/getConfig", listener, new JsonHandler() {
            @Override
            public void handle(JSONObject json, AppPreferences preferences) {
                preferences.setString("PREF_SECURITY_FIREWALL_MODE", json.optString("firewallMode"));
                saveArray(preferences, json, "spamWhiteList", "PREF_SECURITY_SPAM_WHITE_LIST");
                saveArray(preferences, json, "spamBlackList", "PREF_SECURITY_SPAM_BLACK_LIST");
                saveArray(preferences, json, "firewallWhiteList", "PREF_SECURITY_FIREWALL_WHITE_LIST");
            }
        });
    }

    /**
     * Loads the spam (224) and firewall (223) SMS logs, stamps the day of the load (the daily
     * refresh runs once a day) and tells the open screens to reload both logs.
     */
    public void loadSecurityData(final DataListener<String> listener) {
        load("/ReengBackendBiz/security/getData", listener, new JsonHandler() {
            @Override
            public void handle(JSONObject json, AppPreferences preferences) {
                saveArray(preferences, json, "spamSms", "PREF_SECURITY_SPAM_SMS_LIST");
                saveArray(preferences, json, "firewallSms", "PREF_SECURITY_FIREWALL_SMS_LIST");
                preferences.setLong("PREF_LAST_TIME_GET_SECURITY_DATA", TimeHelper.getCurrentTime());
                postUpdate(224);
                postUpdate(223);
            }
        });
    }

    /**
     * Loads the security news for the centre's news row; a reply without code 200 gives none.
     */
    public void loadNews(final DataListener<ArrayList<NewsModel>> listener) {
        load("/ReengBackendBiz/security/getNews", null, new JsonHandler() {
            @Override
            public void handle(JSONObject json, AppPreferences preferences) throws JSONException {
                listener.onData("news", gson.fromJson(json.optString("news", "[]"), new TypeToken<ArrayList<NewsModel>>() {
                }.getType()));
            }
        });
    }

    private interface JsonHandler {
        void handle(JSONObject json, AppPreferences preferences) throws JSONException;
    }

    private void load(String path, final DataListener<String> listener, final JsonHandler handler) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = application.getAccountManager().getMsisdn();
        String token = application.getAccountManager().getToken();
        String security = SecurityHelper.sign(application, msisdn + token + timestamp, token);
        HttpRequest.RequestBuilder request = post(getDomainFile(), path);
        request.addParam("msisdn", msisdn);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                JSONObject json = new JSONObject(data);
                if (json.optInt("code") == 200) {
                    handler.handle(json, AppPreferences.getInstance(application));
                    if (listener != null) listener.onData(path, data);
                } else if (listener != null) {
                    listener.onError(json.optString("desc"));
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onCompleted() {
                if (listener != null) listener.onComplete();
            }
        });
        request.build();
    }

    /**
     * Keeps a JSON array of the reply as its JSON text; an absent array leaves the key as it is.
     */
    private static void saveArray(AppPreferences preferences, JSONObject json, String name, String prefKey) {
        JSONArray array = json.optJSONArray(name);
        if (array != null) preferences.setString(prefKey, array.toString());
    }

    private static void postUpdate(int type) {
        SecurityUpdateEvent event = new SecurityUpdateEvent();
        event.setType(type);
        event.setRefresh(true);
        EventBus.getDefault().post(event);
    }
}
