package com.jalrolix.mocha.helper.home;

import android.content.Context;
import android.text.TextUtils;

import app.common.core.home.menu.MenuItem;
import app.core.base.model.home.AppItem;
import app.call.ServerConfig;
import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tabs of the home screen. The server config lists them (AppItems: native tabs and web-app
 * tabs); the user orders them and turns them on or off in the tab settings, which are saved
 * here. The bottom bar holds home, chat, then each tab that is on and whose feature is enabled.
 */
public class HomeTab {
    private static final String PREF_TABS = "pref_home_tab_config";
    private static HomeTab instance;

    public enum TabType {
        tab_home, tab_chat, tab_hot, tab_video, tab_movie, tab_music, tab_news, tab_stranger,
        tab_tiins, tab_security, tab_selfcare, tab_kore_kliyan, tab_my_viettel, tab_wap, tab_more,
        tab_call
    }

    private final ApplicationController app;
    private final CopyOnWriteArrayList<AppItem> tabs = new CopyOnWriteArrayList<>();

    private HomeTab(ApplicationController app) {
        this.app = app;
    }

    public static synchronized HomeTab getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new HomeTab(app);
        }
        return instance;
    }

    /** Every tab of the config in the user's order, each with its on (1) / off (0) status. */
    public CopyOnWriteArrayList<AppItem> getTabs() {
        if (tabs.isEmpty()) reloadTabs();
        return tabs;
    }

    /** The tabs that are off: they stay reachable from the home screen's feature list. */
    public CopyOnWriteArrayList<AppItem> getItems() {
        CopyOnWriteArrayList<AppItem> items = new CopyOnWriteArrayList<>();
        for (AppItem item : getTabs()) {
            if (item.getStatus() != 1) items.add(item);
        }
        return items;
    }

    /** Rebuilds the list from the server's tabs, in the saved order and with the saved status. */
    public synchronized void reloadTabs() {
        ServerConfig config = app.getServerConfig();
        ArrayList<AppItem> serverTabs = config == null ? new ArrayList<>() : config.getAppItems();
        LinkedHashMap<String, Integer> saved = parseConfig(app.getPref().getString(PREF_TABS, ""));
        ArrayList<AppItem> result = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : saved.entrySet()) {
            for (AppItem item : serverTabs) {
                if (item.getTabType() != null && entry.getKey().equals(keyOf(item))) {
                    item.setStatus(entry.getValue());
                    result.add(item);
                    break;
                }
            }
        }
        for (AppItem item : serverTabs) {
            if (item.getTabType() != null && !result.contains(item)) result.add(item);
        }
        tabs.clear();
        tabs.addAll(result);
    }

    /** Saves the order and status of the tabs (the settings screen's list) and reloads them. */
    public void saveTabs(List<AppItem> list) {
        app.getPref().edit().putString(PREF_TABS, toConfigString(list)).apply();
        reloadTabs();
    }

    /** The order and status of the tabs as one string: "key=status,key=status...". */
    public String toConfigString(List<AppItem> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (AppItem item : list) {
                if (item == null || item.getTabType() == null) continue;
                if (builder.length() > 0) builder.append(',');
                builder.append(keyOf(item)).append('=').append(item.getStatus());
            }
        }
        return builder.toString();
    }

    /**
     * The page of the tab in the home bar (a web-app tab is found by its id; none given, the
     * first one), or -1 when the bar does not hold it.
     */
    public int getTabPosition(TabType type, String wapId) {
        if (type == TabType.tab_home) return 0;
        if (type == TabType.tab_chat) return 1;
        int position = 2;
        for (AppItem item : getTabs()) {
            if (!isInBar(item)) continue;
            if (item.getTabType() == type && (type != TabType.tab_wap
                    || TextUtils.isEmpty(wapId) || wapId.equals(item.getId()))) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /** True when the home bar holds the tab, so HomeActivity can switch to it. */
    public boolean isOpenable(TabType type, String wapId) {
        return getTabPosition(type, wapId) >= 0;
    }

    /** True when the server config enables the tab's feature. */
    public static boolean isTabSupported(TabType type, ApplicationController app) {
        if (type == null) return false;
        ServerConfig config = app.getServerConfig();
        switch (type) {
            case tab_hot:
                return config.isHotTabEnabled();
            case tab_video:
                return config.isVideoTabEnabled();
            case tab_movie:
                return config.isMovieTabEnabled();
            case tab_music:
                return config.isMusicTabEnabled();
            case tab_news:
                return config.isNewsTabEnabled();
            case tab_stranger:
                return config.isStrangerTabEnabled();
            case tab_tiins:
                return config.isTiinTabEnabled();
            case tab_security:
                return config.isSecurityTabEnabled() && app.getAccountManager().isSecurityAvailable();
            case tab_selfcare:
                return config.isSelfcareTabEnabled();
            case tab_kore_kliyan:
                return config.isKoreTabEnabled();
            case tab_my_viettel:
                return config.isMyViettelEnabled();
            default:
                return true;
        }
    }

    /**
     * The feature-list entry of a native tab (its type is the tab's case in
     * TabHomeUtils.onMenuItemClick); null for a tab that has none.
     */
    public static MenuItem getMenuItem(Context context, AppItem item) {
        if (item == null || item.getTabType() == null) return null;
        switch (item.getTabType()) {
            case tab_video:
                return new MenuItem(12, context.getString(R.string.tab_video), R.drawable.ic_func_video, null);
            case tab_stranger:
                return new MenuItem(13, context.getString(R.string.tab_stranger), R.drawable.ic_func_make_friend_v2, null);
            case tab_hot:
                return new MenuItem(14, context.getString(R.string.tab_onmedia), R.drawable.ic_func_interactive, null);
            case tab_music:
                return new MenuItem(15, context.getString(R.string.tab_music), R.drawable.ic_func_music_v2, null);
            case tab_movie:
                return new MenuItem(16, context.getString(R.string.tab_movie), R.drawable.ic_func_movie, null);
            case tab_news:
                return new MenuItem(17, context.getString(R.string.tab_news), R.drawable.ic_func_news, null);
            case tab_security:
                return new MenuItem(18, context.getString(R.string.tab_security), R.drawable.ic_tab_security, null);
            case tab_tiins:
                return new MenuItem(24, context.getString(R.string.tab_tiin), R.drawable.ic_func_tiin, null);
            case tab_selfcare:
                return new MenuItem(26, context.getString(R.string.sc_tab_name), R.drawable.ic_tab_mynatcom, null);
            case tab_kore_kliyan:
                return new MenuItem(31, context.getString(R.string.kore_kore_kliyan), R.drawable.ic_tab_kore, null);
            default:
                return null;
        }
    }

    /** The bar holds a tab that is on and whose feature is enabled. */
    private boolean isInBar(AppItem item) {
        return item.getStatus() == 1 && isTabSupported(item.getTabType(), app);
    }

    private static String keyOf(AppItem item) {
        if (item.getTabType() == TabType.tab_wap) return TabType.tab_wap.name() + ":" + item.getId();
        return item.getTabType().name();
    }

    private static LinkedHashMap<String, Integer> parseConfig(String config) {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        if (TextUtils.isEmpty(config)) return result;
        for (String entry : config.split(",")) {
            int split = entry.lastIndexOf('=');
            if (split <= 0) continue;
            try {
                result.put(entry.substring(0, split), Integer.parseInt(entry.substring(split + 1)));
            } catch (NumberFormatException ignored) {
                // an unreadable entry is left out; the tab then keeps the server's status
            }
        }
        return result;
    }
}
