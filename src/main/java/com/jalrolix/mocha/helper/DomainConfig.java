/*
 * Keeps the server domains the app talks to and builds request URLs from them, as one shared
 * instance per process. The constructor loads every domain from shared preferences, falling back
 * to built-in defaults, some of which depend on the account's VIP flag. Most getters re-run the
 * matching init step when their cached value is empty. Setters and the subscription update write
 * new values both to the fields and to preferences, so the next start begins from them. Paths come
 * from getServicePath or from a key-to-path map that is loaded from HttpFetcher on first use, and
 * static helpers open URLs in activities or the in-app web view.
 */
package com.jalrolix.mocha.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.loader.HttpFetcher;
import app.network.xmpp.XmppManager;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainConfig {
    /**
     * Created lazily by getInstance and kept for the life of the process; it holds the Context
     * passed on the first call.
     */
    private static DomainConfig instance;
    private static final String TAG = DomainConfig.class.getSimpleName();
    /**
     * Taken from ApplicationController, not from the passed Context, so all instances share the
     * application's preference file.
     */
    private SharedPreferences prefs;
    /**
     * One editor is created in the constructor and reused for every write; each put is followed by
     * apply(), which commits asynchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    private String domainKeengMusicSearch, domainFileV1, domainImageV1, domainOnMediaV1,
            domainNetnews, domainMochaVideo, domainKeengMusic, domainKeengMovies, domainTiin, domainMessage, domainOtp;
    /**
     * Maps path keys, matched against BookUrlKeys enum names, to path strings; filled only by
     * initUrlMap.
     */
    private HashMap<String, String> urlMap = new HashMap<>();
    private String fullDomainFile, fullDomainOnMedia, fullDomainImage, fullDomainServiceKeeng;
    private String fullDomainMediaKeeng, fullDomainImageKeeng;
    private Context context;
    private HttpFetcher urlLoader;

    /**
     * Being synchronized, two first calls cannot build two instances; once the instance exists,
     * the Context argument is ignored.
     */
    public static synchronized DomainConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DomainConfig(context);
        }
        return instance;
    }

    private String toFullUrl(String url) {
        try {
            return new URL(url).toString();
        } catch (
                MalformedURLException e) {
            Logger.error(TAG, "MalformedURLException", e);
            return null;
        }
    }

    private DomainConfig(Context context) {
        this.context = context;
        // prefs must be assigned before the editor and both init methods below, since all of them
        // read it.
        prefs = ApplicationController.getInstance().getPref();
        // The thread is never started; the url map is filled lazily in getMappedUrl
        new Thread(this::initUrlMap);
        prefsEditor = prefs.edit();
        initDomains();
        initKeengDomains();
    }

    /**
     * Reloads all domain fields from preferences at once, so any getter that finds its own field
     * empty refreshes every field here, not only its own. The VIP flag stays false unless both the
     * application and its account manager exist.
     */
    private void initDomains() {
        boolean mochaVip = false;
        if (ApplicationController.getInstance() != null && ApplicationController.getInstance().getAccountManager() != null)
            mochaVip = ApplicationController.getInstance().getAccountManager().isVip();
        // mocha domains
        fullDomainFile = "http://".concat(prefs.getString("pref_domain_file", "api.service.example"));
        fullDomainOnMedia = "http://".concat(prefs.getString("pref_domain_on_media", "api.service.example"));
        fullDomainImage = "http://".concat(prefs.getString("pref_domain_image", "media.service.example"));
        domainMessage = prefs.getString("pref_domain_message", "chat.service.example:5223");
        // Always the OTP default for the current VIP flag; there is no preference key for it.
        domainOtp = getDefaultDomain("OTP", mochaVip);
        // A value saved by setFileV1Domain wins; otherwise getDefaultDomain supplies one, and an
        // unknown code would give "".
        domainFileV1 = prefs.getString("pref_domain_file_v1", getDefaultDomain("FILE", mochaVip));
        domainImageV1 = prefs.getString("pref_domain_image_v1", getDefaultDomain("IMAGE", mochaVip));
        domainOnMediaV1 = prefs.getString("pref_domain_on_media_v1", getDefaultDomain("ON_MEDIA", mochaVip));
        domainMochaVideo = prefs.getString("pref_domain_mcvideo", getDefaultDomain("MC_VIDEO", mochaVip));
        domainKeengMusic = prefs.getString("pref_domain_kmusic", getDefaultDomain("KMUSIC", mochaVip));
        domainKeengMusicSearch = prefs.getString("pref_domain_kmusic_search", getDefaultDomain("KMUSIC_SEARCH", mochaVip));
        domainKeengMovies = prefs.getString("pref_domain_kmovies", getDefaultDomain("KMOVIES", mochaVip));
        domainNetnews = prefs.getString("pref_domain_netnews", getDefaultDomain("NETNEWS", mochaVip));
        domainTiin = prefs.getString("pref_domain_tiin", getDefaultDomain("TIIN", mochaVip));
        Logger.info(TAG, "initDomain\n" +
                "fullDomainFile: " + fullDomainFile + "\n" +
                "fullDomainOnMedia: " + fullDomainOnMedia + "\n" +
                "fullDomainImage: " + fullDomainImage + "\n" +
                "fullDomainMsg: " + domainMessage + "\n" +
                "--------------------\n" +
                "fullDomainGenOtp: " + domainOtp + "\n" +
                "domainFileV1: " + domainFileV1 + "\n" +
                "domainImageV1: " + domainImageV1 + "\n" +
                "domainOnMediaV1: " + domainOnMediaV1 + "\n" +
                "domainMochaVideo: " + domainMochaVideo + "\n" +
                "domainKeengMusic: " + domainKeengMusic + "\n" +
                "domainKeengMusicSearch: " + domainKeengMusicSearch + "\n" +
                "domainKeengMovies: " + domainKeengMovies + "\n" +
                "domainNetnews: " + domainNetnews + "\n" +
                "domainTiin: " + domainTiin);
    }


    private void initKeengDomains() {
        fullDomainServiceKeeng = "http://".concat(prefs.getString("domain.service.keeng_v2", "service.music.example:8080"));
        fullDomainMediaKeeng = "http://".concat(prefs.getString("domain.media2.keeng_v2", "media.music.example:8081"));
        fullDomainImageKeeng = "http://".concat(prefs.getString("domain.image.keeng_v2", "image.music.example"));
        Logger.info(TAG, "initDomainKeeng\n" +
                "fullDomainServiceKeeng: " + fullDomainServiceKeeng + "\n" +
                "fullDomainMediaKeeng: " + fullDomainMediaKeeng + "\n" +
                "fullDomainImageKeeng: " + fullDomainImageKeeng);
    }

    /**
     * For each configured source, it loads a JSON object through HttpFetcher and copies every key
     * and value into urlMap. A source that fails to load or parse is logged and skipped, and a key
     * in a later source overwrites the same key from an earlier one. The timing log measures the
     * whole loop.
     */
    private void initUrlMap() {
        long beginTime = System.currentTimeMillis();
        urlLoader = HttpFetcher.getInstance();
        int countUrl = SecurityHelper.getUrlConfigs().length;
        // A fresh map replaces the old one, so keys from an earlier load do not survive a reload.
        urlMap = new HashMap<>();
        for (int i = 0; i < countUrl; i++) {
            try {
                String encodedUrl = urlLoader.load(SecurityHelper.getUrlConfigs()[i]);
                JSONObject jsonObject = new JSONObject(encodedUrl);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = null;
                    try {
                        value = jsonObject.getString(key);
                    } catch (Exception ex) {
                        Logger.error(TAG, "Exception", ex);
                    } finally {
                        Logger.debug(TAG, key + " - " + value);
                        // Because this sits in finally, a key whose value cannot be read as a
                        // string is still stored, with a null value.
                        urlMap.put(key, value);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
        long endTime = System.currentTimeMillis();
        Logger.info(TAG, "[perform] initHashMapUrl take: " + (endTime - beginTime));
    }

    /**
     * Same pattern as the other module getters: an empty or null field triggers initDomains before
     * returning.
     */
    public String getMochaVideoDomain() {
        if (TextUtils.isEmpty(domainMochaVideo)) initDomains();
        return domainMochaVideo;
    }

    /**
     * Returns true only when the new domain is non-empty and differs from the current one. Null or
     * empty input changes nothing, which lets updateDomainFromSubscription pass absent JSON fields
     * as null.
     */
    public boolean setMochaVideoDomain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainMochaVideo)) {
            domainMochaVideo = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_mcvideo", domain).apply();
            return true;
        }
        return false;
    }

    public String getKeengServiceDomain() {
        if (TextUtils.isEmpty(fullDomainServiceKeeng)) initKeengDomains();
        return fullDomainServiceKeeng;
    }

    /**
     * Unlike most getters, these three do not re-init when empty; their values are set in the
     * constructor and by updateFileDomains.
     */
    public String getFullDomainFileBase() {
        return fullDomainFile;
    }

    public String getFullDomainOnMedia() {
        return fullDomainOnMedia;
    }

    public String getFullDomainImage() {
        return fullDomainImage;
    }

    public String getFullDomainMediaKeeng() {
        if (TextUtils.isEmpty(fullDomainMediaKeeng)) initKeengDomains();
        return fullDomainMediaKeeng;
    }


    public String getFileUrl(AppConstants.BookUrlKeys key) {
        String url = getMappedUrl(key);
        return getFileV1Domain() + url;
    }

    public String getImageUrl(AppConstants.BookUrlKeys key) {
        String url = getMappedUrl(key);
        return getImageV1Domain() + url;
    }

    public String getOtpUrl(AppConstants.BookUrlKeys key) {
        String url = getMappedUrl(key);
        // The path lookup runs first, so a first call may load urlMap before the OTP domain is
        // checked.
        if (TextUtils.isEmpty(domainOtp)) initDomains();
        return domainOtp + url;
    }

    public String getTiinDomain() {
        if (TextUtils.isEmpty(domainTiin)) initDomains();
        return domainTiin;
    }

    public boolean setTiinDomain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainTiin)) {
            domainTiin = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_tiin", domain).apply();
            return true;

        }
        return false;
    }

    public String getOnMediaV1Domain() {
        if (TextUtils.isEmpty(domainOnMediaV1)) initDomains();
        return domainOnMediaV1;
    }

    public boolean setOnMediaV1Domain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainOnMediaV1)) {
            domainOnMediaV1 = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_on_media_v1", domain).apply();
            return true;
        }
        return false;
    }

    public String getFileV1Domain() {
        if (TextUtils.isEmpty(domainFileV1)) initDomains();
        return domainFileV1;
    }

    public boolean setFileV1Domain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainFileV1)) {
            domainFileV1 = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_file_v1", domain).apply();
            return true;
        }
        return false;
    }

    public String getNetnewsDomain() {
        if (TextUtils.isEmpty(domainNetnews)) initDomains();
        return domainNetnews;
    }

    public boolean setNetnewsDomain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainNetnews)) {
            domainNetnews = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_netnews", domain).apply();
            return true;

        }
        return false;
    }

    public String getKeengMoviesDomain() {
        if (TextUtils.isEmpty(domainKeengMovies)) initDomains();
        return domainKeengMovies;
    }

    public boolean setKeengMoviesDomain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainKeengMovies)) {
            domainKeengMovies = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_kmovies", domain).apply();
            return true;
        }
        return false;
    }

    public String getKeengMusicDomain() {
        if (TextUtils.isEmpty(domainKeengMusic)) initDomains();
        return domainKeengMusic;
    }

    public boolean setKeengMusicDomain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainKeengMusic)) {
            domainKeengMusic = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_kmusic", domain).apply();
            return true;
        }
        return false;

    }

    public String getKeengMusicSearchDomain() {
        if (TextUtils.isEmpty(domainKeengMusicSearch)) initDomains();
        return domainKeengMusicSearch;
    }

    public boolean setKeengMusicSearchDomain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainKeengMusicSearch)) {
            domainKeengMusicSearch = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_kmusic_search", domain).apply();
            return true;
        }
        return false;
    }

    public String getImageV1Domain() {
        if (TextUtils.isEmpty(domainImageV1)) initDomains();
        return domainImageV1;
    }

    public boolean setImageV1Domain(String domain) {
        if (!TextUtils.isEmpty(domain) && !domain.equals(domainImageV1)) {
            domainImageV1 = domain;
            if (prefsEditor != null)
                prefsEditor.putString("pref_domain_image_v1", domain).apply();
            return true;

        }
        return false;
    }

    /**
     * Returns the field directly, without the re-init check the other getters perform.
     */
    public String getOtpDomain() {
        return domainOtp;
    }

    public String buildFileUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        else
            return getFileV1Domain() + "/" + url;
    }

    public String getMessageDomain() {
        if (TextUtils.isEmpty(domainMessage)) initDomains();
        // Swap the listed server address for its replacement
        if (domainMessage.contains("203.0.113.10")) {
            return domainMessage.replace("203.0.113.10", "203.0.113.20");
        }
        return domainMessage;
    }

    /**
     * Returns the same value as getMessageDomain, including the address swap.
     */
    public String getFullDomainMessage() {
        if (TextUtils.isEmpty(domainMessage)) initDomains();
        if (domainMessage.contains("203.0.113.10")) {
            return domainMessage.replace("203.0.113.10", "203.0.113.20");
        }
        return domainMessage;
    }

    /**
     * Unlike getKeengServiceUrl, this always prefixes the service domain, even for
     * MEDIA_UPLOAD_SONG.
     */
    public String getKeengServiceApiUrl(AppConstants.ServiceType serviceType) {
        String path = getServicePath(serviceType);
        if (TextUtils.isEmpty(fullDomainServiceKeeng)) initKeengDomains();
        return fullDomainServiceKeeng + path;
    }

    public String getKeengServiceUrl(AppConstants.ServiceType serviceType) {
        String path = getServicePath(serviceType);
        if (serviceType == AppConstants.ServiceType.MEDIA_UPLOAD_SONG) {
            return path;
        }
        if (TextUtils.isEmpty(fullDomainServiceKeeng)) initKeengDomains();
        return fullDomainServiceKeeng + path;
    }

    public String getKeengMediaUrl(AppConstants.ServiceType serviceType) {
        String path = getServicePath(serviceType);
        if (serviceType == AppConstants.ServiceType.MEDIA_UPLOAD_SONG) {
            return path;
        }
        // Media paths use the media domain rather than the service domain.
        if (TextUtils.isEmpty(fullDomainMediaKeeng)) initKeengDomains();
        return fullDomainMediaKeeng + path;
    }

    public String getKeengImageDomain() {
        if (TextUtils.isEmpty(fullDomainImageKeeng)) initKeengDomains();
        return fullDomainImageKeeng;
    }

    public String getFullDomainImageKeeng() {
        if (TextUtils.isEmpty(fullDomainImageKeeng)) initKeengDomains();
        return fullDomainImageKeeng;
    }

    /**
     * Built on the file V1 domain, not on the image domains.
     */
    public String getKeengThumbUrl() {
        return getFileV1Domain() + "/api/keeng_thumb/";
    }

    /**
     * When the map is empty, it loads synchronously on the calling thread. If every source fails,
     * the map stays empty and each later call tries again. A key absent from the map returns null.
     */
    public String getMappedUrl(AppConstants.BookUrlKeys key) {
        if (urlMap.isEmpty()) initUrlMap();
        return urlMap.get(key.name());
    }

    public Uri toUri(String url) {
        try {
            Uri uri;
            if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("mocha:")) {
                String fullUrl = toFullUrl(url);
                uri = !TextUtils.isEmpty(fullUrl) ? Uri.parse(fullUrl) : Uri.parse("http://" + url);
            } else {
                uri = Uri.parse(url);
            }
            return uri;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Reads a JSON reply with optional ssl, sml and subscription_package fields. ssl and sml are
     * applied before the package check, so they take effect even when no package is present. ssl
     * defaults to -1 when absent, and sml is enabled only when it equals 1.
     */
    public void updateDomainFromSubscription(String detectSubscription) {
        try {
            JSONObject jsonObject = new JSONObject(detectSubscription);
            int sslMode = jsonObject.optInt("ssl", -1);
            ApplicationController app = (ApplicationController) context.getApplicationContext();
            app.getAccountManager().setSslMode(sslMode);
            app.getAccountManager().setSmlEnabled(jsonObject.optInt("sml", 0) == 1);
            if (jsonObject.has("subscription_package")) {
                JSONArray subsArray = jsonObject.getJSONArray("subscription_package");
                // An empty package array ends the update before any domain changes.
                if (subsArray == null || subsArray.length() <= 0) {
                    Logger.info(TAG, "subsArray: notfound");
                    return;
                }
                Logger.error(TAG, "updateDomain from detectSubscription ----------");
                Logger.debug(TAG, "detectSubscription: " + detectSubscription);
                // Only the first package entry is used; later entries are ignored.
                JSONObject domainObject = subsArray.getJSONObject(0);
                if (domainObject != null) {
                    // An empty RSA key is passed, so no public key is stored on this path.
                    boolean needReconnect = updateFileDomains(domainObject.optString("domain_file", null),
                            domainObject.optString("domain_msg", null),
                            domainObject.optString("domain_on_media", null),
                            domainObject.optString("domain_img", null), "");
                    updateKeengDomains(domainObject.optString("kservice", null),
                            domainObject.optString("kmedia", null),
                            domainObject.optString("kimage", null));
                    // Absent fields come through as null, and each setter ignores null, keeping
                    // the current domain.
                    setFileV1Domain(domainObject.optString("domain_file_v1", null));
                    setImageV1Domain(domainObject.optString("domain_img_v1", null));
                    setOnMediaV1Domain(domainObject.optString("domain_on_media_v1", null));
                    setMochaVideoDomain(domainObject.optString("domain_mcvideo", null));
                    setKeengMusicDomain(domainObject.optString("domain_kmusic", null));
                    setKeengMusicSearchDomain(domainObject.optString("domain_kmusic_search", null));
                    setKeengMoviesDomain(domainObject.optString("domain_kmovies", null));
                    setNetnewsDomain(domainObject.optString("domain_netnews", null));
                    setTiinDomain(domainObject.optString("domain_tiin", null));
                    // The reconnect runs only after every domain is stored, so the new connection
                    // sees the new message domain.
                    if (needReconnect) {
                        XmppManager xmppManager = app.getXmppManager();
                        if (xmppManager != null) {
                            xmppManager.reconnect();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "detecteSubscription", e);
        }
    }

    /**
     * Stores the changed file, message, on-media and image domains.
     * Returns true when the message or on-media domain changed.
     */
    public boolean updateFileDomains(String fileDomain, String msgDomain, String onMediaDomain,
                                     String imageDomain, String publicRsaKey) {
        // Stored only when non-empty; an empty key leaves any earlier stored key in place.
        if (!TextUtils.isEmpty(publicRsaKey)) {
            prefsEditor.putString("PREF_PUBLIC_RSA_KEY", publicRsaKey).apply();
        }
        boolean changed = false;
        if (!TextUtils.isEmpty(fileDomain)) {
            String fullDomain = "http://" + fileDomain;
            if (!fullDomain.equals(fullDomainFile)) {
                fullDomainFile = fullDomain;
                prefsEditor.putString("pref_domain_file", fileDomain).apply();
            }
        }
        // The message domain is compared and stored as host:port, without a scheme.
        if (!TextUtils.isEmpty(msgDomain) && !msgDomain.equals(domainMessage)) {
            domainMessage = msgDomain;
            prefsEditor.putString("pref_domain_message", msgDomain).apply();
            changed = true;
        }
        // An on-media change also sets changed, so it leads to the reconnect in
        // updateDomainFromSubscription.
        if (!TextUtils.isEmpty(onMediaDomain)) {
            String fullDomain = "http://" + onMediaDomain;
            if (!fullDomain.equals(fullDomainOnMedia)) {
                fullDomainOnMedia = fullDomain;
                prefsEditor.putString("pref_domain_on_media", onMediaDomain).apply();
                changed = true;
            }
        }
        // An image change is stored but does not affect the returned flag.
        if (!TextUtils.isEmpty(imageDomain)) {
            String fullDomain = "http://" + imageDomain;
            if (!fullDomain.equals(fullDomainImage)) {
                fullDomainImage = fullDomain;
                prefsEditor.putString("pref_domain_image", imageDomain).apply();
            }
        }
        return changed;
    }

    public void updateKeengDomains(String serviceDomain, String mediaDomain, String imageDomain) {
        if (!TextUtils.isEmpty(serviceDomain)) {
            String fullDomain = "http://" + serviceDomain;
            if (!fullDomain.equals(fullDomainServiceKeeng)) {
                fullDomainServiceKeeng = fullDomain;
                prefsEditor.putString("domain.service.keeng_v2", serviceDomain).apply();
            }
        }
        if (!TextUtils.isEmpty(mediaDomain)) {
            String fullDomain = "http://" + mediaDomain;
            if (!fullDomain.equals(fullDomainMediaKeeng)) {
                fullDomainMediaKeeng = fullDomain;
                prefsEditor.putString("domain.media2.keeng_v2", mediaDomain).apply();
            }
        }
        if (!TextUtils.isEmpty(imageDomain)) {
            String fullDomain = "http://" + imageDomain;
            if (!fullDomain.equals(fullDomainImageKeeng)) {
                fullDomainImageKeeng = fullDomain;
                prefsEditor.putString("domain.image.keeng_v2", imageDomain).apply();
            }
        }
    }

    /**
     * Each known type can be overridden by a preference named after its enum constant; other types
     * get "". For example, SERVICE_GET_ALBUM with no override gives
     * "/KeengWSRestful/ws/common/getAlbum".
     */
    public String getServicePath(AppConstants.ServiceType serviceType) {
        String defaultValue = "";
        String result;
        switch (serviceType) {
            case SERVICE_GET_SONG:
                defaultValue = "/KeengWSRestful/ws/common/getSong";
                result = prefs.getString("SERVICE_GET_SONG", defaultValue);
                break;
            case SERVICE_GET_TOP_SONG:
                defaultValue = "/KeengWSRestful/ws/internal/mocha/getSongMocha";
                result = prefs.getString("SERVICE_GET_TOP_SONG", defaultValue);
                break;
            case SERVICE_GET_ALBUM:
                defaultValue = "/KeengWSRestful/ws/common/getAlbum";
                result = prefs.getString("SERVICE_GET_ALBUM", defaultValue);
                break;
            case SERVICE_GET_SONG_UPLOAD:
                defaultValue = "/KeengWSRestful/ws/internal/mocha/getSongUpload";
                result = prefs.getString("SERVICE_GET_SONG_UPLOAD", defaultValue);
                break;
            case MEDIA2_SEARCH_SUGGESTION:
                defaultValue = "/solr/mbartists/select/";
                result = prefs.getString("MEDIA2_SEARCH_SUGGESTION", defaultValue);
                break;
            // The only entry whose default is a full URL, which is why the Keeng URL builders
            // return it unprefixed.
            case MEDIA_UPLOAD_SONG:
                defaultValue = "http://upload.music.example:8086/uploadv5.php";
                result = prefs.getString("MEDIA_UPLOAD_SONG", defaultValue);
                break;

            default:
                result = defaultValue;
        }
        return result;
    }

    /**
     * A null or unrecognized code gives "". For five codes, the VIP flag chooses between two
     * addresses on the same host that differ only in port; the other codes ignore the flag. For
     * example, ("TIIN", true) returns vipDomain.
     */
    public String getDefaultDomain(String domainCode, boolean domainVip) {
        if (domainCode != null) {
            String vipDomain = "http://vip.platform.example:8088";
            switch (domainCode) {
                case "OTP":
                case "FILE":
                    return "http://api.service.example";
                case "IMAGE":
                    return "http://media.service.example";
                case "MC_VIDEO":
                    return !domainVip ? "http://vip.platform.example:8080" : vipDomain;
                case "KMUSIC":
                    return !domainVip ? "http://vip.platform.example:8080" : vipDomain;
                case "KMUSIC_SEARCH":
                    return "http://search.music.example:80";
                case "KMOVIES":
                    return !domainVip ? "http://vip.platform.example:8080" : vipDomain;
                case "NETNEWS":
                    return !domainVip ? "http://vip.platform.example:8080" : vipDomain;
                case "TIIN":
                    return !domainVip ? "http://vip.platform.example:8080" : vipDomain;
                case "ON_MEDIA":
                    return "http://api.service.example";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Does nothing when the activity is null or finishing. An empty url shows an error toast; any
     * other url is formatted by ListUtils, converted by toUri and opened.
     */
    public static void openUrl(BaseSlidingFragmentActivity activity, String url) {
        if (activity != null && !activity.isFinishing()) {
            if (TextUtils.isEmpty(url)) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            } else {
                String formattedUrl = ListUtils.formatUrl(url);
                ActivityNavigator.openUri(activity, getInstance(activity).toUri(formattedUrl));
            }
        }
    }

    /**
     * Passes every extra argument as an empty string.
     */
    public static void openWebView(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        ListUtils.handleUrl(app, activity, url, "", "", "", "", "", "");
    }

    /**
     * Differs from openWebView only in the seventh argument, "1".
     */
    public static void openWebViewWithFlag(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        ListUtils.handleUrl(app, activity, url, "", "", "", "1", "", "");
    }

    public static void openFullscreenWebView(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        if (app == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(url)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            // Opens WebViewNewActivity with the url as "data" and the fullscreen, confirm-back and
            // payment flags set.
            Intent intent = new Intent(app, WebViewNewActivity.class);
            intent.putExtra("data", url);
            intent.putExtra("webview_fullscreen", true);
            intent.putExtra("webview_confirm_back", true);
            intent.putExtra("webview_payment", true);
            activity.startIntent(intent, true);
        }
    }

    /**
     * Requires a non-empty url and sponsorId and a positive timeout and amount. If any check
     * fails, it shows the error toast and opens nothing.
     */
    public static void openSponsorWebView(ApplicationController app, BaseSlidingFragmentActivity activity, String url, String sponsorId, int timeout, int amount) {
        if (app == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sponsorId) || timeout <= 0 || amount <= 0) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        Intent intent = new Intent(app, WebViewNewActivity.class);
        intent.putExtra("data", url);
        intent.putExtra("webview_sponsor", true);
        intent.putExtra("sponsor_id", sponsorId);
        intent.putExtra("sponsor_time_out", timeout);
        intent.putExtra("sponsor_amount", amount);
        activity.startIntent(intent, true);
    }

    public Uri buildVideoUri(ApplicationController app, String originUrl) {
        Logger.debug(TAG, "watch video originUrl: " + originUrl);
        if (TextUtils.isEmpty(originUrl)) return null;
        String msisdn = app.getAccountManager().getMsisdn();
        StringBuilder sb = new StringBuilder(originUrl);
        Uri originUri = Uri.parse(originUrl);
        // Without an msisdn, the original URL is returned parsed but unchanged.
        if (TextUtils.isEmpty(msisdn)) return originUri;
        if (TextUtils.isEmpty(originUri.getQuery())) {
            sb.append("?");
            sb.append("mocha_msisdn=");
            sb.append(SecurityHelper.encode(msisdn));
            sb.append("&");
            sb.append("mocha_type=");
            sb.append("android");
            Logger.debug(TAG, "watch video after ?:" + sb.toString());
            return Uri.parse(sb.toString());
        } else if (TextUtils.isEmpty(originUri.getQueryParameter("mocha_msisdn"))
                && TextUtils.isEmpty(originUri.getQueryParameter("mocha_type"))) {
            sb.append("&");
            sb.append("mocha_msisdn=");
            sb.append(SecurityHelper.encode(msisdn));
            sb.append("&");
            sb.append("mocha_type=");
            sb.append("android");
            Logger.debug(TAG, "watch video after &:" + sb.toString());
            return Uri.parse(sb.toString());
        } else {
            return originUri;
        }
    }
}
