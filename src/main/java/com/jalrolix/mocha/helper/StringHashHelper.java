package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.app.ApplicationController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Hashes that stand for a value in ids and URLs (local ids, avatar keys, the web games' user id). */
public final class StringHashHelper {
    private static StringHashHelper instance;

    private StringHashHelper() {
    }

    public static synchronized StringHashHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new StringHashHelper();
        }
        return instance;
    }

    /** The user id a web game gets: the hash of the account's number. */
    public String getUserId(ApplicationController app, String phoneNumber) {
        return HashAlgorithm.hash(phoneNumber);
    }

    public static final class HashAlgorithm {
        private HashAlgorithm() {
        }

        /** MD5 of the UTF-8 text as 32 lower-case hex digits; null gives "". */
        public static String hash(String text) {
            if (text == null) return "";
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return hex.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }
}
