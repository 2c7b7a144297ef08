/*
 * Builds and sends two signed POST requests to the backend's point endpoints: one checks a pending
 * transfer against an OTP, and the other moves points to another number. Each call reads the
 * current msisdn and token from the account manager and takes one timestamp. It passes the
 * concatenated fields and the token to SecurityHelper.sign, adds the fields as form parameters,
 * and hands the outcome to the caller's HttpCallback. Neither method returns anything to the
 * caller.
 */
package com.jalrolix.mocha.module.u_point.api;

import api.request.BaseApi;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;

public class UpointApi extends BaseApi {
    /**
     * This field initializer runs after the BaseApi constructor and before app is assigned, and
     * both endpoints reuse the resulting host.
     */
    private String domainFile = getDomainFile();
    private ApplicationController app;

    public UpointApi(ApplicationController app) {
        super(app);
        this.app = app;
    }

    public void validateTransfer(String ssid, String otp, HttpCallback callback) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = app.getAccountManager().getMsisdn();
        final String token = app.getAccountManager().getToken();
        // request signature over msisdn, ssid, otp, token and timestamp
        String security = SecurityHelper.sign(app, msisdn +
                ssid + otp + token + timestamp, app.getAccountManager().getToken());
        HttpRequest.RequestBuilder request = post(domainFile, "/ReengBackendBiz/upoint/validateTransfer");
        request.addParam("msisdn", app.getAccountManager().getMsisdn());
        request.addParam("ssid", ssid);
        request.addParam("otp", otp);
        // The same timestamp goes into both the signed string and this parameter, so the two
        // cannot differ.
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        request.setCallback(callback);
        request.build();
    }

    public void transferUpoint(String toMsisdn, String upoint, String message, HttpCallback callback) {
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = app.getAccountManager().getMsisdn();
        final String token = app.getAccountManager().getToken();
        // Only msisdn, toMsisdn, upoint, token and timestamp are signed here; the message
        // parameter is sent but is not part of the signed string.
        String security = SecurityHelper.sign(app, msisdn + toMsisdn + upoint +
                token + timestamp, app.getAccountManager().getToken());
        HttpRequest.RequestBuilder request = post(domainFile, "/ReengBackendBiz/upoint/transferUPoint");
        request.addParam("msisdn", app.getAccountManager().getMsisdn());
        request.addParam("toMsisdn", toMsisdn);
        request.addParam("upoint", upoint);
        request.addParam("message", message);
        request.addParam("timestamp", String.valueOf(timestamp));
        request.addParam("security", security);
        request.setCallback(callback);
        request.build();
    }
}
