/*
 * Retrofit declaration of the loyalty backend calls. Each method maps to a relative endpoint
 * resolved against the client's base URL, and every argument travels in the URL query string. Most
 * replies come wrapped in LoyaltyResponse, with code and message beside the typed data; luckyCode
 * and redeemPoint are parsed straight into their own types. Each call returns an RxJava
 * Observable, so the request goes out when it is subscribed, not when the method is called.
 */
package com.jalrolix.mocha.module.loyalty.api2;

import com.jalrolix.mocha.module.loyalty.models.AboutResponse;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;
import com.jalrolix.mocha.module.loyalty.models.HomeData;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.models.LuckyCode;
import com.jalrolix.mocha.module.loyalty.models.PersonalInformation;
import com.jalrolix.mocha.module.loyalty.models.PointRedeem;
import com.jalrolix.mocha.module.loyalty.models.RankMember;
import com.jalrolix.mocha.module.loyalty.models.Redeem;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoyaltyService {
    /**
     * A null argument leaves that query parameter out of the URL instead of sending the text null.
     * Here and in getPersonalInfo, timestamp comes before languageCode, while the other methods
     * take them the other way round. Query order follows parameter order, and swapping two String
     * arguments such as clientType and revision would still compile.
     */
    @GET("getHome")
    Observable<LoyaltyResponse<HomeData>> getHome(
            @Query("msisdn") String msisdn,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("timestamp") Long timestamp,
            @Query("languageCode") String languageCode,
            @Query("security") String security
    );

    @GET("getAccountRankInfo")
    Observable<LoyaltyResponse<RankMember>> getRankInfo(
            @Query("msisdn") String msisdn,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("languageCode") String languageCode,
            @Query("timestamp") Long timestamp,
            @Query("security") String security
    );

    @GET("getAccountPointInfo")
    Observable<LoyaltyResponse<PointRedeem>> getPointInfo(
            @Query("msisdn") String msisdn,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("languageCode") String languageCode,
            @Query("timestamp") Long timestamp,
            @Query("security") String security
    );

    /**
     * This POST has only query parameters, so its request body is empty. The reply is mapped to
     * LuckyCode without the LoyaltyResponse envelope, so there is no separate code or message
     * field to check.
     */
    @POST("luckyCode")
    Observable<LuckyCode> luckyCode(
            @Query("msisdn") String msisdn,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("languageCode") String languageCode,
            @Query("timestamp") Long timestamp,
            @Query("security") String security
    );

    /**
     * offset and limit are plain strings the caller formats itself, and the HistoryRedeem entries
     * arrive as a list in the envelope's data.
     */
    @GET("getPointTransferHistoryV2")
    Observable<LoyaltyResponse<List<HistoryRedeem>>> getPointTransferHistory(
            @Query("msisdn") String msisdn,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("languageCode") String languageCode,
            @Query("timestamp") Long timestamp,
            @Query("security") String security,
            @Query("offset") String offset,
            @Query("limit") String limit
    );

    @GET("getAbout")
    Observable<LoyaltyResponse<AboutResponse>> getAbout(
            @Query("msisdn") String msisdn,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("languageCode") String languageCode,
            @Query("timestamp") Long timestamp,
            @Query("security") String security
    );

    @GET("getPersonalInfomation")
    Observable<LoyaltyResponse<PersonalInformation>> getPersonalInfo(
            @Query("msisdn") String msisdn,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("timestamp") Long timestamp,
            @Query("languageCode") String languageCode,
            @Query("security") String security
    );

    /**
     * giftId is a boxed Long, so a null id drops the giftId parameter entirely. The data is typed
     * as a list of HomeGift.
     */
    @GET("getDetailGiftInfo")
    Observable<LoyaltyResponse<List<HomeGift>>> getGiftDetail(
            @Query("msisdn") String msisdn,
            @Query("giftId") Long giftId,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("languageCode") String languageCode,
            @Query("timestamp") Long timestamp,
            @Query("security") String security
    );


    /**
     * Number and Integer values go out in their toString form, so a pointAmount of 10 is sent as
     * 10 and 10.5 as 10.5. A null pointId or amountGift omits that parameter. As with luckyCode,
     * the reply parses directly into Redeem.
     */
    @POST("redeemPoint")
    Observable<Redeem> redeemPoint(
            @Query("msisdn") String msisdn,
            @Query("transferType") String transferType,
            @Query("pointAmount") Number pointAmount,
            @Query("datatype") String datatype,
            @Query("staffUser") String staffUser,
            @Query("clientType") String clientType,
            @Query("revision") String revision,
            @Query("languageCode") String languageCode,
            @Query("timestamp") Long timestamp,
            @Query("security") String security,
            @Query("pointId") Integer pointId,
            @Query("amountGift") Integer amountGift
    );
}
