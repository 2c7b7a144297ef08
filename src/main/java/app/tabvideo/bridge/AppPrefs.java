package app.tabvideo.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;

import java.lang.reflect.Type;

/**
 * A small key-value cache in its own SharedPreferences file. Every value is stored as Gson JSON,
 * so numbers, booleans, strings, models and lists are all read back with the type they are asked
 * for. A value that is missing or can't be read gives null (or the given default).
 */
public final class AppPrefs {
    private static final String PREFS_NAME = "app_prefs_cache";
    private static AppPrefs instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private AppPrefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(ApplicationController.getInstance());
        }
        return instance;
    }

    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public <T> T get(String key, Class<T> type) {
        return read(key, type);
    }

    public <T> T get(String key, Class<T> type, T defaultValue) {
        T value = read(key, type);
        return value == null ? defaultValue : value;
    }

    /**
     * For generic values such as lists: pass {@code new TypeToken<ArrayList<X>>() {}.getType()}.
     */
    public Object get(String key, Type type) {
        return read(key, type);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    private <T> T read(String key, Type type) {
        String json = preferences.getString(key, null);
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
