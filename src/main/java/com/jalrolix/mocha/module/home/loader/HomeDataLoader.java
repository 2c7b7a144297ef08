/*
 * Fetches the home tab data with one GET request carrying the account's msisdn. It parses the
 * "data" object into HomeData, stores that in AppPrefs and hands it to the listener. A reply whose
 * code is not 200 or that has no data, and a failed request, both report the same generic error
 * string. onCompleted forwards to onComplete.
 */
package com.jalrolix.mocha.module.home.loader;

import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.tabvideo.bridge.AppPrefs;

import api.request.BaseApi;
import api.request.DataListener;

import com.google.gson.annotations.SerializedName;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.home.model.Content;
import com.jalrolix.mocha.module.home.model.HomeContent;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Loads the content of the home tab: its banners and its content sections. A good answer is kept
 * under "PREF_DATA_TAB_HOME_NEW", where the home tab reads it back before the next load answers.
 */
public class HomeDataLoader extends BaseApi {
    public static final String PREF_DATA = "PREF_DATA_TAB_HOME_NEW";

    public HomeDataLoader() {
        super(ApplicationController.getInstance());
    }

    public void load(final DataListener<HomeData> listener) {
        HttpRequest.RequestBuilder request = get(getDomainFile(), "/ReengBackendBiz/home/getContent");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject root = new JSONObject(response);
                // optInt gives 0 when "code" is missing, so a reply without a code counts as an
                // error.
                if (root.optInt("code") != 200 || !root.has("data")) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                    return;
                }
                HomeData data = gson.fromJson(root.getJSONObject("data").toString(), HomeData.class);
                // Stored before the listener runs, so anything reading PREF_DATA already sees this
                // answer when onData is called.
                AppPrefs.getInstance().put(PREF_DATA, data);
                listener.onData("", data);
            }

            @Override
            public void onFailure(String message) {
                listener.onError(application.getString(R.string.e601_error_but_undefined));
            }

            @Override
            public void onCompleted() {
                listener.onComplete();
            }
        });
        request.build();
    }

    /**
     * The banners and the content sections of the home tab.
     */
    public static class HomeData implements Serializable {
        /**
         * Gson fills these fields from the JSON keys; a key missing from the reply leaves its list
         * null, so the getters can return null.
         */
        @SerializedName("banners")
        private ArrayList<Content> banners;
        @SerializedName("contents")
        private ArrayList<HomeContent> contents;

        public ArrayList<Content> getBanners() {
            return banners;
        }

        public ArrayList<HomeContent> getContents() {
            return contents;
        }
    }
}
