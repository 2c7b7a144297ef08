package app.platform.core.call;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.common.call.OfficialPageProvider;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialPage;

/**
 * The records of the server threads (official accounts, rooms, server groups) by server id: name,
 * avatar, type and state, kept in memory and stored in the app's preferences so the names and
 * avatars are known before the server is asked again.
 */
public class GroupManager implements OfficialPageProvider {
    private static final String TAG = "GroupManager";
    private static final String PREF_PAGES = "pref_official_pages";
    private final ApplicationController app;
    private final Map<String, OfficialPage> pages = new LinkedHashMap<>();
    private boolean loaded = false;

    public GroupManager(ApplicationController app) {
        this.app = app;
    }

    /** Drops the records in memory; loadGroups reads them again. */
    public synchronized void reset() {
        pages.clear();
        loaded = false;
    }

    /** Reads the stored records. */
    public synchronized void loadGroups() {
        pages.clear();
        SharedPreferences pref = app.getPref();
        String json = pref == null ? null : pref.getString(PREF_PAGES, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                List<OfficialPage> stored = app.getGson().fromJson(json, new TypeToken<List<OfficialPage>>() {
                }.getType());
                if (stored != null) {
                    for (OfficialPage page : stored) {
                        if (page != null && page.getServerId() != null) pages.put(page.getServerId(), page);
                    }
                }
            } catch (RuntimeException e) {
                Logger.error(TAG, "loadGroups", e);
            }
        }
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) loadGroups();
    }

    private void save() {
        SharedPreferences pref = app.getPref();
        if (pref == null) return;
        pref.edit().putString(PREF_PAGES, app.getGson().toJson(new ArrayList<>(pages.values()))).apply();
    }

    /**
     * Records a server thread (or updates its record): the name and avatar given replace the
     * stored ones when not empty.
     */
    public synchronized void addThreadRecord(String serverId, String name, String avatarUrl, int type, int state) {
        if (TextUtils.isEmpty(serverId)) return;
        ensureLoaded();
        OfficialPage page = pages.get(serverId);
        if (page == null) {
            page = new OfficialPage();
            page.setServerId(serverId);
            pages.put(serverId, page);
        }
        if (!TextUtils.isEmpty(name)) page.setName(name);
        if (!TextUtils.isEmpty(avatarUrl)) page.setAvatarUrl(avatarUrl);
        page.setType(type);
        page.setState(state);
        save();
    }

    public synchronized OfficialPage getOfficialPage(String serverId) {
        if (TextUtils.isEmpty(serverId)) return null;
        ensureLoaded();
        return pages.get(serverId);
    }

    /** Stores a changed page (for example its follow state). */
    public synchronized void updateOfficialPage(OfficialPage page) {
        if (page == null || TextUtils.isEmpty(page.getServerId())) return;
        ensureLoaded();
        pages.put(page.getServerId(), page);
        save();
    }

    @Override
    public synchronized ArrayList<OfficialPage> getOfficialPages() {
        ensureLoaded();
        return new ArrayList<>(pages.values());
    }

    public String getAvatarUrl(String serverId) {
        OfficialPage page = getOfficialPage(serverId);
        return page == null ? null : page.getAvatarUrl();
    }

    public String getGroupName(String serverId) {
        OfficialPage page = getOfficialPage(serverId);
        return page == null ? null : page.getName();
    }
}
