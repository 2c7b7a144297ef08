/*
 * Holds the merchant code, signing key and hash salt in static fields set by init, which also sets
 * up the API client and marks the SDK ready. register checks that flag first, sends the merchant
 * code in a Register request asynchronously through the API client, and turns the outcome into one
 * success or failed call on the listener.
 */
package com.obritec.sdk;

import android.app.Activity;
import android.content.Context;

import com.obritec.sdk.model.server.req.Register;
import com.obritec.sdk.model.server.res.Rep;
import com.obritec.sdk.network.ApiClient;
import com.obritec.sdk.network.ApiException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry of the BankPlus payment SDK. The host sets it up once with its merchant code, the key
 * requests are signed with and the hash salt; until then every operation fails.
 */
public final class BplusSdk {
    private static String merchantCode = "";
    private static String secretKey = "";
    private static String hashSalt = "";
    private static boolean initialized;

    private BplusSdk() {
    }

    public static synchronized void init(Context context, String merchantCode, String secretKey,
                                         String hashSalt, boolean isDev) {
        // Null arguments become empty text, so the getters never return null; calling init again
        // overwrites all three values.
        BplusSdk.merchantCode = merchantCode == null ? "" : merchantCode;
        BplusSdk.secretKey = secretKey == null ? "" : secretKey;
        BplusSdk.hashSalt = hashSalt == null ? "" : hashSalt;
        ApiClient.init(context.getApplicationContext(), isDev);
        // Set after ApiClient.init, so register passes its check only once the client has been set
        // up.
        initialized = true;
    }

    public static String getMerchantCode() {
        return merchantCode;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static String getHashSalt() {
        return hashSalt;
    }

    /**
     * Registers the user for BankPlus. The listener gets the server's message on success, or the
     * error status (-1 without a reply) and text.
     */
    public static void register(final Activity activity, final ResultListener<String> listener) {
        if (!initialized) {
            listener.failed(-1, "BankPlus is not set up");
            return;
        }
        Register request = new Register();
        request.merchant_code = merchantCode;
        ApiClient.getApi().register(request).enqueue(new Callback<Rep<Void>>() {
            @Override
            public void onResponse(Call<Rep<Void>> call, Response<Rep<Void>> response) {
                Rep<Void> rep = response.body();
                // Success needs an HTTP 2xx, a parsed body with a header, status 200, and a code
                // that is absent or "00"; for example, status 200 with code "05" falls to the next
                // branch and reports 200 with the server's message.
                if (response.isSuccessful() && rep != null && rep.response != null
                        && rep.response.status == 200 && (rep.response.code == null || "00".equals(rep.response.code))) {
                    listener.success(rep.response.message);
                } else if (rep != null && rep.response != null) {
                    listener.failed(rep.response.status, rep.response.message);
                } else {
                    // With no usable body, the HTTP status code and reason phrase are reported
                    // instead.
                    listener.failed(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Rep<Void>> call, Throwable t) {
                // Transport errors report -1 unless the API layer raised an ApiException carrying
                // its own status.
                int status = t instanceof ApiException ? ((ApiException) t).getStatus() : -1;
                listener.failed(status, t.getMessage());
            }
        });
    }
}
