/*
 * Static helpers shared by the SDK: a connectivity check, one shared Gson instance, a
 * null-or-empty test that also treats the text "null" as empty, and HMAC-SHA256 signing that
 * returns hex.
 */
package com.obritec.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Network helpers of the SDK: connectivity, the JSON parser and the request signature.
 */
public final class NetworkUtils {
    private static final String SIGN_ALGORITHM = "HmacSHA256";
    private static final Gson GSON = new Gson();

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static Gson getGson() {
        return GSON;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    /**
     * The HMAC-SHA256 of data under key, as lower-case hex.
     */
    public static String sign(String data, String key) throws SignatureException {
        // A key that isNullOrEmpty rejects, including the literal text "null", fails before any
        // crypto work; empty data is still signed.
        if (data == null || isNullOrEmpty(key)) {
            throw new SignatureException("Nothing to sign with");
        }
        try {
            Mac mac = Mac.getInstance(SIGN_ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), SIGN_ALGORITHM));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two hex digits; %02x on a negative byte such as -1 gives ff, so a
            // 32-byte digest yields 64 characters.
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new SignatureException("Signing failed: " + e.getMessage());
        }
    }
}
