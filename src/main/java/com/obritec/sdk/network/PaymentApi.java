/*
 * Declares every server operation as a POST to the same "postData" path, so the server tells
 * operations apart only by the form fields of the request object, which FormConverterFactory
 * encodes and signs. Each reply is a Rep envelope whose data type is set per method, and callers
 * pass the Response to ApiClient.unwrap.
 */
package com.obritec.sdk.network;

import com.obritec.sdk.model.server.req.Active;
import com.obritec.sdk.model.server.req.DefaultBank;
import com.obritec.sdk.model.server.req.FeeRequest;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.req.GetMerchant;
import com.obritec.sdk.model.server.req.Gift;
import com.obritec.sdk.model.server.req.Payment;
import com.obritec.sdk.model.server.req.Register;
import com.obritec.sdk.model.server.req.Transfer;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.FeeResponse;
import com.obritec.sdk.model.server.res.Merchant;
import com.obritec.sdk.model.server.res.Otp;
import com.obritec.sdk.model.server.res.Rep;
import com.obritec.sdk.model.server.res.Transaction;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PaymentApi {

    @POST("postData")
    Call<Rep<Void>> activate(@Body Active request);

    @POST("postData")
    Call<Rep<FeeResponse>> getFee(@Body FeeRequest request);

    /**
     * getAccount, getAccountList and getAccountDetail share GetAccount and Rep<Account>, so only
     * the request's field values distinguish them.
     */
    @POST("postData")
    Call<Rep<Account>> getAccount(@Body GetAccount request);

    @POST("postData")
    Call<Rep<Merchant>> getMerchant(@Body GetMerchant request);

    /**
     * sendGift returns a Transaction and confirmGift an Otp, the reverse of pay and transfer,
     * whose first call returns an Otp and whose confirm call returns a Transaction.
     */
    @POST("postData")
    Call<Rep<Transaction>> sendGift(@Body Gift request);

    @POST("postData")
    Call<Rep<Otp>> pay(@Body Payment request);

    @POST("postData")
    Call<Rep<Void>> register(@Body Register request);

    @POST("postData")
    Call<Rep<Otp>> transfer(@Body Transfer request);

    @POST("postData")
    Call<Rep<Account>> getAccountList(@Body GetAccount request);

    @POST("postData")
    Call<Rep<Otp>> confirmGift(@Body Gift request);

    @POST("postData")
    Call<Rep<Transaction>> confirmPayment(@Body Payment request);

    @POST("postData")
    Call<Rep<Otp>> confirmRegister(@Body Register request);

    @POST("postData")
    Call<Rep<Transaction>> confirmTransfer(@Body Transfer request);

    @POST("postData")
    Call<Rep<Void>> setDefaultBank(@Body DefaultBank request);

    @POST("postData")
    Call<Rep<Account>> getAccountDetail(@Body GetAccount request);
}
