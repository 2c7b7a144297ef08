/*
 * Builds and queues signed HTTP calls to the self-care backend, one public method per endpoint,
 * each handing the response to the caller's Volley listeners. Each method reads one millisecond
 * timestamp and the current account. It signs the account msisdn, values specific to the call, the
 * token and that timestamp with SecurityHelper.sign, keyed by the token. It then builds the URL
 * and passes the request to the inherited addRequest. GET calls carry their values in the query
 * string and set a mocha-api header, and POST calls attach them with setParams and set no header.
 * Apart from getUPointInfo and getAllDataPackages, which read their host from preferences, the
 * host comes from getBaseUrl on each call.
 */
package com.jalrolix.mocha.module.selfcare.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.firebase.FeatureFlags;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.keeng.api.base.BaseRequestHandler;
import com.jalrolix.mocha.module.selfcare.network.restpaser.AbsResultData;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestAirTimeInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCAccountData;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCBanner;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCDataPlus;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCGift;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCIShare;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCPackage;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCPackageDetail;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCPostageDetail;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCProvince;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCService;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCStore;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCSubAccountInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCSubMainInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCUpoint;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.restful.GsonRequest;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.StringRequest;

import okhttp3.MediaType;

/**
 * class repreent api's Mocha for request API
 */

public class SelfCareApi extends BaseRequestHandler {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public SelfCareApi(Context context) {
        super(context);
        // FeatureFlags.initialize() runs on every construction, so each new instance repeats it
        // before any of the request methods below can be called on that instance.
        FeatureFlags.initialize();
    }

    /**
     * Looked up on every call rather than cached, so a domain change in DomainConfig applies to
     * the next request built here. The methods with a host of their own setting do not follow it.
     */
    private String getBaseUrl() {
        return DomainConfig.getInstance(ApplicationController.getInstance()).getFileV1Domain();
    }
    /**
     * Reads the subscriber type from the "SC_SUB_TYPE" preference on each call and falls back to 1
     * when nothing has been stored. Methods that both sign and send the value call this twice, so
     * a preference write between the two reads would leave the signed value and the sent value
     * different.
     */
    private int getSubType() {
        return ApplicationController.getInstance().getPref().getInt("SC_SUB_TYPE", 1);
    }

    /**
     * get Banner
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getBanner(Response.Listener<RestSCBanner> listener, Response.ErrorListener errorListener) {
        // The timestamp is read once and then reused in both the signed string and the timestamp
        // parameter, so the value that is signed is exactly the value that is sent; reading the
        // clock a second time for either would let them differ by the time between the calls.
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        // getCurrentAccount() is dereferenced right away with no null check, so this method, like
        // the others here, expects an account to be present before it is called.
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The signed text is msisdn, the fixed literal "100", the token and the timestamp, joined
        // with no separators. Only the signature carries "100"; no parameter does. With msisdn
        // "84901", token "tk" and timestamp "123", the signed text is "84901100tk123", with "tk"
        // as the key.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + "100" + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetBanner");
        // The msisdn parameter is filled from SelfCareUtils.getSessionToken(), not from the
        // account msisdn that was signed. The language parameter is filled from
        // SelfCareUtils.getDeviceId(). This mapping recurs in every method below, except that the
        // two doActionServiceAirTime methods send the account msisdn instead.
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("offset", "0")
                .addParam("limit", 10)
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // Null is passed for the headers argument, and the mocha-api header is added afterwards
        // with setHeader. RestSCBanner.class is the type this GsonRequest is given for the
        // response handed to the listener.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCBanner.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        // The second argument to addRequest is the endpoint path alone, without the host or the
        // query string, and it is repeated as a literal in every method.
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetBanner");
    }

    /**
     * get gift list
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getServicesByGroupType(Response.Listener<RestSCGift> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // This is the bare signed shape used by calls that sign no values of their own: msisdn,
        // token and timestamp. With msisdn "84901", token "tk" and timestamp "123", the text is
        // "84901tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroupTypeData");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // The response is declared as RestSCGift, the same type getServicesByGroupTypeXchange
        // uses; only the endpoint path tells the two calls apart.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCGift.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroupTypeData");
    }

    /**
     * check confirm otp ishare
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void confirmIshare(String transid,String otp,Response.Listener<AbsResultData> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The transaction id and OTP are signed in the order they are sent, between the msisdn and
        // the token. With transid "T9" and otp "4321", the signed text is "84901T94321tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + transid + otp + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsIshareConfirm");
        // The request is POST, so its values are attached with setParams instead of being appended
        // to the URL, which keeps them out of the query string. No mocha-api header is set, as
        // with the other POST calls here.
        GsonRequest request = new GsonRequest<>(Request.Method.POST, resfulString.toString(), AbsResultData.class, null, listener, errorListener);
        request.setParams("msisdn", SelfCareUtils.getSessionToken())
                .setParams("transactionId", transid)
                .setParams("otp", otp)
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        // The result is parsed only as AbsResultData, so the listener receives the generic result
        // object and no typed payload.
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsIshareConfirm");
    }

    /**
     * get services
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getServices(Response.Listener<RestSCService> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // Like getServicesByGroupType, this signs only msisdn, token and timestamp; it sends no
        // parameters beyond the common ones.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetServices");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // The response type is RestSCService, which no other method in this class uses.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCService.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetServices");
    }

    /**
     * get current used services
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getCurrentUsedServices(Response.Listener<RestSCPackage> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        // getCurrentUsedPackages and getCurrentUsedServicesInfo call this same
        // wsGetCurrentUsedServices path with the same parameters and response type.
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetCurrentUsedServices");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackage.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetCurrentUsedServices");
    }

    /**
     * get Package Data
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getServicesByGroupExchange(Response.Listener<RestSCPackage> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroupExchange");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // The result is parsed as RestSCPackage, the same type used by the current-used calls and
        // by getAllDataPackages and getServicesByGroup, so one listener type can serve all of
        // them.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackage.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroupExchange");
    }

    /**
     * get gift Xchange list
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getServicesByGroupTypeXchange(Response.Listener<RestSCGift> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        // This differs from getServicesByGroupType only in the endpoint path; the signature,
        // parameters and RestSCGift response type are the same.
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroupTypeXchange");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCGift.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroupTypeXchange");
    }

    /**
     * get current used packages
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getCurrentUsedPackages(Response.Listener<RestSCPackage> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        // The path is wsGetCurrentUsedServices, the same as getCurrentUsedServices. The request
        // built here is identical to that one, so the two calls differ only in which listener
        // receives the result.
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetCurrentUsedServices");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackage.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetCurrentUsedServices");
    }

    /**
     * get Package Data
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getCurrentUsedServicesInfo(Response.Listener<RestSCPackage> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        // This is the third method that builds exactly the wsGetCurrentUsedServices request, with
        // the same parameters and RestSCPackage result as getCurrentUsedServices and
        // getCurrentUsedPackages.
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetCurrentUsedServices");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackage.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetCurrentUsedServices");
    }

    /**
     * get sub account info
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getSubAccountInfo(Response.Listener<RestSCSubAccountInfo> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The subscriber type sits between the msisdn and the token. Because the expression starts
        // with a String, the int is appended as decimal text: subType 1 gives "849011tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn()
                + getSubType() + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetSubAccountInfo");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("subType", getSubType())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCSubAccountInfo.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetSubAccountInfo");
    }

    /**
     * get sub main info
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getSubMainInfo(Response.Listener<RestSCSubMainInfo> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The signed text and the parameters match getSubAccountInfo; only the endpoint path and
        // the RestSCSubMainInfo response type differ.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn()
                + getSubType() + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetSubMainInfo");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("subType", getSubType())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCSubMainInfo.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetSubMainInfo");
    }

    /**
     * get UPoint info
     *
     * @param listener      response listener
     * @param errorListener error listener
     */

    public void getUPointInfo(Response.Listener<RestSCUpoint> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The msisdn appears twice before the token, for example "8490184901tk123". This mirrors
        // the two msisdn and toMsisdn parameters, although those parameters carry the session
        // token.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn()+ userInfo.getMsisdn() + userInfo.getToken() + timestamp, userInfo.getToken());
        // This endpoint uses its own host (the pref_domain_upoint setting) rather than getBaseUrl().
        String baseUrl = app.getPref().getString("pref_domain_upoint", "https://points.example:8088");
        ResfulString resfulString = new ResfulString(baseUrl + "/ReengBackendBiz/upoint/getUPointInfo");
        // The session token is sent as both msisdn and toMsisdn. This call sends no clientType or
        // revision parameter, unlike the selfcare calls, so its signature and parameters form a
        // separate set.
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("toMsisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCUpoint.class, null, listener, errorListener);
        // The mocha-api header is still set, even though the request goes to the host from the
        // preference and not to the one getBaseUrl returns.
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/upoint/getUPointInfo");
    }

    /**
     * get Accounts Detail response
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getAccountsDetail(Response.Listener<RestSCAccountData> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // Only msisdn, token and timestamp are signed here.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn()
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetAccountsDetail");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("subType", getSubType())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCAccountData.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetAccountsDetail");
    }

    /**
     * do gift
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void giftXchangeToFriend(String command, String msisdnRecv, Response.Listener<AbsResultData> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The command comes before the receiving number in the signed text. With command "G1" and
        // msisdnRecv "84902", the text is "84901G184902tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + command + msisdnRecv
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGiftXchangeToFriend");
        // The POST response is parsed only as AbsResultData. giftDataToFriend builds the same
        // request for a different path.
        GsonRequest request = new GsonRequest<>(Request.Method.POST, resfulString.toString(), AbsResultData.class, null, listener, errorListener);
        request.setParams("msisdn", SelfCareUtils.getSessionToken())
                .setParams("command", command)
                .setParams("msisdnRecv", msisdnRecv)
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGiftXchangeToFriend");
    }

    /**
     * get data package info
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getDataPackageInfo(String packageCode, Response.Listener<RestSCPackageDetail> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // packageCode is signed between the msisdn and the token. A null packageCode would enter
        // the signed text as the four letters "null", since Java string concatenation renders null
        // that way.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + packageCode + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetDataPackageInfo");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("packageCode", packageCode)
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // RestSCPackageDetail is also the response type of getServiceDetail, so package and
        // service detail screens can share parsing.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackageDetail.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetDataPackageInfo");
    }

    /**
     * get provinces
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getProvinces(Response.Listener<RestSCProvince> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetProvinces");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // The result is RestSCProvince, the same type getDistricts returns for the districts of
        // one province.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCProvince.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetProvinces");
    }

    /**
     * do gift
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void giftDataToFriend(String command, String msisdnRecv, Response.Listener<AbsResultData> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The signed text is the same as in giftXchangeToFriend: msisdn, command, msisdnRecv,
        // token, timestamp. The two calls differ only in the endpoint path.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + command + msisdnRecv
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGiftDataToFriend");
        GsonRequest request = new GsonRequest<>(Request.Method.POST, resfulString.toString(), AbsResultData.class, null, listener, errorListener);
        request.setParams("msisdn", SelfCareUtils.getSessionToken())
                .setParams("command", command)
                .setParams("msisdnRecv", msisdnRecv)
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGiftDataToFriend");
    }

    /**
     * do top up
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void topUp(String desIsdn, String serial, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The signed order is desIsdn, then serial, while the parameters below set serial first.
        // With desIsdn "84902" and serial "S77", the signed text is "8490184902S77tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + desIsdn + serial
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsTopUp");
        // This is a StringRequest, not a GsonRequest, so the listener receives a String and the
        // caller must interpret the body itself.
        StringRequest request = new StringRequest(Request.Method.POST, resfulString.toString(), listener, errorListener);
        request.setParams("msisdn", SelfCareUtils.getSessionToken())
                .setParams("serial", serial)
                .setParams("desIsdn", desIsdn)
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsTopUp");
    }

    /**
     * get all data packages
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getAllDataPackages(Response.Listener<RestSCPackage> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + userInfo.getToken()
                + timestamp, userInfo.getToken());
        // Uses its own host (the pref_domain_selfcare setting) rather than getBaseUrl(). The
        // signature and parameters otherwise match the other list calls.
        String url = app.getPref().getString("pref_domain_selfcare", "https://selfcare.example");
        ResfulString resfulString = new ResfulString(url + "/ReengBackendBiz/selfcare/accounts/wsGetAllDataPackages");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // RestSCPackage is parsed as in the other package lists. The mocha-api header is sent even
        // though the host comes from the pref_domain_selfcare setting.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackage.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetAllDataPackages");
    }

    /**
     * gen otp ishare
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void genIshareOtp(String receiveIsdn, String amount, Response.Listener<RestSCIShare> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // amount is a String and is signed exactly as the caller formats it. "10000" and "10000.0"
        // therefore produce different signed texts, and the same string must be used for the
        // parameter.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + receiveIsdn + amount
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsIshareGenOtp");
        // The response is parsed into RestSCIShare, the only method here that uses it.
        // confirmIshare is the method that takes a transaction id and an OTP.
        GsonRequest request = new GsonRequest<>(Request.Method.POST, resfulString.toString(), RestSCIShare.class, null, listener, errorListener);
        request.setParams("msisdn", SelfCareUtils.getSessionToken())
                .setParams("receiveIsdn", receiveIsdn)
                .setParams("amount", amount)
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsIshareGenOtp");
    }

    /**
     * get service detail info
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getServiceDetail(String serviceCode, Response.Listener<RestSCPackageDetail> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // serviceCode is signed in the same position where getDataPackageInfo places packageCode.
        // With serviceCode "SV1", the signed text is "84901SV1tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + serviceCode + userInfo.getToken()
                + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetServiceDetail");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("serviceCode", serviceCode)
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackageDetail.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetServiceDetail");
    }

    /**
     * get data volume level to buy
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getDataVolumeLevelToBuy(String packageCode, Response.Listener<RestSCDataPlus> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The signed text has the same shape as getDataPackageInfo, but the result is parsed as
        // RestSCDataPlus.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + packageCode + userInfo.getToken()
                + timestamp, userInfo.getToken());
        // packageCode is sent before language in this call's parameter list; in getDataPackageInfo
        // it is sent after language.
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetDataVolumeLevelToBuy");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("packageCode", packageCode)
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCDataPlus.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetDataVolumeLevelToBuy");
    }

    /**
     * do buy serivice
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void doActionServiceAirTimeData(String serviceCode, int actionType, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // actionType is an int appended as decimal text after the service code. With serviceCode
        // "S1" and actionType 0, the signed text is "84901S10tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + serviceCode + actionType
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsDoActionServiceAirTimeData");
        // The listener receives a String, as in topUp, so any result parsing happens in the
        // caller.
        StringRequest request = new StringRequest(Request.Method.POST, resfulString.toString(), listener, errorListener);
        // This call sends the account msisdn itself, the same value that was signed, not the
        // session token the other calls put in msisdn.
        request.setParams("msisdn", userInfo.getMsisdn())
                .setParams("serviceCode", serviceCode)
                .setParams("actionType", String.valueOf(actionType))
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsDoActionServiceAirTimeData");
    }

    /**
     * do buy serivice
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void doActionService(String serviceCode, int actionType, Response.Listener<AbsResultData> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The signed text is the same as in doActionServiceAirTimeData. This variant sends the
        // session token as msisdn and parses an AbsResultData instead of returning raw text.
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + serviceCode + actionType
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsDoActionService");
        GsonRequest request = new GsonRequest<>(Request.Method.POST, resfulString.toString(), AbsResultData.class, null, listener, errorListener);
        request.setParams("msisdn", SelfCareUtils.getSessionToken())
                .setParams("serviceCode", serviceCode)
                .setParams("actionType", String.valueOf(actionType))
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsDoActionService");
    }

    /**
     * do buy data
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void doBuyData(String packageCode, long price, long volume, Response.Listener<AbsResultData> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // Because the expression starts with a String, price and volume are appended as text, not
        // added together. packageCode "P1", price 5000 and volume 1024 give
        // "84901P150001024tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + packageCode + price
                + volume + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsDoBuyData");
        GsonRequest request = new GsonRequest<>(Request.Method.POST, resfulString.toString(), AbsResultData.class, null, listener, errorListener);
        request.setParams("msisdn", SelfCareUtils.getSessionToken())
                .setParams("packageCode", packageCode)
                .setParams("price", String.valueOf(price))
                .setParams("volume", String.valueOf(volume))
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsDoBuyData");
    }

    /**
     * get Districts by province
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getDistricts(String provinceId, Response.Listener<RestSCProvince> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // provinceId is signed between the msisdn and the token. With provinceId "7", the signed
        // text is "849017tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + provinceId
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetDistricts");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("provinceId", provinceId)
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        // The districts come back in RestSCProvince, the same type getProvinces uses for the
        // province list.
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCProvince.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetDistricts");
    }

    /**
     * get services by group
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getServicesByGroup(String serviceGroupType, Response.Listener<RestSCPackage> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The group value is signed as it is passed. With serviceGroupType "3", the signed text is
        // "849013tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + serviceGroupType
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroup");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("serviceGroupId", serviceGroupType)
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPackage.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetServicesByGroup");
    }

    /**
     * find store by address
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void findStoreByAddr(String provinceId, String districId, String latitude, String longitude,
                                Response.Listener<RestSCStore> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The signed order is longitude, latitude, district, province, the reverse of the
        // parameter order below. With provinceId "1", districId "2", latitude "10.5" and longitude
        // "106.7", the text is "84901106.710.521tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + longitude + latitude
                + districId + provinceId + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsFindStoreByAddr");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("latitude", latitude)
                .addParam("longitude", longitude)
                .addParam("provinceId", provinceId)
                .addParam("districtId", districId)
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCStore.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsFindStoreByAddr");
    }

    /**
     * get postage detail info
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getPostageDetailInfo(long dateFrom, long dateTo,int postType,int offset,int limit,String sort,
                                     Response.Listener<RestSCPostageDetail> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // Numbers are appended as text in this order: subType, dateFrom, dateTo, postType, offset,
        // limit, then sort. With 1, 10, 20, 0, 0, 20 and "desc", the signed text is
        // "84901110200020desctk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + getSubType() + dateFrom+dateTo+postType+offset+limit+sort
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetPostageDetailInfo");
        resfulString.addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("startDate", dateFrom)
                .addParam("endDate", dateTo)
                .addParam("postType", postType)
                .addParam("offset", offset)
                .addParam("limit", limit)
                .addParam("sort", sort)
                .addParam("subType", getSubType())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestSCPostageDetail.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetPostageDetailInfo");
    }

    /**
     * Builds the same request as doActionServiceAirTimeData, with the same signature, the account
     * msisdn as msisdn and a raw String response, but sends it to the
     * wsDoActionServiceAirTimeCredit path.
     */
    public void doActionServiceAirTimeCredit(String serviceCode, int actionType, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + serviceCode + actionType
                + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsDoActionServiceAirTimeCredit");
        StringRequest request = new StringRequest(Request.Method.POST, resfulString.toString(), listener, errorListener);
        request.setParams("msisdn", userInfo.getMsisdn())
                .setParams("serviceCode", serviceCode)
                .setParams("actionType", String.valueOf(actionType))
                .setParams("language", SelfCareUtils.getDeviceId())
                .setParams("timestamp", timestamp)
                .setParams("clientType", "Android")
                .setParams("revision", AppConstants.REVISION)
                .setParams("security", security);
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsDoActionServiceAirTimeCredit");
    }

    /**
     * Asks for air-time information for one balance type and parses the reply into RestAirTimeInfo
     * for the listener.
     */
    public void getInfoAirTime(int typeBalance,Response.Listener<RestAirTimeInfo> listener, Response.ErrorListener errorListener){
        String timestamp = "" + System.currentTimeMillis();
        ApplicationController app = ApplicationController.getInstance();
        UserInfo2 userInfo = app.getAccountManager().getCurrentAccount();
        // The device id, which is also sent as the language parameter, is signed before
        // typeBalance. Device id "d1" and typeBalance 2 give "84901d12tk123".
        String security = SecurityHelper.sign(app, userInfo.getMsisdn() + SelfCareUtils.getDeviceId()
                + typeBalance + userInfo.getToken() + timestamp, userInfo.getToken());
        ResfulString resfulString = new ResfulString(getBaseUrl() + "/ReengBackendBiz/selfcare/accounts/wsGetInfoAirTime");
        // typeBalance is sent under the all-lowercase key "typebalance", first in the parameter
        // list, ahead of msisdn and language.
        resfulString.addParam("typebalance",typeBalance)
                .addParam("msisdn", SelfCareUtils.getSessionToken())
                .addParam("language", SelfCareUtils.getDeviceId())
                .addParam("timestamp", timestamp)
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("security", security);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, resfulString.toString(), RestAirTimeInfo.class, null, listener, errorListener);
        request.setHeader("mocha-api", app.getAccountManager().getMochaApi());
        addRequest(request, "/ReengBackendBiz/selfcare/accounts/wsGetInfoAirTime");
    }
}
