/*
 * Fetches one song or album from the media service and turns the "data" object of the JSON reply
 * into a MediaModel with Gson. The caller picks the endpoint with a type string, and an id or
 * identify value picks the query parameter. Every outcome ends in a single callback call:
 * onSuccess with the model, or onError with a short reason string.
 */
package com.jalrolix.mocha.helper.action;

import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;

public class MediaDetailHelper {
    private static final String TAG = "MediaDetailHelper";
    private static MediaDetailHelper instance;

    private ApplicationController application;

    /**
     * The first caller's ApplicationController is kept, and later arguments are ignored.
     */
    public static synchronized MediaDetailHelper getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new MediaDetailHelper(application);
        }
        return instance;
    }

    private MediaDetailHelper(ApplicationController application) {
        this.application = application;
    }

    public interface MediaDetailCallback {
        void onError(String code);

        void onSuccess(MediaModel response);
    }

    /**
     * Only "GET_SONG" selects the song service. Any other type, including null, uses the album
     * service. A positive id takes priority over identify, so id=5 with identify "x" queries
     * "?id=5".
     */
    public void getMediaDetail(long id, String identify, MediaDetailCallback callback, String type) {
        String url = "";
        if ("GET_SONG".equals(type)) {
            if (id > 0) {
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.ServiceType.SERVICE_GET_SONG)
                        + "?id=" + id;
            } else if (!TextUtils.isEmpty(identify)) {
                // identify is free text, so it is passed through SecurityHelper.encode before
                // being appended. The numeric id is appended as is.
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.ServiceType.SERVICE_GET_SONG)
                        + "?identify=" + SecurityHelper.encode(identify);
            }
        } else {
            if (id > 0) {
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.ServiceType.SERVICE_GET_ALBUM)
                        + "?id=" + id;
            } else if (!TextUtils.isEmpty(identify)) {
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.ServiceType.SERVICE_GET_ALBUM)
                        + "?identify=" + SecurityHelper.encode(identify);
            }
        }

        // No id > 0 and no identify leaves the URL empty. The request is then skipped, and the
        // callback (if given) gets "model error".
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError("model error");
            }
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "getDetail: " + type + " : " + response);

                if (!TextUtils.isEmpty(response)) {
                    try {
                        JsonObject mJsonParser = new JsonParser().parse(response).getAsJsonObject();
                        if (mJsonParser.has("data")) {
                            MediaModel model = new Gson().fromJson(mJsonParser.get("data"), MediaModel.class);
                            if (model != null) {
                                callback.onSuccess(model);
                            } else {
                                callback.onError("model error");
                            }
                        } else {
                            callback.onError("no media");
                        }
                    } catch (Exception exx) {
                        Logger.error(TAG, "Exception", exx);
                        callback.onError("Parser error" + exx.getMessage());
                    }
                } else {
                    // Reached when the body is empty, so onError receives that empty (or null)
                    // body.
                    callback.onError(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                callback.onError("VolleyError" + error.getMessage());
            }
        });

        // type doubles as the queue tag, so song and album requests can be cancelled separately.
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, type, false);
    }
}
