/*
 * Builds the loyalty HTTP client and exposes one method per backend call, each returning an RxJava
 * Observable that does no network work until subscribed, for example through
 * ApiRequestHelper.execute. Every method reads the current time and the signed-in user. It signs a
 * concatenation of user id, platform, client version, sometimes the device id, token and that time
 * with SecurityHelper.sign keyed by the user's token. It then sends the session token, platform,
 * version, device id, time and signature with the request. Headers from HeaderInterceptor are
 * added to every call.
 */
package com.jalrolix.mocha.module.loyalty.api;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.loyalty.network.HeaderInterceptor;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;
import com.jalrolix.mocha.module.loyalty.api2.LoyaltyService;
import com.jalrolix.mocha.module.loyalty.models.AboutResponse;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;
import com.jalrolix.mocha.module.loyalty.models.HomeData;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.models.LuckyCode;
import com.jalrolix.mocha.module.loyalty.models.PersonalInformation;
import com.jalrolix.mocha.module.loyalty.models.PointRedeem;
import com.jalrolix.mocha.module.loyalty.models.RankMember;
import com.jalrolix.mocha.module.loyalty.models.Redeem;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoyaltyApi {
    /**
     * Built once per LoyaltyApi instance as a field initializer, so each instance owns its own
     * OkHttp client and Retrofit service.
     */
    private final LoyaltyService service = createService();

    private LoyaltyService createService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // 30-second connect, read and write timeouts; HeaderInterceptor runs on every request made
        // through this client.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor());
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(httpClient.build());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        // The host comes from the "pref_domain_loyalty" preference, with a built-in default, and
        // is read only when the service is built, so a later change to the preference does not
        // affect an existing instance. The path ends with a slash, as Retrofit requires for a base
        // URL.
        builder.baseUrl(ApplicationController.getInstance().getPref()
                .getString("pref_domain_loyalty", "https://api.loyalty.example") + "/backend/loyalty/");

        // Retrofit generates the LoyaltyService implementation; Gson converts bodies, and the
        // RxJava2 adapter makes each call return an Observable.
        return builder.build().create(LoyaltyService.class);
    }

    // Each request is signed over the user id, platform, client version, (sometimes) device id, token and request time
    public Observable<LoyaltyResponse<PointRedeem>> getPointRedeem() {
        // The one timestamp value goes into both the signed string and the request, which keeps
        // the two equal.
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        // Requires a signed-in user: a null current user throws NullPointerException when the
        // signed string is built.
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        // The device id is part of the signed string here, as in getHistoryRedeems and
        // getHomeGifts; the other methods leave it out of the signature while still sending it.
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + SelfCareUtils.getDeviceId() + userInfo.getToken() + timeRequest, userInfo.getToken());
        return service.getPointInfo(
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                SelfCareUtils.getDeviceId(),
                timeRequest,
                apiKey
        );
    }

    public Observable<LoyaltyResponse<PersonalInformation>> getPersonalInformation() {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + userInfo.getToken() + timeRequest, userInfo.getToken());
        // This endpoint takes the time before the device id, unlike getPointInfo, so the argument
        // order must follow each LoyaltyService method.
        return service.getPersonalInfo(
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                timeRequest,
                SelfCareUtils.getDeviceId(),
                apiKey
        );
    }

    public Observable<LoyaltyResponse<HomeData>> getHomeData() {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + userInfo.getToken() + timeRequest, userInfo.getToken());
        // Same signing and argument order as getPersonalInformation, with the device id sent but
        // not signed.
        return service.getHome(
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                timeRequest,
                SelfCareUtils.getDeviceId(),
                apiKey
        );
    }

    public Observable<LoyaltyResponse<RankMember>> getRankMember() {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + userInfo.getToken() + timeRequest, userInfo.getToken());
        // The device id comes before the time here, as for getPointInfo.
        return service.getRankInfo(
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                SelfCareUtils.getDeviceId(),
                timeRequest,
                apiKey
        );
    }

    public Observable<LoyaltyResponse<AboutResponse>> getAbout() {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + userInfo.getToken() + timeRequest, userInfo.getToken());
        return service.getAbout(
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                SelfCareUtils.getDeviceId(),
                timeRequest,
                apiKey
        );
    }

    /**
     * Unlike most calls, the result is not wrapped in LoyaltyResponse, so ApiRequestHelper passes
     * it to the callback without checking a code.
     */
    public Observable<LuckyCode> getLuckyCode() {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + userInfo.getToken() + timeRequest, userInfo.getToken());
        return service.luckyCode(
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                SelfCareUtils.getDeviceId(),
                timeRequest,
                apiKey
        );
    }

    public Observable<LoyaltyResponse<List<HistoryRedeem>>> getHistoryRedeems(int page, int size) {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + SelfCareUtils.getDeviceId() + userInfo.getToken() + timeRequest, userInfo.getToken());
        // Size is sent before page, both as strings; page 2 with size 20 sends "20" and then "2".
        return service.getPointTransferHistory(
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                SelfCareUtils.getDeviceId(),
                timeRequest,
                apiKey,
                String.valueOf(size),
                String.valueOf(page)
        );
    }

    public Observable<LoyaltyResponse<List<HomeGift>>> getHomeGifts(Long categoryId) {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + SelfCareUtils.getDeviceId() + userInfo.getToken() + timeRequest, userInfo.getToken());
        // The category id goes right after the session token, passed through as the given boxed
        // Long.
        return service.getGiftDetail(
                SelfCareUtils.getSessionToken(),
                categoryId,
                "Android",
                AppConstants.CLIENT_VERSION,
                SelfCareUtils.getDeviceId(),
                timeRequest,
                apiKey
        );
    }

    /**
     * Returns a Redeem directly rather than a LoyaltyResponse, so ApiRequestHelper treats any
     * emitted value as success.
     */
    public Observable<Redeem> redeemGift(HomeGift gift) {
        long timeRequest = System.currentTimeMillis();
        ApplicationController application = ApplicationController.getInstance();
        UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
        String apiKey = SecurityHelper.sign(application, userInfo.getUserId() + "Android" + AppConstants.CLIENT_VERSION + userInfo.getToken() + timeRequest, userInfo.getToken());
        // Sends the session token in two argument places, the literal "POINT", the gift's point
        // cost, type and gift amount, and a fixed number. The signed string uses only the common
        // fields and leaves the gift values out.
        return service.redeemPoint(
                SelfCareUtils.getSessionToken(),
                "POINT",
                gift.getPoint(),
                gift.getType(),
                SelfCareUtils.getSessionToken(),
                "Android",
                AppConstants.CLIENT_VERSION,
                SelfCareUtils.getDeviceId(),
                timeRequest,
                apiKey,
                1000001,
                gift.getAmountGift()
        );
    }
}
