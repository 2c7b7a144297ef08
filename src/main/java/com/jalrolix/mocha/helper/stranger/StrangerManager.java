package com.jalrolix.mocha.helper.stranger;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.StrangerHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import c.g.b.menu.Logger;

/**
 * The people near the user: a page of strangers around the last known position, with the
 * stranger filter (gender, ages, own location hidden) and the list's sort option (178-180, as the
 * nearby screen's menu gives it). A signed POST on the file domain (msisdn, values, timestamp,
 * security = sign(msisdn + values + token + timestamp)) answers {"code":200, "data":[strangers]}.
 * A refresh replaces the kept list, a load-more (after lastId) adds to it.
 */
public class StrangerManager {
    private static final String TAG = "StrangerManager";
    private static StrangerManager instance;
    private final ApplicationController app;
    private final ArrayList<StrangerInfo> cachedStrangers = new ArrayList<>();
    private int filter = 178;

    public interface StrangerDataListener {
        void onRefreshDataResponse(ArrayList<StrangerInfo> strangers);

        void onLoadMoreDataResponse(ArrayList<StrangerInfo> all, ArrayList<StrangerInfo> more);

        void onResponseError(int errorCode);

        void onLoadError(int errorCode);
    }

    private StrangerManager(ApplicationController app) {
        this.app = app;
    }

    public static synchronized StrangerManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new StrangerManager(app);
        }
        return instance;
    }

    /** The list as last loaded (a copy). */
    public ArrayList<StrangerInfo> getCachedStrangers() {
        return new ArrayList<>(cachedStrangers);
    }

    /** The sort option of the list (178, 179 or 180), sent with the next requests. */
    public void setFilter(int filter) {
        this.filter = filter;
    }

    /**
     * Loads the first page (lastId "-1") or, with loadMore, the page after lastId. Without a
     * network the listener hears onLoadError(-2); a failed request onLoadError(-1); a refused one
     * onResponseError(code). refresh: the user pulled to refresh (same request).
     */
    public void requestStrangers(String lastId, boolean refresh, final boolean loadMore, final StrangerDataListener listener) {
        if (!NetworkUtils.isConnected(app)) {
            listener.onLoadError(-2);
            return;
        }
        UserInfo2 user = app.getAccountManager().getUserInfo();
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            listener.onLoadError(-1);
            return;
        }
        StrangerHelper strangerFilter = StrangerHelper.getInstance(app);
        Location location = LocationHelper.getInstance(app).getLastLocation();
        Map<String, String> values = new LinkedHashMap<>();
        values.put("lastId", loadMore ? lastId : "-1");
        values.put("filter", String.valueOf(filter));
        values.put("gender", String.valueOf(strangerFilter.getGender()));
        values.put("ageFrom", String.valueOf(strangerFilter.getAgeFrom()));
        values.put("ageTo", String.valueOf(strangerFilter.getAgeTo()));
        values.put("hideLocation", strangerFilter.isHideLocation() ? "1" : "0");
        values.put("lat", location == null ? "" : String.valueOf(location.getLatitude()));
        values.put("lng", location == null ? "" : String.valueOf(location.getLongitude()));

        long time = TimeHelper.getCurrentTime();
        StringBuilder data = new StringBuilder(user.getMsisdn());
        for (String value : values.values()) data.append(value);
        data.append(user.getToken()).append(time);
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("msisdn", user.getMsisdn());
        params.putAll(values);
        params.put("timestamp", String.valueOf(time));
        params.put("security", SecurityHelper.sign(app, data.toString(), user.getToken()));

        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.GET_STRANGER_AROUND);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code", -1);
                if (code != 200) {
                    listener.onResponseError(code);
                    return;
                }
                JSONArray array = json.optJSONArray("data");
                ArrayList<StrangerInfo> page = array == null ? null : app.getGson().fromJson(array.toString(),
                        new TypeToken<ArrayList<StrangerInfo>>() {
                        }.getType());
                if (page == null) page = new ArrayList<>();
                if (loadMore) {
                    cachedStrangers.addAll(page);
                    listener.onLoadMoreDataResponse(getCachedStrangers(), page);
                } else {
                    cachedStrangers.clear();
                    cachedStrangers.addAll(page);
                    listener.onRefreshDataResponse(getCachedStrangers());
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                listener.onResponseError(-1);
            }
        }, error -> {
            Logger.error(TAG, "VolleyError", error);
            listener.onLoadError(-1);
        }) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }
}
