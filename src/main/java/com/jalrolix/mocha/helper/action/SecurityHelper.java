package com.jalrolix.mocha.helper.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.jalrolix.mocha.app.ApplicationController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signing and the reply cipher of the app's HTTP services.
 * <ul>
 * <li>{@link #sign}: the "security" parameter, HMAC-SHA1 of the concatenated request values
 * keyed with the user's token, Base64 without line breaks.</li>
 * <li>{@link #decrypt}: replies of the protected services are AES/ECB/PKCS5 with the MD5 of
 * the user's token as key, Base64 encoded.</li>
 * <li>{@link #encode}: a value URL-encoded (UTF-8) for a query string.</li>
 * </ul>
 */
public final class SecurityHelper {
    private static final String SIGN_ALGORITHM = "HmacSHA1";
    private static final String CIPHER = "AES/ECB/PKCS5Padding";
    /**
     * The setting that holds the addresses of the URL-table documents (comma separated), in the
     * app's preferences beside the pref_domain_* settings; the app's own table is not in these
     * sources, so no address is written here.
     */
    private static final String PREF_URL_CONFIGS = "pref_url_configs";

    private SecurityHelper() {
    }

    /** Signs {@code data} with {@code key}; returns "" when there is nothing to sign. */
    public static String sign(Context context, String data, String key) {
        if (data == null || TextUtils.isEmpty(key)) return "";
        try {
            Mac mac = Mac.getInstance(SIGN_ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), SIGN_ALGORITHM));
            byte[] signature = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Decrypts a server reply with the user's token; null when it can't be read. */
    public static String decrypt(String data, String key) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) return null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, cipherKey(key));
            byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** URL-encodes a value (UTF-8); null gives "". */
    public static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** The addresses of the URL-table documents that DomainConfig loads; none when unset. */
    public static String[] getUrlConfigs() {
        ApplicationController app = ApplicationController.getInstance();
        String value = app == null ? null : app.getPref().getString(PREF_URL_CONFIGS, null);
        return TextUtils.isEmpty(value) ? new String[0] : value.split(",");
    }

    private static SecretKeySpec cipherKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
