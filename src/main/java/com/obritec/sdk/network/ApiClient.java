/*
 * Builds one shared PaymentApi in init and turns its Retrofit responses into plain data or an
 * ApiException in unwrap. getApi returns null until init has run, because the static field is only
 * set there, and a later init replaces it. Each request passes through SignatureInterceptor, and
 * FormConverterFactory encodes bodies and decodes replies, so a call made through getApi yields a
 * Response that callers hand to unwrap.
 */
package com.obritec.sdk.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obritec.sdk.StringIds;
import com.obritec.sdk.model.server.res.Rep;
import com.obritec.sdk.util.NetworkUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {

    /**
     * Null until init succeeds; shared by every caller of getApi.
     */
    private static PaymentApi api;

    public static PaymentApi getApi() {
        return api;
    }

    /**
     * Returns the data of a successful response or throws an {@link ApiException}
     * with the server's status and message. Unless {@code skipCodeCheck} is set,
     * a result code other than "00" counts as a failure.
     */
    @NonNull
    public static <T> T unwrap(Context context, boolean skipCodeCheck, final Response<Rep<T>> response) {
        Rep<T> rep = response.body();
        // A missing body, envelope or data skips this branch, so a reply with status 200 but null
        // data is reported through the envelope check below.
        if (response.isSuccessful() && rep != null && rep.response != null && rep.data != null) {
            if (rep.response.status == 200) {
                if (!skipCodeCheck) {
                    String code = rep.response.code;
                    // A null code counts as success, the same as "00".
                    if (code == null || "00".equals(code))
                        return rep.data;
                } else return rep.data;
                // Reached when the code is neither null nor "00", for example status 200 with code
                // "05".
                throw new ApiException(rep.response.status, rep.response.message);
            }
            throw new ApiException(rep.response.status, rep.response.message);
        }
        // Without usable data, the server's own status and message are used when present; only
        // when there is no envelope does connectivity choose between the two local messages, both
        // with status -1.
        if (rep != null && rep.response != null)
            throw new ApiException(rep.response.status, rep.response.message);
        if (NetworkUtils.isNetworkAvailable(context))
            throw new ApiException(-1, context.getString(StringIds.bp_loading_failed_try_again_later));
        throw new ApiException(-1, context.getString(StringIds.bp_no_internet_connection));
    }

    /**
     * isDev picks the base URL; connect, read and write timeouts are all 45 seconds, and failed
     * connections are retried.
     */
    public static void init(Context context, boolean isDev) {
        try {
            SignatureInterceptor signInterceptor = new SignatureInterceptor(context);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(signInterceptor)
                    .connectTimeout(45, TimeUnit.SECONDS)
                    .readTimeout(45, TimeUnit.SECONDS)
                    .writeTimeout(45, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(isDev ? "http://203.0.113.10:8085/SdkPayment/webresources/"
                            : "https://pay.payments.example/PaymentAPI/webresources/")
                    .client(client)
                    .addConverterFactory(FormConverterFactory.create(NetworkUtils.getGson()))
                    .build();

            api = retrofit.create(PaymentApi.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Initialization failed");
        }
    }
}
