package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.model.tab_video.AdsRegisterVip;
import com.jalrolix.mocha.network.file.UploadListener;
import com.jalrolix.mocha.network.file.UploadRequest;

import app.listener.ChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Locale;

import c.g.b.menu.Logger;

/**
 * The signed-in account: the user (number, token, keys, profile) and what the server told about
 * it at login (operator, region, VIP and the feature rights), kept in the app preferences.
 * RoomManager.login fills it; everything that signs a request or shows "me" reads it.
 */
public class AccountManager2 {
    private static final String TAG = "AccountManager2";
    private static final String PREF_USER = "pref_account_user";
    private static final String PREF_PROPS = "pref_account_props";
    private static final String PREF_ACTIVATED = "pref_account_activated";
    private static final String PREF_ANONYMOUS = "pref_account_anonymous";
    private static final String PREF_CHANGE_NUMBER = "pref_account_change_number";
    private static final String PREF_LOGIN_REQUIRED = "pref_account_login_required";
    private static final String PREF_LANGUAGE = "pref_language";
    private static final String PREF_LAST_LANGUAGE = "pref_last_language";
    private static final String PREF_REVISION = "pref_account_revision";
    private static final String PREF_SSL = "pref_ssl_mode";
    private static final String PREF_SML = "pref_sml_enabled";
    private static final String PREF_FIRST_TIME = "pref_first_time_";
    private static final String PREF_UPLOAD_LOG = "pref_account_upload_log";
    private static final String PREF_DEVELOPMENT = "pref_account_development";

    private final ApplicationController app;
    private final SharedPreferences pref;
    private UserInfo2 userInfo;
    private JSONObject props = new JSONObject();
    private boolean loaded = false;
    private volatile boolean busy = false;
    private volatile boolean changingNumber = false;
    private boolean loginDialogShown = false;
    /** Told when the stored account changes (a profile edit, a login). */
    private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** The VIP offers of the video categories, as the video tab last received them. */
    private ArrayList<AdsRegisterVip> adsRegisterVips = new ArrayList<>();

    public AccountManager2(ApplicationController app) {
        this.app = app;
        this.pref = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /** Loads the stored account. */
    public synchronized void init() {
        userInfo = readUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo2();
        }
        try {
            props = new JSONObject(pref.getString(PREF_PROPS, "{}"));
        } catch (JSONException e) {
            props = new JSONObject();
        }
        loaded = true;
    }

    public void ensureLoaded() {
        if (!loaded) init();
    }

    public void reloadAccount() {
        init();
    }

    public void refresh() {
        init();
    }

    /** The account as stored, or null when none is. */
    public UserInfo2 readUserInfo() {
        String json = pref.getString(PREF_USER, null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return app.getGson().fromJson(json, UserInfo2.class);
        } catch (RuntimeException e) {
            Logger.e(TAG, "readUserInfo", e);
            return null;
        }
    }

    /** Stores the account (the profile after an edit, the number and token after login). */
    public synchronized void updateUserInfo(UserInfo2 info) {
        if (info == null) return;
        userInfo = info;
        pref.edit().putString(PREF_USER, app.getGson().toJson(info)).apply();
        for (ChangeListener listener : listeners) {
            listener.onChange();
        }
    }

    public void addListener(ChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setAdsRegisterVips(ArrayList<AdsRegisterVip> ads) {
        adsRegisterVips = ads == null ? new ArrayList<>() : ads;
    }

    /** The VIP offer shown before a video of the category, or null when it has none. */
    public synchronized AdsRegisterVip getAdsRegisterVip(String categoryId) {
        if (categoryId == null) return null;
        for (AdsRegisterVip ad : adsRegisterVips) {
            if (ad != null && categoryId.equals(ad.getCategoryId())) {
                return ad;
            }
        }
        return null;
    }

    public void updateAccount(UserInfo2 info) {
        updateUserInfo(info);
    }

    public void saveUserInfo(UserInfo2 info) {
        updateUserInfo(info);
    }

    /**
     * The server's description of the account, which the config (ServerConfig) brings at
     * login and at each later fetch: operator, country, region, desktop, vip, and the feature
     * rights (see the is... methods).
     */
    public synchronized void setProperties(JSONObject properties) {
        props = properties == null ? new JSONObject() : properties;
        pref.edit().putString(PREF_PROPS, props.toString())
                .putString(PREF_REVISION, AppConstants.REVISION).apply();
    }

    private boolean prop(String key, boolean def) {
        Object v = props.opt(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() == 1;
        if (v instanceof String) return "1".equals(v) || "true".equalsIgnoreCase((String) v);
        return def;
    }

    private String prop(String key) {
        return props.optString(key, "");
    }

    // ---- the user ------------------------------------------------------------------------------

    public UserInfo2 getUserInfo() {
        ensureLoaded();
        return userInfo;
    }

    public UserInfo2 getCurrentUser() {
        return getUserInfo();
    }

    public UserInfo2 getCurrentAccount() {
        return getUserInfo();
    }

    public UserInfo2 getAccount() {
        return getUserInfo();
    }

    public UserInfo2 getAccountInfo() {
        return getUserInfo();
    }

    /** The account's number, the id of the user in chat. */
    public String getMsisdn() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getMsisdn();
    }

    public String getJidNumber() {
        return getMsisdn();
    }

    public String getMyNumber() {
        return getMsisdn();
    }

    public String getPhoneNumber() {
        return getMsisdn();
    }

    public String getCurrentMsisdn() {
        return getMsisdn();
    }

    public String getCurrentNumber() {
        return getMsisdn();
    }

    public String getAccountNumber() {
        return getMsisdn();
    }

    public String getOwnNumber() {
        return getMsisdn();
    }

    public String getUserNumber() {
        return getMsisdn();
    }

    public String getUserPhone() {
        return getMsisdn();
    }

    public String getJid() {
        return getMsisdn();
    }

    public void setMyNumber(String msisdn) {
        UserInfo2 info = getUserInfo();
        info.setMsisdn(msisdn);
        updateUserInfo(info);
    }

    public String getToken() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getToken();
    }

    public String getPassword() {
        return getToken();
    }

    public String getSessionToken() {
        return getToken();
    }

    public void setToken(String token) {
        UserInfo2 info = getUserInfo();
        info.setToken(token);
        updateUserInfo(info);
    }

    public String getSecret() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getSecretKey();
    }

    public String getSecretKey() {
        return getSecret();
    }

    public String getSecurityKey() {
        return getSecret();
    }

    /** The key sent in the mocha-api header of the HTTP APIs. */
    public String getApiKey() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getApiKey();
    }

    public String getMochaApi() {
        return getApiKey();
    }

    public String getApiToken() {
        return getApiKey();
    }

    public String getUserId() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getId();
    }

    public String getUserName() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getName();
    }

    public String getUsername() {
        return getUserName();
    }

    public String getName() {
        return getUserName();
    }

    public String getAccountName() {
        return getUserName();
    }

    /** The name to show for me: my name, else my number. */
    public String getDisplayName() {
        String name = getUserName();
        return TextUtils.isEmpty(name) ? getMsisdn() : name;
    }

    public String getAvatar() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getAvatarUrl();
    }

    public String getAvatarPath() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getAvatarPath();
    }

    /**
     * The picture becomes the account's avatar: it is kept as changed and sent to the server
     * (FileTransferManager.uploadAvatar); once the server keeps it, its link is the avatar.
     */
    public void updateAvatar(String lastChangeAvatar) {
        UserInfo2 info = getUserInfo();
        info.setLastChangeAvatar(lastChangeAvatar);
        info.setAvatarChanged(true);
        updateUserInfo(info);
        app.getFileTransferManager().uploadAvatar(lastChangeAvatar, new UploadListener() {
            @Override
            public void onStart(UploadRequest request) {
            }

            @Override
            public void onSuccess(UploadRequest request, String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    if (data.optInt("errorCode", -1) != 200) {
                        Logger.w(TAG, "avatar upload refused: " + response);
                        return;
                    }
                    UserInfo2 current = getUserInfo();
                    current.setAvatarChanged(false);
                    current.setAvatarUrl(data.optString("link"));
                    updateUserInfo(current);
                    ListenerManager.getInstance().notifyAvatarChanged(lastChangeAvatar);
                } catch (JSONException e) {
                    Logger.e(TAG, "avatar upload", e);
                }
            }

            @Override
            public void onError(UploadRequest request, int errorCode, String message) {
                Logger.w(TAG, "avatar upload failed: " + errorCode + " " + message);
            }

            @Override
            public void onProgress(UploadRequest request, long transferredBytes, long totalSize, int progress, long speed) {
            }
        });
    }

    public void setIdCardFront(String url) {
        UserInfo2 info = getUserInfo();
        info.setIdCardFront(url);
        updateUserInfo(info);
    }

    public void setIdCardBack(String url) {
        UserInfo2 info = getUserInfo();
        info.setIdCardBack(url);
        updateUserInfo(info);
    }

    public boolean isIdCardVerified() {
        return prop("id_card_verified", false);
    }

    // ---- region, operator, language -------------------------------------------------------------

    /** The region code of the number (e.g. "KH"), from the login or the stored account. */
    public String getRegionCode() {
        UserInfo2 info = getUserInfo();
        String region = info == null ? null : info.getRegionCode();
        if (TextUtils.isEmpty(region)) region = prop("region");
        return TextUtils.isEmpty(region) ? "KH" : region;
    }

    public String getRegion() {
        return getRegionCode();
    }

    public String getCountry() {
        return getRegionCode();
    }

    /** The calling code of the number ("+855"). */
    public String getCountryCode() {
        UserInfo2 info = getUserInfo();
        String code = info == null ? null : info.getCountryCode();
        return TextUtils.isEmpty(code) ? prop("country_code") : code;
    }

    public String getOperator() {
        return prop("operator");
    }

    public String getCurrentOperator() {
        return getOperator();
    }

    public String getLocationId() {
        return prop("location_id");
    }

    /** 1 when the account is also signed in on the desktop client. */
    public int getDesktop() {
        return props.optInt("desktop", 0);
    }

    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The language the user picked, or the device's. */
    public String getLanguage() {
        return pref.getString(PREF_LANGUAGE, getDeviceLanguage());
    }

    public String getLanguageCode() {
        return getLanguage();
    }

    public String getCurrentLanguage() {
        return getLanguage();
    }

    /** The language last applied to the resources. */
    public String getLastLanguage() {
        return pref.getString(PREF_LAST_LANGUAGE, "");
    }

    public void applyLanguage() {
        pref.edit().putString(PREF_LAST_LANGUAGE, getLanguage()).apply();
    }

    public void reloadLanguage() {
        applyLanguage();
        app.setLocale(getLanguage());
    }

    // ---- state -----------------------------------------------------------------------------------

    /** A number is registered on this device. */
    public boolean isRegistered() {
        return !TextUtils.isEmpty(getMsisdn());
    }

    /** A number with a token: the account can sign requests and connect to chat. */
    public boolean isValidAccount() {
        return isRegistered() && !TextUtils.isEmpty(getToken());
    }

    public boolean isValid() {
        return isValidAccount();
    }

    public boolean isValidated() {
        return isValidAccount();
    }

    /** The account was made with this app revision (an older one must sign in again). */
    public boolean isValidRevision() {
        return AppConstants.REVISION.equals(pref.getString(PREF_REVISION, AppConstants.REVISION));
    }

    public boolean isActivated() {
        return pref.getBoolean(PREF_ACTIVATED, false);
    }

    public void setActivated(boolean activated) {
        pref.edit().putBoolean(PREF_ACTIVATED, activated).apply();
    }

    /** Signed in with a number (not as a guest). */
    public boolean isLoggedIn() {
        return isValidAccount() && !isAnonymousLogin();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isAnonymousLogin() {
        return pref.getBoolean(PREF_ANONYMOUS, false);
    }

    public void setAnonymousLogin(boolean anonymous) {
        pref.edit().putBoolean(PREF_ANONYMOUS, anonymous).apply();
    }

    /** Using the app without a signed-in number. */
    public boolean isAnonymous() {
        return !isLoggedIn();
    }

    public boolean isAnonymousUser() {
        return isAnonymous();
    }

    public boolean isGuest() {
        return isAnonymous();
    }

    public boolean isLoginRequired() {
        return pref.getBoolean(PREF_LOGIN_REQUIRED, false);
    }

    public void setLoginRequired(boolean required) {
        pref.edit().putBoolean(PREF_LOGIN_REQUIRED, required).apply();
    }

    public boolean isLoginDialogShown() {
        return loginDialogShown;
    }

    public void setLoginDialogShown(boolean shown) {
        loginDialogShown = shown;
    }

    /** The account is being changed (new number, restore): chat must not connect meanwhile. */
    public boolean isBusy() {
        return busy;
    }

    public void setAvailable(boolean available) {
        busy = !available;
    }

    public boolean isChangingNumber() {
        return changingNumber;
    }

    public void setChangingNumber(boolean changing) {
        changingNumber = changing;
    }

    /** The login screen was opened to change the number. */
    public boolean isChangeNumber() {
        return pref.getBoolean(PREF_CHANGE_NUMBER, false);
    }

    public void setChangeNumber(boolean changeNumber) {
        pref.edit().putBoolean(PREF_CHANGE_NUMBER, changeNumber).apply();
    }

    public boolean isFirstLaunch() {
        return app.isFirstLaunch();
    }

    /** True the first time it is asked for this key (a game, an intro), false afterwards. */
    public boolean isFirstTime(String key) {
        String prefKey = PREF_FIRST_TIME + key;
        boolean first = pref.getBoolean(prefKey, true);
        if (first) pref.edit().putBoolean(prefKey, false).apply();
        return first;
    }

    public void setSslMode(int sslMode) {
        pref.edit().putInt(PREF_SSL, sslMode).apply();
    }

    public int getSslMode() {
        return pref.getInt(PREF_SSL, -1);
    }

    public void setSmlEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_SML, enabled).apply();
    }

    /**
     * The contact and the chat state of the account must be loaded before a contact is used;
     * loads the account when it isn't.
     */
    public void checkState() {
        ensureLoaded();
    }

    /** Makes the folder the camera writes the picked photo into. */
    public void prepareImagePick() {
        File dir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w(TAG, "can't create " + dir);
        }
    }

    public void preparePick() {
        prepareImagePick();
    }

    /** Signs out: forgets the account and the login state. */
    public synchronized void removeAccount(Context context) {
        pref.edit().remove(PREF_USER).remove(PREF_PROPS).remove(PREF_ACTIVATED)
                .remove(PREF_ANONYMOUS).remove(PREF_REVISION).apply();
        userInfo = new UserInfo2();
        props = new JSONObject();
    }

    /** After a number change: the old number's session data goes, the account is read again. */
    public void resetData(ApplicationController application) {
        setChangingNumber(false);
        setAvailable(true);
        init();
    }

    // ---- rights the server gives at login -------------------------------------------------------

    public boolean isVip() {
        return prop("vip", false);
    }

    public boolean isVipSupported() {
        return prop("vip_supported", false);
    }

    /** The number belongs to the home carrier. */
    public boolean isViettel() {
        return prop("carrier_number", false);
    }

    public boolean isViettelNumber() {
        return isViettel();
    }

    public boolean isNetworkSubscriber() {
        return isViettel();
    }

    public boolean isMobileSubscriber() {
        return isViettel();
    }

    public boolean isSubscriber() {
        return isViettel();
    }

    public boolean is2G() {
        return prop("is_2g", false);
    }

    public boolean isAvnoUser() {
        return prop("avno", false);
    }

    public boolean isAvnoEnabled() {
        return prop("avno_enabled", false);
    }

    public boolean isPackageRegistered() {
        return prop("package_registered", false);
    }

    public boolean isChangeNumberAllowed() {
        return prop("change_number", true);
    }

    public boolean needsIntro() {
        return prop("need_intro", false);
    }

    public boolean isTranslateEnabled() {
        return prop("translate", false);
    }

    public boolean isCallEnabled() {
        return prop("call", true);
    }

    public boolean isCallMochaEnabled() {
        return isCallEnabled();
    }

    public boolean isCallOutAllowed() {
        return prop("callout", false);
    }

    public boolean isSmsOutAllowed() {
        return prop("smsout", false);
    }

    public boolean isSmsOutEnabled() {
        return isSmsOutAllowed();
    }

    public boolean canReplySms() {
        return isSmsOutAllowed();
    }

    public boolean isNonUserChatEnabled() {
        return prop("non_user_chat", false);
    }

    public boolean isContactIntegration() {
        return prop("contact_integration", false);
    }

    public boolean isContactSyncAutomatically() {
        return prop("contact_sync_auto", true);
    }

    public boolean isExemptByPackage() {
        return prop("exempt_package", false);
    }

    public boolean isExemptByRegion() {
        return prop("exempt_region", false);
    }

    public boolean isExemptByOperator() {
        return prop("exempt_operator", false);
    }

    public boolean isExemptByService() {
        return prop("exempt_service", false);
    }

    /** The video search and other optional services are open to the account. */
    public boolean isFeatureEnabled() {
        return prop("feature", true);
    }

    public boolean isInternalAccount() {
        return prop("internal", false);
    }

    public boolean isTestAccount() {
        return prop("test", false);
    }

    public boolean isLocked() {
        return prop("locked", false);
    }

    public boolean isRestricted() {
        return prop("restricted", false);
    }

    public boolean isRoomBlocked() {
        return prop("room_blocked", false);
    }

    public boolean isLogEnabled() {
        return prop("log", false);
    }

    public boolean isUploadLogEnabled() {
        return pref.getBoolean(PREF_UPLOAD_LOG, prop("upload_log", false));
    }

    public boolean isMovieAppEnabled() {
        return prop("movie", true);
    }

    public boolean isPrivilegeAllowed() {
        return prop("privilege", false);
    }

    public boolean isSecurityAvailable() {
        return prop("security", false);
    }

    public boolean isShowAllMedia() {
        return prop("show_all_media", true);
    }

    public boolean isSignalEnabled() {
        return prop("signal", false);
    }

    public boolean isVipUser() {
        return isVip();
    }

    public boolean isInvitePossible() {
        return prop("invite", true);
    }

    public boolean isUmoneyEligible() {
        return prop("umoney", false);
    }

    public boolean isNewUser() {
        return prop("new_user", false);
    }

    public boolean isPerformanceLogEnabled() {
        return prop("perf_log", false);
    }

    /** The account's number is a Vietnamese one. */
    public boolean isVietnamNumber() {
        return "VN".equals(getRegionCode());
    }

    public boolean hasVirtualNumber() {
        UserInfo2 info = getUserInfo();
        return info != null && !TextUtils.isEmpty(info.getVirtualNumber());
    }

    public String getNumber() {
        return getMsisdn();
    }

    public String getAvatarVersion() {
        UserInfo2 info = getUserInfo();
        return info == null ? null : info.getLastChangeAvatar();
    }

    /** The account is loaded from the preferences. */
    public boolean isReady() {
        return loaded;
    }

    /** Chat is connected with this account. */
    public boolean isConnected() {
        return app.getXmppManager() != null && app.getXmppManager().isAuthenticated();
    }

    /** The server (chat command ENABLE_UPLOG / DISABLE_UPLOG) allows or stops log upload. */
    public void setUploadLogEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_UPLOAD_LOG, enabled).apply();
    }

    /** The server (PRODUCT / DEVELOPMENT) switches the account to the test servers or back. */
    public void setDevelopmentMode(boolean development) {
        pref.edit().putBoolean(PREF_DEVELOPMENT, development).apply();
    }

    public boolean isDevelopmentMode() {
        return pref.getBoolean(PREF_DEVELOPMENT, false);
    }

    public void notifyContactsChanged() {
        ListenerManager.getInstance().notifyContactsChanged();
    }
}
