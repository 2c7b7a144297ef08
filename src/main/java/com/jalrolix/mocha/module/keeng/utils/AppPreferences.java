/*
 * Wraps one private SharedPreferences file in a process-wide singleton. It offers typed get and
 * set calls, plus a reader for lists stored as JSON arrays.
 */
package com.jalrolix.mocha.module.keeng.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Plain values kept in the app's preference file "com.jalrolix.reeng.app".
 */
public final class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Takes the application context so the singleton never holds on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot create two instances. After the first call, the context
     * argument is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * A list of strings stored as a JSON array under the key; empty when there is none.
     */
    public ArrayList<String> getListString(String key) {
        // A missing key gives "", which Gson reads as null; this results in an empty list.
        String json = preferences.getString(key, "");
        ArrayList<String> list = null;
        try {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (RuntimeException ignored) {
        }
        return list == null ? new ArrayList<>() : list;
    }
}
