package com.jalrolix.mocha.helper.action;

import android.text.TextUtils;

import com.android.volley.Request;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.call.PageCallbacks;
import app.call.lookup.ThreadLookupCallback;
import c.g.b.menu.Logger;

/**
 * The official pages (official accounts) on the server: their list, a search, one page's
 * details, follow and unfollow. Each request is a signed POST on the file domain (msisdn, the
 * request's values, timestamp, security = sign(msisdn + values + token + timestamp)); the reply is
 * {"code":200, ...} with a page ("data") or pages ("data" list), any other code an error with its
 * "desc". Pages that arrive are stored in the group records (GroupManager), followed ones as
 * FOLLOWING. Callbacks run on the main thread.
 */
public class OfficialPageHelper {
    private static final String TAG = "OfficialPageHelper";
    private static OfficialPageHelper instance;
    private final ApplicationController app;

    private OfficialPageHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized OfficialPageHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new OfficialPageHelper(app);
        }
        return instance;
    }

    /** The official pages offered to the user. */
    public void loadOfficialPages(PageCallbacks.CallBack callback) {
        post(AppConstants.BookUrlKeys.OFFICIAL_GET_LIST, new LinkedHashMap<>(),
                json -> callback.onResponse(readPages(json)), callback::onError);
    }

    /** The official pages whose name contains the text. */
    public void searchOfficials(String text, PageCallbacks.CallBack callback) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("keyword", text);
        post(AppConstants.BookUrlKeys.OFFICIAL_SEARCH, values,
                json -> callback.onResponse(readPages(json)), callback::onError);
    }

    /**
     * The chat thread of an official page: the server gives the page's details (the name and
     * avatar given are used when it has none), then the thread is found or created.
     */
    public void findOfficial(String serverId, String name, String avatarUrl, int follows,
                             ThreadLookupCallback callback) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("serviceId", serverId);
        post(AppConstants.BookUrlKeys.OFFICIAL_GET_INFO, values, json -> {
            OfficialPage page = new OfficialPage();
            page.setServerId(serverId);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                page.fromJson(data, 0);
            }
            String pageName = !TextUtils.isEmpty(page.getAlias()) ? page.getAlias() : name;
            String avatar = !TextUtils.isEmpty(page.getAvatarUrl()) ? page.getAvatarUrl() : avatarUrl;
            ThreadModel thread = app.getMessageBusiness().getOrCreateOaThread(serverId, pageName, avatar,
                    OfficialPage.FOLLOWING, follows);
            callback.onSuccess(thread);
        }, callback::onFailed);
    }

    /**
     * Follows the page pageServerId, whose chat thread has the server id threadServerId; the page
     * is recorded as followed and the thread handed back.
     */
    public void subscribeOfficialAccount(String threadServerId, String pageServerId, String name, int officialType,
                                         ThreadLookupCallback callback) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("serviceId", pageServerId);
        post(AppConstants.BookUrlKeys.OFFICIAL_FOLLOW, values, json -> {
            OfficialPage page = app.getGroupManager().getOfficialPage(pageServerId);
            if (page == null) {
                page = new OfficialPage();
                page.setServerId(pageServerId);
                page.setName(name);
            }
            page.setOfficialType(officialType);
            page.setState(OfficialPage.FOLLOWING);
            app.getGroupManager().updateOfficialPage(page);
            ThreadModel thread = app.getMessageBusiness().getOrCreateOaThread(threadServerId, name,
                    page.getAvatarUrl(), OfficialPage.FOLLOWING, 0);
            callback.onSuccess(thread);
        }, callback::onFailed);
    }

    /** Stops following the page; its record keeps state 0 (not followed). */
    public void unfollowPage(String serverId, PageCallbacks.ActionCallback callback) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("serviceId", serverId);
        post(AppConstants.BookUrlKeys.OFFICIAL_UNFOLLOW, values, json -> {
            OfficialPage page = app.getGroupManager().getOfficialPage(serverId);
            if (page != null) {
                page.setState(0);
                app.getGroupManager().updateOfficialPage(page);
            }
            callback.onSuccess();
        }, callback::onFailure);
    }

    private ArrayList<OfficialPage> readPages(JSONObject json) throws Exception {
        ArrayList<OfficialPage> pages = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        if (data == null) return pages;
        for (int i = 0; i < data.length(); i++) {
            OfficialPage page = new OfficialPage();
            page.fromJson(data.getJSONObject(i), 0);
            if (TextUtils.isEmpty(page.getName())) {
                page.setName(page.getAlias());
            }
            if (!TextUtils.isEmpty(page.getServerId())) {
                app.getGroupManager().updateOfficialPage(page);
            }
            pages.add(page);
        }
        return pages;
    }

    private void post(AppConstants.BookUrlKeys key, Map<String, String> values,
                      ResponseHandler onOk, ErrorHandler onError) {
        UserInfo2 user = app.getAccountManager().getUserInfo();
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            onError.onError(-1, app.getString(R.string.e601_error_but_undefined));
            return;
        }
        long time = TimeHelper.getCurrentTime();
        StringBuilder data = new StringBuilder(user.getMsisdn());
        for (String value : values.values()) data.append(value);
        data.append(user.getToken()).append(time);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("msisdn", user.getMsisdn());
        params.putAll(values);
        params.put("timestamp", String.valueOf(time));
        params.put("security", SecurityHelper.sign(app, data.toString(), user.getToken()));
        String url = DomainConfig.getInstance(app).getFileUrl(key);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code", -1);
                if (code == 200) {
                    onOk.onResponse(json);
                } else {
                    onError.onError(code, json.optString("desc", app.getString(R.string.e601_error_but_undefined)));
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                onError.onError(-1, app.getString(R.string.e601_error_but_undefined));
            }
        }, error -> {
            Logger.error(TAG, "VolleyError", error);
            onError.onError(-1, app.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    private interface ResponseHandler {
        void onResponse(JSONObject json) throws Exception;
    }

    private interface ErrorHandler {
        void onError(int code, String message);
    }
}
