/*
 * Rewrites each outgoing request before it is sent. It adds a Cache-Control header chosen by
 * connectivity and, for GET requests only, appends version and merchant_code query parameters plus
 * a secure_hash over the parameter values sorted by name. Other requests get only the header here,
 * while their bodies are signed by FormConverterFactory. An IOException from the network is
 * replaced with a localized message unless debugging is on.
 */
package com.obritec.sdk.network;

import android.content.Context;

import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.util.Debug;
import com.obritec.sdk.util.NetworkUtils;

import java.io.IOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class SignatureInterceptor implements Interceptor {

    /**
     * Used for the connectivity check and for the error message text.
     */
    private Context context;

    SignatureInterceptor(Context context) {
        this.context = context;
    }

    // Signs the query parameter values in the order of their sorted names.
    private String signUrl(HttpUrl url) {
        StringBuilder pureContent = new StringBuilder();
        List<String> names = new ArrayList<>(url.queryParameterNames());
        // Sorting makes the hash independent of the order in which parameters were added; for
        // example b=2 and a=1 sign "12".
        Collections.sort(names);
        for (String name : names) {
            // queryParameter gives only the first value for a name, so repeated names add just one
            // value.
            pureContent.append(url.queryParameter(name));
        }
        try {
            return NetworkUtils.sign(pureContent.toString(), BplusSdk.getSecretKey());
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        // A null result makes intercept send the URL without secure_hash.
        return null;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder().headers(originalRequest.headers());

        if (NetworkUtils.isNetworkAvailable(context)) {
            // Online, a cached response may be reused for up to 60 seconds.
            builder.addHeader("Cache-Control", "public, max-age=" + 60).build();
        } else {
            // Offline, only a cached copy is accepted, up to 365 days stale.
            builder.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 365);
        }

        String method = originalRequest.method();
        if (method.equals("GET")) {
            // version and merchant_code are added before signing so the hash covers them.
            HttpUrl urlToSign = originalRequest.url().newBuilder()
                    .addQueryParameter("version", "1.0")
                    .addQueryParameter("merchant_code", BplusSdk.getMerchantCode())
                    .build();
            String signature = signUrl(urlToSign);
            // secure_hash is added after signing so it is not part of its own input.
            HttpUrl urlToRequest = signature != null ? urlToSign.newBuilder()
                    .addQueryParameter("secure_hash", signature).build() : urlToSign;
            builder.url(urlToRequest);
        }
        Request request = builder.build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            // Debug builds keep the original exception; otherwise the caller sees only the
            // localized message.
            if (Debug.enabled) throw e;
            throw new IOException(context.getString(StringIds.bp_loading_failed_try_again_later));
        }
    }
}
