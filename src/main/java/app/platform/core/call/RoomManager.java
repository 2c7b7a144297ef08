package app.platform.core.call;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.response.ApiResponse;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Country;
import com.jalrolix.mocha.database.model.RoomInfo;
import com.jalrolix.mocha.database.model.UserInfo2;

/**
 * Login by number and one-time code (the chat server checks the code and hands the account its
 * token), the countries of the number picker, and the records of the rooms (their state).
 */
public class RoomManager {
    private static final String TAG = "RoomManager";
    private static final String PREF_ROOMS = "pref_room_infos";
    private final ApplicationController app;
    private ArrayList<Country> countries;
    private final Map<String, RoomInfo> rooms = new LinkedHashMap<>();
    private boolean roomsLoaded = false;

    public RoomManager(ApplicationController app) {
        this.app = app;
    }

    /**
     * Logs in with the code sent by SMS to the number: 200 with the account's number and token
     * stored, 401 for a wrong code, 408 when the server gave no token in time, -1 when it could not
     * be reached, 400 for an empty number or code. loginType ("code", "changenumber") and the old
     * number are logged; a change of number keeps the old account until the new one answers.
     */
    public ApiResponse login(ApplicationController application, String phoneNumber, String code, String regionCode,
                             boolean isNewAccount, String loginType, String oldNumber, String oldToken) {
        ApiResponse response = new ApiResponse();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(code)) {
            response.setCode(400);
            return response;
        }
        Logger.info(TAG, "login " + loginType + " new: " + isNewAccount + (oldNumber == null ? "" : " from " + oldNumber));
        int result = application.getXmppManager().connectByCode(phoneNumber, code.trim());
        response.setCode(result);
        if (result == 200) {
            UserInfo2 info = application.getAccountManager().getUserInfo();
            if (!TextUtils.isEmpty(regionCode)) {
                info.setRegionCode(regionCode);
                info.setCountryCode(regionCode);
            }
            application.getAccountManager().updateUserInfo(info);
            application.getAccountManager().setActivated(true);
        } else if (!TextUtils.isEmpty(oldNumber) && !TextUtils.isEmpty(oldToken)) {
            // the new number was refused: the old account connects again
            application.connectByToken(false);
        }
        return response;
    }

    /** The countries of the supported regions, "Name (+code)", by name. */
    public synchronized ArrayList<Country> getCountries() {
        if (countries == null) {
            PhoneNumberUtil util = app.getPhoneUtil();
            List<String[]> rows = new ArrayList<>();
            for (String region : util.getSupportedRegions()) {
                String name = new Locale("", region).getDisplayCountry();
                rows.add(new String[]{region, name + " (+" + util.getCountryCodeForRegion(region) + ")"});
            }
            Collections.sort(rows, (a, b) -> a[1].compareToIgnoreCase(b[1]));
            countries = new ArrayList<>();
            for (String[] row : rows) countries.add(new Country(row[0], row[1]));
        }
        return countries;
    }

    /** The position of the region in getCountries() (0 when it is not there). */
    public int getCountryIndex(String regionCode) {
        ArrayList<Country> list = getCountries();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getRegionCode().equalsIgnoreCase(regionCode)) return i;
        }
        return 0;
    }

    private void loadRooms() {
        if (roomsLoaded) return;
        roomsLoaded = true;
        SharedPreferences pref = app.getPref();
        String json = pref == null ? null : pref.getString(PREF_ROOMS, null);
        if (TextUtils.isEmpty(json)) return;
        try {
            List<RoomInfo> stored = app.getGson().fromJson(json, new TypeToken<List<RoomInfo>>() {
            }.getType());
            if (stored != null) {
                for (RoomInfo room : stored) if (room != null) rooms.put(room.getRoomId(), room);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "loadRooms", e);
        }
    }

    public synchronized RoomInfo getRoomInfo(String roomId) {
        loadRooms();
        return roomId == null ? null : rooms.get(roomId);
    }

    /** Stores the room's record (added when new). */
    public synchronized void updateRoomInfo(RoomInfo room) {
        if (room == null || room.getRoomId() == null) return;
        loadRooms();
        rooms.put(room.getRoomId(), room);
        SharedPreferences pref = app.getPref();
        if (pref != null) {
            pref.edit().putString(PREF_ROOMS, app.getGson().toJson(new ArrayList<>(rooms.values()))).apply();
        }
    }
}
