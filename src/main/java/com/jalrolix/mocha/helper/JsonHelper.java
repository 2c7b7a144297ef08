package com.jalrolix.mocha.helper;

import org.json.JSONObject;

/** Reads the "code" and "desc" of a server reply. */
public final class JsonHelper {
    private JsonHelper() {
    }

    /** The reply's "code"; -1 when the reply is not JSON or has none. */
    public static int getResponseCode(String response) {
        try {
            return new JSONObject(response).optInt("code", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The reply's "desc" text; "" when it has none. */
    public static String getResponseDesc(String response) {
        try {
            return new JSONObject(response).optString("desc", "");
        } catch (Exception e) {
            return "";
        }
    }
}
