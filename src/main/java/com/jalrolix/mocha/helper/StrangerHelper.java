package com.jalrolix.mocha.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerModel;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import c.g.b.menu.Logger;

/**
 * The filter of the stranger lists (people nearby, the music and confide rooms): gender (1 men,
 * 0 women, -1 everyone), age range (0..80 means all ages), location (one of the places in the
 * app's assets/stranger_locations.json, the first meaning everywhere) and whether one's own
 * location is hidden. It is kept in the app's preferences; the lists listening hear of each save.
 */
public class StrangerHelper {
    private static final String TAG = "StrangerHelper";
    private static final String PREF_GENDER = "pref_stranger_filter_gender";
    private static final String PREF_AGE_FROM = "pref_stranger_filter_age_from";
    private static final String PREF_AGE_TO = "pref_stranger_filter_age_to";
    private static final String PREF_HIDE_LOCATION = "pref_stranger_filter_hide_location";
    private static final String PREF_LOCATION = "pref_stranger_filter_location";
    private static final String LOCATIONS_ASSET = "stranger_locations.json";

    private static StrangerHelper instance;
    private final ApplicationController app;
    private final CopyOnWriteArrayList<FilterChangeListener> listeners = new CopyOnWriteArrayList<>();
    private ArrayList<StrangerModel> savedLocations;

    public interface FilterChangeListener {
        void onFilterChanged();
    }

    private StrangerHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized StrangerHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new StrangerHelper(app);
        }
        return instance;
    }

    public int getGender() {
        return app.getPref().getInt(PREF_GENDER, -1);
    }

    public int getAgeFrom() {
        return app.getPref().getInt(PREF_AGE_FROM, 0);
    }

    public int getAgeTo() {
        return app.getPref().getInt(PREF_AGE_TO, 80);
    }

    public boolean isHideLocation() {
        return app.getPref().getBoolean(PREF_HIDE_LOCATION, false);
    }

    /** The location of the filter; the first place (everywhere) until one is chosen. */
    public StrangerModel getLocation() {
        String json = app.getPref().getString(PREF_LOCATION, null);
        if (!TextUtils.isEmpty(json)) {
            StrangerModel location = app.getGson().fromJson(json, StrangerModel.class);
            if (location != null) return location;
        }
        ArrayList<StrangerModel> locations = getSavedLocations();
        return locations.isEmpty() ? null : locations.get(0);
    }

    /** The places the filter offers, read once from the app's assets. */
    public synchronized ArrayList<StrangerModel> getSavedLocations() {
        if (savedLocations == null) {
            savedLocations = new ArrayList<>();
            try (Reader reader = new InputStreamReader(app.getAssets().open(LOCATIONS_ASSET), StandardCharsets.UTF_8)) {
                ArrayList<StrangerModel> read = app.getGson().fromJson(reader,
                        new TypeToken<ArrayList<StrangerModel>>() {
                        }.getType());
                if (read != null) savedLocations.addAll(read);
            } catch (Exception e) {
                Logger.error(TAG, "locations", e);
            }
        }
        return savedLocations;
    }

    /** Stores the filter and tells the listening lists. */
    public void saveFilter(StrangerModel location, int gender, int ageFrom, int ageTo, boolean hideLocation) {
        SharedPreferences.Editor editor = app.getPref().edit();
        editor.putInt(PREF_GENDER, gender);
        editor.putInt(PREF_AGE_FROM, ageFrom);
        editor.putInt(PREF_AGE_TO, ageTo);
        editor.putBoolean(PREF_HIDE_LOCATION, hideLocation);
        editor.putString(PREF_LOCATION, location == null ? null : app.getGson().toJson(location));
        editor.apply();
        for (FilterChangeListener listener : listeners) {
            listener.onFilterChanged();
        }
    }

    /**
     * The filter in words for a list's header: "Women, 15–30 years, All locations"; nearby: the
     * people around instead of the location.
     */
    public String getFilterText(boolean nearby) {
        int gender = getGender();
        String genderText = app.getString(gender == 1 ? R.string.stranger_filter_gender_male
                : gender == 0 ? R.string.stranger_filter_gender_female : R.string.stranger_filter_gender_all);
        int ageFrom = Math.max(0, getAgeFrom());
        int ageTo = Math.min(80, getAgeTo());
        String ageText = ageFrom == 0 && ageTo == 80 ? app.getString(R.string.stranger_filter_age_all)
                : app.getString(R.string.stranger_filter_age_range, ageFrom, ageTo);
        String placeText;
        if (nearby) {
            placeText = app.getString(R.string.stranger_filter_nearby);
        } else {
            StrangerModel location = getLocation();
            placeText = location == null ? "" : location.getAddress();
        }
        return TextUtils.isEmpty(placeText) ? genderText + ", " + ageText : genderText + ", " + ageText + ", " + placeText;
    }

    public void addListener(FilterChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(FilterChangeListener listener) {
        listeners.remove(listener);
    }
}
