/*
 * Android Application subclass that builds and holds the app's long-lived managers, loads local
 * data on background threads, and drives the token-based XmppManager connection once that data is
 * ready. onCreate publishes the singleton, injects dependencies and registers broadcast receivers.
 * It then creates the managers through initManagers and calls initData, which either starts
 * InitDataThread or, when contacts, message threads and the block list are already loaded, runs
 * the version migration in checkVersionCode. Connection requests go through connectByToken: while
 * isDataReady is false they wait on one WaitForDataThread, and once data is ready
 * connectByTokenWhenDataLoaded starts a single background connect thread that retries through
 * retryConnect. The class also posts notifications through per-type channels whose ids are kept in
 * AppPrefs, and forwards analytics events to Firebase and the Facebook logger.
 */
package com.jalrolix.mocha.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AccountManager2;
import app.call.AppSettings;
import app.call.AvatarLoader;
import app.call.CallManager;
import app.call.ServerConfig;
import app.call.PhoneBook;
import app.platform.core.call.ConnectionHelper;
import app.call.ContactSyncManager;
import app.call.FeedManager;
import app.call.FileTransferManager;
import app.platform.core.call.GroupManager;
import app.call.ImageProfileBusiness;
import app.call.KeengUserBusiness;
import app.call.MessageBusiness;
import app.call.PresenceSubscriptionManager;
import app.call.BlockedNumberList;
import app.platform.core.call.RoomManager;
import app.call.ScreenStateManager;
import app.platform.core.call.SchedulerHelper;
import app.session.SessionPool;
import app.call.StickerManager;
import app.call.StrangerMusicManager;
import app.database.dao.DatabaseHelper;
import app.tabvideo.di.AppComponent;
import app.tabvideo.di.AppComponentImpl;
import app.tabvideo.di.AppModule;
import app.listener.FeedItemListener;
import app.listener.OnIndexChangedListener;
import app.player.MusicPlayer;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.bridge.LocaleHelper;
import api.request.EventLogger;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.platform.core.util.DisplayUtils;
import c.g.b.menu.Logger;
import app.network.xmpp.XmppManager;
import app.platform.logging.AppLogger;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.broadcast.AlarmReceiver;
import com.jalrolix.mocha.broadcast.HeadsetPlugReceiver;
import com.jalrolix.mocha.broadcast.MiniReceiver;
import com.jalrolix.mocha.broadcast.MySMSBroadcastReceiver;
import com.jalrolix.mocha.broadcast.NetworkReceiver;
import com.jalrolix.mocha.broadcast.SmsContentObserver;
import com.jalrolix.mocha.fragment.contact.HomeContactFragment;
import com.jalrolix.mocha.helper.AndroidVersionHelper;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.ExceptionReporter;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.ShortcutHelper;
import com.jalrolix.mocha.helper.SignalStrengthHelper;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.helper.emoticon.EmoticonDecodeWorker;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.messaging.SmsReceiveQueue;
import com.jalrolix.mocha.module.backup.DbImporterHelper;
import com.jalrolix.mocha.module.loyalty.api.LoyaltyApi;
import com.jalrolix.mocha.ui.scroll.ListScrollListener;
import com.jalrolix.mocha.ui.scroll.RecyclerScrollListener;
import com.jalrolix.mocha.util.contactintergation.ContactAccountManager;

import java.io.File;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import org.greenrobot.eventbus.EventBus;

public class ApplicationController extends Application {
    private static final String TAG = ApplicationController.class.getSimpleName();
    /**
     * Vibration timings in milliseconds, in the alternating off/on form that
     * NotificationChannel.setVibrationPattern takes; notifyChannel uses this pattern when
     * vibration is enabled and the all-zero noVibratePattern otherwise.
     */
    private static final long[] vibratePattern = {300, 200, 100, 10};
    private static final long[] noVibratePattern = {0, 0, 0, 0};
    private ScreenStateManager screenStateManager;
    private ConnectionHelper connectionHelper;
    private SchedulerHelper schedulerHelper;
    private StrangerMusicManager strangerMusicManager;
    private BlockedNumberList blockedNumberList;
    private ServerConfig serverConfig;
    private PhoneBook phoneBook;
    private AvatarLoader avatarLoader;
    private StickerManager stickerManager;
    private KeengUserBusiness keengUserBusiness;
    private FeedManager feedManager;
    private MusicPlayer musicPlayer;
    private ImageProfileBusiness imageProfileBusiness;
    private CallManager callManager;
    private XmppManager xmppManager;
    private AccountManager2 accountHelper;
    private AlarmReceiver alarmReceiver;
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * Holds the one WaitForDataThread waiting for isDataReady. checkReconnect and connectByToken
     * start a waiter only when this is null, and the thread clears it just before it connects.
     */
    private Thread reconnectThread;
    private AppComponent appComponent;
    private GroupManager groupManager;
    private SharedPreferences preferences;
    /**
     * Smaller and larger display dimension in pixels, filled once by computeScreenSize during
     * onCreate and independent of the orientation at that moment.
     */
    private int screenShortSide;
    private int screenLongSide;
    private RoomManager roomManager;
    private MessageBusiness messageManager;
    private LoyaltyApi loyaltyApi;
    private FileTransferManager fileTransferManager;
    boolean smsRetrieverRegistered = false;
    private DatabaseHelper database;
    private SmsReceiveQueue smsReceiveQueue;
    private EmoticonDecodeWorker emoticonDecodeWorker;
    private FirebaseAnalytics analytics;
    /**
     * True when onCreate found no stored pref_app_version, which checkVersionCode writes on its
     * first run; setFirstLaunch can override it.
     */
    private boolean firstLaunch = false;
    /**
     * Display density from resources; it stays 1.0 until onCreate reads the real value.
     */
    private double density = 1.0;
    private OnIndexChangedListener badgeListener;
    /**
     * Screen wake lock created in onCreate without reference counting; acquireWakeLock and
     * releaseWakeLock check isHeld, so repeated calls do not stack.
     */
    private PowerManager.WakeLock wakeLock = null;
    private boolean visible = false;
    private Gson gson;
    private NotificationManager notificationManager;
    /**
     * Starts as "auto"; getLocale turns a null passed to setLocale into an empty string.
     */
    private String locale = "auto";
    private Resources resources;
    private RoundedCornersTransformation roundedCorners;
    private int defaultMargin;
    private boolean loadingData = false;
    private boolean reconnecting = false;
    private boolean recovering = false;
    private boolean flagT = false;
    private boolean activityPaused = false;
    /** Set when the next back press of the settings screen is to go to the home screen. */
    private boolean returnToHome = false;
    private BaseSlidingFragmentActivity currentActivity = null;
    private int openTab = 0;
    /**
     * Reference to the most recently started load thread; it is replaced on each start and cleared
     * by the thread itself when its run ends.
     */
    private LoadDataAfterLoginThread loadDataThread;
    private InitDataThread initDataThread;
    /**
     * Count of consecutive unauthenticated results seen by retryConnect; only retryConnect resets
     * it to 0, and only when it finds the connection authenticated.
     */
    private int reconnectAttempts = 0;
    /**
     * The checkNetwork argument of the latest connectByToken call that got past the busy,
     * number-change and import checks; WaitForDataThread reads it when data becomes ready.
     */
    private boolean lastCheckNetwork = true;
    private int badgeCount = 0;
    private AccountManager2 accountManager;
    /**
     * Static, so it is shared across instances. It is true from just before the background connect
     * thread starts until that thread's connect call returns, and while true
     * connectByTokenWhenDataLoaded starts no second thread.
     */
    private static boolean reconnectThreadRunning = false;
    private PhoneNumberUtil phoneNumberUtil;
    GoogleApiClient googleApiClient;
    private ContactReloadThread reloadContactThread;
    private SmsContentObserver smsObserver;
    /**
     * Set first thing in onCreate; getInstance returns null before that.
     */
    private static ApplicationController instance;
    /**
     * Created once the Facebook SDK reports itself initialized, either in onCreate or in the
     * delayed check; logEvent and logViewContent drop events while it is null.
     */
    AppEventsLogger facebookLogger;
    /**
     * Filled by appComponent.inject in onCreate; null until then.
     */
    @Inject
    EventLogger logApi;
    @Inject
    TabVideoEventDispatcher tabVideoEventDispatcher;
    /**
     * Created on the first registration attempt in initServices and reused after that.
     */
    MySMSBroadcastReceiver smsOtpReceiver;

    /**
     * Registers a NetworkReceiver for connectivity changes, only when
     * AndroidVersionHelper.isSupported returns true. The receiver is registered on the application
     * context, so it does not depend on any activity.
     */
    private void registerNetworkReceiver() {
        if (AndroidVersionHelper.isSupported()) {
            NetworkReceiver networkReceiver = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Returns the instance stored by onCreate; anything that runs before onCreate, such as
     * attachBaseContext, gets null.
     */
    public static ApplicationController getInstance() {
        return instance;
    }


    /**
     * Asks Play services to listen for a verification SMS. Both result listeners are empty, so
     * success and failure go unreported, and a matching message arrives only through the
     * SMS_RETRIEVED_ACTION receiver that initServices registers.
     */
    private void startSmsRetriever() {
        Task<Void> task = SmsRetriever.getClient(ApplicationController.this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }


    /**
     * Cancels the two alarms AlarmReceiver handles under 11112 and 11113. onCreate calls it right
     * after creating alarmReceiver; the method does nothing while that field is null.
     */
    private void cancelAlarms() {
        AlarmReceiver alarm = this.alarmReceiver;
        if (alarm != null) {
            alarm.cancelAlarm(this, 11112);
            alarmReceiver.cancelAlarm(this, 11113);
        }
    }

    /**
     * Reconnects at once when ScreenStateManager.isForeground returns false and data is ready. In
     * every other case it starts a WaitForDataThread if none exists; that thread connects once
     * isDataReady turns true, whatever the foreground state is then.
     */
    private void checkReconnect() {
        if (!getScreenStateManager().isForeground() && isDataReady()) {
            Logger.verbose(TAG, "app is foreground --> call reconnect ");
            reconnect();
        } else {
            Logger.verbose(TAG, "app is background --> not reconnect: " + getScreenStateManager().isForeground()
                    + " isDataReady: " + isDataReady());
            if (reconnectThread == null) {
                reconnectThread = new WaitForDataThread();
                reconnectThread.setDaemon(true);
                reconnectThread.start();
            }
        }
    }

    /**
     * Runs the upgrade steps when the stored pref_app_version differs from 11, then stores 11 so
     * they run only once per change; with nothing stored it only writes 11. Example: a stored 1200
     * skips both cache clears (the tests reduce to below 22 and below 1028) and the forced-config
     * flag (below 149). It then restarts serverConfig, writes 11, deletes the contact accounts
     * since 1200 <= 1218, migrates messages, and updates or initializes the XMPP session.
     */
    private void checkVersionCode() {
        int oldVersion = preferences.getInt("pref_app_version", -1);
        Logger.debug(TAG, "checkVersionCode oldVersion = " + oldVersion + " ; currentVersion = 11");
        if (oldVersion == -1) {
            preferences.edit().putInt("pref_app_version", 11).apply();
        } else if (oldVersion != 11) {
            if (oldVersion < 18 || oldVersion < 22) {
                ImageLoader.getInstance(getApplicationContext()).clearDiskCacheAsync(-1);
            }
            if (oldVersion < 19 || oldVersion < 1028) {
                Logger.debug(TAG, "clearDiskCacheBackgroundDefault");
                ImageLoader.getInstance(getApplicationContext()).clearDiskCache();
            }
            if (oldVersion < 149) {
                preferences.edit().putBoolean("PREF_FORCE_GET_CONFIG_NOT_DONE", true).apply();
            }
            serverConfig.start(true);
            preferences.edit().putInt("pref_app_version", 11).apply();
            if (oldVersion <= 1218) {
                ContactAccountManager.getInstance(this).deleteAllAccounts();
            }
            // loadingData is true between onStartLoadData and onLoadAllDone, and isLoadingData()
            // reports it.
            messageManager.migrateMessages(new FeedItemListener.LoadAllCallback() {
                @Override
                public void onLoadAllDone() {
                    Logger.debug(TAG, "onLoadAllDone");
                    loadingData = false;
                    ListenerManager.getInstance().notifyLoadAllDone();
                }

                @Override
                public void onStartLoadData() {
                    Logger.debug(TAG, "onStartLoadData");
                    loadingData = true;
                }
            });
            // After migration the session learns of the update: an authenticated connection gets a
            // token update with the AFTER_UPDATE reason; otherwise a manager is created if missing
            // and initialized.
            if (xmppManager != null && xmppManager.isAuthenticated()) {
                xmppManager.updateToken("token", true, XmppManager.ConnectReason.AFTER_UPDATE.VALUE);
            } else {
                if (xmppManager == null) {
                    xmppManager = new XmppManager(this);
                }
                xmppManager.initialize(true);
            }
        }
    }


    /**
     * Stores a fresh time-based channel id under the decimal string of each of the eight
     * notification types in AppPrefs. getChannelId then returns these, and notifyChannel creates
     * channels under the new ids.
     */
    private void cacheNotificationChannelIds() {
        AppPrefs.getInstance().put("2147483647", buildChannelId(2147483647));
        AppPrefs.getInstance().put("2147483646", buildChannelId(2147483646));
        AppPrefs.getInstance().put("2147483645", buildChannelId(2147483645));
        AppPrefs.getInstance().put("2147483644", buildChannelId(2147483644));
        AppPrefs.getInstance().put("2147483643", buildChannelId(2147483643));
        AppPrefs.getInstance().put("2147483642", buildChannelId(2147483642));
        AppPrefs.getInstance().put("2147483641", buildChannelId(2147483641));
        AppPrefs.getInstance().put("2147483640", buildChannelId(2147483640));
    }

    /**
     * Resets or initializes the managers in a fixed order before InitDataThread loads anything.
     * notifyDataLoaded fires second, before the later inits run.
     */
    private void initBusiness() {
        serverConfig.reset();
        ListenerManager.getInstance().notifyDataLoaded();
        blockedNumberList.init();
        groupManager.reset();
        messageManager.init();
        phoneBook.resetContacts();
        strangerMusicManager.resetSessionMusic();
        stickerManager.init();
        schedulerHelper.start();
        imageProfileBusiness.init();
    }

    /**
     * When data is not ready, the heavy work goes to a new max-priority InitDataThread, which
     * calls checkVersionCode itself later. When data is ready, checkVersionCode runs on the
     * calling thread, which is the main thread when called from onCreate.
     */
    private void initData() {
        Logger.info(TAG, "[perform] initData");
        if (!isDataReady()) {
            initDataThread = null;
            initDataThread = new InitDataThread();
            initDataThread.setPriority(Thread.MAX_PRIORITY);
            initDataThread.start();
        } else {
            checkVersionCode();
        }
    }

    private void initFirebaseAnalytics() {
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Registers for every action HeadsetPlugReceiver.getActions lists; an empty array would give a
     * filter that matches nothing.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        String[] actions = HeadsetPlugReceiver.getActions();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        this.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * Logs the first-open event once per install, and only when the default country code equals
     * "KH" ignoring case. The flag is written right after logEvent, which does nothing while
     * facebookLogger or analytics is null, so callers invoke this only once the Facebook logger
     * exists.
     */
    private void showFirstOpenHint() {
        if (!preferences.getBoolean("PREF_FIRST_OPEN_CAM", false)) {
            String myCountry = PhoneNumberHelper.getInstance().getDefaultCountryCode(this);
            if ("KH".equalsIgnoreCase(myCountry)) {
                logEvent(getResources().getString(R.string.c_first_open));
                preferences.edit().putBoolean("PREF_FIRST_OPEN_CAM", true).apply();
            }
        }
    }

    public MessageBusiness getMessageBusiness() {
        return messageManager;
    }

    public StrangerMusicManager getStrangerMusicManager() {
        return strangerMusicManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    /**
     * Created lazily; initManagers also fills it during onCreate, so later calls return that
     * instance.
     */
    public PhoneNumberUtil getPhoneUtil() {
        if (phoneNumberUtil == null)
            phoneNumberUtil = PhoneNumberUtil.getInstance();
        return phoneNumberUtil;
    }

    public MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    public SharedPreferences getPref() {
        return preferences;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public SmsReceiveQueue getSmsReceiveQueue() {
        if (smsReceiveQueue == null)
            smsReceiveQueue = new SmsReceiveQueue(this);
        return smsReceiveQueue;
    }

    public EmoticonDecodeWorker getEmoticonDecodeWorker() {
        if (emoticonDecodeWorker == null)
            emoticonDecodeWorker = new EmoticonDecodeWorker(this);
        return emoticonDecodeWorker;
    }

    public AccountManager2 getAccountManager() {
        return accountManager;
    }

    public DatabaseHelper getDbHelper() {
        return database;
    }

    /**
     * Caches 10 dp converted to pixels. A result of 0 counts as unset, so the conversion runs
     * again until it gives a non-zero value. onCreate calls this to size roundedCorners.
     */
    public int getDefaultMargin() {
        if (defaultMargin == 0) {
            defaultMargin = DisplayUtils.dpToPx(10.0F);
        }
        return defaultMargin;
    }

    public RoundedCornersTransformation getRoundedCorners() {
        return roundedCorners;
    }

    /**
     * Reads the platform's status_bar_height dimension. getIdentifier returns 0 when the resource
     * is missing, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public StickerManager getStickerManager() {
        return stickerManager;
    }

    public SchedulerHelper getSchedulerHelper() {
        return schedulerHelper;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public FileTransferManager getFileTransferManager() {
        return fileTransferManager;
    }

    public int getScreenShortSide() {
        return screenShortSide;
    }

    public XmppManager getXmppManager() {
        return xmppManager;
    }

    /**
     * Creates each storage folder under ROOT_PATH if it is absent. mkdirs also creates missing
     * parents, and its result is ignored, so a folder that cannot be made is passed over without
     * notice. InitDataThread runs this after checkVersionCode.
     */
    public void createAppDirectories() {
        File oSDCardDir = new File(AppConstants.StoragePaths.ROOT_PATH);
        if (!(oSDCardDir.exists())) {
            oSDCardDir.mkdirs();
        }
        File appProfileDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Profile");
        if (!(appProfileDir.exists())) {
            appProfileDir.mkdirs();
        }
        File appAvatarDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Avatar/");
        if (!(appAvatarDir.exists())) {
            appAvatarDir.mkdirs();
        }
        File mochaImagesDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/Mocha Images");
        if (!(mochaImagesDir.exists())) {
            mochaImagesDir.mkdirs();
        }
        File cpThumbDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs");
        if (!(cpThumbDir.exists())) {
            cpThumbDir.mkdirs();
        }
        File voiceMailDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Voicemails");
        if (!(voiceMailDir.exists())) {
            voiceMailDir.mkdirs();
        }
        File AppStickerDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Sticker/");
        if (!(AppStickerDir.exists())) {
            AppStickerDir.mkdirs();
        }
        File vtvDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/Mocha Videos");
        if (!(vtvDir.exists())) {
            vtvDir.mkdirs();
        }

        File cacheDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Cache");
        if (!(cacheDir.exists())) {
            cacheDir.mkdirs();
        }

        File gifDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Gif");
        if (!(gifDir.exists())) {
            gifDir.mkdirs();
        }

        File signDir = new File(AppConstants.StoragePaths.ROOT_PATH + "/Downloads");
        if (!(signDir.exists())) {
            signDir.mkdirs();
        }

        // The log folder follows the current setting on each run: it is created when logging is
        // enabled and deleted otherwise.
        if (AppSettings.getInstance(getApplicationContext()).isLogEnabled()) {
            FileUtils.createLogDirectory(this);
        } else {
            FileUtils.deleteLogDirectory(this);
        }
    }

    public void createCacheDirectory() {
        File oSDCardDir = new File(AppConstants.StoragePaths.cacheDirectory);
        if (!(oSDCardDir.exists())) {
            oSDCardDir.mkdirs();
        }
    }

    /**
     * True only when contacts, message threads and the block list are all loaded; both waiter
     * threads poll it. It dereferences the three managers, so initManagers or initAllManagers must
     * have run first.
     */
    public boolean isDataReady() {
        return phoneBook.isContactsLoaded()
                && messageManager.isThreadsLoaded()
                && blockedNumberList.isInitialized();
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isFlagT() {
        return flagT;
    }

    public boolean isRecovering() {
        return recovering;
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    /**
     * The saved locale wraps the base context before super stores it, so resources resolved later
     * use that language. MultiDex.install then loads the secondary dex files before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
        MultiDex.install(this);
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActivityPaused() {
        return activityPaused;
    }

    public boolean isReturnToHome() {
        return returnToHome;
    }

    public void setReturnToHome(boolean returnToHome) {
        this.returnToHome = returnToHome;
    }

    /**
     * Each call starts a new max-priority LoadDataAfterLoginThread. A thread from an earlier call
     * is not stopped; only the field now points at the new one.
     */
    public void startLoadDataAfterLogin() {
        loadDataThread = null;
        loadDataThread = new LoadDataAfterLoginThread();
        loadDataThread.setPriority(Thread.MAX_PRIORITY);
        loadDataThread.start();
    }

    /**
     * Starts a ContactReloadThread, which waits for isDataReady, and registers the contact sync
     * observer right away on the calling thread.
     */
    public void startReloadContactThread() {
        reloadContactThread = null;
        reloadContactThread = new ContactReloadThread();
        reloadContactThread.setPriority(Thread.MAX_PRIORITY);
        reloadContactThread.start();
        ContactSyncManager.getInstance(getApplicationContext()).registerObserver();
    }

    /**
     * Unlike initManagers, this replaces most managers with new instances and drops their state.
     * fileTransferManager is kept if set. accountManager, xmppManager, groupManager, roomManager and
     * avatarLoader are left untouched.
     */
    public void initAllManagers() {
        // Settings are reloaded first, so they are current before any manager is rebuilt.
        AppSettings.getInstance(this).load();
        screenStateManager = null;
        screenStateManager = new ScreenStateManager(ApplicationController.this);

        connectionHelper = null;
        connectionHelper = new ConnectionHelper(ApplicationController.this);

        blockedNumberList = null;
        blockedNumberList = new BlockedNumberList(this);

        messageManager = null;
        messageManager = new MessageBusiness(this);

        stickerManager = null;
        stickerManager = new StickerManager(ApplicationController.this);

        phoneBook = null;
        phoneBook = new PhoneBook(ApplicationController.this);

        schedulerHelper = null;
        schedulerHelper = new SchedulerHelper(ApplicationController.this);

        serverConfig = null;
        serverConfig = new ServerConfig(ApplicationController.this);

        strangerMusicManager = null;
        strangerMusicManager = new StrangerMusicManager(ApplicationController.this);

        keengUserBusiness = null;
        keengUserBusiness = new KeengUserBusiness(ApplicationController.this);

        feedManager = null;
        feedManager = new FeedManager(ApplicationController.this);

        imageProfileBusiness = null;
        imageProfileBusiness = new ImageProfileBusiness(ApplicationController.this);

        callManager = null;
        callManager = new CallManager(ApplicationController.this);

        SessionPool.getInstance().init();

        musicPlayer = null;
        musicPlayer = new MusicPlayer(ApplicationController.this);

        if (fileTransferManager == null)
            fileTransferManager = new FileTransferManager(ApplicationController.this);

        // Clears the presence manager's subscribe list and subscribed rooms whenever getInstance
        // returns one.
        PresenceSubscriptionManager presenceManager = PresenceSubscriptionManager.getInstance(ApplicationController.this);
        if (presenceManager != null) {
            presenceManager.clearSubscribeList();
            presenceManager.clearSubscribedRoom();
        }

        // With the fresh managers in place, initData checks isDataReady to decide whether to start
        // InitDataThread or only run checkVersionCode.
        initData();
    }

    /**
     * Runs once. smsRetrieverRegistered is set only after registration succeeds, so a failure
     * leaves it false and a later call tries again. setSmsRetrieverRegistered(false) also allows
     * another registration.
     */
    public void initServices() {
        try {
            if (smsRetrieverRegistered) {
                return;
            }
            // The client is built once and kept in googleApiClient; later registration attempts
            // reuse it.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build();
            }
            startSmsRetriever();
            if (smsOtpReceiver == null) {
                smsOtpReceiver = new MySMSBroadcastReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsOtpReceiver, intentFilter);
            smsRetrieverRegistered = true;
        } catch (Exception e) {
            Logger.error(TAG, "Error registerSmsOTPObserver");
        }

    }

    /**
     * Sets the launcher badge to 0; badgeCount keeps its value.
     */
    public void clearBadge() {
        ShortcutBadger.applyCount(this, 0);
    }

    public void increaseBadgeCount() {
        badgeCount++;
    }

    public void reconnectWhenDataReady() {
        checkReconnect();
    }

    /**
     * From Android O the service has to be started with startForegroundService, which requires
     * IMService to call startForeground soon after; earlier versions use startService. Any
     * exception from starting it is only logged.
     */
    public void startImService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, new Intent(this, IMService.class));
            } else {
                startService(new Intent(this, IMService.class));
            }
        } catch (Exception ex) {
            Logger.info(TAG, ex);
        }
    }

    /**
     * Unregisters only when smsObserver is set; security and runtime exceptions from the content
     * resolver are logged and swallowed.
     */
    public void unregisterSmsObserver() {
        try {
            if (smsObserver != null) {
                getContentResolver().unregisterContentObserver(smsObserver);
            }
        } catch (SecurityException e) {
            Logger.error(TAG, "unRegisterSmsObserver: " + e);
        } catch (RuntimeException e) {
            Logger.error(TAG, "unRegisterSmsObserver: " + e);
        }
    }

    /**
     * Counts unread messages and pushes the number to the launcher badge and, if one is set, to
     * badgeListener.
     */
    public void updateNotificationIcon() {
        int totalNotify = messageManager.countUnreadMessages();
        Logger.debug(TAG, "updateCountNotificationIcon: " + totalNotify);
        ShortcutBadger.applyCount(this, totalNotify);
        if (badgeListener != null) {
            badgeListener.onIndexChanged(totalNotify);
        }
    }

    /**
     * Re-applies the language only when the current one is non-empty and differs from the last
     * one, and then refreshes the phone book config. An authenticated session gets a token update
     * with the NORMAL reason whether or not the language changed, and the saved locale is applied
     * again at the end.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String oldLanguage = accountManager.getLastLanguage();
        String currentLanguage = accountManager.getCurrentLanguage();
        XmppManager.ConnectReason connectReason = XmppManager.ConnectReason.NORMAL;
        if (!TextUtils.isEmpty(currentLanguage) && !currentLanguage.equals(oldLanguage)) {
            accountManager.applyLanguage();
            phoneBook.refreshConfig();
        }
        if (xmppManager != null && xmppManager.isAuthenticated()) {
            xmppManager.updateToken("token", false, connectReason.VALUE);
        }
        LocaleHelper.applySavedLocale(this);
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate() {
        // Published first so code reached from the steps below can use getInstance.
        instance = this;
        DialogHelper.getInstance().init(this);
        Logger.init(false, this);
        AppComponentImpl.AppComponentBuilder builder = AppComponentImpl.builder();
        builder.setModule(new AppModule(this));
        appComponent = builder.build();
        // Fills the @Inject fields that getLogApi and getTabVideoEventDispatcher return.
        appComponent.inject(this);
        roundedCorners = new RoundedCornersTransformation(getDefaultMargin(), 0);
        FirebaseApp.initializeApp(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers registered at
        // runtime, so this registration is what lets MiniReceiver see them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        MiniReceiver miniReceiver = new MiniReceiver();
        registerReceiver(miniReceiver, intentFilter);
        Logger.info(TAG, "[perform] onCreate");
        long startTime = System.currentTimeMillis();
        resources = getResources();
        Logger.info(TAG, "[perform] init universal take: " + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        database = DatabaseHelper.getInstance(this);
        Logger.info(TAG, "[perform] init database take: " + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        super.onCreate();
        registerNetworkReceiver();
        registerHeadsetReceiver();

        // Opened before initData. checkVersionCode, showFirstOpenHint and setQualityKey all read
        // or write this file, so it must be set first.
        preferences = getSharedPreferences("com.jalrolix.reeng.app",
                MODE_PRIVATE);

        // Counts as a first launch when no version has been stored yet. checkVersionCode writes
        // one, so this is false on the next start.
        firstLaunch = preferences.getInt("pref_app_version",
                -1) == -1;

        this.initFirebaseAnalytics();
        // From here on, uncaught exceptions on any thread go to ExceptionReporter.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(this));
        Logger.info(TAG, "[perform] init GA and Facebook SDK take: " + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        initManagers();
        Logger.info(TAG, "[perform] create business  take: " + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        Logger.info(TAG, "[perform] init url config take: " + (System.currentTimeMillis() - startTime));

        // Needs the managers from initManagers, because isDataReady dereferences phoneBook,
        // messageManager and blockedNumberList.
        initData();

        // alarmReceiver must exist before cancelAlarms, which does nothing while it is null.
        alarmReceiver = new AlarmReceiver();
        cancelAlarms();

        density = resources.getDisplayMetrics().density;

        computeScreenSize(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Bright screen lock that also turns the screen on when acquired
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "screen");
        // Without reference counting, one release frees the lock no matter how many acquires came
        // before.
        wakeLock.setReferenceCounted(false);

        ContactSyncManager.getInstance(getApplicationContext()).registerObserver();
        // initServices registers the SMS retriever receiver once; later calls return early while
        // it stays registered.
        initServices();
        Util.getUserAgent(ApplicationController.this, "ExoPlayerDemo");
        // Signal strength listening starts only when the account manager has it enabled.
        if (accountManager.isSignalEnabled()) {
            SignalStrengthHelper.getInstance(this).startListening();
        }
        ShortcutHelper.addDefaultShortcuts(this);

        onAppReady();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Logger.info(TAG, "[perform] finish onCreate" + (System.currentTimeMillis() - startTime));

        // logEvent needs facebookLogger, so the first-open hint waits for the Facebook SDK. If the
        // SDK is not ready, one check is posted 800 ms later through a Handler on the main thread.
        // If the SDK is still not ready then, the hint is not logged on this run and
        // PREF_FIRST_OPEN_CAM stays unset for the next one.
        if (FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(this);
            showFirstOpenHint();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FacebookSdk.isInitialized()) {
                        facebookLogger = AppEventsLogger.newLogger(ApplicationController.this);
                        showFirstOpenHint();
                    }
                }
            }, 800);
        }
    }

    @Override
    public void onLowMemory() {
        Logger.info(TAG, "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices, so this cleanup cannot be relied on at shutdown.
     */
    @Override
    public void onTerminate() {
        Logger.info(TAG, "onTerminate");
        ContactSyncManager.getInstance(this).unregisterObserver();
        unregisterSmsObserver();
        super.onTerminate();
    }

    public BaseSlidingFragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Acquired without a timeout, so the lock stays held until releaseWakeLock runs; the isHeld
     * check prevents a second acquire.
     */
    public void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            Logger.debug(TAG, "wakeLockAcquire");
        }
    }

    public double getDensity() {
        return density;
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Logger.debug(TAG, "wakeLockRelease");
        }
    }

    public FeedManager getFeedManager() {
        return feedManager;
    }

    public int getOpenTab() {
        return openTab;
    }

    /**
     * Created on first use and reused; a single Gson instance can be shared between threads.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public int getScreenLongSide() {
        return screenLongSide;
    }

    public ImageProfileBusiness getImageProfileBusiness() {
        return imageProfileBusiness;
    }

    public KeengUserBusiness getKeengUserBusiness() {
        return keengUserBusiness;
    }

    /** Keeps the video quality the user chose; later videos play in it. */
    public void setQualityKey(String key) {
        preferences.edit().putString("pref_video_quality_key", key).apply();
    }

    public EventLogger getLogApi() {
        return logApi;
    }

    public TabVideoEventDispatcher getTabVideoEventDispatcher() {
        return tabVideoEventDispatcher;
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    /**
     * On Android O and later, deletes the channels under the bare type numbers and under the ids
     * now stored for each type, then stores fresh ids. Android keeps a channel's importance, sound
     * and vibration once it is created, so notifyChannel can apply new settings only under a new
     * id. cacheNotificationChannelIds at the end overwrites any id that getChannelId had to create
     * here.
     */
    public void cancelNotificationsAndDeleteChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("2147483647");
            notificationManager.deleteNotificationChannel("2147483646");
            notificationManager.deleteNotificationChannel("2147483645");
            notificationManager.deleteNotificationChannel("2147483644");
            notificationManager.deleteNotificationChannel("2147483643");
            notificationManager.deleteNotificationChannel("2147483642");
            notificationManager.deleteNotificationChannel("2147483641");
            notificationManager.deleteNotificationChannel("2147483640");

            String channelIdQuickMSg = getChannelId(2147483647);
            if (!TextUtils.isEmpty(channelIdQuickMSg))
                notificationManager.deleteNotificationChannel(channelIdQuickMSg);

            String channelIdMusic = getChannelId(2147483646);
            if (!TextUtils.isEmpty(channelIdMusic))
                notificationManager.deleteNotificationChannel(channelIdMusic);

            String channelIdMsg = getChannelId(2147483645);
            if (!TextUtils.isEmpty(channelIdMsg))
                notificationManager.deleteNotificationChannel(channelIdMsg);

            String channelIdSocial = getChannelId(2147483644);
            if (!TextUtils.isEmpty(channelIdSocial))
                notificationManager.deleteNotificationChannel(channelIdSocial);

            String channelIdWapPush = getChannelId(2147483643);
            if (!TextUtils.isEmpty(channelIdWapPush))
                notificationManager.deleteNotificationChannel(channelIdWapPush);

            String channelIdCall = getChannelId(2147483642);
            if (!TextUtils.isEmpty(channelIdCall))
                notificationManager.deleteNotificationChannel(channelIdCall);

            String channelIdVideo = getChannelId(2147483641);
            if (!TextUtils.isEmpty(channelIdVideo))
                notificationManager.deleteNotificationChannel(channelIdVideo);

            String channelIdDeeplink = getChannelId(2147483640);
            if (!TextUtils.isEmpty(channelIdDeeplink))
                notificationManager.deleteNotificationChannel(channelIdDeeplink);

            cacheNotificationChannelIds();
        }
    }

    public AlarmReceiver getAlarmReceiver() {
        return alarmReceiver;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public LoyaltyApi getLoyaltyApi() {
        if (loyaltyApi == null)
            loyaltyApi = new LoyaltyApi();
        return loyaltyApi;
    }

    public ConnectionHelper getConnectionHelper() {
        return connectionHelper;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public AvatarLoader getAvatarLoader() {
        return avatarLoader;
    }

    public BlockedNumberList getBlockedNumberList() {
        return blockedNumberList;
    }

    public CallManager getCallManager() {
        return callManager;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public String getLocale() {
        if (locale == null)
            locale = "";
        return locale;
    }

    public PhoneBook getPhoneBook() {
        return phoneBook;
    }


    /**
     * Builds an id from the type and the current time in milliseconds: type 2147483645 at
     * millisecond 1000 gives "2147483645_1000". Each rebuild therefore yields a new id for a type,
     * unless two calls for it land in the same millisecond.
     */
    private String buildChannelId(int notificationType) {
        return notificationType + "_" + System.currentTimeMillis();
    }

    /**
     * Polls isDataReady every 200 ms. Then, for a valid account, it reloads contacts, refreshes
     * threads, notifies listeners and checks the contact account settings. An interrupt is only
     * logged and polling continues; the thread clears reloadContactThread when it finishes.
     */
    private class ContactReloadThread extends Thread {
        @Override
        public void run() {
            Logger.debug(TAG, "[perform] start ReLoadContactAfterPermissionsResult - ");
            while (!isDataReady()) {
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
            if (accountManager.isValidAccount()) {
                phoneBook.loadContacts();
                messageManager.refreshAllThreads();
                ListenerManager.getInstance().notifyLoadDataComplete();
                ContactAccountManager.getInstance(ApplicationController.this).checkAccountSettings();
            }
            reloadContactThread = null;
        }
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    /**
     * Background load started by initData. It initializes managers and loads threads, plus
     * contacts for a valid account. It then loads config, music, groups and stickers before
     * running checkVersionCode, creating directories and reconnecting. status is 0 for a valid
     * account and 1 otherwise, so the later phone-book sync step runs only for a valid account.
     */
    private class InitDataThread extends Thread {
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            initBusiness();
            Logger.debug(TAG, "[perform] init business take " + (System.currentTimeMillis() - startTime) + " ms");

            blockedNumberList.refresh();
            startTime = System.currentTimeMillis();
            // Replaces any instance getEmoticonDecodeWorker created lazily before this point.
            emoticonDecodeWorker = new EmoticonDecodeWorker(ApplicationController.this);
            // loadAllThreads runs only when threads are not yet loaded, so a second run leaves
            // them as they are.
            if (!messageManager.isThreadsLoaded()) {
                messageManager.loadAllThreads(null);
            }
            Logger.debug(TAG, "[perform] load message take " + (System.currentTimeMillis() - startTime) + " ms");
            int status;
            if (accountManager.isValidAccount()) {

                startTime = System.currentTimeMillis();
                if (!phoneBook.isContactsLoaded()) {
                    phoneBook.loadContacts();
                }
                Logger.debug(TAG, "[perform] load contact take " + (System.currentTimeMillis() - startTime) + " ms");
                messageManager.refreshAllThreads();
                ListenerManager.getInstance().notifyLoadDataComplete();
                status = 0;
            } else {
                status = 1;
            }
            Logger.debug(TAG, "[perform] start xyzMethod");
            startTime = System.currentTimeMillis();

            phoneBook.reloadConfig();

            strangerMusicManager.initMusicData();
            groupManager.loadGroups();

            // The media cache is initialized only when none exists yet.
            if (!strangerMusicManager.hasMediaCache()) {
                strangerMusicManager.initMediaCache();
            }
            stickerManager.reload();

            // Version migration runs here, after the managers hold loaded data, because it calls
            // messageManager.migrateMessages and serverConfig.start.
            checkVersionCode();
            createAppDirectories();
            // Depending on isDataReady and the foreground state, checkReconnect either connects
            // now or leaves a WaitForDataThread waiting.
            reconnectWhenDataReady();
            // Only for a valid account whose phone book is not yet synced with the server: without
            // a local config the default is applied and refreshed, otherwise the local-config flag
            // is cleared. Threads are refreshed and listeners notified again either way.
            if (status == 0 && !phoneBook.isSyncedWithServer()) {
                if (!phoneBook.hasLocalConfig()) {
                    phoneBook.applyDefaultConfig();
                    phoneBook.refreshConfig();
                } else {
                    phoneBook.setLocalConfig(false);
                }
                messageManager.refreshAllThreads();
                ListenerManager.getInstance().notifyLoadDataComplete();
            }

            stickerManager.fetchCollections(true);

            serverConfig.start(false);

            // The block list is fetched from the server while pref_get_list_block is unset or
            // false.
            if (!preferences.getBoolean("pref_get_list_block", false)) {
                ContactManager.getInstance(ApplicationController.this).getBlockList();
            }
            // Removes any notification still shown under id 2147483642, the number notifyChannel
            // names "Call" as a channel type.
            cancelNotification(2147483642);
            Logger.debug(TAG, "[perform] stop xyzMethod - " + (System.currentTimeMillis() - startTime) + " ms");
            initDataThread = null;
        }
    }

    /**
     * Daemon waiter started by checkReconnect or connectByToken. It polls isDataReady every 150
     * ms, clears reconnectThread so a new waiter can start later, and then connects. Interrupts
     * are only logged.
     */
    private class WaitForDataThread extends Thread {
        @Override
        public void run() {
            Logger.verbose(TAG, "[] waiting for LoadData");
            while (!isDataReady()) {
                try {
                    sleep(150);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
            reconnectThread = null;
            // Uses lastCheckNetwork, the checkNetwork of the most recent connectByToken call, not the one
            // that started this thread.
            connectByTokenWhenDataLoaded(lastCheckNetwork);
        }
    }

    /**
     * Started by startLoadDataAfterLogin. It resets, loads and syncs contacts, and loads message
     * threads, each only if not already loaded; then it refreshes threads and loads music,
     * stickers, server config and the block list. Listeners get notifyLoadDataComplete twice,
     * after the threads and at the end, and the home contact screen is told to reload through
     * EventBus.
     */
    private class LoadDataAfterLoginThread extends Thread {
        public void run() {
            Logger.debug(TAG, "[perform] start LoadDataAfterLoginThread");
            long start = System.currentTimeMillis();
            if (!phoneBook.isContactsLoaded()) {
                phoneBook.resetContacts();
                phoneBook.loadContacts();
                phoneBook.syncContacts();
            }
            Logger.debug(TAG, "[perform] load contact take " + (System.currentTimeMillis() - start) + " ms");

            start = System.currentTimeMillis();
            if (!messageManager.isThreadsLoaded()) {
                messageManager.init();
                messageManager.loadAllThreads(null);
            }
            Logger.debug(TAG, "[perform] load message take " + (System.currentTimeMillis() - start) + " ms");
            messageManager.refreshAllThreads();
            ListenerManager.getInstance().notifyLoadDataComplete();

            strangerMusicManager.initMusicData();
            stickerManager.fetchCollections(true);
            serverConfig.start();
            serverConfig.start(true);
            Logger.debug(TAG, "[perform] stop LoadDataAfterLoginThread - ");
            loadDataThread = null;
            ContactManager.getInstance(ApplicationController.this).getBlockList();
            ListenerManager.getInstance().notifyLoadDataComplete();
            EventBus.getDefault().post(new HomeContactFragment.ReloadDataHomeContactEvent());
        }
    }

    public void setRecovering(boolean recovering) {
        this.recovering = recovering;
    }

    public void setActivityPaused(boolean paused) {
        this.activityPaused = paused;
    }

    public ScreenStateManager getScreenStateManager() {
        return screenStateManager;
    }

    /**
     * Sends a parameterless event to Firebase and to Facebook only when both loggers exist;
     * otherwise the event is dropped.
     */
    public void logEvent(String eventName) {
        if (facebookLogger != null && analytics != null) {
            Bundle bundleAnalytics = new Bundle();
            analytics.logEvent(eventName, bundleAnalytics);
            facebookLogger.logEvent(eventName);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCurrentActivity(BaseSlidingFragmentActivity activity) {
        currentActivity = activity;
    }

    /**
     * Orders the display's pixel width and height: a 1080x1920 portrait screen and a 1920x1080
     * landscape one both give short side 1080 and long side 1920.
     */
    private void computeScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width > height) {
            screenShortSide = height;
            screenLongSide = width;
        } else {
            screenShortSide = width;
            screenLongSide = height;
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Reads the stored id for the type, keyed by its decimal string. When no id or an empty one is
     * stored, a new time-based id is built and stored, so a type keeps the same id until
     * cancelNotificationsAndDeleteChannels replaces it.
     */
    public String getChannelId(int notificationType) {
        String name = "" + notificationType;
        String channelId = AppPrefs.getInstance().get(name, String.class);
        if (TextUtils.isEmpty(channelId)) {
            return getOrCreateChannelId(notificationType);
        } else {
            return channelId;
        }
    }

    public ListScrollListener createListScrollListener(AbsListView.OnScrollListener scrollListener) {
        return new ListScrollListener(this, false, false, scrollListener);
    }

    public RecyclerScrollListener createListScrollListener(RecyclerView.OnScrollListener scrollListener) {
        return new RecyclerScrollListener(this, false, false, scrollListener);
    }

    /**
     * Synchronized entry that always asks connectByToken to check the network first.
     */
    public synchronized void reconnect() {
        connectByToken(true);
    }

    /**
     * Logs only when name, id and itemType are all non-empty. itemType becomes the event name,
     * name the item category and id the item name, with an empty label.
     */
    public void logItemEvent(String name, String id, String itemType) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(itemType)) {
            Logger.debug(TAG, "key: " + name + " value: " + id + " eventname: " + itemType);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
            bundle.putString("label", "");
            analytics.logEvent(itemType, bundle);
        }
    }

    public void setSmsRetrieverRegistered(boolean smsRetrieverRegistered) {
        this.smsRetrieverRegistered = smsRetrieverRegistered;
    }

    public void setReconnecting(boolean reconnecting) {
        ApplicationController.this.reconnecting = reconnecting;
    }

    public void logSelectContent(String itemCategory, String itemName, String label) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        params.putString("label", label);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Resolves the three string resource ids and logs them as a select-content event.
     */
    public void logSelectContent(int itemCategory, int itemName, int label) {
        logSelectContent(resources.getString(itemCategory), resources.getString(itemName), resources.getString(label));
    }

    /**
     * Recorded as a Firebase event named "Exception", with the message and the fatal flag as
     * parameters.
     */
    public void logException(String message, boolean isFatal) {
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putBoolean("isFatal", isFatal);
        analytics.logEvent("Exception", params);
    }

    public void setBadgeListener(OnIndexChangedListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    /**
     * Appends the line through the shared AppLogger; notifyChannel uses this to record
     * notifications it discards.
     */
    public void writeAppLog(String line) {
        AppLogger appLogger = AppLogger.getInstance(this);
        appLogger.log(line);
    }

    public void clearAppLog(long mark) {
        AppLogger appLogger = AppLogger.getInstance(this);
        appLogger.clear(mark);
    }

    /**
     * On Android O and later, builds and registers the channel for the type before each post, then
     * posts under id. The channel name comes from the type, and unknown types fall back to the
     * default name. Importance is high only when sound and vibration are both enabled and the type
     * is neither 2147483642 ("Call") nor 2147483646 ("Music"). For example, type 2147483645 with
     * both enabled is high, and with vibration off it is low. Any exception is logged and the
     * notification is dropped.
     */
    public synchronized void notifyChannel(int id, Notification notification, int notificationType) {
        try {
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name;
                    switch (notificationType) {
                        case 2147483647:
                            name = "Quick Message";
                            break;
                        case 2147483646:
                            name = "Music";
                            break;
                        case 2147483645:
                            name = "Message";
                            break;
                        case 2147483644:
                            name = "Social";
                            break;
                        case 2147483643:
                            name = "Mocha";
                            break;
                        case 2147483634:
                            name = "Head Up Call";
                            break;
                        case 2147483642:
                            name = "Call";
                            break;
                        case 2147483641:
                            name = "Video";
                            break;
                        case 2147483640:
                            name = "Deeplink";
                            break;
                        default:
                            name = "Mocha";
                            break;

                    }
                    // Registering an existing channel id again leaves the sound and vibration it
                    // was first created with, so settings changes take effect only once the id is
                    // replaced.
                    String channelId = getChannelId(notificationType);
                    boolean hasSound = AppSettings.getInstance(this).isSoundEnabled();
                    boolean hasVibrate = AppSettings.getInstance(this).isVibrateEnabled();

                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
                    int importance;
                    if (hasSound && hasVibrate && notificationType != 2147483642 && notificationType != 2147483646)
                        importance = NotificationManager.IMPORTANCE_HIGH;
                    else
                        importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
                    notificationChannel.enableLights(true);
                    // The first comparison's left operand evaluates to 2147483642. Call and music
                    // channels are therefore silent, without badge and with a white light; other
                    // types follow the sound and vibration settings and use a red light.
                    if (notificationType == 2142483642 - 2142483642 + 2147483642 || notificationType == 2147483646) {
                        notificationChannel.enableVibration(false);
                        notificationChannel.setSound(null, null);
                        notificationChannel.setShowBadge(false);
                        notificationChannel.setLightColor(Color.WHITE);
                    } else {
                        notificationChannel.enableVibration(hasVibrate);
                        notificationChannel.setVibrationPattern(hasVibrate ? vibratePattern : noVibratePattern);
                        notificationChannel.setSound(hasSound ? AppSettings.getInstance(ApplicationController.this).getSoundUri() : null, audioAttributes);
                        notificationChannel.setShowBadge(true);
                        notificationChannel.setLightColor(Color.RED);
                    }
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // Posted on every version; before O the channel step is skipped and the
                // notification's own settings apply.
                notificationManager.notify(id, notification);
                Logger.debug(TAG, "notify -- im service" + id);
            } else {
                Logger.debug(TAG, "mNotificationManager not ready, discarding notification");
                writeAppLog("notifyWrapper not ready, discarding notification");
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
            writeAppLog("notifyWrapper Exception");
        }
    }

    /**
     * Always stores a new id, overwriting any earlier one for the type.
     */
    private String getOrCreateChannelId(int notificationType) {
        String channelId = buildChannelId(notificationType);
        AppPrefs.getInstance().put("" + notificationType, channelId);
        return channelId;
    }

    /**
     * Returns without logging when the name is empty, either logger is missing, or the account is
     * not logged in. The three login event names are logged under their own name; any other name
     * is also sent as a view-content event with item_name set.
     */
    public void logViewContent(String itemName) {
        if (TextUtils.isEmpty(itemName) || facebookLogger == null || analytics == null || accountManager == null || !accountManager.isLoggedIn()) {
            return;
        }
        Bundle segmentationParam = new Bundle();
        Bundle segmentationFacebook = new Bundle();

        if (itemName.equals(getString(R.string.c_login_start)) || itemName.equals(getString(R.string.c_login_complete)) || itemName.equals(getString(R.string.c_login_fail))) {
            analytics.logEvent(itemName, segmentationParam);
            facebookLogger.logEvent(itemName);
        } else {
            segmentationParam.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_CONTENT, segmentationParam);

            segmentationFacebook.putString("item_name", itemName);
            facebookLogger.logEvent(FirebaseAnalytics.Event.VIEW_CONTENT, segmentationFacebook);
        }
        analytics.logEvent(itemName, segmentationParam);
        facebookLogger.logEvent(itemName);
    }

    /**
     * Does nothing while notificationManager is still null.
     */
    public void cancelNotification(int notifyId) {
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
        }
    }

    public void setOpenTab(int openTab) {
        this.openTab = openTab;
    }

    /**
     * Busy, number change and database import return before lastCheckNetwork is recorded. lastCheckNetwork is
     * stored before the account check, so a waiting WaitForDataThread connects with the latest
     * checkNetwork. While data is not loaded, the connect is deferred to a single waiter, and
     * further calls only update lastCheckNetwork.
     */
    public synchronized void connectByToken(boolean checkNetwork) {
        if (getAccountManager().isBusy()) {
            return;
        }
        if (getAccountManager().isChangingNumber()) {
            Logger.warn(TAG, "connectByToken isProcessingChangeNumber");
            return;
        }
        if (DbImporterHelper.isEnabled()) {
            return;
        }
        Logger.info(TAG, "connectByToken", true);
        lastCheckNetwork = checkNetwork;
        if (getAccountManager() != null && !getAccountManager().isValidAccount()) {
            Logger.info(TAG, "connectByToken  !isValidAccount", true);
            return;
        } else if (!isDataReady()) {
            Logger.info(TAG, "connectByToken  !isDataReady", true);
            if (reconnectThread == null) {
                reconnectThread = new WaitForDataThread();
                reconnectThread.setDaemon(true);
                reconnectThread.start();
            }
            return;
        }
        connectByTokenWhenDataLoaded(checkNetwork);
    }

    public void onAppReady() {
    }

    public void onEventRecorded(String category, String event, long value) {
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    /**
     * Creates each manager only when its field is null, so repeated calls keep existing instances
     * and their state; accountManager is initialized right after it is created. onCreate calls
     * this before initData, which needs phoneBook, messageManager and blockedNumberList.
     */
    protected void initManagers() {
        if (xmppManager == null) {
            xmppManager = new XmppManager(ApplicationController.this);
        }

        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.getInstance();
        }

        if (screenStateManager == null) {
            screenStateManager = new ScreenStateManager(this);
        }

        if (connectionHelper == null) {
            connectionHelper = new ConnectionHelper(ApplicationController.this);
        }

        if (accountManager == null) {
            accountManager = new AccountManager2(this);
            accountManager.init();
        }

        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer(ApplicationController.this);
        }
        if (roomManager == null) {
            roomManager = new RoomManager(this);
        }
        if (blockedNumberList == null) {
            blockedNumberList = new BlockedNumberList(this);
        }
        if (serverConfig == null) {
            serverConfig = new ServerConfig(ApplicationController.this);
        }

        if (groupManager == null) {
            groupManager = new GroupManager(this);
        }
        if (messageManager == null) {
            messageManager = new MessageBusiness(this);
        }
        if (stickerManager == null) {
            stickerManager = new StickerManager(ApplicationController.this);
        }
        if (phoneBook == null) {
            phoneBook = new PhoneBook(ApplicationController.this);
        }
        if (avatarLoader == null) {
            avatarLoader = new AvatarLoader(this);
        }
        if (strangerMusicManager == null) {
            strangerMusicManager = new StrangerMusicManager(this);
        }
        if (schedulerHelper == null) {
            schedulerHelper = new SchedulerHelper(this);
        }
        if (keengUserBusiness == null) {
            keengUserBusiness = new KeengUserBusiness(this);
        }
        if (feedManager == null) {
            feedManager = new FeedManager(this);
        }
        if (imageProfileBusiness == null) {
            imageProfileBusiness = new ImageProfileBusiness(this);
        }

        if (callManager == null) {
            callManager = new CallManager(ApplicationController.this);
        }
        if (fileTransferManager == null) {
            fileTransferManager = new FileTransferManager(this);
        }
    }

    /**
     * Runs on the connect thread after each attempt. If the connection is authenticated,
     * reconnectAttempts goes back to 0. Otherwise the count rises and, while the account is
     * registered and the count is below 6, the method waits 100 ms and goes back through
     * connectByToken. From 0 that allows five retries: counts 1 to 5 retry, and 6 stops.
     */
    private void retryConnect(boolean checkNetwork) {
        // getXmppManager returns this same field, so the assignment leaves it unchanged;
        // accountHelper receives the current account manager.
        xmppManager = getXmppManager();
        accountHelper = getAccountManager();
        if ((xmppManager != null && xmppManager.isAuthenticated())) {
            reconnectAttempts = 0;
            return;
        }
        reconnectAttempts++;
        if (!accountHelper.isRegistered() || reconnectAttempts >= 6)
            return;
        if (xmppManager != null && !xmppManager.isAuthenticated()) {
            try {
                Thread.sleep(100);
            } catch (Exception ie) {
                Logger.error(TAG, "Exception", ie);
            }
            Logger.info(TAG, "AutoReconnect reconnect : " + reconnectAttempts, true);
            connectByToken(checkNetwork);
        }
    }

    /**
     * Repeats the busy and import checks, requires a live connection when checkNetwork is true,
     * and always requires a registered, valid account and an existing xmppManager. Because the
     * method is synchronized, reconnectThreadRunning is checked and set under the instance lock,
     * so this instance starts no second connect thread while one runs or while the session is
     * authenticated.
     */
    private synchronized void connectByTokenWhenDataLoaded(final boolean checkNetwork) {
        if (getAccountManager().isBusy()) {
            return;
        }
        if (DbImporterHelper.isEnabled()) {
            return;
        }
        Logger.info(TAG, "connectByTokenWhenDataLoaded: " + NetworkUtils.isConnected(this), true);
        xmppManager = getXmppManager();
        accountHelper = getAccountManager();
        if (checkNetwork && !NetworkUtils.isConnected(this)) {
            Logger.info(TAG, "network not available --> not reconnect", true);
            return;
        } else if (!accountHelper.isRegistered() || xmppManager == null) {
            Logger.info(TAG, "revision not valid --> not reconnect: " + (xmppManager == null), true);
            return;
        } else if (!accountHelper.isValidAccount()) {
            Logger.info(TAG, "account not valid --> not reconnect", true);
            return;
        }
        if (!reconnectThreadRunning && !xmppManager.isAuthenticated() ) {
            // The thread reads xmppManager and accountHelper when it runs, not when it is created.
            // It calls prepareConnection before connecting with the account's phone number, region
            // and tokens.
            Thread reconnectAnotherThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process
                            .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    long start = System.currentTimeMillis();
                    Logger.verbose(TAG, "[] Start A thread call connectByToken ");
                    if (xmppManager != null) {
                        XmppManager.prepareConnection();
                        xmppManager.connectByToken(ApplicationController.this, accountHelper.getPhoneNumber(),
                                accountHelper.getRegion(), accountHelper.getToken(),
                                accountHelper.getAccountInfo().getTokenValue());
                        long end = System.currentTimeMillis() - start;
                        Logger.verbose(TAG, "[] End the thread call connectByToken take " + end
                                + " ms");
                    }
                    // The flag is cleared before retryConnect so that a retry through
                    // connectByToken can start a new connect thread.
                    reconnectThreadRunning = false;
                    retryConnect(checkNetwork);
                }
            });
            reconnectAnotherThread.setDaemon(true);
            reconnectThreadRunning = true;
            reconnectAnotherThread.start();
        } else {
            Logger.info(TAG, "not connectByTokenWhenDataLoaded because " + " isReconnectThreadRunning: " + reconnectThreadRunning
                    + " isAuthenticated: " + xmppManager.isAuthenticated(), true);
        }
    }
}
