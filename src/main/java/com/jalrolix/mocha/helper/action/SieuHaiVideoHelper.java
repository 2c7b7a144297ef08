/*
 * Loads the details of one video by id. getDetailVideo cancels any earlier detail request, builds
 * a GET URL from an encoded video id and phone number, and parses the first element of the
 * "result" array into a SieuHaiModel. Failures reach the callback as -1 for transport, parse or
 * empty-result errors, and -2 when name or original_path is missing.
 */
package com.jalrolix.mocha.helper.action;

import android.text.TextUtils;

import app.call.AccountManager2;

import c.g.b.menu.Logger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.SieuHaiModel;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SieuHaiVideoHelper {
    private static final String TAG = "SieuHaiVideoHelper";
    private static SieuHaiVideoHelper instance;

    /**
     * Captured once in the constructor from the first application passed to getInstance.
     */
    private AccountManager2 accountBusiness;
    private ApplicationController application;

    private SieuHaiVideoHelper(ApplicationController application) {
        this.application = application;
        accountBusiness = application.getAccountManager();
    }

    public static synchronized SieuHaiVideoHelper getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new SieuHaiVideoHelper(application);
        }
        return instance;
    }

    public interface DetailVideoCallback {
        void onSuccess(SieuHaiModel detail);
        void onError(int code);
    }

    /**
     * Only one detail request is kept queued at a time. Starting a new one cancels any pending
     * request under the same tag, whose callback then does not fire.
     */
    public void getDetailVideo(String videoId, final DetailVideoCallback callback) {
        VolleyRequestManager.getInstance(application).cancelPendingRequests("TAG_GET_DETAIL_VIDEO");

        String msisdn = accountBusiness.getPhoneNumber();
        msisdn = SecurityHelper.encode(msisdn);

        videoId = SecurityHelper.encode(videoId);
        String domain = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.DETAIL_VIDEO_NEXT);
        // The configured format must take two %s values in this order: encoded video id, then
        // encoded phone number.
        String url = String.format(domain, videoId, msisdn);
        Logger.info(TAG, "getDetailVideoSieuHai url:" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonInfo = new JSONObject(response);

                    // If "result" is missing, optJSONArray returns null and the length call
                    // throws. The catch below then reports -1, the same as an empty array.
                    JSONArray jsonArray = jsonInfo.optJSONArray("result");
                    if (jsonArray.length() == 0) {
                        callback.onError(-1);
                        return;
                    }

                    jsonInfo = jsonArray.getJSONObject(0);

                    long id = jsonInfo.optLong("id");
                    String name = jsonInfo.optString("name");
                    String description = jsonInfo.optString("description");
                    String original_path = jsonInfo.optString("original_path");
                    String image_path = jsonInfo.optString("image_path");
                    String created_time = jsonInfo.optString("created_at");
                    String link = jsonInfo.optString("link");
                    // A missing isView becomes -1, widened from int to long for the model.
                    long isView = jsonInfo.optInt("isView", -1);

                    // name and original_path must both be present. Without them the entry is
                    // rejected with -2, even though the other fields were read.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(original_path)) {
                        callback.onError(-2);
                        return;
                    }

                    SieuHaiModel sieuHaiModel = new SieuHaiModel(id, name, description, original_path, image_path, created_time, link, isView);

                    callback.onSuccess(sieuHaiModel);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    callback.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "TAG_GET_DETAIL_VIDEO", false);
    }

}
