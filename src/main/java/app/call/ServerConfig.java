/*
 * Keeps a string-to-string config map plus Gson-decoded lists of tabs and menu entries, loaded
 * from SharedPreferences in the constructor so getters work before any network call. start decides
 * whether a fetch is due, fetch sends a signed GET through the Volley queue, and onConfigReceived
 * writes the reply to the preferences and then reruns load, so memory always mirrors what was
 * stored. A generation counter, bumped by reset, makes replies to requests made before the reset
 * be ignored. The map and lists are read and replaced under the instance lock; banners and handled
 * notices live only in the preferences and are read on each call.
 */
package app.call;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.base.model.home.AppItem;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.MenuEntry;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;
import java.util.Map;

import c.g.b.menu.Logger;

/**
 * The server's configuration of the app: a key/value map (feature switches "feature.*",
 * domains, limits), the home tabs, the banners, the "more" menu and the account's description
 * (its rights, kept by AccountManager2). It is fetched over HTTP
 * (GET_CONFIG) after login and whenever the chat server says it changed, and kept in the
 * preferences so the app starts with the last one.
 */
public class ServerConfig {
    private static final String TAG = "ServerConfig";
    private static final String PREF_CONFIG = "pref_config_values";
    private static final String PREF_TABS = "pref_config_tabs";
    private static final String PREF_MENU = "pref_config_more_menu";
    private static final String PREF_BANNER = "PREF_CONFIG_BANNER_CONTENT_V2";
    private static final String PREF_LAST_FETCH = "pref_config_last_fetch";
    /**
     * Stays true from a forced start until a successful reply clears it, so a forced fetch that
     * was interrupted is retried on the next start.
     */
    private static final String PREF_FORCE = "PREF_FORCE_GET_CONFIG_NOT_DONE";
    /** A stored config older than this is fetched again at start (ms). */
    private static final long MAX_AGE = 24 * 60 * 60 * 1000L;

    /** Told when the home layout parts of the config change (tabs, sticky banner, header). */
    public interface ConfigListener {
        void onConfigForceUpdateHomeChanged();

        void onConfigStickyBannerChanged();

        void onConfigTabChanged();

        void onConfigBackgroundHeaderHomeChange();
    }

    /** Told when the banners of the chat list change. */
    public interface ConfigChangeListener {
        void onConfigBannerChanged(ArrayList<BannerMocha> banners);
    }

    /** The data package the app advertises (title, message and the code to register it). */
    public static class PackageInfo {
        private final String packageId;
        private final String packageCode;
        private final String title;
        private final String message;

        PackageInfo(String packageId, String packageCode, String title, String message) {
            this.packageId = packageId;
            this.packageCode = packageCode;
            this.title = title;
            this.message = message;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getPackageCode() {
            return packageCode;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }

    /** The invitation to register shown to guests: its dialog and where it leads. */
    public static class RegisterConfig {
        private final String dialogTitle;
        private final String dialogMessage;
        private final String registerUrl;
        private final String homeUrl;

        RegisterConfig(String dialogTitle, String dialogMessage, String registerUrl, String homeUrl) {
            this.dialogTitle = dialogTitle;
            this.dialogMessage = dialogMessage;
            this.registerUrl = registerUrl;
            this.homeUrl = homeUrl;
        }

        public String getDialogTitle() {
            return dialogTitle;
        }

        public String getDialogMessage() {
            return dialogMessage;
        }

        public String getRegisterUrl() {
            return registerUrl;
        }

        public String getHomeUrl() {
            return homeUrl;
        }
    }

    private final ApplicationController app;
    private final SharedPreferences pref;
    /**
     * Guarded by this; load clears and refills it, and getConfig reads it under the same lock.
     */
    private final Map<String, String> config = new HashMap<>();
    /**
     * Replaced as a whole by load, never edited in place; the getters hand out copies.
     */
    private ArrayList<AppItem> tabs = new ArrayList<>();
    private ArrayList<MenuEntry> menuEntries = new ArrayList<>();
    /**
     * True when the stored map is non-empty at load, or after any reply with code 200.
     */
    private volatile boolean ready = false;
    /**
     * Blocks a second fetch while one is pending; cleared by the callbacks of the same generation
     * or by reset.
     */
    private volatile boolean fetching = false;
    /**
     * Each request captures this value; a callback whose captured value differs is dropped.
     */
    private volatile int generation = 0;
    private boolean needUpdate = false;

    public ServerConfig(ApplicationController app) {
        this.app = app;
        this.pref = app.getPref();
        load();
    }

    /** Reads the stored config. */
    private synchronized void load() {
        config.clear();
        try {
            // With nothing stored the default "{}" gives an empty map, so ready is false;
            // optString turns non-string values into text, e.g. the number 1 into "1".
            JSONObject json = new JSONObject(pref.getString(PREF_CONFIG, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.put(key, json.optString(key));
            }
        } catch (Exception e) {
            Logger.e(TAG, "load", e);
        }
        ArrayList<AppItem> storedTabs = fromJson(pref.getString(PREF_TABS, null), new TypeToken<ArrayList<AppItem>>() {
        });
        // fromJson returns null on missing or unreadable JSON; the empty list here keeps
        // getAppItems and getMoreMenuEntries from ever returning null.
        tabs = storedTabs == null ? new ArrayList<>() : storedTabs;
        ArrayList<MenuEntry> storedMenu = fromJson(pref.getString(PREF_MENU, null), new TypeToken<ArrayList<MenuEntry>>() {
        });
        menuEntries = storedMenu == null ? new ArrayList<>() : storedMenu;
        ready = !config.isEmpty();
    }

    private <T> T fromJson(String json, TypeToken<T> type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // Gson's parse errors are RuntimeExceptions, which the catch below turns into null.
            return app.getGson().fromJson(json, type.getType());
        } catch (RuntimeException e) {
            Logger.e(TAG, "fromJson", e);
            return null;
        }
    }

    /** Forgets the fetch state after a change of account; the next start fetches again. */
    public void reset() {
        // Because fetching is also cleared, the next start can send a new request at once even if
        // the old one is still in flight; its reply will then be dropped by the generation check.
        generation++;
        needUpdate = true;
        fetching = false;
    }

    /** The chat server said the config changed: the next start fetches it. */
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void start() {
        start(false);
    }

    /**
     * Fetches the config when forced, when told it changed, when an earlier forced fetch did not
     * finish, or when the stored one is a day old.
     */
    public void start(boolean force) {
        // With no fetch ever stored the default 0 makes this true, so the first start always
        // fetches; e.g. a last fetch 25 hours ago gives 90,000,000 > 86,400,000.
        boolean stale = System.currentTimeMillis() - pref.getLong(PREF_LAST_FETCH, 0) > MAX_AGE;
        // Persisted before the check so that, if the process dies before the reply, the next start
        // still fetches.
        if (force) pref.edit().putBoolean(PREF_FORCE, true).apply();
        if (!(force || needUpdate || stale || pref.getBoolean(PREF_FORCE, false))) return;
        fetch();
    }

    private void fetch() {
        AccountManager2 account = app.getAccountManager();
        // Without a valid account it returns before setting fetching, so a later start can try
        // again.
        if (fetching || account == null || !account.isValidAccount()) return;
        fetching = true;
        // Captured now so the callbacks can tell whether reset ran while the request was pending.
        final int gen = generation;
        String msisdn = account.getMsisdn();
        String token = account.getToken();
        long time = System.currentTimeMillis();
        // The signed text is msisdn + revision + token + timestamp, keyed by the token; the same
        // timestamp is sent as a query parameter.
        String security = SecurityHelper.sign(app, msisdn + AppConstants.REVISION + token + time, token);
        // Only msisdn and the signature go through SecurityHelper.encode; revision and timestamp
        // are added as they are.
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.GET_CONFIG)
                + "?msisdn=" + SecurityHelper.encode(msisdn)
                + "&revision=" + AppConstants.REVISION
                + "&clientType=Android"
                + "&timestamp=" + time
                + "&security=" + SecurityHelper.encode(security);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            // A reply from before a reset is ignored entirely, leaving fetching as reset set it.
            if (gen != generation) return;
            fetching = false;
            onConfigReceived(response);
        }, error -> {
            if (gen != generation) return;
            fetching = false;
            // needUpdate and the persisted force flag are left unchanged, so the next start
            // retries.
            Logger.w(TAG, "config fetch failed: " + error);
        });
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    /**
     * The reply: {"code":200, "config":{key:value...}, "tabs":[AppItem...], "menu":[MenuEntry...],
     * "banners":[BannerMocha...], "properties":{the account's description, for
     * AccountManager2.setProperties}}.
     */
    void onConfigReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing code reads as 0 and is rejected the same way; nothing stored changes, and
            // fetching was already cleared by the caller.
            if (json.optInt("code") != 200) {
                Logger.w(TAG, "config code " + json.optInt("code"));
                return;
            }
            // Handed over before the config is parsed; optJSONObject gives null when the reply has
            // no "properties" object.
            app.getAccountManager().setProperties(json.optJSONObject("properties"));
            JSONObject values = json.optJSONObject("config");
            boolean tabsChanged = false;
            synchronized (this) {
                // Without a "config" object the old map is kept, and the load below rebuilds it
                // from the unchanged stored string.
                if (values != null) {
                    config.clear();
                    Iterator<String> keys = values.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        config.put(key, values.optString(key));
                    }
                }
                SharedPreferences.Editor editor = pref.edit();
                if (values != null) editor.putString(PREF_CONFIG, values.toString());
                if (json.has("tabs")) {
                    String tabsJson = json.optJSONArray("tabs").toString();
                    // Compares the raw JSON text with the stored text, so any difference in order
                    // or spacing counts as a change and triggers the tab notification.
                    tabsChanged = !tabsJson.equals(pref.getString(PREF_TABS, null));
                    editor.putString(PREF_TABS, tabsJson);
                }
                if (json.has("menu")) editor.putString(PREF_MENU, json.optJSONArray("menu").toString());
                // apply writes to disk later but updates the in-memory preferences at once, which
                // is why load on the next line already reads the new values.
                editor.putLong(PREF_LAST_FETCH, System.currentTimeMillis()).putBoolean(PREF_FORCE, false).apply();
                // Reparsing from the preferences rather than reusing the parsed objects keeps
                // memory and storage identical.
                load();
                // Set even when the reply's config was empty, unlike load, which would report not
                // ready for an empty map.
                ready = true;
                needUpdate = false;
            }
            // Handled outside the lock; if the banner list fails to parse, saveBanners receives
            // null and removes the stored banners, and the listeners receive null.
            if (json.has("banners")) {
                ArrayList<BannerMocha> banners = fromJson(json.optJSONArray("banners").toString(),
                        new TypeToken<ArrayList<BannerMocha>>() {
                        });
                saveBanners(banners, PREF_BANNER);
                ListenerManager.getInstance().notifyConfigBannerChanged(banners);
            }
            if (tabsChanged) {
                // Sent after the lock is released, and only when the tab text differed from the
                // stored one.
                ListenerManager.getInstance().notifyTabChanged(app);
            }
        } catch (Exception e) {
            // Any exception drops the rest of the reply; if it comes after the editor was applied,
            // the stored config is already updated.
            Logger.e(TAG, "onConfigReceived", e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isConfigReady() {
        return ready;
    }

    /** A value of the config, or "" when the server gave none. */
    public synchronized String getConfig(String key) {
        // Absent keys give "", so isOn falls back to its default and getLong to its own.
        String value = config.get(key);
        return value == null ? "" : value;
    }

    public String getConfigValue(String key) {
        return getConfig(key);
    }

    private boolean isOn(String key, boolean def) {
        String value = getConfig(key);
        if (TextUtils.isEmpty(value)) return def;
        // Only "1" or "true" in any case count as on; "0", "yes" or "on" are all off, while an
        // absent or empty value gives def.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private long getLong(String key, long def) {
        try {
            // Trimmed first, so " 3000 " gives 3000; "" or "abc" throws and gives def.
            return Long.parseLong(getConfig(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The home tab or web app with the id. */
    public synchronized AppItem getAppItem(String id) {
        // Linear scan returning the first match; TextUtils.equals lets a null id match an item
        // whose id is null.
        for (AppItem item : tabs) {
            if (TextUtils.equals(item.getId(), id)) return item;
        }
        return null;
    }

    public synchronized ArrayList<AppItem> getAppItems() {
        // A new list, so callers cannot change the stored tabs, though the AppItem objects
        // themselves are shared.
        return new ArrayList<>(tabs);
    }

    public synchronized ArrayList<MenuEntry> getMoreMenuEntries() {
        return new ArrayList<>(menuEntries);
    }

    /** The banners of the chat list, without the expired ones. */
    public ArrayList<BannerMocha> getBanners() {
        // Read from the preferences on every call, so expiry is judged at call time.
        ArrayList<BannerMocha> banners = fromJson(pref.getString(PREF_BANNER, null), new TypeToken<ArrayList<BannerMocha>>() {
        });
        ArrayList<BannerMocha> result = new ArrayList<>();
        if (banners != null) {
            for (BannerMocha banner : banners) {
                if (banner != null && !banner.isExpired()) result.add(banner);
            }
        }
        return result;
    }

    public void saveBanners(ArrayList<BannerMocha> banners, String key) {
        // A null list stores null, which removes the key from the preferences.
        pref.edit().putString(key, banners == null ? null : app.getGson().toJson(banners)).apply();
    }

    /** How long (ms) the app must stay open to earn the daily points; 0 when there is none. */
    public long getOnlineSpointTime() {
        return getLong("spoint.online.time", 0);
    }

    public PackageInfo getPackageInfo() {
        return new PackageInfo(getConfig("package.id"), getConfig("package.code"),
                getConfig("package.title"), getConfig("package.message"));
    }

    public RegisterConfig getRegisterConfig() {
        return new RegisterConfig(getConfig("register.dialog.title"), getConfig("register.dialog.message"),
                getConfig("register.url"), getConfig("register.home.url"));
    }

    /** The server knows a newer version than this one. */
    public boolean hasNewVersion() {
        // An absent or non-numeric value gives 0, which is never greater than an installed
        // versionCode, so the answer is false.
        long latest = getLong("app.version.latest", 0);
        try {
            // Any failure to read the installed version also gives false.
            long current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            return latest > current;
        } catch (Exception e) {
            return false;
        }
    }

    /** Guests may use the features that need an account only when the server allows it. */
    public boolean isLoggedIn() {
        // A guest sees true only when "feature.guest" is "1" or "true"; otherwise the answer is
        // the account's own logged-in state.
        return app.getAccountManager().isLoggedIn() || isOn("feature.guest", false);
    }

    /**
     * The switches below differ only in key and in the default used when the server gives no
     * value: true for features shown unless turned off, false for those hidden unless turned on.
     */
    public boolean isBPlusEnabled() {
        return isOn("feature.bplus", false);
    }

    public boolean isCrbtEnabled() {
        return isOn("feature.crbt", false);
    }

    public boolean isDataChallengeEnabled() {
        return isOn("feature.data_challenge", false);
    }

    public boolean isDiscoverEnabled() {
        return isOn("feature.discover", true);
    }

    public boolean isGameEnabled() {
        return isOn("feature.game", true);
    }

    public boolean isListGameEnabled() {
        return isOn("feature.list_game", true);
    }

    public boolean isGuestBookEnabled() {
        return isOn("feature.guestbook", true);
    }

    public boolean isLixiEnabled() {
        return isOn("feature.lixi", false);
    }

    public boolean isLuckyWheelEnabled() {
        return isOn("feature.lucky_wheel", false);
    }

    public boolean isMovieEnabled() {
        return isOn("feature.movie", true);
    }

    public boolean isMusicEnabled() {
        return isOn("feature.music", true);
    }

    public boolean isMyViettelEnabled() {
        return isOn("feature.my_carrier", false);
    }

    public boolean isNewsEnabled() {
        return isOn("feature.news", true);
    }

    public boolean isPointEnabled() {
        return isOn("feature.point", false);
    }

    public boolean isQrEnabled() {
        return isOn("feature.qr", true);
    }

    public boolean isSavingEnabled() {
        return isOn("feature.saving", false);
    }

    public boolean isSecurityEnabled() {
        return isOn("feature.security", false);
    }

    public boolean isSelfCareEnabled() {
        return isOn("feature.selfcare", false);
    }

    public boolean isShakeEnabled() {
        return isOn("feature.shake", false);
    }

    public boolean isSonTungEnabled() {
        return isOn("feature.star_artist", false);
    }

    public boolean isStarEnabled() {
        return isOn("feature.star", false);
    }

    public boolean isSuggestEnabled() {
        return isOn("feature.suggest", true);
    }

    public boolean isTiinEnabled() {
        return isOn("feature.tiin", true);
    }

    public boolean isTopMoneyEnabled() {
        return isOn("feature.top_money", false);
    }

    public boolean isUmoneyEnabled() {
        return isOn("feature.umoney", false);
    }

    public boolean isUpointEnabled() {
        return isOn("feature.upoint", false);
    }

    public boolean isVideoEnabled() {
        return isOn("feature.video", true);
    }

    public boolean isVideoOptionEnabled() {
        return isOn("feature.video_option", true);
    }

    public boolean isHotTabEnabled() {
        return isOn("tab.hot", true);
    }

    public boolean isKoreTabEnabled() {
        return isOn("tab.kore", false);
    }

    public boolean isMovieTabEnabled() {
        return isOn("tab.movie", true);
    }

    public boolean isMusicTabEnabled() {
        return isOn("tab.music", true);
    }

    public boolean isNewsTabEnabled() {
        return isOn("tab.news", true);
    }

    public boolean isSecurityTabEnabled() {
        return isOn("tab.security", false);
    }

    public boolean isSelfcareTabEnabled() {
        return isOn("tab.selfcare", false);
    }

    public boolean isStrangerTabEnabled() {
        return isOn("tab.stranger", true);
    }

    public boolean isTiinTabEnabled() {
        return isOn("tab.tiin", true);
    }

    public boolean isVideoTabEnabled() {
        return isOn("tab.video", true);
    }

    /** The VIP package the film screens offer: its title, message, short code and command. */
    public static class VipSubscription {
        private final String title;
        private final String message;
        private final String shortCode;
        private final String command;

        VipSubscription(String title, String message, String shortCode, String command) {
            this.title = title;
            this.message = message;
            this.shortCode = shortCode;
            this.command = command;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getShortCode() {
            return shortCode;
        }

        public String getCommand() {
            return command;
        }
    }

    public VipSubscription getVipSubscription() {
        return new VipSubscription(getConfig("vip.title"), getConfig("vip.message"),
                getConfig("vip.short_code"), getConfig("vip.command"));
    }

    /** A fetch is running. */
    public boolean isLoading() {
        return fetching;
    }

    /** The first config of this account has arrived. */
    public boolean isStartupDone() {
        return ready;
    }

    /** The server changed settings shown in the settings screen since the last look. */
    public boolean hasNewSetting() {
        return isOn("setting.new", false);
    }

    public boolean isFeatureEnabled() {
        return isOn("feature.enabled", true);
    }

    /** The home screen may offer the shortcuts that need the carrier's functions. */
    public boolean isSupportedFunction() {
        return isOn("feature.function", true);
    }

    public boolean isCallEnable() {
        return isOn("feature.call", true);
    }

    public boolean isCallOutEnable() {
        return isOn("feature.callout", false);
    }

    public boolean isEnableSuggestSms() {
        return isOn("feature.suggest_sms", false);
    }

    public boolean isStickerSuggestEnabled() {
        return isOn("feature.sticker_suggest", true);
    }

    public boolean isStrangerEnabled() {
        return isOn("feature.stranger", true);
    }

    /** The video tab may open its list of recommended channels. */
    public boolean isSubscribeRecommendEnabled() {
        return isOn("feature.subscribe_recommend", true);
    }

    // ---- the notice pinned in a chat (its thread's draft detail) ---------------------------------

    private static final String PREF_HANDLED_NOTICES = "pref_handled_pinned_notices";

    private static String noticeKey(NotificationData data) {
        // Example: type 3 with an empty target and content "x" gives "3:x"; a target, when
        // present, is used instead of the content.
        String target = TextUtils.isEmpty(data.getTarget()) ? data.getContent() : data.getTarget();
        return data.getType() + ":" + target;
    }

    /** The notice pinned in the thread that the user has not tapped or closed yet; else null. */
    public synchronized NotificationData getPendingMedia(ThreadModel thread) {
        NotificationData data = thread == null ? null : thread.getDraftDetail();
        // A notice with neither content nor target is never offered.
        if (data == null || (TextUtils.isEmpty(data.getContent()) && TextUtils.isEmpty(data.getTarget()))) {
            return null;
        }
        Set<String> handled = pref.getStringSet(PREF_HANDLED_NOTICES, null);
        // The notice is offered until its key is in the handled set.
        return handled != null && handled.contains(noticeKey(data)) ? null : data;
    }

    /** The user opened the notice: it is not offered again. */
    public synchronized void handleNotification(NotificationData data) {
        if (data == null) return;
        // A new set is written because the one returned by getStringSet must not be modified; the
        // lock keeps two callers from each reading the old set and losing one addition.
        Set<String> handled = new HashSet<>(pref.getStringSet(PREF_HANDLED_NOTICES, new HashSet<>()));
        // Adding a key already present changes nothing, so handling the same notice twice is
        // harmless.
        handled.add(noticeKey(data));
        pref.edit().putStringSet(PREF_HANDLED_NOTICES, handled).apply();
    }

    /** An expired notice is dropped the same way. */
    public void removePendingMedia(NotificationData data) {
        // Records the notice as handled, so it is no longer offered either.
        handleNotification(data);
    }
}
