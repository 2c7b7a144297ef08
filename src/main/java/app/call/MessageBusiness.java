/*
 * Keeps the chat threads in memory and moves their messages between the database stores, the XMPP
 * connection and the open screens. init() must run first: it fetches the DAOs, preferences and
 * helpers from the ApplicationController, and loadAllThreads() then fills the shared threads list,
 * each thread's recent messages and the window of recent packet ids used to drop repeated packets.
 * Outgoing messages go through prepareSendMessage (room spam lock, retry queue, memory, database)
 * and then sendXmppMessage or an upload. Incoming packets, acks, delivery reports, group notices
 * and config commands are matched back to stored messages by packet id. Results reach the UI
 * through two listener lists plus one main listener, and changedThreads records the threads
 * touched since the chat screen last asked.
 */
package app.call;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;
import app.api.response.ApiResponse;
import app.listener.ProgressListener;
import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.database.dao.MessageImageDao;
import app.database.dao.ThreadStore;
import app.listener.ChatItemListener;
import app.listener.DialogListener;
import app.listener.FeedItemListener;
import app.listener.ItemStateListener;
import app.listener.MessageEventListener;
import app.listener.MessageSendListener;
import app.listener.StringBoolListener;
import app.listener.TextActionListener;
import app.model.message.MessageConstants;
import com.jalrolix.mocha.module.backup.PacketMessage;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.action.PollHelper;
import com.jalrolix.mocha.helper.action.ContactManager;
import app.network.xmpp.XmppManager;
import app.notification.MessageNotifier;
import app.notification.NotificationHelper;
import app.platform.logging.AppLogger;
import app.platform.core.call.SchedulerHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.activity.QuickMissCallActivity;
import com.jalrolix.mocha.activity.QuickReplyActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.SmsReceiver;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.EventMessage;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.ContactInfo;
import com.jalrolix.mocha.database.model.message.FileMessage;
import com.jalrolix.mocha.database.model.message.ForwardMessage;
import com.jalrolix.mocha.database.model.message.ImageMessage;
import com.jalrolix.mocha.database.model.message.MessageImage;
import com.jalrolix.mocha.database.model.message.MessagePage;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.message.ShareContactMessage;
import com.jalrolix.mocha.database.model.message.ShareLocationMessage;
import com.jalrolix.mocha.database.model.message.ShareVideoMessage;
import com.jalrolix.mocha.database.model.message.SimpleMessage;
import com.jalrolix.mocha.database.model.message.TextMessage;
import com.jalrolix.mocha.database.model.message.VoiceStickerMessage;
import com.jalrolix.mocha.database.model.message.VoicemailMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.database.model.conversation.ConversationInfo;
import com.jalrolix.mocha.firebase.FirebaseRegIdHelper;
import com.jalrolix.mocha.fragment.message.event.E2eStatusEvent;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.StorageStrategy;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.GroupAvatarGenerator;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.MD5;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.messaging.GroupAction;
import com.jalrolix.mocha.helper.messaging.LixiSender;
import com.jalrolix.mocha.helper.messaging.PacketIdGenerator;
import com.jalrolix.mocha.helper.messaging.CountDownManager;
import com.jalrolix.mocha.helper.messaging.SpamRoomLock;
import com.jalrolix.mocha.helper.action.ProfileUpdater;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.util.contactintergation.ContactAccountManager;
import com.natcom.superapp.R;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import core.app.base.business.ResendHelper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.x.g_2;
import org.jivesoftware.smack.x.h0;
import org.jivesoftware.smack.x.k;
import org.jivesoftware.smack.x.s;
import org.jivesoftware.smack.x.y;
import org.jivesoftware.smack.x.z;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The chat core: the threads in memory and their messages, loaded from and saved to the database
 * (MessageDao, ThreadStore, EventMessageDao, MessageImageDao), sent and received over XMPP, with
 * the acks, group actions, forwards, search and quick reply.
 */
public class MessageBusiness implements TextActionListener {
    private static final String TAG = "MessageBusiness";
    private AvatarLoader avatarBusiness;
    private MessageHandler messageHandler;
    private MessageProcessor messageProcessor;

    /*thread id -> timestamp*/
    private HashMap<Integer, Long> bannerTimes = new HashMap<>();


    /**
     * Seconds, not milliseconds: isBannerSnoozed and getCachedFile both multiply it by 1000 before
     * comparing with millisecond times, so 1728000 becomes 1,728,000,000 ms, which is 20 days. The
     * same span is both the banner snooze period and the largest age a cached file entry may have.
     */
    private long bannerInterval = 1728000L;


    /**
     * Private preferences opened in init(); they hold the stranger alert list and the debug log
     * upload time. Banner times are stored in app.getPref() instead, a different store.
     */
    private SharedPreferences preferences;

    /**
     * Numbers whose stranger alert was already shown, loaded lazily from preferences by
     * markGroupPending and written back as one comma-joined string.
     */
    private ArrayList<String> strangerAlerts;

    /**
     * Main-looper handler, created on the first postMessageUpdate call; every runnable it runs
     * touches the thread's message list and the listeners on the main thread.
     */
    private Handler handler;

    /**
     * The single main listener; most notify methods call it after the listeners list, so a screen
     * registered both ways hears an event twice.
     */
    private MessageEventListener listener = null;

    /**
     * Receives profile results (notifyCallback) and the cancel from stopSync; cleared by
     * clearResponder.
     */
    private DialogListener pendingCallback;

    /**
     * Receives room spam-lock progress from updateThreadStatus: thread id, spam count or 1, and
     * the remaining or new lock duration.
     */
    private ProgressListener callback;

    /**
     * The in-memory thread list shared by every lookup. loadAllThreads replaces the whole list; a
     * copy-on-write list lets loops here iterate a snapshot while other threads add or remove
     * threads.
     */
    private CopyOnWriteArrayList<ThreadModel> threads;

    private MessageDao messageStore;

    private ThreadStore threadStore;

    private EventMessageDao eventMessageDao;

    private MessageImageDao messageImageDao;

    private AccountManager2 accountManager;

    private Resources resources;

    /**
     * Thread of the message whose row menu is open; prepareMessageMenu sets it and
     * clearActiveThread resets it to -1.
     */
    private int currentThreadId;

    /**
     * Own number, reassigned from the account manager by many methods right before they use it, so
     * its value depends on which method ran last.
     */
    private String myNumber;

    private PhoneBook contactManager;

    /**
     * Window of recently seen packet ids for isDuplicatePacket; addRecentPacketId caps it near
     * 2000 entries, and clearPendingInvites can take ids back out.
     */
    private LinkedList<String> recentPacketIds;

    /**
     * Null until clearSelectedMessages first runs; prepareMessageMenu calls that first, so the add
     * that follows always has a list.
     */
    private CopyOnWriteArrayList<ChatMessage> selectedMessages;

    /** The threads changed (saved or told of) since the chat screen last asked. */
    private final HashSet<ThreadModel> changedThreads = new HashSet<>();

    /**
     * Created on first use by the synchronized getResendHelper.
     */
    private ResendHelper resendHelper;

    /**
     * Message-level listeners; init() swaps in a fresh list, so listeners added before init() are
     * dropped.
     */
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Thread-level listeners, told of thread add, update, mute and remove through onModelAction
     * codes 201, 200, 202 and 203.
     */
    private CopyOnWriteArrayList<StringBoolListener> chatListeners = new CopyOnWriteArrayList<>();

    /**
     * Set true only at the end of loadAllThreads, after the threads, their messages and the
     * packet-id window are loaded; init() resets it.
     */
    private boolean threadsLoaded = false;

    private HashMap<String, PreKeyBundle> preKeyBundles = new HashMap<>();

    private boolean messagesLoaded = false;

    private boolean refreshPending = false;

    /**
     * Locally cached files keyed by their file path; loaded whole in loadSettings, added to by
     * cacheMessageFile and pruned by getCachedFile when an entry fails its checks.
     */
    private HashMap<String, MessageImage> fileCache = new HashMap<>();

    private ApplicationController app;

    /**
     * Consulted by onMessageReceived: events from a number on this list do not reach the
     * listeners.
     */
    private BlockedNumberList blockedNumberList;

    private ArrayList<String> cachedStrings;

    /**
     * True when a thread with sort index 1 has unread messages; recomputed by each
     * countUnreadMessages call.
     */
    private boolean hasUnread = false;


    /**
     * Selected music share messages; clearSelection deselects them and sets the field back to
     * null.
     */
    private CopyOnWriteArrayList<ChatMessage> musicShares;

    /**
     * The waiting-message store from the XMPP manager's packet manager: messages are added before
     * they go out and removed when their ack, delivery or error packet arrives.
     */
    private RetryManager retryManager;

    /**
     * True only while markThreadAsRead is inserting a thread.
     */
    private boolean hidden = false;

    /**
     * When non-null, processDeliverPacket appends each message that gains a delivered state to it.
     */
    private CopyOnWriteArrayList<ChatMessage> deliveredMessages;

    private AppSettings settings;

    /**
     * The last error code seen by onMessageError.
     */
    private int gsmMessageErrorCode;

    /**
     * Source of screen, keyguard, call screen and foreground state for showQuickReply.
     */
    private ScreenStateManager appStateManager;

	private boolean isHashModel = false;

	private boolean isDataLoaded = false;


    /**
     * One zero per reaction type that comes before DEFAULT in the ReactionType enum; if DEFAULT
     * has ordinal 5, the result is [0,0,0,0,0]. Callers fall back to it when a message holds no
     * counts or a list of the wrong size, so a count can be read and written at any reaction
     * ordinal below DEFAULT.
     */
    private ArrayList<Integer> createDefaultCounts() {
        ArrayList<Integer> counts = new ArrayList<>();
        for (int i = 0; i < MessageConstants.ReactionType.DEFAULT.ordinal(); i++) {
            counts.add(0);
        }
        return counts;
    }


    /**
     * Only stores the application; the DAOs, lists and helpers stay null until init() runs.
     */
    public MessageBusiness(ApplicationController application) {
        app = application;
    }


    /**
     * lay packet id tu dang xml
     */
    private String parsePacketId(org.jivesoftware.smack.x.s message) {
        // The id is the text between the first "<id>" and the next "</id>", trimmed: a string
        // holding "<id> abc </id>" gives "abc". If the text holds no "<id>", the split has one
        // element and reading [1] throws ArrayIndexOutOfBoundsException.
        String validate = message.i().split("<id>")[1];
        String packetId = validate.split("</id>")[0].trim();
        Logger.debug(TAG, "packet Id = " + packetId);
        return packetId;
    }


    /**
     * reset trang thai chuyen
     */
    private void resetTransferState(ThreadModel thread) {
        // Maps mode 1 to 0 and mode 3 to 2; any other mode returns before the store write, so the
        // thread row is rewritten only when the mode changed.
        if (thread.getThreadMode() == 1)
            thread.setThreadMode(0);
        else if (thread.getThreadMode() == 3){
            thread.setThreadMode(2);
        } else return;
        threadStore.updateThread(thread);
    }


    private boolean isBannerSnoozed(ThreadModel thread) {
        // Without a stored time for this thread the banner is not snoozed; with one, it stays
        // snoozed until bannerInterval seconds (20 days) have passed since that time.
        if (bannerTimes.isEmpty())
            return false;
        if (bannerTimes.containsKey(thread.getId())) {
            return !TimeHelper.isExpired(bannerTimes.get(thread.getId()), bannerInterval * 1000);
        }
        return false;
    }


    /**
     * ghi nho khoang trong banner
     */
    private void saveBannerTime(ThreadModel thread) throws JSONException {
        // Records now for this thread, then rewrites the whole map as a JSON array of
        // {"id","time"} objects under one preference key, the same shape loadBannerTimes reads
        // back at init().
        bannerTimes.put(thread.getId(), System.currentTimeMillis());
        JSONArray result = new JSONArray();
        for (HashMap.Entry<Integer, Long> entry : bannerTimes.entrySet()) {
            int key = entry.getKey();
            long value = entry.getValue();
            JSONObject object = new JSONObject();
            object.put("id", key);
            object.put("time", value);
            result.put(object);
        }
        app.getPref().edit().putString("PREF_TIME_SHOW_BANNER_LIXI", result.toString()).apply();
    }


    /*save data in background*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void saveThreadAsync(ThreadModel thread) {
        // DeleteMessageTask's background step calls updateThread, so this saves the thread row and
        // marks it changed on the pool executor, returning at once.
        new DeleteMessageTask(thread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    public void updateThread(ThreadModel thread) {
        // A null thread is ignored; otherwise the row is written and the thread joins
        // changedThreads for the chat screen's next getChangedThreads call.
        if (thread != null) {
            threadStore.updateThread(thread);
            markThreadChanged(thread);
        }
    }


    /**
     * bao cho cac listener noi dung dang go
     */
    private void notifyTextChanged(String textTyping) {
        // Passes the text to each listener's onTyping; prepareSendMessage calls it with a
        // stranger's phone number when that stranger becomes accepted.
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener listener : listeners)
                listener.onTyping(textTyping);
        }
    }


    private void unfollowStarRoom(ThreadModel thread) {
        // Acts only on type-3 threads: their invite packet ids leave the duplicate window, the
        // room leaves the music session, and an unfollow query goes to the room's owner number. A
        // send failure is logged and not passed on, so deletion goes ahead.
        if (thread.getThreadType() == 3) {
            clearPendingInvites(thread);
            app.getStrangerMusicManager().removeRoomFromSession(thread.getOwnerNumber(), false);
            try {
                org.jivesoftware.smack.x.l query = new org.jivesoftware.smack.x.l("star_unfollow");
                query.a(g_2.a_2.c);
                query.d(thread.getOwnerNumber() + "@room.chat.example/app");
                app.getXmppManager().sendPacket(query);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }


    public ApiResponse leaveRoom(ThreadModel thread) {
        // A leave request for the group; on codes 200, 404, 415 and 416 the local thread and its
        // messages are deleted, while any other code leaves the thread as it was. The response is
        // returned either way for the caller to show.
        org.jivesoftware.smack.x.k query = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.leave, g_2.a_2.c, thread.getOwnerNumber());
        ApiResponse response = sendGroupRequest(query, thread);
        switch (response.getCode()) {
            case 200:
            case 404:
            case 415:
            case 416:
                deleteThreadMessage(thread);
                break;
            default:
                break;
        }
        return response;
    }


    public String getDisplayName(String number) {
        // Name lookup order: phone book contact name; then scheduler contact info, whose empty
        // name falls back to the formatted number; then a media entry of type 4, which gives its
        // subtitle; then the number formatted by PhoneNumberHelper. An empty number gives "".
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        contactManager = app.getPhoneBook();
        Contact contact = contactManager.getContactByNumber(number);
        if (contact != null) {
            return contact.getName();
        }
        ContactInfo2 contactInfo = (app).getSchedulerHelper().getContactInfo(number);
        if (contactInfo != null) {
            if (TextUtils.isEmpty(contactInfo.getName())) {
                return ListUtils.formatPhoneNumber(number);
            } else {
                return contactInfo.getName();
            }
        } else {
            ExpirableMedia core = contactManager.findMedia(number);
            if (core != null) {
                if (core.getMediaType() == 4) {
                    return core.getSubtitle();
                }
            }
            return PhoneNumberHelper.getInstance().formatPhoneNumber(app, number);
        }
    }


    public void notifyThreadRemoved(ThreadModel thread) {
        // Code 203 tells the thread listeners a thread went away; handleGroupNotification also
        // uses it after a group avatar change.
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 203);
        }
    }


    public void notifyThreadAdded(ThreadModel thread) {
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 201);
        }
    }


    public void notifyThreadUpdated(ThreadModel thread) {
        // Besides telling the listeners (code 200), the thread is marked changed so the chat
        // screen picks it up from getChangedThreads.
        markThreadChanged(thread);
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 200);
        }
    }


    public void notifyResumed() {
        // Each registered listener gets onSyncComplete; the main listener is not called here.
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener l : listeners)
                l.onSyncComplete();
        }
    }


    public synchronized void clearPendingCallback() {
        callback = null;
    }


    public void stopSync() {
        // Removes every account ContactAccountManager holds, then cancels the waiting dialog
        // listener if one is set.
        ContactAccountManager.getInstance(app).deleteAllAccounts();

        if (pendingCallback != null) {
            pendingCallback.onCancelled();
        }
    }


    public void notifyThreadMuted(ThreadModel thread) {
        // Code 202 is sent after a group's private/public state changes.
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 202);
        }
    }


    private void loadSettings() {
        // Must run after messageImageDao is set; it replaces the whole cache with what the DAO
        // holds.
        fileCache = messageImageDao.getAllMessageImages();
    }


    public CopyOnWriteArrayList<ChatMessage> loadMessages(int threadId, int threshold, int limit) {
        // The threshold and limit go straight to the DAO; this object is passed so the DAO can
        // call back into it (checkMessageWhenLoaded is one such hook).
        return messageStore.getMessagesBeforeId(threadId, threshold, this, limit);
    }


    private void uploadLogs() {
        LogUploader.getInstance(app).uploadLog();
    }


    /**
     * Clears the stored avatar version and flags group threads when the server reports a different one.
     */
    private void refreshProfile() {
        // The version is read before the request, so the comparison in onSuccess is against the
        // value held when the request started.
        final String avatarVersion = app.getAccountManager().getAvatarVersion();
        ProfileUpdater.getInstance(app).requestUserInfo(app.getAccountManager().getCurrentAccount(),
                new ProfileUpdater.ProfileUpdateCallback() {
                    @Override
                    public void onSuccess(UserInfo2 userInfo) {
                        // An empty local version means nothing to compare: the cache stays. A
                        // different server version clears the stored version and the group avatar
                        // cache and marks every group (type 1) thread dirty so its avatar is
                        // rebuilt.
                        if (!TextUtils.isEmpty(avatarVersion) && !avatarVersion.equals(userInfo.getAvatarVersion())) {
                            app.getAccountManager().getCurrentAccount().setAvatarVersion("");
                            GroupAvatarGenerator.getInstance(app).clearCache();
                            for (ThreadModel thread : app.getMessageBusiness().getThreads()) {
                                if (thread.getThreadType() == 1) {
                                    thread.setDirty(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code) {}
                });
    }


    private void saveStrangerAlerts() {
        ArrayList<String> alerts = strangerAlerts;
        String value;
        // Numbers are joined with commas and the trailing comma is removed, so ["x","y"] is stored
        // as "x,y"; an empty or null list is stored as "".
        if (alerts != null && alerts.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String number : strangerAlerts) {
                builder.append(number);
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            value = builder.toString();
        } else {
            value = "";
        }
        preferences.edit().putString("pref_stranger_show_alerts", value).apply();
    }


    public void init() {
        // Fresh listener lists and a fresh thread list: a second init() drops every registered
        // listener and every thread until loadAllThreads runs again.
        listeners = new CopyOnWriteArrayList<>();
        chatListeners = new CopyOnWriteArrayList<>();
        messageStore = MessageDao.getInstance(app);
        threadStore = ThreadStore.getInstance(app);
        eventMessageDao = EventMessageDao.getInstance(app);
        messageImageDao = MessageImageDao.getInstance(app);
        threads = new CopyOnWriteArrayList<>();
        preferences = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        appStateManager = app.getScreenStateManager();
        blockedNumberList = app.getBlockedNumberList();
        contactManager = app.getPhoneBook();
        accountManager = app.getAccountManager();
        threadsLoaded = false;
        settings = AppSettings.getInstance(app);
        resources = app.getResources();
        retryManager = app.getXmppManager().getPacketManager();
        recentPacketIds = new LinkedList<>();
        avatarBusiness = app.getAvatarLoader();
        messageHandler = new MessageHandler(this, app);
        messageProcessor = new MessageProcessor(this, app);
        // Must stay after messageImageDao is assigned, because loadSettings reads from it.
        loadSettings();
        try {
            // Removing before adding keeps one registration with SmsReceiver when init() runs more
            // than once.
            SmsReceiver.removeListener(this);
            SmsReceiver.addListener(this);
            // Banner times load inside the try, so unreadable stored JSON is logged and init()
            // still finishes.
            loadBannerTimes();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }


    public void refreshContactThreads() {
        // For 1-1 (type 0) threads only, the scheduler is asked to refresh the contact of the
        // thread's first number; a 1-1 thread without numbers is skipped.
        CopyOnWriteArrayList<ThreadModel> list = threads;
        if (list != null && !list.isEmpty()) {
            for (ThreadModel thread : threads) {
                if (thread.getThreadType() == 0) {
                    ArrayList<String> numbers = thread.getPhoneNumbers();
                    if (!numbers.isEmpty()) {
                        app.getSchedulerHelper().updateThreadContact(thread, numbers.get(0));
                        continue;
                    }
                    Logger.debug(TAG, "why?");
                }
            }
        }
    }


    public void refreshAllThreads() {
        refreshContactThreads();
        // -1 matches no thread id, so no thread is marked changed and listeners treat it as a
        // whole-list change.
        notifyUnreadChanged(-1);
    }


    /**
     * A poll was stored (status: the poll action just stored, -1 none): the open screens redraw
     * their rows, through the same refresh callback as a sent message.
     */
    public void notifyPollChanged(int status) {
        for (MessageEventListener l : listeners) {
            l.onSeen(status);
        }
        // The main listener is called after the list, so a screen registered both ways is told
        // twice.
        MessageEventListener mainListener = listener;
        if (mainListener != null) {
            mainListener.onSeen(status);
        }
    }

    private void notifyMessageSent(int threadId) {
        // onSeen is reused as the refresh callback for a sent message; the main listener is called
        // even when the list is empty.
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            Logger.debug(TAG, "notifyMessageSentSuccessfully in thread " + threadId + " " + listeners.size() + " listeners");
            for (MessageEventListener l : listeners) {
                l.onSeen(threadId);
            }
        } else {
            Logger.info(TAG, "notifyMessageSentSuccessfully but no listener to process");
        }
        MessageEventListener mainListener = listener;
        if (mainListener != null) {
            mainListener.onSeen(threadId);
        }
    }


    private void loadStrangerAlerts() {
        // Splits the comma-joined string and drops empty pieces, so "x,,y" yields [x, y] and ""
        // yields an empty list.
        String value = preferences.getString("pref_stranger_show_alerts", "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            for (String number : value.split(",")) {
                if (number.length() > 0) {
                    list.add(number);
                }
            }
        }
        strangerAlerts = list;
    }


    public synchronized void removeListener(MessageEventListener l) {
        // Synchronized with addListener so the contains-then-add check is not split by a removal.
        listeners.remove(l);
    }


    public void setListener(MessageEventListener l) {
        listener = l;
    }


    public synchronized void addListener(MessageEventListener l) {
        // A listener already present is not added again, so a screen re-registering on resume gets
        // one callback per event.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }


    public void notifyStateChanged(String number, boolean state) {
        // Passes a number and a flag to each thread listener through onStringToggle.
        CopyOnWriteArrayList<StringBoolListener> list = chatListeners;
        if (list != null && !list.isEmpty()) {
            for (StringBoolListener l : chatListeners) {
                l.onStringToggle(number, state);
            }
        }
    }


    public MessageHandler getMessageHandler() {
        return messageHandler;
    }


    public void notifyUnreadChangedAndRefresh(int threadId) {
        // Like notifyUnreadChanged but without marking the thread changed; it also drops the
        // thread's cached group avatar bitmap so it is drawn anew.
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            for (MessageEventListener l : listeners) {
                l.onUnreadCountChanged(threadId);
            }
        }
        MessageEventListener mainListener = listener;
        if (mainListener != null) {
            mainListener.onUnreadCountChanged(threadId);
        }
        GroupAvatarGenerator.getInstance(app).removeCachedBitmap(threadId);
    }


    public void notifyUnreadChanged(int threadId) {
        // findThreadById returns null for -1 or an unknown id, and markThreadChanged ignores null,
        // so only a real thread is recorded.
        markThreadChanged(findThreadById(threadId));
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            for (MessageEventListener l : listeners) {
                l.onUnreadCountChanged(threadId);
            }
        }
        MessageEventListener mainListener = listener;
        if (mainListener != null) {
            mainListener.onUnreadCountChanged(threadId);
        }
    }


    public ThreadModel findGroupThread(String groupId) {
        // Group threads are type 1 and keyed by their owner number, which holds the group id; an
        // empty id returns null without scanning.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() == 1 && groupId.equals(thread.getOwnerNumber())) {
                return thread;
            }
        }
        return null;
    }


    public MessageProcessor getMessageProcessor() {
        return messageProcessor;
    }


    public CopyOnWriteArrayList<ThreadModel> getThreads() {
        return threads;
    }


    public void markAndSaveThread(ThreadModel thread) {
        // Marks the thread and writes it at once on the calling thread.
        thread.setMarked(true);
        threadStore.updateThread(thread);
    }


    /**
     * Remembers a packet id, keeping at most about 2000 of the latest ones.
     */
    private void addRecentPacketId(String packetId) {
        // The size test runs before adding: at 2001 entries the oldest is dropped and the new one
        // added, so the window holds at most 2001 ids.
        if (recentPacketIds.size() > 2000) {
            recentPacketIds.pollFirst();
        }
        recentPacketIds.addLast(packetId);
    }


    public CopyOnWriteArrayList<ChatMessage> getMessagesOfThread(int threadId) {
        // Returns the thread's in-memory list itself, not a copy; null when the thread is not
        // loaded.
        ThreadModel thread = findThreadById(threadId);
        if (thread == null) {
            return null;
        }
        return thread.getMessages();
    }


    public ArrayList<Integer> getMessageIdsOfThread(int threadId) {
        return messageStore.getMessageIds(threadId);
    }


    public ChatMessage findMessageByPacketId(String packetId) {
        // Matching ignores case on both sides and covers only messages loaded in memory; the
        // argument must be non-null because toLowerCase is called on it.
        String lowerId = packetId.toLowerCase();
        Iterator<ThreadModel> iterator = threads.iterator();
        while (iterator.hasNext()) {
            for (ChatMessage message : iterator.next().getMessages()) {
                if (message.getPacketId() != null && lowerId.equals(message.getPacketId().toLowerCase())) {
                    return message;
                }
            }
        }
        return null;
    }


    public ThreadModel findRoomThread(String roomId) {
        // Rooms are type-2 threads matched on owner number.
        Iterator<ThreadModel> iterator = threads.iterator();
        while (iterator.hasNext()) {
            ThreadModel thread = iterator.next();
            if (thread.getThreadType() == 2 && thread.getOwnerNumber().equals(roomId)) {
                return thread;
            }
        }
        return null;
    }


    public void updateThreadAndNotify(final ThreadModel thread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Because the notification below runs on
                // this worker thread, listeners are called off the main thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // The write and notification happen on a new background-priority thread, so the
                // caller returns before the row is written.
                threadStore.updateThread(thread);
                notifyUnreadChanged(thread.getId());
            }
        }).start();
    }


    public void removeChatListener(StringBoolListener l) {
        // Thread listener removal; no lock is taken, the copy-on-write list tolerates concurrent
        // iteration.
        chatListeners.remove(l);
    }


    public ThreadModel getOrCreateGroupThread(String groupId) {
        // A found group thread may have its transfer mode reset before it is returned.
        ThreadModel thread = findGroupThread(groupId);
        if (thread != null) {
            resetTransferState(thread);
            return thread;
        }
        // An unknown group gets a placeholder thread: default name, no members, deleteState -1 and
        // source 0, and a config request goes out on the pool. When that request succeeds,
        // sendGroupRequest turns mode -1 into 0 and handleGroupAction's config case fills in the
        // name, members and avatar.
        ThreadModel newThread = createGroupThread(groupId, resources.getString(R.string.group_name_default),
                new ArrayList<org.jivesoftware.smack.x.p>(), -1, 0);
        new ThreadUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ThreadModel[]{newThread});
        return newThread;
    }


    public boolean isThreadsLoaded() {
        return threadsLoaded;
    }


    public boolean isMessagesLoaded() {
        return messagesLoaded;
    }


    public void notifyMediaDetailUpdated(ThreadModel thread) {
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            for (MessageEventListener l : listeners) {
                l.onMediaDetailUpdated(null, thread);
            }
        } else {
            Logger.info(TAG, "notifyUpdateMediaDetail Successfully but no listener to process");
        }
    }


    public ThreadModel findThreadById(int threadId) {
        // Returns null before init() has created the list, instead of throwing.
        CopyOnWriteArrayList<ThreadModel> list = threads;
        if (list == null) {
            return null;
        }
        for (ThreadModel thread : list) {
            if (thread.getId() == threadId) {
                return thread;
            }
        }
        return null;
    }


    public void clearSelectedMessages() {
        // Earlier selections are deselected first so their rows stop showing as activated; then a
        // new empty list replaces the old one.
        CopyOnWriteArrayList<ChatMessage> list = this.selectedMessages;
        if (list != null) {
            for (ChatMessage message : list) {
                message.setSelected(false);
            }
        }
        this.selectedMessages = new CopyOnWriteArrayList<>();
    }


    public String getSenderName(String number) {
        // Own number gives the localized "you" string; then the phone book contact name, a
        // non-empty media subtitle, and finally the formatted number. The number must be non-null
        // because equals is called on it.
        if (number.equals(app.getAccountManager().getJidNumber())) {
            return resources.getString(R.string.you);
        }
        contactManager = app.getPhoneBook();
        Contact contact = contactManager.getContactByNumber(number);
        if (contact != null) {
            return contact.getName();
        }
        ExpirableMedia media = app.getPhoneBook().findMedia(number);
        if (media != null && !TextUtils.isEmpty(media.getSubtitle())) {
            return media.getSubtitle();
        }
        return PhoneNumberHelper.getInstance().formatPhoneNumber(app, number);
    }


    public MessageImage getCachedFile(String filePath) {
        // Returns null at once when nothing is cached or the path is empty or unknown.
        if (fileCache == null || fileCache.size() == 0)
            return null;
        if (TextUtils.isEmpty(filePath) || !fileCache.containsKey(filePath))
            return null;

        MessageImage source = fileCache.get(filePath);
        // Check order: the file at the key path must match the stored MD5, the entry must be
        // younger than bannerInterval seconds (20 days), and its own stored path must be non-empty
        // and exist. Failing the first, second or fourth test deletes the DAO row and the cache
        // entry; an entry created 21 days ago has a diff above 1,728,000,000 ms and is evicted.
        boolean isValid = MD5.checkMD5(source.getMd5(), new File(filePath));
        if (!isValid) {
            Logger.warning(TAG, "!MD5.checkMD5");
            messageImageDao.deleteMessageImage(source.getId());
            fileCache.remove(filePath);
            return null;
        }

        long diff = System.currentTimeMillis() - source.getCreateTime();
        if (diff < (bannerInterval) * 1000) {

        } else {
            messageImageDao.deleteMessageImage(source.getId());
            fileCache.remove(filePath);
            return null;
        }

        // An entry with an empty stored path is not usable, yet it stays in the cache and the DAO.
        if (TextUtils.isEmpty(source.getFilePath())) {
            return null;
        } else {
            File file = new File(source.getFilePath());
            if (file.exists()) {

            } else {
                messageImageDao.deleteMessageImage(source.getId());
                fileCache.remove(filePath);
                return null;
            }
        }

        return fileCache.get(filePath);
    }


    private void notifyMessageListeners(final ChatMessage message, ApiResponse response) {
        // The error response from onMessageError reaches each listener and then the main listener
        // through onMessageStateChanged.
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener listener1 : listeners) {
                listener1.onMessageStateChanged(message, response);
            }
        }
        if (listener != null) {
            listener.onMessageStateChanged(message, response);
        }
    }


    private ThreadModel findOneToOneThreadById(int threadId) {
        // Only 1-1 (type 0) threads are considered; the first one with the id is returned.
        ThreadModel found = null;
        for (ThreadModel currentThread : threads) {
            if (currentThread.getThreadType() != 0) {
                continue;
            }
            if (currentThread.getId() == threadId) {
                found = currentThread;
                break;
            }
        }
        return found;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void saveThreads(ArrayList<ThreadModel> threads) {
        // The list is saved on the pool executor by SaveThreadsTask, which skips a null list.
        SaveThreadsTask saveThreadsTask = new SaveThreadsTask(threads);
        saveThreadsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void saveThread(ThreadModel thread) {
        // Inserts a new thread row on the calling thread.
        threadStore.insertThread(thread);
    }


    public void clearPendingInvites(ThreadModel thread) {
        // For messages without a media URL, their packet ids leave the duplicate window, so a
        // later packet with one of those ids is not dropped by isDuplicatePacket.
        if (thread == null || thread.getMessages() == null)
            return;
        for (ChatMessage msg : thread.getMessages()) {
            if (!TextUtils.isEmpty(msg.getMediaUrl()))
                continue;
            if (recentPacketIds != null) {
                recentPacketIds.remove(msg.getPacketId());
            }
        }
    }


    private void clearMusicNotification() {
        // Starts the backup service with a null context and mode 1; handleConfigPacket calls it
        // for the BACKUP_MSG command.
        com.jalrolix.mocha.module.backup.service.BackupManager.startBackup(null, 1);
    }


    private boolean isPendingNumber(String number) {
        // Checks the duplicate window; the argument is a packet id despite the name, and the
        // LinkedList is scanned in order.
        return recentPacketIds.contains(number);
    }


    public ChatMessage findOutgoingInvite(ThreadModel thread) {
        if (thread == null)
            return null;

        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        if (messages != null) {
            // Newest first: the scan starts at the end of the list, so the latest outgoing music
            // invite wins.
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage msg = messages.get(i);
                if (msg.getMessageType() == MessageConstants.MessageType.inviteShareMusic
                        && msg.getDirection() == MessageConstants.MessageDirection.send) {
                    return msg;
                }
            }
        }
        return null;
    }


    public String resolveThreadName(ThreadModel thread) {
        // Only 1-1 threads have their name recomputed from the contact data; other threads keep
        // their stored name.
        if (thread.getThreadType() == 0) {
            thread.setName(getDisplayName(thread.getDisplayName()));
        }
        return thread.getName();
    }


    public String getContactName(String number) {
        // Contact name first, then the media owner; null when the number is in neither.
        Contact contact = contactManager.getContact(number);
        ExpirableMedia media = contactManager.getMedia(number);
        if (contact != null) {
            return contact.getName();
        }
        if (media != null) {
            return media.getOwner();
        }
        return null;
    }


    public void handleMessageStatus(org.jivesoftware.smack.x.s message) {
        // A repeated or null packet id stops here, before any lookup.
        if (isDuplicatePacket(message.e()))
            return;
        // The memory copy is preferred so the screens see the state change; the DB copy is a
        // fallback for threads not loaded.
        ChatMessage packet = findMessageByPacketId(message.e());
        if (packet == null) {
            packet = messageStore.getMessageByPacketId(message.e());
            Logger.debug(TAG, "In DB " + packet);
        }
        if (packet == null)
            return;

        int state = packet.getDeliveryState();

        // Only states 6 and 7 move to 2; any other state leaves the message untouched and nothing
        // is saved or announced.
        if (state == 7 || state == 6) {
            packet.setDeliveryState(2);
            saveMessage(packet);
            notifyUnreadChanged(packet.getThreadId());
            notifyNonReengResponse(packet.getThreadId(), packet, false, null);
        }
    }


    public void insertNewMessageToMemory(ThreadModel thread, ChatMessage message) {
        // This overload (thread first) inserts straight into the thread's list with no main-thread
        // post and no unread marking; a null thread is written to the app log and the message
        // stays out of memory.
        message.setPending(false);
        if (thread != null) {
            thread.insertMessage(message);
        } else {
            String contentError = "insertNewMessageToMemory thread message null: " + message.getPacketId();
            app.writeAppLog(contentError);
            Logger.warning(TAG, contentError);
        }
    }


    public ThreadModel createThread(String phone) {
        // The new 1-1 thread gets notifications on, is inserted through markThreadAsRead, joins
        // the list and triggers a refresh; a number known to neither the contacts nor the media
        // list is then added to the phone book.
        ThreadModel thread = createThread(phone, getDisplayName(phone));
        thread.setNotificationsEnabled(true);
        markThreadAsRead(thread);
        threads.add(thread);
        notifyUnreadChanged(thread.getId());
        contactManager = app.getPhoneBook();
        if (contactManager.getContact(phone) == null && contactManager.getMedia(phone) == null) {
            contactManager.addPhoneNumber(phone);
        }
        return thread;
    }


    public ChatMessage findMusicInvite(ThreadModel thread) {
        if (thread == null) {
            return null;
        }

        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        if (messages != null) {
            // Newest first, matching any direction, unlike findOutgoingInvite which wants sent
            // invites.
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage msg = messages.get(i);
                if (msg.getMessageType() == MessageConstants.MessageType.inviteShareMusic) {
                    return msg;
                }
            }
        }
        return null;
    }


    public synchronized void clearResponder() {
        // Clears the dialog listener used by stopSync and notifyCallback.
        pendingCallback = null;
    }



    private void waitForContactsThenLoad() {
        new Thread() {
            @Override
            public void run() {
                // Polls the phone book every 200 ms on a new thread until it is ready; an
                // interrupt is logged and the polling goes on.
                while (!contactManager.isReady()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Logger.error(TAG, "InterruptedException", e);
                    }
                }
                contactManager.loadFromDatabase();
                // After loading from the database, ContactManager hands back the numbers; only on
                // success are the synced contacts applied and the load finished, and errors leave
                // the phone book as loaded.
                ContactManager.SetContactsCallback callback = new ContactManager.SetContactsCallback() {
                    @Override
                    public void onSuccess(ArrayList<Contact> listPhone) {
                        contactManager.updateSyncedContacts(listPhone);
                        contactManager.finishLoad();
                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                };
                ContactManager.getInstance(app).setAllPhoneNumbers(callback);
            }
        }.start();
    }


    public void deleteThreadMessage(ThreadModel thread) {
        Logger.info(TAG, "deleteThreadMessage");
        int id = thread.getId();
        // The unread task is queued before the list below is nulled, and the thread leaves the
        // list only after its rows are gone.
        updateUnreadState(thread, thread.getId());
        messageStore.deleteMessagesOfThread(id);
        threadStore.deleteThread(id);
        thread.setMessages(null);
        // A stranger's number is removed from the phone book only for 1-1 threads, since other
        // types hold no stranger number there.
        if (thread.getThreadType() == 0 && thread.isStranger()) {
            app.getPhoneBook().removeContactNumber(thread.getDisplayName());
        }
        threads.remove(thread);
        notifyUnreadChanged(thread.getId());
        app.updateNotificationIcon();
        MessageNotifier.getInstance(app).removeNotification(thread);
        eventMessageDao.deleteEventMessagesByThreadId(id);
        GroupAvatarGenerator.getInstance(app).deleteGroupAvatar(thread);
        // Lets whatever waits on ListenerManager know the thread list changed.
        ListenerManager.getInstance().notifyReady();
    }


    public ApiResponse sendConfigRequest(ThreadModel thread) {
        // The reply is handled in sendGroupRequest; a success reaches handleGroupAction's config
        // case, which replaces name, members, admins and avatar.
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.config, g_2.a_2.b, thread.getOwnerNumber());
        return sendGroupRequest(request, thread);
    }


    public ContactInfo getContactInfo(String msisdn) {
        // Never returns null: when the number is neither a contact nor a media entry, the item
        // comes back empty.
        ContactInfo item = new ContactInfo();
        Contact contact = contactManager.getContact(msisdn);
        ExpirableMedia media = contactManager.getMedia(msisdn);
        if (contact != null) {
            item.setPhoneNumber(contact.getPhoneNumber());
            item.setAvatarUrl(contact.getAvatarUrl());
            item.setDisplayName(contact.getDisplayName());
        } else if (media != null) {
            item.setPhoneNumber(media.getServerKey());
            item.setAvatarUrl(media.getSourceUrl());
            item.setDisplayName(media.getTitle());
        }
        return item;
    }


    public void moveSelfToFront(ThreadModel thread) {
        if (thread == null) {
            return;
        }
        // Moves the own number to the front of the pending list and makes the thread admin when
        // that list holds it: [a, me, b] becomes [me, a, b] with admin true. An empty, null or
        // own-less list sets admin false and leaves the list as it was.
        String mineNumber = app.getAccountManager().getMyNumber();
        ArrayList<String> pendingNumbers = thread.getPendingNumbers();
        if (pendingNumbers != null && !pendingNumbers.isEmpty()) {
            if (pendingNumbers.contains(mineNumber)) {
                pendingNumbers.remove(mineNumber);
                thread.setAdmin(true);
                pendingNumbers.add(0, mineNumber);
            } else {
                thread.setAdmin(false);
            }
        } else {
            thread.setAdmin(false);
        }
    }


    private void loadBannerTimes() throws JSONException {
        // Nothing stored means nothing to load; a malformed string throws JSONException, which
        // init() catches and logs.
        String jsonString = app.getPref().getString("PREF_TIME_SHOW_BANNER_LIXI", "");
        if (TextUtils.isEmpty(jsonString)) return;

        JSONArray jsonArray = new JSONArray(jsonString);
        JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            json = jsonArray.getJSONObject(i);
            if (json != null) {
                // An entry without "id" is skipped; one without "time" gets 0, an epoch time that
                // has long expired.
                int id = json.optInt("id", -1);
                long time = json.optLong("time", 0);
                if (id != -1) {
                    bannerTimes.put(id, time);
                }
            }
        }
    }


    public void notifyNonReengResponse(int threadId, ChatMessage message, boolean needResend, String msg) {
        // Only the listeners list hears this; the main listener is not called.
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener listener : listeners) {
                Logger.debug(TAG, "onNonReengResponse 2");
                listener.onMessageAdded(threadId, message, needResend, msg);
            }
        }
    }


    public void handleInviteResponse(final ChatMessage message) {
        // State 2 goes back to 1 with the text untouched; any other state marks the invite as
        // unanswered (3) with text that depends on direction.
        if (message.getState() == 2) {
            message.setState(1);
        } else {
            String body = "";
            String previewContent = "";
            // A received invite gets the time-out text; a sent one names the other side and resets
            // the music session.
            if (message.getDirection() == MessageConstants.MessageDirection.received) {
                body = resources.getString(R.string.invite_share_music_time_out);
                previewContent = body;
            } else if (message.getDirection() == MessageConstants.MessageDirection.send) {
                String remoteNumber = message.getRemoteNumber();
                remoteNumber = getDisplayName(remoteNumber);
                body = String.format(resources.getString(R.string.invite_share_music_not_answer), remoteNumber);
                previewContent = String.format(resources.getString(R.string.invite_share_music_not_answer), TextHelper.formatName(remoteNumber));
                app.getStrangerMusicManager().resetSessionMusic();
            }
            message.setBody(body);
            message.setPreview(previewContent);
            message.setState(3);
        }
        // Status goes to 0, the message is saved, and the remembered music thread is cleared to -1
        // before the screens refresh.
        message.setStatus(0);

        saveMessage(message);

        app.getStrangerMusicManager().saveLastThreadId(-1);
        notifyUnreadChanged(message.getThreadId());
    }


    public void sendThreadAsync(ThreadModel thread) {
        // Starts a config request for the thread on the pool executor.
        new ThreadUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ThreadModel[]{thread});
    }

    private void setMessages(final ThreadModel thread, final List<ChatMessage> messages) {
        thread.insertMessages(messages);
    }

    public ThreadModel getOrCreateThread(String phoneNumber) {
        // Notifications are on for any thread this creates.
        return getOrCreateThread(phoneNumber, true);
    }

    public ThreadModel findThreadByNumber(String phoneNumber) {
        ThreadModel found = null;
        for (ThreadModel currentThread : threads) {
            // 1-1 threads store the other side's number as their display name, so equality with
            // the given number finds the thread.
            if (currentThread.getThreadType() != 0) {
                continue;
            }
            String otherPhoneNumber = currentThread.getDisplayName();
            if (otherPhoneNumber.equals(phoneNumber)) {
                found = currentThread;
                break;
            }
        }
        return found;
    }

    public int countUnreadMessages() {
        long start = System.currentTimeMillis();
        boolean unread = false;
        int count = 0;
        // Type-3 threads and sort-index-1 threads stay out of the total; a sort-index-1 thread
        // with unread messages sets hasUnread instead. Unread counts 3 (type 0), 5 (type 3) and 2
        // (sort index 1) give 3, with hasUnread true.
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() != 3
                    && thread.getSortIndex() != 1) {
                count += thread.getUnreadMessages();
            }
            if (thread.getSortIndex() == 1 && thread.getUnreadMessages() > 0) {
                unread = true;
            }

        }
        hasUnread = unread;
        Logger.info(TAG, "[perform] getNumberOfUnreadMessage take: " + (System.currentTimeMillis() - start));
        return count;

    }

    public void saveMediaForMessage(ChatMessage message, ThreadModel thread) {
        StrangerMusicManager strangerMusicManager = app.getStrangerMusicManager();
        // A message without a media model stops here; otherwise non-room threads make it the
        // current media before the XMPP manager attaches it.
        MediaModel media = message.toMediaModel(strangerMusicManager);
        if (media == null) {
            return;
        }
        if (thread.getThreadType() != 3) {
            strangerMusicManager.setCurrentMedia(media);
        }

        app.getXmppManager().onMediaAttached(message, media, thread);
        if (thread.getThreadType() == 1) {
            strangerMusicManager.onStrangerSessionAccepted(thread.getOwnerNumber(), message);
        }
        LuckyWheelManager.getInstance(app).doMission(0);
    }


    public CopyOnWriteArrayList<ChatMessage> getMusicShares() {
        return musicShares;
    }


    private boolean sendShareMusicMessage(BaseSlidingFragmentActivity activity, final ThreadModel thread, final ChatMessage message, ItemStateListener updateListener) {
        String to = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        int type = thread.getThreadType();
        String body = message.getContentKey();
        // Content keys that handleContentKey treats as commands are consumed there and nothing is
        // sent.
        boolean isInteractive = ActionManager.getInstance(app).handleContentKey(thread, body);
        if (isInteractive) {
            return false;
        }
        // A new TextMessage carries the original's content key as its body, with no reply and flag
        // 1.
        final ChatMessage chatMessage = new TextMessage(thread, app.getAccountManager().getMyNumber(), to, body);
        chatMessage.setReplyMessage(null);
        chatMessage.setFlag(1);
        boolean ok = prepareSendMessage(thread, type, chatMessage);
        if (ok) {
            if (type == 0) {
                ContactInfo contact = getContactInfo(to);
                // For 1-1 threads a contact id is attached when it parses as a number; -1 means
                // none.
                int contactId = TextHelper.parseInt(contact.getContactId(), -1);
                if (contactId != -1) {
                    chatMessage.setContactId(contactId);
                }
            }

            sendXmppMessage(chatMessage, thread);

            if (updateListener != null) {
                updateListener.onItemRemoved(chatMessage);
            }
        }
        return ok;
    }


    private void updateThreadStatus(ThreadModel thread, int status, long duration) {
        // No listener set means progress is dropped.
        if (callback != null) {
            callback.onProgressUpdate(thread.getId(), status, duration);
        }
    }


    public void saveMessage(ChatMessage message) {
        // Rewrites the stored row from the message's fields on the calling thread.
        messageStore.updateMessage(message);
    }


    public boolean hasUnreadMessages() {
        return hasUnread;
    }

    public ApiResponse leaveThread(ThreadModel thread) {
        // Same request as leaveRoom, but on success the thread is kept and emptied instead of
        // deleted.
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.leave, g_2.a_2.c, thread.getOwnerNumber());
        ApiResponse response = sendGroupRequest(request, thread);
        int retCode = response.getStatusCode();
        // On codes 200, 404, 415 and 416: notifications off, member and admin lists emptied, admin
        // flag recomputed (false, since the admin list is empty), row saved, thread marked dirty
        // and its cached avatar dropped.
        if (retCode == 200 || retCode == 404
                || retCode == 415 || retCode == 416) {
            thread.setNotificationsEnabled(false);
            thread.setPhoneNumbers(new ArrayList<String>());
            thread.setPendingNumbers(new ArrayList<String>());
            moveSelfToFront(thread);
            threadStore.updateThread(thread);
            thread.setDirty(true);
            GroupAvatarGenerator.getInstance(app).removeCachedBitmap(thread.getId());
        }
        return response;
    }

    private boolean sendShareVideoMessage(BaseSlidingFragmentActivity activity, final ThreadModel thread, final ChatMessage message, ItemStateListener updateListener) {
        String to = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        int type = thread.getThreadType();
        String myNumber = app.getAccountManager().getMyNumber();
        final ChatMessage chatMessage = new ShareVideoMessage(thread, myNumber, to,
                message.getMediaUrl(), message.getVMduration(),
                message.getContentProvide(),
                message.getSize(), message.getDescription(),
                message.getResourceUrl());
        chatMessage.setFlag(1);
        // The share key is copied unless it is empty and the original has a reference id; then the
        // id becomes the key, so ref id 42 gives "42".
        if (TextUtils.isEmpty(message.getShareKey()) && message.getRefId() != -1) {
            chatMessage.setShareKey(String.valueOf(message.getRefId()));
        } else {
            chatMessage.setShareKey(message.getShareKey());
        }
        chatMessage.setShareMessage(message.getSharedContent());
        boolean ok = prepareSendMessage(thread, type, chatMessage);
        if (ok) {
            if (type == 0) {
                ContactInfo contact = getContactInfo(to);
                int contactId = TextHelper.parseInt(contact.getContactId(), -1);
                if (contactId != -1) {
                    chatMessage.setContactId(contactId);
                }
            }

            sendXmppMessage(chatMessage, thread);

            if (updateListener != null) {
                updateListener.onItemLoaded(chatMessage);
            }
        }
        return ok;
    }

    public void addThreadListener(StringBoolListener listener) {
        // A listener already present is not added twice.
        if (!chatListeners.contains(listener)) {
            chatListeners.add(listener);
        }
    }

    public void onProfileUpdated(org.jivesoftware.smack.x.y pu) {
        // The new number and token are stored; an override marks the account unavailable and
        // reloads the XMPP manager, then the dialog listener gets the number, token and override
        // flag.
        final String newMsisdn = pu.t();
        final String myToken = pu.f0();
        final boolean override = pu.t1();
        AccountManager2 accountManager = app.getAccountManager();
        accountManager.setAvailable(!override);
        accountManager.setMyNumber(newMsisdn);
        accountManager.setToken(myToken);
        if (override && app.getXmppManager() != null) {
            app.getXmppManager().reload();
        }
        notifyCallback(newMsisdn, myToken, override);
    }

    public void removeThreadLocally(ThreadModel thread) {
        // Like deleteThreadMessage but the thread row stays and the thread stays in the list; only
        // its messages, events and notification go.
        Logger.info(TAG, "deleteThreadMessage");
        int id = thread.getId();
        updateUnreadState(thread, thread.getId());
        messageStore.deleteMessagesOfThread(id);
        thread.setMessages(null);
        app.updateNotificationIcon();
        MessageNotifier.getInstance(app).removeNotification(thread);
        eventMessageDao.deleteEventMessagesByThreadId(id);
    }


    private boolean sendTemplateMessage(BaseSlidingFragmentActivity activity, final ThreadModel thread, final ChatMessage message, ItemStateListener updateListener) {
        int type = thread.getThreadType();
        String myNumber = app.getAccountManager().getMyNumber();
        String to = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        // The sticker id comes from the payload text, -1 when it does not parse; the collection id
        // is the original's reference id.
        int stickerId = TextHelper.parseInt(message.getPayload(), -1);
        int collectionId = message.getRefId();
        final ChatMessage chatMessage = new VoiceStickerMessage(thread, myNumber, to, stickerId, collectionId);
        boolean ok = prepareSendMessage(thread, type, chatMessage);
        if (ok) {
            if (type == 0) {
                ContactInfo contact = getContactInfo(to);
                int contactId = TextHelper.parseInt(contact.getContactId(), -1);
                if (contactId != -1) {
                    chatMessage.setContactId(contactId);
                }
            }
            sendXmppMessage(chatMessage, thread);
            if (updateListener != null) {
                updateListener.onItemUpdated(chatMessage);
            }
        }
        return ok;
    }


    public ThreadModel findThreadByName(String threadName) {
        // Type-3 threads keyed by owner number; a null owner is skipped.
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() == 3
                    && thread.getOwnerNumber() != null
                    && thread.getOwnerNumber().equals(threadName)) {
                return thread;
            }
        }
        return null;
    }


    public synchronized void setDialogListener(DialogListener pendingCallback) {
        this.pendingCallback = pendingCallback;
    }


    public synchronized void setMessageCallback(ProgressListener callback) {
        this.callback = callback;
    }


    public ArrayList<ChatMessage> searchMessages(String text, boolean exact) {
        // Delegates the search to the DAO; exact selects its exact mode.
        return messageStore.findMessages(text, exact);
    }


    public HashMap<String, PreKeyBundle> getPreKeyBundles() {
        return preKeyBundles;
    }


    public void onMessageReceived(org.jivesoftware.smack.x.y message) {
        // For a 1-1 packet the number is the part of d() before "@", swapped for a resolved number
        // when ContactNameResolver has one; blocked numbers reach no listener.
        if (message.d1() == org.jivesoftware.smack.x.z.c_2.chat) {
            String chatId = message.d().split("@")[0].trim();
            String resolvedId = ContactNameResolver.getInstance(app).resolveNumber(chatId);
            if (resolvedId != null) {
                chatId = resolvedId;
            }
            if (!blockedNumberList.contains(chatId)) {
                //notify to listeners
                if (listeners != null && !listeners.isEmpty()) {
                    for (MessageEventListener listener : listeners) {
                        listener.onMessageIdSent(chatId, null);
                    }
                }
            }
        } else if (message.d1() == org.jivesoftware.smack.x.z.c_2.groupchat) {
            // For a group packet the group thread is found or created from the bare group id, and
            // listeners get H0() with that thread.
            String msgId = message.H0();
            ThreadModel chatThread = getOrCreateGroupThread(message.d().split("@")[0].trim());

            //notify to listeners
            if (chatThread != null && listeners != null && !listeners.isEmpty()) {
                for (MessageEventListener listener : listeners) {
                    listener.onMessageIdSent(msgId, chatThread);
                }
            }
        }
    }


    private synchronized void notifyMessageUpdated(final ChatMessage chatMessage, final ThreadModel chatThread) {
        // The main listener is reached only inside the non-empty list branch.
        if (listeners != null && !listeners.isEmpty()) {
            for (final MessageEventListener listener : listeners) {
                listener.onMessageFailed(chatMessage, chatThread);
            }
            if (this.listener != null) {
                this.listener.onMessageFailed(chatMessage, chatThread);
            }
        }
    }


    public boolean sendXmppMessage(ChatMessage messageModel, ThreadModel threadModel) {
        boolean needResend = false;
        // Status 6 is forced before sending; the row is saved only when the status changed, so a
        // message already at 6 is not rewritten.
        if (messageModel.getStatus() != 6) {
            Logger.debug(TAG, "sendXMPPMessage: " + messageModel.toString());
            messageModel.setStatus(6);
            needResend = true;
        }
        ApiResponse apiResponse = app.getXmppManager().sendMessage(messageModel, threadModel);
        notifyUnreadChanged(messageModel.getThreadId());
        if (needResend) {
            saveMessage(messageModel);
            Logger.debug(TAG, "sendXMPPMessage updateAllFieldsOfMessage: " + messageModel.toString());
        }
        // A favourite thread gets its unread task queued, which clears that flag and the messages'
        // unread marks.
        if (threadModel.isFavorite()) {
            updateUnreadState(threadModel, threadModel.getId());
        }
        // True only for code 200; any other code returns false but the message stays stored,
        // queued and shown.
        if (apiResponse.getCode() != 200) {
            return false;
        }
        return true;
    }


    public void markThreadAsRead(ThreadModel chatThread) {
        // Inserting the row and hiding the thread happen with the hidden flag set, then observers
        // are told the list changed.
        hidden = true;
        threadStore.insertThread(chatThread);
        chatThread.setHidden(true);
        hidden = false;
        ListenerManager.getInstance().notifyReady();
    }


    public void loadAllThreads(final FeedItemListener.LoadAllCallback callback) {
        long t = System.currentTimeMillis();
        // Runs on the calling thread and replaces the thread list; each thread's loaded messages
        // are chosen by its stored position.
        threads = threadStore.getAllThreads();
        Logger.verbose(TAG, "[perform] load all thread message take " + (System.currentTimeMillis() - t) + " ms");

        t = System.currentTimeMillis();
        CopyOnWriteArrayList<ChatMessage> messages;
        ArrayList<ThreadModel> threadsChanged = new ArrayList<>();
        ArrayList<ChatMessage> changedMessages = new ArrayList<>();
        for (ThreadModel threadModel : threads) {
            // Position -2: load the newest max(20, unread) messages, so 35 unread loads 35. The
            // thread is selected and its position becomes the last loaded id, or -1 when none, and
            // it is queued for the batch update.
            if (threadModel.getPosition() == -2) {
                int noMessages = 20;
                if (threadModel.getUnreadMessages() > noMessages) {
                    noMessages = threadModel.getUnreadMessages();
                }
                messages = messageStore.getMessagesBeforeId(threadModel.getId(), noMessages, this, -1);
                threadModel.setSelected(true);
                int lastPosition = messages != null && !messages.isEmpty() ? messages.get(messages.size() - 1).getId() : -1;
                threadModel.setPosition(lastPosition);
                threadsChanged.add(threadModel);
            } else {
                // Position 0 or above: only the message with that id is loaded. An unread one
                // whose expiry has passed is marked read (readState 1) and the unread count drops
                // by one.
                if (threadModel.getPosition() >= 0) {
                    messages = messageStore.getMessagesById(threadModel.getPosition(), this);
                    threadModel.setSelected(false);
                    if (!messages.isEmpty()) {
                        ChatMessage lastMessage = messages.get(messages.size() - 1);
                        // an unread last message whose expiry time has passed is marked read
                        if (lastMessage.getReadState() == 0
                                && lastMessage.getExpiredTime() != -1
                                && t > lastMessage.getExpiredTime()) {
                            lastMessage.setReadState(1);
                            threadModel.setUnreadMessages(threadModel.getUnreadMessages() - 1);
                            threadsChanged.add(threadModel);
                            changedMessages.add(lastMessage);
                        }
                    }
                } else {
                    // Any other position (-1) means no messages yet: an empty list.
                    messages = new CopyOnWriteArrayList<>();
                    threadModel.setSelected(true);
                }
            }
            // Unread threads become favourites, and group threads get their own number moved to
            // the front of the admin list.
            if (threadModel.getUnreadMessages() > 0) {
                threadModel.setFavorite(true);
            }
            threadModel.setMessages(messages);
            if (threadModel.getThreadType() == 1) {
                moveSelfToFront(threadModel);
            }
        }
        // Thread and message changes are written in two batches after the loop, not one per
        // thread.
        if (!threadsChanged.isEmpty()) {
            threadStore.updateListLastMessage(threadsChanged);
        }
        if (!changedMessages.isEmpty()) {
            messageStore.updateMessages(changedMessages);
            app.updateNotificationIcon();
        }
        Logger.verbose(TAG, "[perform] load all message of list thread take " + (System.currentTimeMillis() - t) + " ms");
        t = System.currentTimeMillis();
        //add packetIds to recent packetIds
        ArrayList<String> packets = messageStore.getRecentPacketIds(500);
        if (packets != null && !packets.isEmpty()) {
            for (String packet : packets) {
                addRecentPacketId(packet);
            }
        }
        Logger.verbose(TAG, "[perform] load all message check duplicate take " + (System.currentTimeMillis() - t) + " ms");
        threadsLoaded = true;
        // call callback
        if (callback != null) {
            callback.onLoadAllDone();
        }
    }


    public void notifyCallback(String result, String url, boolean uploadInProgress) {
        // Passes a result to the dialog listener, if any.
        if (pendingCallback != null) {
            pendingCallback.onDialogResult(result, url, uploadInProgress);
        }
    }


    //tao thread chat voi nguoi la luu dtb
    public ThreadModel createThreadForNumber(String stranger, ContactInfo2 contactInfo, boolean on) {
        // A stranger thread named from the scheduler's contact info; the notify flag sets whether
        // new messages show notifications.
        ThreadModel thread = createThread(stranger, contactInfo.getName());
        thread.setNotificationsEnabled(on);
        thread.setStranger(true);
        thread.setExtraInfo(contactInfo);
        markThreadAsRead(thread);
        threads.add(thread);
        notifyUnreadChanged(thread.getId());
        return thread;
    }


    public ThreadModel getOfficialThread() {
        // The official thread's id, name and avatar come from string resources, with source 0.
        return getOrCreateSmsThread(resources.getString(R.string.officalId),
                resources.getString(R.string.officalName),
                resources.getString(R.string.officalAvatar),
                0);
    }


    public long getMessageIdByPacketId(String packetId) {
        // -1 when the DB has no message with that packet id.
        ChatMessage message = messageStore.getMessageByPacketId(packetId);
        if (message != null) {
            return message.getId();
        }
        return -1L;
    }


    private boolean forwardMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener callback) {
        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }
        int threadType = thread.getThreadType();
        String myNumber = app.getAccountManager().getJidNumber();
        ChatMessage item = new VoicemailMessage(thread, myNumber, friendJid, message.getMediaUrl(), message.getVMduration(), message.getContentProvide());
        item.setForwardState(1);
        // The file id is copied when non-empty or when the numeric id is -1; otherwise the numeric
        // id becomes the text, so an empty id with number 42 gives "42".
        if (!TextUtils.isEmpty(message.getFileId()) || message.getFileIdNumber() == -1) {
            item.setFileId(message.getFileId());
        } else {
            item.setFileId(String.valueOf(message.getFileIdNumber()));
        }
        item.setExtraData(message.getExtraData());

        if (prepareSendMessage(thread, threadType, item)) {
            if (threadType == 0) {
                // For 1-1 threads the non-contact's media type is attached; -1 means the number is
                // not a stored non-contact.
                int nofriend = getStrangerState(friendJid);
                if (nofriend != -1) {
                    item.setStrangerState(nofriend);
                }
            }
            sendXmppMessage(item, thread);
            if (callback != null) {
                callback.onItemMoved(item);
            }
            return true;
        } else {
            return false;
        }
    }


    private boolean forwardGroupMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener callback) {
        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }
        int threadType = thread.getThreadType();
        // Rooms (type 3) cannot receive a forwarded location.
        if (threadType == 3) {
            return false;
        }
        String myNumber = app.getAccountManager().getJidNumber();
        ChatMessage newMessage = new ShareLocationMessage(thread, myNumber, friendJid, message.getLatitude(), message.getContent(), message.getLongitude());
        newMessage.setForwardState(1);
        if (prepareSendMessage(thread, threadType, newMessage)) {
            if (threadType == 0) {
                int nofriend = getStrangerState(friendJid);
                if (nofriend != -1) {
                    newMessage.setStrangerState(nofriend);
                }
            }
            // The message is handed to the main thread for listeners instead of sent through
            // sendXmppMessage here.
            postMessageUpdate(thread, newMessage);
            if (callback != null) {
                callback.onItemFailed(newMessage);
            }
            return true;
        } else {
            return false;
        }
    }


    private boolean forwardMediaMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener callback) {
        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }
        int threadType = thread.getThreadType();
        String myNumber = app.getAccountManager().getJidNumber();
        ChatMessage newMessage = new ImageMessage(thread, myNumber, friendJid, message.getContent());
        newMessage.setForwardState(1);
        // Same file id rule as forwardMessage, and the image ratio is kept so the forwarded image
        // lays out at the same shape.
        if (!TextUtils.isEmpty(message.getFileId()) || message.getFileIdNumber() == -1) {
            newMessage.setFileId(message.getFileId());
        } else {
            newMessage.setFileId(String.valueOf(message.getFileIdNumber()));
        }
        newMessage.setExtraData(message.getExtraData());
        newMessage.setImageRatio(message.getImageRatio());
        if (prepareSendMessage(thread, threadType, newMessage)) {
            if (threadType == 0) {
                int nofriend = getStrangerState(friendJid);
                if (nofriend != -1) {
                    newMessage.setStrangerState(nofriend);
                }
            }
            postMessageUpdate(thread, newMessage);
            if (callback != null) {
                callback.onItemCleared(newMessage);
            }
            return true;
        } else {
            return false;
        }
    }


    private void postMessageUpdate(final ThreadModel thread, final ChatMessage message) {
        // Created lazily on the main looper; later posts reuse it.
        if (handler == null) {
            handler = new Handler(app.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread: the message enters the thread's list, then each
                // listener and the main listener get onMessageSent.
                insertNewMessageToMemory(thread, message);
                for (MessageEventListener listener : listeners) {
                    listener.onMessageSent(message, thread);
                }
                if (listener != null) {
                    listener.onMessageSent(message, thread);
                }
            }
        });
    }


    public long insertMessage(ThreadModel threadModel, ChatMessage message) {
        long t = System.currentTimeMillis();
        long rowId = messageStore.insertMessage(message);
        // The row id narrowed to int becomes the message id and the thread's last message id, and
        // that position is written back at once.
        int messageId = (int) rowId;
        message.setId(messageId);
        Logger.verbose(TAG, "[perform] insert message to db take: " + (System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
        threadModel.setPosition(messageId);
        threadStore.updateLastMessageId(threadModel);

        Logger.verbose(TAG, "[perform] update thread after insert message to db take: " + (System.currentTimeMillis() - t));
        return rowId;
    }


    private boolean sendMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        // checkCanInvite returns true when sending is blocked.
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        long time = new Date().getTime();
        message.setTime(time);
        // Status 6 and readState 1 are set before preparing; the message counts as sent by this
        // account.
        message.setStatus(6);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);

        if (prepareSendMessage(thread, threadType, message)) {
            if (thread.getThreadType() == 0) {
                int nofriend = getStrangerState(friendJid);
                if (nofriend != -1) {
                    message.setStrangerState(nofriend);
                }
            }
            sendXmppMessage(message, thread);
            if (callback != null) {
                callback.onMessageCreated(message);
            }
            return true;
        } else {
            return false;
        }
    }


    private boolean sendChatMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                    ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        // Rooms (3) and type-2 threads get a "not supported" toast.
        if (threadType == 3 || threadType == 2) {
            activity.showToastWithDuration(activity.getString(R.string.not_support), Toast.LENGTH_SHORT);
            return false;
        }
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        long time = new Date().getTime();
        message.setTime(time);
        message.setStatus(6);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setForwardState(1);

        if (prepareSendMessage(thread, threadType, message)) {
            // This path starts an upload instead of an XMPP send; the upload step sends once the
            // file is up.
            app.getFileTransferManager().uploadChatFile(message);
            if (callback != null) {
                callback.onMessageRecall(message);
            }
            return true;
        } else {
            return false;
        }
    }


    private boolean resendGroupMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                       ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        if (threadType == 3) {
            return false;
        }
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        long timeLong = new Date().getTime();
        message.setTime(timeLong);
        // This path uses status 7 instead of 6.
        message.setStatus(7);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setForwardState(1);

        if (prepareSendMessage(thread, threadType, message)) {
            if (thread.getThreadType() == 0) {
                int nofriend = getStrangerState(friendJid);
                if (nofriend != -1) {
                    message.setStrangerState(nofriend);
                }
            }
            sendXmppMessage(message, thread);

            if (callback != null) {
                callback.onMessagePin(message);
            }

            return true;
        } else {
            return false;
        }
    }


    private boolean resendMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                  ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        if (threadType == 3) {
            return false;
        }
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        long timeLong = new Date().getTime();
        message.setTime(timeLong);
        message.setStatus(7);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setForwardState(1);

        if (prepareSendMessage(thread, threadType, message)) {
            app.getFileTransferManager().uploadChatFile(message);

            if (callback != null) {
                callback.onMessageReport(message);
            }

            return true;
        } else {
            return false;
        }
    }


    public void renameThread(String newName, ThreadModel thread) {
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getJidNumber();
        // An empty name becomes the default group name; the notice uses read state 1 and the own
        // number as sender.
        if (TextUtils.isEmpty(newName)) {
            newName = resources.getString(R.string.group_name_default);
        }
        thread.setName(newName);
        threadStore.updateThread(thread);
        ChatMessage message = createNotification(String.format(resources.getString(R.string.msg_noti_rename_broadcast_me), newName),
                myNumber, thread.getOwnerNumber(), thread, 1, TimeHelper.getCurrentTime());
        insertNotificationMessage(message, thread);
        notifyThreadUpdated(thread);
    }


    public void removeBroadcastMembers(ArrayList<String> members, ThreadModel thread) {
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getJidNumber();
        Logger.info(TAG, "remove broadcast");
        ArrayList<String> removedMembers = new ArrayList<>();
        // Only members currently on the thread are removed and reported; a notice is inserted only
        // if at least one was removed.
        for (String member : members) {
            if (thread.getPhoneNumbers().contains(member)) {
                thread.removeNumber(member);
                removedMembers.add(member);
            }
        }
        threadStore.updateThread(thread);

        //notification
        if (removedMembers.size() > 0) {
            String removedNames = contactManager.getMemberNames(removedMembers);
            ChatMessage message = createNotification(removedNames + " " + app.getString(R.string.have_removed_broadcast),
                    myNumber, thread.getOwnerNumber(), thread, 1, TimeHelper.getCurrentTime());
            insertNotificationMessage(message, thread);
        }
        notifyThreadAdded(thread);
    }


    public String getSenderName(String number, boolean isTurnNon) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Own number gives the "non you" string, lowercased on request; other numbers go to
        // getContactName, which can return null.
        if (number.equals(app.getAccountManager().getJidNumber())) {
            String you = resources.getString(R.string.non_you);
            if (isTurnNon) {
                you = you.toLowerCase();
            }
            return you;
        }
        return getContactName(number);
    }


    public boolean resetAutoplayVideo(ChatMessage message) {
        boolean doneUpdate = false;
        // Only watch_video messages whose extra data JSON has autoplay 1 change: autoplay becomes
        // 0 in a model set back on the message, and true is returned. The message is not saved
        // here; findAutoPlayVideo saves it.
        if (message.getMessageType() == MessageConstants.MessageType.watch_video) {
            Gson gson = new Gson();
            MediaModel media = gson.fromJson(message.getExtraData(), MediaModel.class);
            if (media == null) {
                return false;
            }

            if (media.getAutoplayVideo() == 1) {
                media.setAutoplayVideo(0);
                message.setMediaModel(media);
                doneUpdate = true;
            }
        }
        return doneUpdate;
    }


    public long getMessageCount() {
        return messageStore.getMessageCount();
    }


    public boolean isLastMessage(ChatMessage message) {
        // Compares packet ids with the newest message in memory; a null packet id is never last.
        ThreadModel thread = findThreadById(message.getThreadId());
        if (thread == null) {
            return false;
        }
        boolean isLast = false;
        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        if (messages != null && !messages.isEmpty()) {
            ChatMessage lastMessage = messages.get(messages.size() - 1);
            isLast = message.getPacketId() != null && message.getPacketId().equals(lastMessage.getPacketId());
        }
        return isLast;
    }


    private ThreadModel createThread(String stranger, String personName) {
        // A 1-1 thread with one number and position -1, meaning no message loaded yet; it is not
        // stored here.
        ThreadModel model = new ThreadModel();
        model.setThreadType(0);
        model.addNumber(stranger);
        model.setName(personName);
        model.setTimeOfLast(TimeHelper.getCurrentTime());
        model.setLastChangeTime(0L);
        model.setDhVtt(0);
        model.setPosition(-1);
        return model;
    }


    protected synchronized boolean isDuplicatePacket(String packetId) {
        // A null id counts as a duplicate, so packets without an id are dropped. A new id is
        // recorded at once: "p1" first returns false, a second "p1" returns true.
        if (packetId == null) {
            return true;
        }
        if (isPendingNumber(packetId)) {
            Logger.debug(TAG, "packetId " + packetId
                    + " already exist --> duplicate message  --> not process");
            return true;
        }
        addRecentPacketId(packetId);
        return false;
    }


    private void storeItems(ArrayList<EventMessage> items) {
        eventMessageDao.insertListEventMessage(items);
    }


    private boolean sendTextMessage(BaseSlidingFragmentActivity context, ThreadModel thread, ChatMessage message, ChatItemListener listener) {
        if (context == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(context, thread)) {
            return false;
        }
        // The value is the thread key despite the variable name; the packet id itself is generated
        // below.
        String packetId = getThreadKey(thread, context);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        // Content keys handled as commands are not sent.
        if (ActionManager.getInstance(this.app).handleContentKey(thread, message.getContentKey())) {
            return false;
        }
        message.setSender(app.getAccountManager().getMsisdn());
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        message.setReceiver(packetId);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        message.setTime(new Date().getTime());
        message.setStatus(7);
        message.setDeliveryFlag(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        if (prepareSendMessage(thread, thread.getThreadType(), message)) {
            if (thread.getThreadType() == 0) {
                int tempId = TextHelper.parseInt(getContactInfo(packetId).getContactId(), -1);
                if (tempId != -1) {
                    message.setContactId(tempId);
                }
            }
            sendXmppMessage(message, thread);
            if (listener != null) {
                listener.onMessageOpen(message);
            }
            return true;
        }
        return false;
    }


    public ArrayList<EventMessage> findItemsForMessage(ChatMessage message) {
        if (message == null) {
            return null;
        }
        // Collects the DAO rows into a set, so equal event rows appear once; order is not kept.
        HashSet<EventMessage> set = new HashSet();
        List<EventMessage> list = eventMessageDao
                .getListEventMessageFromMessageId(message.getId(), message.getMessageKey());
        set.addAll(list);
        return new ArrayList<>(set);
    }


    private void updateGroupLastMessage(ThreadModel thread, List<ChatMessage> newMessages) {
        // Stores the batch, then moves the thread's position to the id of the last message in the
        // list.
        messageStore.insertMessages(newMessages);
        if (newMessages != null && !newMessages.isEmpty()) {
            thread.setPosition(newMessages.get(newMessages.size() - 1).getId());
            threadStore.updateLastMessageId(thread);
        }
    }


    private boolean sendMessageWithLink(BaseSlidingFragmentActivity context, ThreadModel thread, ChatMessage message, ChatItemListener listener) {
        if (context == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(context, thread)) {
            return false;
        }
        String packetId = getThreadKey(thread, context);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        if (thread.getThreadType() == 3) {
            return false;
        }
        ArrayList<ChatMessage> packets = new ArrayList();
        message.setSender(this.app.getAccountManager().getMsisdn());
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        message.setReceiver(packetId);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        message.setTime(new Date().getTime());
        message.setStatus(7);
        message.setDeliveryFlag(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        // With a local file, a file URL is built from the message key; a cached upload supplies
        // type and the JSON fields "desc", "thumb" and "link", otherwise the image's dimensions
        // are read from the file.
        if (!TextUtils.isEmpty(message.getFilePath())) {
            message.setFileUrl(DomainConfig.getInstance(app).buildFileUrl(message.getMessageKey()));
            MessageImage image = getCachedFile(message.getFilePath());
            if (image != null) {
                message.setMessageType(image.getMessageType());
                try {
                    JSONObject jsObj = new JSONObject(image.getContent());
                    String description = jsObj.optString("desc", null);
                    String thumbnailLink = jsObj.optString("thumb", null);
                    String videoLink = jsObj.optString("link", null);
                    message.setThumbnail(thumbnailLink);
                    message.setDescription(description);
                    message.setLink(videoLink);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else {
                DimensionUtils.applyDimensions(message, message.getFilePath());
            }
        }
        // The message is stored and put in memory first, then sent directly if it has a file URL
        // or uploaded otherwise; true is returned in both cases.
        packets.add(message);
        sendMessageList(thread, packets);
        for (ChatMessage item : packets) {
            if (!TextUtils.isEmpty(item.getFileUrl())) {
                sendXmppMessage(item, thread);
            } else {
                this.app.getFileTransferManager().uploadChatFile(item);
            }
        }
        if (listener != null) {
            listener.onMessageCopy(message);
        }
        return true;
    }


    public void clearSelection() {
        // Deselects the shares and drops the list, so getMusicShares returns null afterwards.
        if (this.musicShares != null && !this.musicShares.isEmpty()) {
            for (ChatMessage item : this.musicShares) {
                item.setSelected(false);
            }
            this.musicShares = null;
        }
    }


    public void handleGroupNotification(ApplicationController app, org.jivesoftware.smack.x.z notification) {
        String from = notification.H0();
        String group = notification.d().split("@")[0];
        String packetId = notification.e();
        // Connection info is handed over before the duplicate check, so a repeated notice still
        // reaches saveConnectionInfo.
        app.getXmppManager().saveConnectionInfo(packetId, group, from, 1);
        if (isDuplicatePacket(packetId)) {
            return;
        }
        this.contactManager = this.app.getPhoneBook();
        // O() supplies the group name when present, otherwise the default group name.
        String unknown = this.resources.getString(R.string.group_name_default);
        if (notification.O() != null) {
            unknown = notification.O();
        }
        String message = "";
        this.myNumber = app.getAccountManager().getMsisdn();
        org.jivesoftware.smack.x.z.b_2 notifyType = notification.Q0();
        String avatarUrl = notification.M();
        int from1 = notification.N();
        String name = this.getSenderName(from);
        ArrayList<org.jivesoftware.smack.x.p> members = notification.m0();
        this.app.getPhoneBook().loadGroupContacts(members);
        String actionType = "";
        ThreadModel currentThread = null;

        switch (notifyType) {
            // New members are resolved to current numbers, the own number is left out of the
            // member list, and members flagged by e() join the admin list. A known group is saved;
            // an unknown one is fetched through getOrCreateGroupThread. An empty member list
            // returns with no notice.
            case invite:
                if (members != null && !members.isEmpty()) {
                    ArrayList<String> newMembers = new ArrayList();
                    ThreadModel threadInfo = this.findGroupThread(group);
                    for (org.jivesoftware.smack.x.p member : members) {
                        if (member.b() != null) {
                            String address = member.b();
                            String contactName = ContactNameResolver.getInstance(this.app).resolveNumber(address);
                            if (contactName != null) {
                                address = contactName;
                            }
                            if (!address.equals(this.myNumber)) {
                                if (threadInfo != null) {
                                    threadInfo.addNumber(address);
                                }
                                newMembers.add(address);
                            }

                            if (threadInfo != null && member.e()) {
                                threadInfo.addPendingNumber(address);
                            }
                        }
                    }
                    if (threadInfo != null) {
                        this.moveSelfToFront(threadInfo);
                        this.threadStore.updateThread(threadInfo);
                    } else {
                        threadInfo = this.getOrCreateGroupThread(group);
                    }
                    threadInfo.setVisible(false);
                    threadInfo.setDirty(true);
                    threadInfo.setAvatar(avatarUrl);
                    currentThread = threadInfo;
                    actionType = GroupAction.invite.name();
                    String invited = contactManager.getMemberNames(newMembers);
                    message = String.format(resources.getString(R.string.msg_noti_invite_old_member), name, invited);
                    this.notifyThreadAdded(currentThread);
                    break;
                }
                return;
            // A known group gets its members, admins, name, source and avatar replaced from the
            // notice; an unknown one is created with them. Mode -1 and a config request follow in
            // both cases.
            case join:
                if (members != null && !members.isEmpty()) {
                    ThreadModel thread = this.findGroupThread(group);
                    if (thread != null) {
                        thread.setNotificationsEnabled(true);
                        ArrayList<String> numbers = new ArrayList();
                        ArrayList<String> pendingNumbers = new ArrayList();
                        for (org.jivesoftware.smack.x.p member : members) {
                            if (member.b() != null) {
                                if (!member.b().equals(this.myNumber)) {
                                    numbers.add(member.b());
                                }

                                if (member.e()) {
                                    pendingNumbers.add(member.b());
                                }
                            }
                        }
                        thread.setPhoneNumbers(numbers);
                        thread.setPendingNumbers(pendingNumbers);
                        thread.setName(unknown);
                        thread.setSource(from1);
                        this.moveSelfToFront(thread);
                        thread.setAvatar(notification.M());
                        this.notifyThreadAdded(thread);
                        this.threadStore.updateThread(thread);
                    } else {
                        thread = this.createGroupThreadWithAvatar(group, unknown, members, 1, from1, notification.M());
                    }
                    thread.setVisible(false);
                    thread.setAvatar(avatarUrl);
                    thread.setThreadMode(-1);
                    currentThread = thread;
                    actionType = GroupAction.join.name();
                    message = String.format(this.resources.getString(R.string.msg_noti_invite_new_member), name);
                    ThreadUpdateTask task = new ThreadUpdateTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ThreadModel[]{thread});
                    break;
                }
                return;
            // Renames the thread, creating a placeholder group if it is not known yet.
            case rename:
                actionType = GroupAction.rename.name();
                message = String.format(this.resources.getString(R.string.msg_noti_rename_group), name, unknown);
                currentThread = this.getOrCreateGroupThread(group);
                if (currentThread == null) {
                    return;
                }
                currentThread.setName(unknown);
                this.threadStore.updateThread(currentThread);
                this.notifyThreadUpdated(currentThread);
                break;
            // The own leave empties and disables the thread, with text from the "body" field or a
            // time-out text; another member's leave removes only that number.
            case leave:
                currentThread = this.getOrCreateGroupThread(group);
                if (currentThread == null) {
                    return;
                }
                if (from != null && from.equals(this.myNumber)) {
                    String temp = notification.field("body");
                    if (!TextUtils.isEmpty(temp)) {
                        temp = notification.field("body");
                    }
                    if (TextUtils.isEmpty(temp)) {
                        temp = this.resources.getString(R.string.msg_noti_leave_timeout);
                    }
                    message = temp;
                    currentThread.setNotificationsEnabled(false);
                    currentThread.setPhoneNumbers(new ArrayList());
                    currentThread.setPendingNumbers(new ArrayList());
                    this.moveSelfToFront(currentThread);
                    this.threadStore.updateThread(currentThread);
                } else {
                    currentThread.removeNumber(from);
                    currentThread.removePendingNumber(from);
                    this.threadStore.updateThread(currentThread);
                    this.moveSelfToFront(currentThread);
                    this.notifyThreadAdded(currentThread);
                    message = String.format(this.resources.getString(R.string.msg_noti_leave_member), name);
                }
                actionType = GroupAction.leave.name();
                break;
            // A create notice with members makes the thread if it is missing; without members
            // there is no notice.
            case create:
                if (members != null && !members.isEmpty()) {
                    message = String.format(this.resources.getString(R.string.msg_noti_join_new_group), name);
                    actionType = GroupAction.create.name();
                    currentThread = this.findGroupThread(group);
                    if (currentThread == null) {
                        currentThread = this.createGroupThreadWithAvatar(group, unknown, members, 1, from1, notification.M());
                    }
                    break;
                }
                return;
            // Members flagged by e() become admins and the rest lose admin. A notice is written
            // only when the own number is among the members: makeAdmin if any listed member is
            // flagged, removeAdmin otherwise.
            case makeAdmin:
                if (members != null && !members.isEmpty()) {
                    currentThread = this.getOrCreateGroupThread(group);
                    boolean selfIncluded = false;
                    boolean isAdmin = false;
                    for (org.jivesoftware.smack.x.p member : members) {
                        if (member.b() != null) {
                            String address = member.b();
                            String resolved = ContactNameResolver.getInstance(this.app).resolveNumber(address);
                            if (resolved == null) {
                                resolved = address;
                            }
                            if (!resolved.equals(this.myNumber)) {
                                currentThread.addNumber(resolved);
                            } else {
                                selfIncluded = true;
                            }
                            if (member.e()) {
                                currentThread.addPendingNumber(resolved);
                                isAdmin = true;
                            } else {
                                currentThread.removePendingNumber(resolved);
                            }
                        }
                    }
                    if (selfIncluded) {
                        if (isAdmin) {
                            actionType = GroupAction.makeAdmin.name();
                            message = String.format(this.resources.getString(R.string.msg_noti_make_admin), name, this.resources.getString(R.string.you).toLowerCase());
                        } else {
                            actionType = GroupAction.removeAdmin.name();
                            message = String.format(this.resources.getString(R.string.msg_noti_make_member), name, this.resources.getString(R.string.you).toLowerCase());
                        }
                    } else {
                        // A null message makes sendGroupNotificationFrom return without inserting
                        // anything.
                        message = null;
                    }
                    this.moveSelfToFront(currentThread);
                    currentThread.setAvatar(notification.M());
                    this.threadStore.updateThread(currentThread);
                    this.notifyThreadAdded(currentThread);
                    break;
                }
                return;
            // Only the first listed member counts: the own number disables and empties the thread,
            // another number is removed from members and admins.
            case kick:
                if (members != null && !members.isEmpty()) {
                    currentThread = this.getOrCreateGroupThread(group);
                    String member = members.get(0).b();
                    String contactName = ContactNameResolver.getInstance(this.app).resolveNumber(member);
                    if (contactName != null) {
                        member = contactName;
                    }
                    String substitute = this.app.getMessageBusiness().getSenderName(member);
                    if (this.myNumber != null && this.myNumber.equals(member)) {
                        substitute = this.resources.getString(R.string.you);
                        message = String.format(this.resources.getString(R.string.msg_noti_kick_member), name, substitute.toLowerCase());
                        currentThread.setNotificationsEnabled(false);
                        currentThread.setPhoneNumbers(new ArrayList());
                        currentThread.setPendingNumbers(new ArrayList());
                    } else {
                        message = String.format(this.resources.getString(R.string.msg_noti_kick_member), name, substitute);
                        currentThread.removeNumber(member);
                        currentThread.removePendingNumber(member);
                    }
                    actionType = GroupAction.kick.name();
                    this.moveSelfToFront(currentThread);
                    this.threadStore.updateThread(currentThread);
                    this.notifyThreadAdded(currentThread);
                    break;
                }
                return;
            // The notice text follows the thread's current isGroupMode value.
            case groupPrivate:
                currentThread = this.getOrCreateGroupThread(group);
                currentThread.setAvatar(notification.M());
                if (currentThread.isGroupMode()) {
                    actionType = GroupAction.groupPrivate.name();
                    message = String.format(this.resources.getString(R.string.msg_noti_set_private), name);
                } else {
                    actionType = GroupAction.groupPublic.name();
                    message = String.format(this.resources.getString(R.string.msg_noti_unset_private), name);
                }
                this.threadStore.updateThread(currentThread);
                this.notifyThreadMuted(currentThread);
                break;
            // The avatar change is announced with the remove code (203), and the avatar URL also
            // goes into the stored notice.
            case groupAvatar:
                currentThread = this.getOrCreateGroupThread(group);
                actionType = GroupAction.changeAvatar.name();
                message = String.format(this.resources.getString(R.string.msg_noti_change_avatar_group), name);
                currentThread.setAvatar(avatarUrl);
                this.threadStore.updateThread(currentThread);
                this.notifyThreadRemoved(currentThread);
                break;
        }

        // The notice time comes from the "time" field, or now when it does not parse; the sender
        // is passed so the own echo adds no unread count.
        this.sendGroupNotificationFrom(app, currentThread, packetId, group, this.myNumber, message, notifyType, TextHelper.parseLong(notification.field("time"), TimeHelper.getCurrentTime()), avatarUrl, actionType, from);
    }


    public boolean markGroupPending(ThreadModel thread) {
        if (thread == null) {
            return false;
        }
        // Only 1-1 stranger threads qualify.
        if (thread.getThreadType() != 0) {
            return false;
        }
        if (!thread.isStranger()) {
            return false;
        }
        String displayName = thread.getDisplayName();
        if (this.strangerAlerts == null) {
            this.loadStrangerAlerts();
        }
        // True once per number: the number is recorded and saved, and later calls for it return
        // false.
        if (this.strangerAlerts.contains(displayName)) {
            return false;
        }
        this.strangerAlerts.add(displayName);
        this.saveStrangerAlerts();
        return true;
    }


    private boolean sendSharedContent(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener listener) {
        String packetId = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        if (thread.getThreadType() == 3) {
            return false;
        }
        String sender = this.app.getAccountManager().getMsisdn();
        String filePath = message.getFilePath();
        String fileName = message.getFileName();
        // The file type comes from the path's extension; the upload starts before the message is
        // stored and put in memory.
        MessageConstants.FileType fileType = MessageConstants.FileType.fromExtension(FileUtils.getExtension(message.getFilePath()));
        ArrayList<ChatMessage> packets = new ArrayList();
        FileMessage packet = new FileMessage(thread, sender, packetId, filePath, fileType.toString(), fileName);
        packets.add(packet);
        this.app.getFileTransferManager().uploadChatFile(packet);
        sendMessageList(thread, packets);
        if (listener != null) {
            listener.onItemInserted(packet);
        }
        return true;
    }


    private boolean sendGroupMessage(BaseSlidingFragmentActivity context, ThreadModel thread, ChatMessage message, ChatItemListener listener) {
        if (context == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(context, thread)) {
            return false;
        }
        String packetId = getThreadKey(thread, context);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        int type = thread.getThreadType();
        message.setSender(app.getAccountManager().getMsisdn());
        // A fresh packet id, status 7 and delivery flag 1 are set before preparing.
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        message.setReceiver(packetId);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        message.setTime(new Date().getTime());
        message.setStatus(7);
        message.setDeliveryFlag(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        if (prepareSendMessage(thread, type, message)) {
            if (thread.getThreadType() == 0) {
                int cid = TextHelper.parseInt(getContactInfo(packetId).getContactId(), -1);
                if (cid != -1) {
                    message.setContactId(cid);
                }
            }
            sendXmppMessage(message, thread);
            if (listener != null) {
                listener.onMessageStar(message);
            }
            return true;
        }
        return false;
    }


    public void checkMessageWhenLoaded(ChatMessage message) {
        MessageConstants.MessageDirection direction = message.getDirection();
        // Sent messages left in status 6, 7 or 5: those under 10 minutes old (600000 ms) become 2
        // and are saved; older ones are requeued, voicemail also re-uploaded.
        if (direction == MessageConstants.MessageDirection.send) {
            int status = message.getStatus();
            if (status == 6 || status == 7 || status == 5) {
                if (!TimeHelper.isExpired(message.getTime(), 600000L)) {
                    message.setStatus(2);
                    saveMessage(message);
                } else {
                    retryManager.addMessageWaiting(message);
                    if (message.getMessageType() == MessageConstants.MessageType.voicemail) {
                        app.getFileTransferManager().uploadChatFile(message);
                    }
                }
            } else if (message.getMessageType() == MessageConstants.MessageType.image) {
                if (TextUtils.isEmpty(message.getFilePath()) && !TextUtils.isEmpty(message.getFileUrl())) {
                    app.getFileTransferManager().downloadChatFile(message);
                }
            }
        } else if (direction == MessageConstants.MessageDirection.received) {
            int status = message.getStatus();
            Logger.info(TAG, "checkMessageWhenLoadFromDB: " + message.toString() + " status: " + status);
            // Received messages in those statuses: under 10 minutes old they become 5 (files) or 2
            // and are saved; older non-file ones are sent to the upload step.
            if (status == 6 || status == 7 || status == 5) {
                if (!TimeHelper.isExpired(message.getTime(), 600000L)) {
                    if (message.getMessageType() == MessageConstants.MessageType.file) {
                        message.setStatus(5);
                    } else {
                        message.setStatus(2);
                    }
                    saveMessage(message);
                } else {
                    if (message.getMessageType() != MessageConstants.MessageType.file) {
                        app.getFileTransferManager().uploadChatFile(message);
                    }
                }
            }
        }
        // Text messages drop their cached emoticon rendering.
        if (message.getMessageType() == MessageConstants.MessageType.text) {
            app.getEmoticonDecodeWorker().removeCache(message.getContentKey());
        }
    }


    public CopyOnWriteArrayList<ChatMessage> getMessagesByRange(int threadId, int messageId, int daysAgo) {
        return messageStore.getMessagesInIdRange(threadId, messageId, daysAgo);
    }


    public CopyOnWriteArrayList<ChatMessage> getMessagesByThread(int thread, String query) {
        return this.messageStore.searchTextMessages(thread, query);
    }


    public ChatMessage findMessageById(int element, ThreadModel thread) {
        if (thread == null) {
            return null;
        }
        for (ChatMessage message : thread.getMessages()) {
            if (message.getId() == element) {
                return message;
            }
        }
        return null;
    }


    public boolean updateContent(ThreadModel thread, String content) {
        // An empty value or the same value returns false without saving; a new value is stored and
        // the thread saved in the background.
        String con = thread.getBackground();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (con != null && con.equals(content)) {
            return false;
        } else {
            thread.setBackground(content);
            saveThreadAsync(thread);
            return true;
        }
    }


    /**
     * Returns the key a message of this thread is sent to, or null when it cannot be resolved.
     */
    public String getThreadKey(ThreadModel thread, Activity activity) {

        String key;
        if (thread == null) {
            Toast.makeText(ApplicationController.getInstance(), resources.getString(R.string.e601_error_but_undefined),
                    Toast.LENGTH_LONG).show();
            return null;
        }
        int type = thread.getThreadType();
        switch (type) {
            // 1-1 threads send to the stored number; groups, type-2 and rooms to the owner number,
            // which shows a toast when empty and is returned as is; callers then see an empty key
            // and stop.
            case 0:
                key = thread.getDisplayName();
                return key;
            case 1:
            case 2:
            case 3:
                key = thread.getOwnerNumber();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(ApplicationController.getInstance(), resources.getString(R.string.e601_error_but_undefined),
                            Toast.LENGTH_LONG).show();
                }
                return key;
            case 4:
                // Broadcasts use "broadcast" plus the thread id: id 12 gives "broadcast12".
                return "broadcast" + thread.getId();
            default:
                // An unknown thread type shows a toast and returns null.
                Toast.makeText(ApplicationController.getInstance(), resources.getString(R.string.e601_error_but_undefined),
                        Toast.LENGTH_LONG).show();

        }
        return null;
    }


    public ChatMessage findMessage(String packetId, ChatMessage message) {
        // A message passed in wins; then memory; then the database; null is logged when none is
        // found.
        ChatMessage returnMessage = message;
        if (returnMessage == null) {
            returnMessage = findMessageByPacketId(packetId);
            Logger.d(TAG, "in memory: " + returnMessage);
        }

        if (returnMessage == null) {
            returnMessage = messageStore.getMessageByPacketId(packetId);
            Logger.i(TAG, "In DB " + returnMessage);
        }
        if (returnMessage == null)
            Logger.i(TAG, "can not find message with packetid = " + packetId);
        return returnMessage;
    }


    public void processSmsAck(ApplicationController applicationController, y xmppResponse, int packetType) {
        // The packet goes to the XMPP manager first; the first id of o1() then selects the waiting
        // message, and a waiting entry that is not a ChatMessage is ignored.
        applicationController.getXmppManager().handlePacket(xmppResponse, packetType, false, false);
        String packetId = xmppResponse.o1().get(0);
        Object object = retryManager.removeMessageWaiting(packetId);
        ChatMessage message;
        if (object instanceof ChatMessage || object == null) {
            message = (ChatMessage) object;
            message = findMessage(packetId, message);
            if (message == null)
                return;
            String errorCode = xmppResponse.field("errorcode");
            int remain = TextHelper.parseInt(xmppResponse.field("remain"), -1);
            int threadId = message.getThreadId();
            ThreadModel thread = getThreadById(threadId);
            String notification = null;
            // Chat mode becomes 2 for the acked message.
            message.setChatMode(2);
            // Error code "0" is success: status 3, with extra text chosen by remain. 0 adds a
            // notice, -1 gives the plain text, -2 an empty text, and any other value the
            // remaining-count text.
            if ("0".equals(errorCode)) {
                String textContent;
                message.setStatus(3);
                if (remain == 0) {
                    textContent = resources.getString(R.string.msg_mocha_sms_remain);
                    notification = resources.getString(R.string.msg_mocha_sms_rm_0);
                } else if (remain == -1) {
                    textContent = resources.getString(R.string.msg_mocha_sms);
                } else if (remain == -2) {
                    textContent = "";
                } else {
                    textContent = resources.getString(R.string.msg_mocha_sms_remain);
                }

                if (message.getMessageType() == MessageConstants.MessageType.inviteShareMusic) {
                    if (message.getMusicState() == 4) {
                        message.setMusicState(1);
                        message.setDuration(0);
                        CountDownManager.getInstance(app).stopCountDown(message);
                        app.getStrangerMusicManager().resetSessionMusic();
                    }
                } else if (message.getMessageType() == MessageConstants.MessageType.text) {
                    message.setExtraContent(textContent);
                }
                LuckyWheelManager.getInstance(ApplicationController.getInstance()).doMission(12);
            } else if ("401".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false, resources.getString(R.string.msg_mocha_sms_err_401));
            } else if ("-1".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, true, resources.getString(R.string.msg_mocha_sms_err__1));
            } else if ("-10".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false, resources.getString(R.string.msg_mocha_sms_err__10));
            } else if ("-11".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false,
                        String.format(resources.getString(R.string.msg_mocha_sms_err__11), remain));
            } else if ("-3".equals(errorCode)) {
                // -3 turns the text from t() into a notice inserted into the thread; -4 shows t()
                // only when it is non-empty; -5 fails silently.
                message.setStatus(2);
                notification = xmppResponse.t();
                Logger.i(TAG, "notifyContent: " + notification);
            } else if ("-4".equals(errorCode)) {
                message.setStatus(2);
                String text = xmppResponse.t();
                if (!TextUtils.isEmpty(text))
                    notifyNonReengResponse(threadId, message, false, text);
            } else if ("-5".equals(errorCode)) {
                message.setStatus(2);
            } else {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false, resources.getString(R.string.msg_mocha_sms_err_unknown));
            }

            // The notice is stored by createNotification before it goes into memory.
            if (!TextUtils.isEmpty(notification)) {
                ChatMessage notifyMessage = createNotification(notification, message.getSender(), message.getReceiver(), thread,
                        1, TimeHelper.getCurrentTime());
                insertNewMessageToMemory(notifyMessage, thread);
            }

            notifyUnreadChanged(message.getThreadId());
            saveMessage(message);
        }
    }


    public void processSentAck(ApplicationController applicationController, s message) {
        long totalStart = System.currentTimeMillis();

        // Every sent ack also records when the last packet arrived.
        applicationController.getXmppManager().setLastPacketTime(System.currentTimeMillis());

        String packetId = parsePacketId(message);
        ChatMessage chatMessage;
        Object object = retryManager.removeMessageWaiting(packetId);
        Logger.i(TAG, "[perform] get packet from waiting map take: " + (System.currentTimeMillis() - totalStart));
        // A waiting ChatMessage, or nothing waiting, is a message ack; a waiting seen packet is
        // handled below.
        if (object instanceof ChatMessage || object == null) {
            chatMessage = (ChatMessage) object;
            if (object != null) {
                chatMessage = findMessage(packetId, chatMessage);
            } else {
                chatMessage = findMessage(packetId, null);
            }
            if (chatMessage == null) {
                Logger.debug(TAG, "cant find msg with id: " + packetId);
                Logger.w(TAG, "cant find msg with id: " + packetId);
                return;
            }
            // Send time is logged only when the message was waiting, performance logging is on and
            // the round trip is under 10 s.
            if (object != null) {
                long sendTime = System.currentTimeMillis() - chatMessage.getTime();
                Logger.w(TAG, "[perform] sent message take : " + sendTime + " packetId: " + packetId);
                if (accountManager.isPerformanceLogEnabled() && sendTime < 10000) {
                    LogUploader.getInstance(applicationController).
                            insertLogWithExtra("MESSAGE_SEND_RECEIVE", sendTime + "",
                            totalStart + "", "200", chatMessage.getContent());
                }
            }
            // A sent music invite (flag 7) not in group states 5-7 and not 1 starts a 119000 ms
            // countdown, state 4 and a waiting session.
            if (chatMessage.getMessageType() == MessageConstants.MessageType.inviteShareMusic && chatMessage.getMessageFlag() == 7) {
                if (chatMessage.getMusicState() == 5 || chatMessage.getMusicState() == 6 || chatMessage.getMusicState() == 7) {
                    Logger.i(TAG, "cung nghe group");
                } else if (chatMessage.getMusicState() != 1) {
                    applicationController.getStrangerMusicManager().resetSession();
                    chatMessage.setDuration(119000);
                    // update time delay
                    CountDownManager.getInstance(app).startCountDown(chatMessage);
                    chatMessage.setMusicState(4);
                    applicationController.getStrangerMusicManager().startWaitingSession(chatMessage.getMediaModel(applicationController.getStrangerMusicManager()), chatMessage.getSender(), chatMessage.getMusicSessionId());
                    applicationController.getStrangerMusicManager().saveLastThreadId(chatMessage.getThreadId());
                }
            }
            // Status 1 marks the message as delivered to the server.
            chatMessage.setStatus(1);
            notifyMessageSent(chatMessage.getThreadId());
            saveMessage(chatMessage);

        } else if (object instanceof y) {
            // A seen packet's ack marks each listed message read (2) and saves them in one batch.
            y messageSeen = (y) object;
            ArrayList<ChatMessage> listMessage = new ArrayList<ChatMessage>();
            for (String id : messageSeen.o1()) {
                chatMessage = findMessage(id, null);
                if (chatMessage != null) {
                    Logger.d(TAG, "sent seen succeed for message " + chatMessage);
                    chatMessage.setReadState(2);
                    listMessage.add(chatMessage);
                } else {
                    Logger.w(TAG, "processReceived seen but no message have id " + id);
                    Logger.debug(TAG, "processReceived seen but no message have id " + id);
                }
            }

            if (!listMessage.isEmpty()) {
                updateMessageList(listMessage);
            }
        }
    }


    public boolean isNewThread(ThreadModel threadMessage) {
        boolean isNewThread;
        int threadType = threadMessage.getThreadType();
        // Only a 1-1 thread whose number is not in the phone book counts as new.
        if (threadType == 0) {
            contactManager = app.getPhoneBook();
            if (contactManager.getContact(threadMessage.getDisplayName()) == null) {
                isNewThread = true;
            } else {
                isNewThread = false;
            }
        } else {
            isNewThread = false;
        }
        return isNewThread;
    }


    public ApiResponse inviteMembers(ArrayList<String> listNumber, ThreadModel threadMessage) {
        // Invite, rename and kick build a request on the group id and go through sendGroupRequest.
        k groupRequest = new k(k.a_2.invite,
                g_2.a_2.c, threadMessage.getOwnerNumber());
        groupRequest.b(listNumber);
        return sendGroupRequest(groupRequest, threadMessage);
    }


    public ApiResponse renameThread(ThreadModel threadMessage, String newName) {
        k groupRequest = new k(k.a_2.rename,
                g_2.a_2.c, threadMessage.getOwnerNumber());
        groupRequest.k(newName);
        return sendGroupRequest(groupRequest, threadMessage);
    }


    public ApiResponse kickMember(String number, ThreadModel threadMessage) {
        ArrayList<String> listKick = new ArrayList<String>();
        listKick.add(number);
        k groupRequest = new k(k.a_2.kick,
                g_2.a_2.c, threadMessage.getOwnerNumber());
        groupRequest.b(listKick);
        return sendGroupRequest(groupRequest, threadMessage);
    }


    private ApiResponse sendGroupRequest(k groupRequest, ThreadModel thread) {
        ApiResponse response = new ApiResponse();
        try {
            response.setData(null);
            // Error codes: no reply 603, reply of an unexpected type or without an error 602,
            // IllegalStateException 490, any other exception 601. A reply whose o() is null
            // returns with no error code.
            g_2 iQ = app.getXmppManager().sendIqPacket(groupRequest);

            if (iQ != null) {
                g_2.a_2 type = iQ.o();
                if (type != null) {
                    // On a result the thread's mode -1 becomes 0 and handleGroupAction applies the
                    // change.
                    if (type == g_2.a_2.d) {
                        if (thread != null && thread.getThreadMode() == -1) {
                            thread.setThreadMode(0);
                        }
                        handleGroupAction(response, (k) iQ, thread);
                    } else if (type == g_2.a_2.e) {
                        h0 error = iQ.a();
                        if (error != null) {
                            response.setErrorCode(error.a());
                            // 405 applies the admin list anyway; 416 empties and disables the
                            // thread as after a leave.
                            if (error.a() == 405) {
                                processErrorAdminExist((k) iQ, thread);
                            } else if (error.a() == 416) {
                                thread.setNotificationsEnabled(false);
                                thread.setPhoneNumbers(new ArrayList<String>());
                                thread.setPendingNumbers(new ArrayList<String>());
                                moveSelfToFront(thread);
                                threadStore.updateThread(thread);
                                thread.setDirty(true);
                                GroupAvatarGenerator.getInstance(app).removeCachedBitmap(thread.getId());
                            }
                        } else {
                            response.setErrorCode(602);
                        }
                    } else {
                        response.setErrorCode(602);
                    }
                }
            } else {
                response.setErrorCode(603);
            }
        } catch (IllegalStateException e) {
            response.setErrorCode(490);
            Logger.e(TAG, "IllegalStateException ", e);
        } catch (Exception e) {
            response.setErrorCode(601);
            Logger.e(TAG, "Exception ", e);
        }
        return response;
    }


    public void processDeliverPacket(ApplicationController applicationController, y xmppResponse) {
        String sender = xmppResponse.d();
        ChatMessage message = null;
        int threadId = -1;
        ArrayList<ChatMessage> listMessage = new ArrayList<ChatMessage>();
        ArrayList<EventMessage> listMessageEvent = new ArrayList<EventMessage>();
        EventMessage eventMessage;
        List<String> listIdReceiver = xmppResponse.o1();
        String packetId;
        for (String id : listIdReceiver) {
            packetId = id;
            Object object = retryManager.removeMessageWaiting(packetId);
            // A waiting entry that is not a ChatMessage is skipped; without one, the message is
            // looked up.
            if (object != null && !(object instanceof ChatMessage)) {
                continue;
            }
            message = (ChatMessage) object;
            if (message == null)
                message = findMessage(packetId, message);
            if (message == null) {
                Logger.i(TAG, "processDeliverReengPacket can not find message with packetid = " + packetId);
                Logger.debug(TAG, "processDeliverReengPacket can not find message with packetid = " + packetId);
                continue;
            }
            // A received message is skipped unless the packet is a reaction, carries c1(), or is
            // the own group echo (groupchat from the current number).
            if (message.getDirection() == MessageConstants.MessageDirection.received && xmppResponse.n1() != y.a_2.react
                    && TextUtils.isEmpty(xmppResponse.c1())) {
                if (!(xmppResponse.d1() == z.c_2.groupchat && app.getAccountManager().getCurrentNumber().equals(xmppResponse.H0()))) {
                    continue;
                }
            }
            int reactId = TextHelper.parseInt(xmppResponse.field("reaction"), -1);
            int deleteReact = TextHelper.parseInt(xmppResponse.field("deletereaction"), -1);
            int status = xmppResponse.q1();
            eventMessage = new EventMessage();
            eventMessage.setMessageId(message.getId());
            // Group events use the H0() sender; 1-1 ones use c1() or d() cut before "@".
            if (xmppResponse.d1() == z.c_2.groupchat) {
                eventMessage.setSender(xmppResponse.H0());
            } else {
                if (!TextUtils.isEmpty(xmppResponse.c1())) {
                    sender = xmppResponse.c1().split("@")[0].trim();
                } else
                    sender = sender.split("@")[0].trim();
                eventMessage.setSender(sender);
            }
            eventMessage.setTime(TextHelper.parseLong(xmppResponse.field("time"), TimeHelper.getCurrentTime()));

            // For non-reaction packets, status -1 gives event status 3 and 0 or 1 gives 8.
            if (xmppResponse.n1() != y.a_2.react) {
                if (status == -1) {
                    eventMessage.setStatus(3);
                } else if (status == 0 || status == 1) {
                    eventMessage.setStatus(8);
                }
            }

            eventMessage.setContent(message.getContent());
            eventMessage.setThreadId(message.getThreadId());

            // A reaction first reverts this sender's previous one, then counts the new one; counts
            // are sized per ReactionType before DEFAULT.
            if (xmppResponse.n1() == y.a_2.react) {
                EventMessage oldEventMessage = findMediaByKey(message.getId(), packetId, eventMessage.getSender());
                if (reactId != -1) {
                    if (oldEventMessage != null) {
                        revertReaction(message, oldEventMessage, oldEventMessage.getReaction());
                    }

                    eventMessage.setStatus(-1);
                    eventMessage.setReaction(reactId);
                    ArrayList<Integer> reacts = message.getReactions();
                    if (reacts == null || reacts.size() != MessageConstants.ReactionType.DEFAULT.ordinal()) {
                        reacts = createDefaultCounts();
                    }
                    int reactPosition = MessageConstants.ReactionType.fromValue(reactId).ordinal();
                    if (reactPosition < MessageConstants.ReactionType.DEFAULT.ordinal()) {
                        reacts.set(reactPosition, reacts.get(reactPosition) + 1);
                    }
                    message.setReactions(reacts);
                    listMessageEvent.add(eventMessage);

                    // A reaction on a sent message draws a notification for the reactor.
                    if (message.getDirection() == MessageConstants.MessageDirection.send) {
                        ThreadModel threadMessage = getThreadById(message.getThreadId());
                        if (threadMessage != null) {
                            NotificationHelper.getInstance(applicationController)
                                    .drawMessageTextNotification(applicationController, threadMessage,
                                            eventMessage.getSender());
                        }
                        app.updateNotificationIcon();
                    }

                } else if (deleteReact != -1) {
                    if (oldEventMessage != null) {
                        revertReaction(message, oldEventMessage, deleteReact);
                    }
                }
            } else {
                listMessageEvent.add(eventMessage);
            }

            // Status -1 fails the message (3) unless its flag is 8 or 4; 0 sets delivered (8) with
            // the first delivered time; 1 sets 8 and a new delivered time.
            if (status == -1) {
                if (message.getMessageFlag() != 8 &&
                        message.getMessageFlag() != 4) {
                    message.setFailedTime(System.currentTimeMillis());
                    message.setStatus(3);
                }
            } else if (status == 0) {
                if (deliveredMessages != null &&
                        message.getDeliveredTime() == 0 && message.getMessageFlag() != 8) {
                    message.setDeliveredTime(System.currentTimeMillis());
                    message.setChanged(true);
                    deliveredMessages.add(message);
                }
                message.setStatus(8);
            } else if (status == 1) {
                if (deliveredMessages != null &&
                        message.getMessageFlag() != 8) {
                    message.setChanged(true);
                    deliveredMessages.add(message);
                }
                message.setDeliveredTime(System.currentTimeMillis());
                message.setStatus(8);
            } else {
                Logger.d(TAG, "need to process here");
            }
            listMessage.add(message);
            threadId = message.getThreadId();
        }

        // threadId holds the last processed message's thread; if the reply is a read receipt (q1()
        // >= 0 with c1() or own group echo), its unread count is cleared and its notification
        // removed.
        if (threadId != -1) {
            notifyUnreadChanged(threadId);
            if (xmppResponse.q1() >= 0 && (!TextUtils.isEmpty(xmppResponse.c1()) || (xmppResponse.d1() == z.c_2.groupchat && app.getAccountManager().getCurrentNumber().equals(xmppResponse.H0())))) {
                ThreadModel thread = findThreadById(threadId);
                if (thread != null) {
                    thread.setUnreadMessages(0);
                    saveThreadAsync(thread);
                    MessageNotifier.getInstance(applicationController).removeNotification(thread);
                    app.updateNotificationIcon();
                }
            }
        }

        updateMessageList(listMessage);
        // Event rows are stored for 1-1 packets and group packets from others, not for the own
        // group echo.
        if (xmppResponse.d1() == z.c_2.chat ||
                (xmppResponse.d1() == z.c_2.groupchat &&
                        !app.getAccountManager().getCurrentNumber().equals(xmppResponse.H0()))) {
            storeItems(listMessageEvent);
        }
    }


    public void storeMessage(ChatMessage message, ThreadModel thread) {
        // Queues the message, stamps it now and hands it to the main thread; it is not stored
        // here.
        retryManager.addMessageWaiting(message);
        message.setTime(System.currentTimeMillis());
        postMessageUpdate(thread, message);
    }


    public String getMessageContent(int threadId) {
        // Reads the newest stored message of the thread; null when the thread has none.
        ChatMessage lastMessage = messageStore.getLastMessageByThreadId(threadId);
        if (lastMessage != null)
            return lastMessage.getContent();
        return null;
    }


    // Sends a copy of the stored message again with the packet id taken from the packet.
    private void resendMessage(z packet) {
        // The contact's state is updated from the "state" field before the message is found.
        contactManager.updateContactState(packet.d(), TextHelper.parseInt(packet.field("state"), -1));
        String packetId = packet.o1().isEmpty() ? null : packet.o1().get(0);
        ChatMessage message = findMessage(packetId, null);
        if (message != null) {
            try {
                ThreadModel thread = findThreadById(message.getThreadId());
                if (thread != null) {
                    // A clone is sent, so the stored row keeps its own retry count; the copy
                    // starts at 0.
                    ChatMessage copy = message.clone();
                    copy.setPacketId(packetId);
                    copy.setRetryCount(0);
                    app.getXmppManager().sendMessage(copy, thread);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }


    public void sendWatchVideo(ThreadModel thread, MediaModel mediaChoose, BaseSlidingFragmentActivity
            activity) {
        if (thread != null && mediaChoose != null) {
            int threadType = thread.getThreadType();
            // Type-2 and broadcast (4) threads are skipped silently.
            if (threadType == 2 || threadType == 4) {
                // khong send duoc video cho thread nay
            } else {
                String receiverUrl = getThreadKey(thread, activity);
                if (TextUtils.isEmpty(receiverUrl))
                    return;

                myNumber = app.getAccountManager().getCurrentNumber();
                ChatMessage mediaMessage = new ChatMessage(thread.getThreadType(), MessageConstants.MessageType.watch_video);
                mediaMessage.setSender(myNumber);
                mediaMessage.setMessageType(MessageConstants.MessageType.watch_video);
                mediaMessage.setReceiver(receiverUrl);
                mediaMessage.setThreadId(thread.getId());
                mediaMessage.setImageUrl(mediaChoose.getImage());
                // Waiting time -2 and readState 1 are set before sending; the content has a
                // display text and a push text built from the thread name.
                mediaMessage.setWaitingTime(-2L);
                mediaMessage.setReadState(1);//unread
                mediaMessage.setStatus(6);

                mediaMessage.setMediaModel(mediaChoose);
                mediaMessage.setDirection(MessageConstants.MessageDirection.send);
                mediaMessage.setTime(new Date().getTime());
                String content = String.format(resources.getString(R.string.invite_watch_video_send), thread.getName());
                String messagePush = String.format(resources.getString(R.string.invite_watch_video_send), TextHelper.toSearchText(thread.getName()));
                mediaMessage.setContent(content);
                mediaMessage.setExtraContent(messagePush);
                mediaMessage.setMediaTitle(TextUtils.isEmpty(mediaChoose.getSinger()) ? mediaChoose.getName() :
                        mediaChoose.getName() + " - " + mediaChoose.getSinger());
                // Sent through sendMediaMessage after preparing, not through sendXmppMessage.
                if (prepareSendMessage(thread, threadType, mediaMessage)) {
                    app.getXmppManager().sendMediaMessage(mediaMessage, mediaChoose, thread);
                }
            }

        } else {
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
    }


    public void markThreadsRead(CopyOnWriteArrayList<ThreadModel> threads) {
        long start = System.currentTimeMillis();
        for (ThreadModel thread : threads) {
            // Rooms (3) and threads without unread messages are skipped.
            if (thread.getUnreadMessages() > 0 && thread.getThreadType() != 3) {
                Logger.i(TAG, "markReadMessage thread: " + thread.getName() + " - " + thread.getUnreadMessages());
                MessageNotifier.getInstance(app).removeNotification(thread);
                for (ChatMessage message : thread.getMessages()) {
                    if (message.getDirection() == MessageConstants.MessageDirection.received) {
                        message.setReadState(2);
                    }
                }
                // The DB marks up to the unread count as read, then the count goes to 0 and the
                // row is saved.
                messageStore.markReadMessages(thread.getId(), 2, thread.getUnreadMessages());
                thread.setUnreadMessages(0);
                threadStore.updateThread(thread);
            }
        }
        Logger.i(TAG, "markReadMessage take: " + (System.currentTimeMillis() - start));
    }


    private void revertReaction(ChatMessage message, EventMessage eventMessage, int reactId) {
        ArrayList<Integer> reacts = message.getReactions();
        if (reacts == null || reacts.size() != MessageConstants.ReactionType.DEFAULT.ordinal()) {
            reacts = createDefaultCounts();
        }
        int reactPosition = MessageConstants.ReactionType.fromValue(reactId).ordinal();
        if (reactPosition < MessageConstants.ReactionType.DEFAULT.ordinal()) {
            // Decrements the count at the reaction's ordinal, not below 0: 0 stays 0. The event
            // row is deleted.
            int oldValue = reacts.get(reactPosition) - 1;
            oldValue = oldValue < 0 ? 0 : oldValue;
            reacts.set(reactPosition, oldValue);
        }
        message.setReactions(reacts);
        eventMessageDao.deleteEventMessage(eventMessage);
    }


    // Re-parses the raw packet of every stored message and saves the rebuilt message
    public void migrateMessages(final FeedItemListener.LoadAllCallback callback) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ArrayList<ChatMessage> msgList = MessageBusiness.this.messageStore.getAllMessages();
                // An empty or null list returns before either callback method runs, so the caller
                // gets neither onStartLoadData nor onLoadAllDone.
                if (msgList == null || msgList.isEmpty()) return null;
                if (callback != null) callback.onStartLoadData();

                for (int i = 0; i < msgList.size(); i++) {
                    ChatMessage oldMsg = msgList.get(i);
                    try {
                        // A new parser for each message; a message that fails to parse is logged
                        // and the loop moves on.
                        XmlPullParserFactory tmpFact = XmlPullParserFactory.newInstance();
                        tmpFact.setNamespaceAware(true);
                        XmlPullParser parser = tmpFact.newPullParser();
                        parser.setInput(new StringReader(oldMsg.getRawPacket()));

                        org.jivesoftware.smack.x.z packet = org.jivesoftware.smack.z.d_2.q(parser);
                        org.jivesoftware.smack.x.z.b_2 msgExt = packet.Q0();

                        ChatMessage msg = messageHandler.createMessageFromPacket(
                                packet,
                                oldMsg.getThreadId(),
                                oldMsg.getThreadType(),
                                myNumber,
                                msgExt);

                        // The rebuilt message keeps the old id so saveMessage rewrites the same
                        // row.
                        msg.setId(oldMsg.getId());
                        saveMessage(msg);
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                    }
                }
                if (callback != null) callback.onLoadAllDone();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    public int queryMessageCount(long threadId, String number, String packetId) {
        return eventMessageDao.getReactionByNumber(threadId, number, packetId);
    }


    public void sendE2eStatusMessage(int e2eStatus, ThreadModel thread) {
        // The thread's source flag takes the new e2e state before the message goes out.
        thread.setSourceFlag(e2eStatus);
        ChatMessage msg = new ChatMessage(thread.getThreadType(), MessageConstants.MessageType.enable_e2e);
        msg.setE2eStatus(e2eStatus);
        msg.setMessageType(MessageConstants.MessageType.enable_e2e);
        msg.setDirection(MessageConstants.MessageDirection.send);
        msg.setSender(app.getAccountManager().getJidNumber());
        msg.setReceiver(thread.getDisplayName());
        msg.setThreadId(thread.getId());
        msg.setReadState(1);
        msg.setStatus(6);
        msg.setTime(new Date().getTime());
        // Content says enabled when the status is 1, disabled otherwise.
        String e2eContent = String.format(resources.getString(e2eStatus == 1 ? R.string.e2e_enable_send : R.string.e2e_disable_send), thread.getName());
        msg.setContent(e2eContent);
        prepareSendMessage(thread, thread.getThreadType(), msg);
        sendXmppMessage(msg, thread);
        saveThreadAsync(thread);
        notifyUnreadChanged(thread.getId());
    }


    public ChatMessage findInviteShareMusic(String roomId, ThreadModel thread) {
        if (thread != null && thread.getMessages() != null) {
            CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
            if (messages != null) {
                // Oldest first: the first invite with the room id wins.
                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage message = messages.get(i);
                    if (message.getMessageType() == MessageConstants.MessageType.inviteShareMusic && message.getRoomId() != null &&
                            message.getRoomId().equals(roomId)) {
                        return message;
                    }
                }
            }
        }
        return null;
    }


    public String getDisplayName(String number, String name, String add) {
        // Contact name first; then the given name; then the add value; then the formatted number
        // through getStringOrDefault.
        contactManager = app.getPhoneBook();
        Contact contact = contactManager.getContactByNumber(number);
        if (contact != null) {
            return contact.getName();
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(add)) {
            return add;
        }
        return ListUtils.getStringOrDefault(PhoneNumberHelper.getInstance().formatPhoneNumber(app, number));
    }


    public void handleNewMessage(ApplicationController controller, ThreadModel thread, ChatMessage message, int messageType) {
        handleNewMessage(controller, thread, message, messageType, false);
    }


    public void handleNewMessage(ApplicationController controller, ThreadModel thread, ChatMessage message, int messageType, boolean isForwardMessage) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(controller);
        // A restore message marks the stored original as restored, readState 1 and status 8; the
        // incoming one is not stored.
        if (message.getMessageType() == MessageConstants.MessageType.restore) {
            ChatMessage chatMessage = findMessageByPacketId(message.getPacketId());
            Logger.debug(TAG, "In Memory " + message);
            if (chatMessage == null) {
                chatMessage = messageStore.getMessageByPacketId(message.getPacketId());
                Logger.debug(TAG, "In DB " + chatMessage);
            }
            if (chatMessage != null) {
                chatMessage.setMessageType(MessageConstants.MessageType.restore);
                chatMessage.setReadState(1);
                chatMessage.setStatus(8);
                saveMessage(chatMessage);
                notifyUnreadChanged(chatMessage.getThreadId());
            }
        } else if (message.getMessageType() == MessageConstants.MessageType.pin_message) {
            Logger.info(TAG, "message pin");
            // A pin sets the thread's draft detail from the message; an unpin clears it.
            if (message.getPinAction() == NotificationData.PinAction.ACTION_PIN.VALUE) {
                NotificationData notificationData = new NotificationData(message.getSize(), message.getContent(), message.getPacketId(), message.getRoomId(), message.getRawPacket());
                thread.replaceDraftDetail(notificationData);

            } else {
                thread.createDraftDetail("");
            }
            // A pinned message notice is stored and counted unread unless sent by this account; a
            // deep-link pin only redraws the screens.
            if (message.getSize() == NotificationData.NotificationKind.TYPE_MESSAGE.VALUE) {
                insertMessage(thread, message);
                if (message.getDirection() != MessageConstants.MessageDirection.send)
                    thread.setUnreadMessages(thread.getUnreadMessages() + 1);
                insertNewMessageToMemory(message, thread);
            } else if (message.getSize() == NotificationData.NotificationKind.TYPE_DEEPLINK.VALUE) {
                notifyMessageUpdated(message, thread);
            }

            saveThreadAsync(thread);
        } else {
            // Type 3 stores only persistent messages; other types are always stored.
            if (messageType == 3) {
                if (message.isPersistent()) {
                    insertMessage(thread, message);
                }
            } else {
                long id = insertMessage(thread, message);
                Logger.debug(TAG, "insertNewMessageToDB id: " + id);

            }
            if (messageType == 0) {

                // 1-1 messages carry e2e state: an enable_e2e message sets it, and an e2e text
                // from a non-stranger sets it to 1, posting an event in both cases.
                if (message.getMessageType() == MessageConstants.MessageType.enable_e2e) {
                    thread.setSourceFlag(message.getE2eState());
                    EventBus.getDefault().post(new E2eStatusEvent(thread.getId(), message));
                } else if (message.getMessageType() == MessageConstants.MessageType.text && !TextUtils.isEmpty(message.getE2eData()) && !thread.isSingleStranger()) {
                    thread.setSourceFlag(1);
                    EventBus.getDefault().post(new E2eStatusEvent(thread.getId(), message));
                }
            }

            if (message.getDirection() != MessageConstants.MessageDirection.send)
                thread.setUnreadMessages(thread.getUnreadMessages() + 1);

            insertNewMessageToMemory(message, thread);
            MessageConstants.MessageType messageType1 = message.getMessageType();
            if (messageType1 == MessageConstants.MessageType.voicemail || messageType1 == MessageConstants.MessageType.image) {
                app.getFileTransferManager().downloadChatFile(message);
            } else if (messageType1 == MessageConstants.MessageType.gift) {
                app.getStickerManager().startDownload(message);
            }
            // Type 3 draws no notification; forwarded or own messages draw none either.
            if (messageType != 3) {
                if (!isForwardMessage && message.getDirection() != MessageConstants.MessageDirection.send) {
                    notificationHelper.drawMessageNotification(controller, thread, messageType, message);
                }
                app.updateNotificationIcon();
            }
            saveThreadAsync(thread);
            // A busy connection helper stops here, before the quick reply.
            if (app.getConnectionHelper().isBusy()) {
                return;
            }
            //show reply banner
            if (messageType == 0 && settings.isQuickReplyEnabled()
                    && settings.isQuickReplyPopupEnabled() && !settings.isThreadMuted(thread.getId())) {
                Logger.debug(TAG, "type====" + message.getMessageType().toString());
                if (messageType1 == MessageConstants.MessageType.text
                        || messageType1 == MessageConstants.MessageType.voicemail
                        || messageType1 == MessageConstants.MessageType.file
                        || messageType1 == MessageConstants.MessageType.image
                        || messageType1 == MessageConstants.MessageType.shareVideo
                        || messageType1 == MessageConstants.MessageType.shareContact
                        || messageType1 == MessageConstants.MessageType.inviteShareMusic
                        || messageType1 == MessageConstants.MessageType.voiceSticker
                        || messageType1 == MessageConstants.MessageType.greeting_voicesticker
                        || messageType1 == MessageConstants.MessageType.transfer_umoney
                        || messageType1 == MessageConstants.MessageType.gift
                        || messageType1 == MessageConstants.MessageType.watch_video) {
                    if (message.getDirection() != MessageConstants.MessageDirection.send) {
                        showQuickReply(controller.getApplicationContext(), message, thread);
                    }
                }
            }
        }

    }


    public void copyFileForSend(ChatMessage message) {
        // A new single-thread executor per call copies the content URI into the cache folder as
        // "copy_" plus the packet id.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            int count;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                String destPath = AppConstants.StoragePaths.ROOT_PATH + "/.Cache/copy_" + message.getPacketId();
                Uri uri = Uri.parse(message.getFilePath());
                InputStream inputStream = app.getContentResolver().openInputStream(uri);
                bis = new BufferedInputStream(inputStream);
                fos = new FileOutputStream(destPath);
                byte[] data = new byte[1024];

                long total = 0;

                while ((count = bis.read(data)) != -1) {
                    total += count;
                    if (message.getSize() != -1) {
                        try {
                            // Progress is only logged: 512 of 2048 bytes gives 25. A size of 0
                            // throws ArithmeticException, which is caught and logged.
                            int progress = (int) ((total * 100) / message.getSize());
                            Logger.debug(TAG, "progress copy file to send message: " + progress);
                        } catch (Exception e) {
                            Logger.error(TAG, "File size is less than 1");
                        }
                    }
                    fos.write(data, 0, count);
                }

                // The path switches to the copy and the upload starts only after a full copy; a
                // failure leaves the path and no upload starts.
                message.setFilePath(destPath);
                app.getFileTransferManager().uploadChatFile(message);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    private boolean sendMessageByType(final BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, final ChatItemListener callback) {
        String softThreadId = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return false;

        int threadType = thread.getThreadType();
        if (threadType == 3)
            return false;

        String senderId = app.getAccountManager().getJidNumber();
        // The message is rewrapped as a ForwardMessage carrying the original's content and packet
        // id.
        message = new ForwardMessage(thread, senderId, softThreadId, message.getContent(), message.getPacketId());
        if (prepareSendMessage(thread, threadType, message)) {
            if (threadType == 0) {
                // A 1-1 contact's badge is copied when it is not -1.
                int badge = getContactInfo(softThreadId).getBadge();
                if(badge != -1)
                    message.setBadge(badge);
            }
            sendXmppMessage(message, thread);
            if (callback != null)
                callback.onMessageCreated(message);
            return true;
        }
        return false;
    }


    private boolean sendMessageByTypeWithListener(final BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, final MessageSendListener callback) {
        if (activity == null || thread == null || message == null) return false;
        if (checkCanInvite(activity, thread)) return false;

        String softThreadId = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return false;

        int threadType = thread.getThreadType();
        if (threadType == 3)
            return false;

        String senderId = app.getAccountManager().getJidNumber();
        message.setSender(senderId);
        message.setReceiver(softThreadId);
        message.setThreadId(thread.getId());
        message.setChatMode(thread.getThreadType());
        message.setTime(new Date().getTime());
        // Status 7 and readState 1 before preparing; the callback hears onMessageSent.
        message.setStatus(7);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        if (prepareSendMessage(thread, threadType, message)) {

            if (thread.getThreadType() == 0) {
                int badge = getContactInfo(softThreadId).getBadge();
                if(badge != -1)
                    message.setBadge(badge);
            }
            sendXmppMessage(message, thread);
            if (callback != null)
                callback.onMessageSent(message);
            return true;
        }
        return false;
    }


    public void onMessageReceived(ApplicationController controller, org.jivesoftware.smack.x.z packet) {
        String packetId = packet.d();
        // The sender number is the part of d() before "@"; the thread is found or created with
        // notifications on.
        String number = packetId.split("@")[0];
        String body = packet.e();
        String name = packet.field("name");
        String add = packet.field("avatar");

        ThreadModel thread = controller.getMessageBusiness().getOrCreateThread(number, true);

        // A delivery report goes back unless the packet is marked nostore; it says whether the
        // thread is open and whether seen receipts are enabled.
        if (!"1".equals(packet.attribute("nostore"))) {
            boolean isEnable = thread.getId() == NotificationHelper.getOpenThreadId();
            boolean show = AppSettings.getInstance(app).isSendSeenEnabled();
            app.getXmppManager().sendDeliveryReport(packet, 2, isEnable, show);
        }

        // The duplicate check uses e() and runs after the report, so a repeated packet is still
        // acknowledged.
        if (isDuplicatePacket(body))
            return;

        messageHandler.processIncomingMessage(controller, packet, number, thread);

    }


    public ChatMessage createReceivedMessage(int threadId, String senderId, String receiverId, String content) {
        ChatMessage chatMessage = new ChatMessage();
        // A new packet id, status 4 and readState 0 mark a received text that is not stored here.
        chatMessage.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        chatMessage.setReceiver(receiverId);
        chatMessage.setReadState(0);
        chatMessage.setThreadId(threadId);
        chatMessage.setDirection(MessageConstants.MessageDirection.received);
        chatMessage.setTime(new Date().getTime());
        chatMessage.setSender(senderId);
        chatMessage.setMessageType(MessageConstants.MessageType.text);
        chatMessage.setStatus(4);
        chatMessage.setContent(content);
        return chatMessage;
    }


    public ChatMessage createDeepLinkMessage(int threadId, String senderId, String receiverId, String content, String contentData, String desc, String iconUrl, String msgLang) {
        // Same as createReceivedMessage, with deep link data, description, icon and language; no
        // file path.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        chatMessage.setReceiver(receiverId);
        chatMessage.setReadState(0);
        chatMessage.setThreadId(threadId);
        chatMessage.setDirection(MessageConstants.MessageDirection.received);
        chatMessage.setTime(new Date().getTime());
        chatMessage.setSender(senderId);
        chatMessage.setMessageType(MessageConstants.MessageType.deep_link);
        chatMessage.setContent(content);
        chatMessage.setDeepLinkData(contentData);
        chatMessage.setDescription(desc);
        chatMessage.setImageUrl(iconUrl);
        chatMessage.setLanguage(msgLang);
        chatMessage.setFilePath(null);
        chatMessage.setChecked(false);
        chatMessage.setStatus(4);
        return chatMessage;
    }


    public boolean sendImages(BaseSlidingFragmentActivity activity, ThreadModel thread, ArrayList<String> listFile, boolean isPrivate) {
        // Null activity, null thread or empty list returns false; rooms cannot receive images.
        if (activity == null || thread == null || ListUtils.isEmpty(listFile)) return false;
        int threadType = thread.getThreadType();
        if (threadType == 3) {
            return false;
        }

        myNumber = app.getAccountManager().getJidNumber();
        String softThreadId = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return false;

        ArrayList<ChatMessage> listMsg = new ArrayList<>();
        for (String path : listFile) {
            ChatMessage message = new ImageMessage(thread, myNumber, softThreadId, path);

            // A cached upload supplies file id and the JSON's "desc", "thumb" and "link"; bad JSON
            // skips that image entirely.
            MessageImage msgImage = getCachedFile(path);
            if (msgImage != null) {
                Logger.info(TAG, "msgImage: " + msgImage.toString());
                message.setFileId(msgImage.getFileId());
                try {
                    JSONObject jsonData = new JSONObject(msgImage.getData());
                    String caption = jsonData.optString("desc", null);
                    String thumbnail = jsonData.optString("thumb", null);
                    String mainContent = jsonData.optString("link", null);
                    message.setThumbnail(thumbnail);
                    message.setCaption(caption);
                    message.setDirectLink(mainContent);
                    listMsg.add(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DimensionUtils.applyDimensions(message, path);
                listMsg.add(message);
            }
        }
        // All images are stored as one batch, then those with an uploaded URL are sent and the
        // rest uploaded.
        sendMessageList(thread, listMsg);
        //upload
        for (ChatMessage msg : listMsg) {
            if (!TextUtils.isEmpty(msg.getUploadedUrl())) {
                //was uploaded
                sendXmppMessage(msg, thread);
            } else {
                app.getFileTransferManager().uploadChatFile(msg);
            }
        }

        return true;
    }


    public void sendShareMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, String name, String phone, String avatarPath) {
        int threadType = thread.getThreadType();
        if (threadType == 3) {
            return;
        }
        myNumber = app.getAccountManager().getJidNumber();
        String softThreadId = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return;
        ArrayList<ChatMessage> listMsg = new ArrayList<>();
        ChatMessage msg = new ShareContactMessage(thread, myNumber, softThreadId, name, phone);
        msg.setFilePath(avatarPath);
        listMsg.add(msg);
        // The upload starts before the message is stored and shown.
        app.getFileTransferManager().uploadChatFile(msg);
        sendMessageList(thread, listMsg);
    }


    public void sendMusicInvite(ThreadModel threadMessage, MediaModel media, BaseSlidingFragmentActivity activity) {
        if (threadMessage == null || media == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            int threadType = threadMessage.getThreadType();
            // Broadcast and type-2 threads get nothing; a null thread or media gets an error
            // toast.
            if (threadType != 2 && threadType != 4) {

                String threadKey = getThreadKey(threadMessage, activity);
                if (TextUtils.isEmpty(threadKey)) {
                    return;
                }
                StrangerMusicManager strangerMusicManager = app.getStrangerMusicManager();

                myNumber = app.getAccountManager().getMyNumber();
                // start send sharemusic
                ChatMessage message = new SimpleMessage(threadMessage, myNumber, threadKey);
                // The packet id encodes thread type and invite action; time -2 marks it as not yet
                // sent.
                message.setPacketId(PacketIdGenerator.getInstance().generatePacketId(threadType, org.jivesoftware.smack.x.z.b_2.music_invite.toString()));
                message.setPacketId(message.getPacketId());
                message.setTime(-2);
                message.setMedia(media);
                message.setType(MessageConstants.MessageType.inviteShareMusic);
                String threadName = resolveThreadName(threadMessage);
                String tmp = "";
                String tmpFormat;
                // Text depends on type: 1-1, group (subtype 1) or room (subtype 6); other types
                // get empty texts.
                if (threadType == 0) {
                    tmp = String.format(resources.getString(R.string.invite_share_music_send),
                            threadName);
                    tmpFormat = String.format(resources.getString(R.string.invite_share_music_send),
                            TextHelper.formatName(threadName));
                } else if (threadType == 1) {
                    tmp = String.format(resources.getString(R.string.invite_share_group_music),
                            resources.getString(R.string.you), threadName);
                    tmpFormat = String.format(resources.getString(R.string.invite_share_group_music),
                            resources.getString(R.string.you), TextHelper.formatName(threadName));
                    message.setSubType(1);
                } else if (threadType == 3) {
                    tmp = String.format(resources.getString(R.string.invite_share_room_music),
                            threadName);
                    tmpFormat = String.format(resources.getString(R.string.invite_share_room_music),
                            TextHelper.formatName(threadName));
                    message.setSubType(6);
                } else {
                    tmpFormat = "";
                }
                message.setContent(tmp);
                message.setFormattedContent(tmpFormat);
                if (prepareSendMessage(threadMessage, threadType, message)) {
                    // A 1-1 invite cancels any pending alarm and waits 20000 ms for a reply.
                    if (threadType == 0) {
                        if (app.getAlarmReceiver() != null) {
                            app.getAlarmReceiver().cancelAlarm();
                        }
                        strangerMusicManager.startTimerReceiveResponse(org.jivesoftware.smack.x.a0.a_2.invite,
                                message.getPacketId(), 20000);
                    }
                    saveMediaForMessage(message, threadMessage);
                }
            }
        }
    }


    public void changeSharedMusic(ThreadModel threadMessage, MediaModel media, BaseSlidingFragmentActivity activity, boolean isRequest) {
        if (media == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            int threadType = threadMessage.getThreadType();
            if (threadType == 2 || threadType == 4) {
                return;
            }
            String threadKey = getThreadKey(threadMessage, activity);
            if (TextUtils.isEmpty(threadKey)) {
                return;
            }
            myNumber = app.getAccountManager().getMyNumber();
            ChatMessage message = new SimpleMessage(threadMessage, myNumber, threadKey);
            // In a group a request makes an inviteShareMusic message (subtype 7); otherwise an
            // actionShareMusic message.
            if (isRequest && threadType == 1) {// group: send a request to change the song
                message.setType(MessageConstants.MessageType.inviteShareMusic);
                message.setPacketId(PacketIdGenerator.getInstance().generatePacketId(threadMessage.getThreadType(), org.jivesoftware.smack.x.z.b_2.music_request_change.toString()));
                message.setSubType(7);
                String tmp = String.format(resources.getString(R.string.friend_request_change_song),
                        resources.getString(R.string.you));
                String tmpFormat = String.format(resources.getString(R.string.friend_request_change_song),
                        TextHelper.formatName(resources.getString(R.string.you)));
                tmp = tmp + " " + "\"" + media.getName() + "\"";
                message.setContent(tmp);
                message.setFormattedContent(tmpFormat);
            } else {// change the shared song
                message.setType(MessageConstants.MessageType.actionShareMusic);
                message.setPacketId(PacketIdGenerator.getInstance().generatePacketId(threadMessage.getThreadType(), org.jivesoftware.smack.x.z.b_2.music_action.toString()));
                String tmp = String.format(resources.getString(R.string.friend_change_song_v2),
                        resources.getString(R.string.you));
                tmp = tmp + " " + "\"" + media.getName() + "\"";
                String tmpFormat = String.format(resources.getString(R.string.friend_change_song_v2),
                        TextHelper.formatName(resources.getString(R.string.you)));
                message.setContent(tmp);
                message.setFormattedContent(tmpFormat);
            }
            message.setDirection(MessageConstants.MessageDirection.send);
            message.setState(-1);
            message.setTime(-2l);
            message.setMedia(media);
            message.setFlags(1);
            // A 1-1 change is asked through the music manager; only on success is the message
            // stored and shown, and nothing is sent over XMPP here.
            if (threadType == 0) {
                if (app.getStrangerMusicManager().requestChangeSong(activity, media, null)) {
                    insertMessage(threadMessage, message);
                    insertNewMessageToMemory(message, threadMessage);
                    app.getStrangerMusicManager().setCurrentMediaAndNotify(media);
                } else {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            } else {
                // Other threads store, send and show the message; a group's direct change also
                // becomes the current media.
                insertMessage(threadMessage, message);
                app.getXmppManager().sendMusicMessage(message, media, threadMessage);
                insertNewMessageToMemory(message, threadMessage);
                if (!isRequest && threadType == 1) {
                    app.getStrangerMusicManager().setCurrentMediaAndNotify(media);
                }
            }

            app.logSelectContent(R.string.ga_category_invite_music, R.string.ga_action_change_song, R.string.ga_action_change_song);
        }
    }


    public ChatMessage createPollMessage(ThreadModel threadMessage, Poll poll, boolean isCreatePoll, boolean isNotify) {
        String mSender = app.getAccountManager().getMyNumber();
        PollHelper pollHelper = PollHelper.getInstance(app);

        // The key follows getThreadKey's rules without toasts.
        String threadKey = threadMessage.getThreadType() == 0 ? threadMessage.getDisplayName() :
                (threadMessage.getThreadType() == 4 ? "broadcast" + threadMessage.getId() : threadMessage.getOwnerNumber());
        ChatMessage message = new ChatMessage();
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        message.setThreadKey(threadKey);
        message.setThreadType(2);
        message.setThreadId(threadMessage.getId());
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setTimestamp(new Date().getTime());
        message.setSender(mSender);
        message.setState(-1);

        // create message
        String content = "";
        // Creating a poll uses the creator text; an action uses the poll helper's text. The poll
        // id goes in the file id field, and the message is stored before it is returned.
        if (isCreatePoll) {
            content = String.format(app.getResources().getString(R.string.poll_detail_creator),
                    app.getResources().getString(R.string.you));
            message.setType(MessageConstants.MessageType.poll_create);
            message.setContent(content);
        } else {
            message.setType(MessageConstants.MessageType.poll_action);
            message.setContent(pollHelper.getPollMessage(poll, mSender, true, isNotify));
        }
        message.setFileId(poll.getPollId());
        insertMessage(threadMessage, message);
        return message;
    }


    public ThreadModel getOrCreateThread(String phone, boolean notify) {
        if (TextUtils.isEmpty(phone))
            return null;
        contactManager = app.getPhoneBook();
        //check normalNumber
        String newNumber = ContactNameResolver.getInstance(app).resolveNumber(phone);
        if (newNumber != null) {
            ThreadModel messageTm = findThreadByNumber(newNumber);
            if (messageTm != null) {
                return messageTm;
            }
        }
        ThreadModel messageTm = findThreadByNumber(phone);

        if (messageTm != null) {
            Logger.debug(TAG, "Da co threadchat: " + phone);
            return messageTm;
        } else {
            // no thread for this number: use the thread of the previous number, if there is one
            String numberReplace;
            if ((numberReplace = ContactNameResolver.getInstance(app).resolveAlternate(phone)) != null
                    && phone.length() == 10) {
                messageTm = findThreadByNumber(numberReplace);
                if (messageTm != null) {
                    Logger.debug(TAG, "da ton tai thread chat voi so cu: " + numberReplace);
                    return messageTm;
                }
            }
        }
        // not in the phone book
        if (contactManager.getContactByNumber(phone) == null) {
            SchedulerHelper schedulerHelper = app.getSchedulerHelper();
            ContactInfo2 contactInfo2 = schedulerHelper.getContactInfo(phone);
            if (contactInfo2 != null) { // known stranger contact
                ContactInfo2 contact = contactInfo2;
                if (contact.getStrangerType() == ContactInfo2.ContactType.other_app_stranger) {
                    return createThreadForNumber(phone, contact, notify);
                } else {
                    return createThreadFromContact(phone, contact, notify);
                }
            } else {
                return createThread(phone);
            }
        } else {
            return createThread(phone);
        }
    }


    public ThreadModel createThreadFromContact(String phoneNumber, ContactInfo2 contact, boolean notifyNewMessage) {
        // Same as createThreadForNumber but via the contact path.
        ThreadModel messageTm = createThread(phoneNumber, contact.getName());
        messageTm.setNotificationsEnabled(notifyNewMessage);
        messageTm.setStranger(true);
        messageTm.setExtraInfo(contact);
        markThreadAsRead(messageTm);
        threads.add(messageTm);
        notifyUnreadChanged(messageTm.getId());
        return messageTm;
    }


    public ThreadModel getOrCreateSmsThread(String serverId, String name, String imumType, int source) {
        // A negative source becomes 0 before the group manager records the thread.
        if (source < 0) {
            source = 0;
        }
        app.getGroupManager().addThreadRecord(serverId, name, imumType, 0, source);
        ThreadModel messageTm = findGroupThread(serverId);
        // A known thread takes the new name if it is non-empty and different; otherwise a type-2
        // thread is made, stored and added.
        if (messageTm != null) {
            String serverThreadName = resolveThreadName(messageTm);
            if (!TextUtils.isEmpty(name) && !name.equals(serverThreadName)) {
                messageTm.setName(name);
                threadStore.updateThread(messageTm);
            }
            return messageTm;
        } else {
            messageTm = newThread(2, serverId, name, 0);
            markThreadAsRead(messageTm);
            threads.add(messageTm);
            notifyUnreadChanged(messageTm.getId());
            return messageTm;
        }
    }


    public ThreadModel getOrCreateOaThread(String serverId, String name, String iumType, int messageSate, int source) {
        // Like getOrCreateSmsThread but for type-3 threads found by name.
        app.getGroupManager().addThreadRecord(serverId, name, iumType, 1, messageSate);
        ThreadModel messageTm = findThreadByName(serverId);
        if (messageTm != null) {
            String serverThreadName = resolveThreadName(messageTm);
            if (!TextUtils.isEmpty(name) && !name.equals(serverThreadName)) {
                messageTm.setName(name);
                threadStore.updateThread(messageTm);
            }
            return messageTm;
        } else {// create thread cho OA
            messageTm = newThread(3, serverId, name, source);
            markThreadAsRead(messageTm);
            threads.add(messageTm);
            notifyUnreadChanged(messageTm.getId());
            return messageTm;
        }
    }


    private ThreadModel newThread(int threadMessageType, String serverId, String name, int source) {
        // Position -1 means no message yet; the source goes into the mode.
        ThreadModel messageTm = new ThreadModel();
        messageTm.setThreadType(threadMessageType);
        messageTm.setName(name);
        messageTm.setOwnerNumber(serverId);
        messageTm.setTimeOfLast(TimeHelper.getCurrentTime());
        messageTm.setThreadMode(source);
        messageTm.setPosition(-1);
        return messageTm;
    }


    public void deleteThreads(ArrayList<ThreadModel> listMessages) {
        final StrangerMusicManager strangerMusicManager = app.getStrangerMusicManager();
        // Rows are deleted in batches first; then each thread's music, room follow, messages,
        // group avatar and stranger record are cleared, and the thread leaves the list.
        if (!listMessages.isEmpty()) {
            messageStore.deleteMessagesOfThreads(listMessages);
            eventMessageDao.deleteListEventMessagesByThread(listMessages);
            threadStore.deleteThreadList(listMessages);
            for (final ThreadModel thread : listMessages) {
                stopThreadMusic(strangerMusicManager, thread);
                unfollowStarRoom(thread);
                thread.setMessages(null);
                GroupAvatarGenerator.getInstance(app).deleteGroupAvatar(thread);
                if (thread.getThreadType() == 0 && thread.isStranger()) {
                    app.getSchedulerHelper().removeStranger(thread.getDisplayName());
                }
                threads.remove(thread);
            }
            notifyUnreadChanged(-1);
            app.updateNotificationIcon();
            MessageNotifier.getInstance(app).removeNotifications(listMessages);
        }
        // Observers are told even when the list is empty.
        ListenerManager.getInstance().notifyReady();
    }


    // stops the music session that belongs to a thread that is being deleted
    private void stopThreadMusic(StrangerMusicManager strangerMusicManager, ThreadModel thread) {
        if (thread.getThreadType() == 0) {
            ChatMessage message = findMusicInvite(thread);
            if (message != null && message.getStatus() == 4) {
                CountDownManager.getInstance(app).stopCountDown(message);
            }
            if (strangerMusicManager.isRoomSessionPlaying(thread.getDisplayName())) {
                strangerMusicManager.finishRoomMusicSession(false);
            }
        } else if (thread.getThreadType() == 1
                && strangerMusicManager.isConfidePartnerPlaying(thread.getOwnerNumber())) {
            strangerMusicManager.finishRoomMusicSession(false);
        }
    }


    public ThreadModel getThreadById(int threadId) {
        ThreadModel messageTm = null;
        // Like findThreadById but throws if init() has not run.
        for (ThreadModel threadModel : threads) {
            if (threadModel.getId() == threadId) {
                messageTm = threadModel;
                break;
            }
        }
        return messageTm;
    }


    public boolean prepareSendMessage(ThreadModel threadMessage, int messageType, ChatMessage message) {
        // The argument is the thread type. For rooms (3), a running lock reports status 1 with the
        // time left and refuses; a new spam count starts a lock and refuses.
        if (messageType == 3) {
            SpamRoomLock spam = SpamRoomLock.getInstance(app);
            long timeRemain = spam.getRemainingLockTime();
            if (timeRemain > 0) { //van con thoi gian khoa tin nhan
                updateThreadStatus(threadMessage, 1, timeRemain);
                Logger.info(TAG, "lock room");
                return false; // van bi khoa tin nhan => khong dc gui tin
            } else { // check spam
                int counSpam = spam.checkSpam(threadMessage, message);
                if (counSpam != -1) { // xay ra spam => update lock time
                    updateThreadStatus(threadMessage, counSpam, spam.getLockDuration(counSpam));
                    Logger.info(TAG, "start lock room");
                    return false;
                } // khong xay ra spam
            }
        }
        // The message is queued for retry whatever its direction.
        retryManager.addMessageWaiting(message);
        if (message.getDirection() == MessageConstants.MessageDirection.send) {
            // An outgoing text with no content gets its text with emoticons replaced, and extra
            // value "1" when that result is non-empty.
            if (message.getType() == MessageConstants.MessageType.text
                    && TextUtils.isEmpty(message.getContent())) {
                String newText = EmoticonRepository.replaceEmoticons(message.getText());
                if (!TextUtils.isEmpty(newText)) { // co icon
                    message.setContent(newText);
                    message.setExtraValue("1");
                }
            }
            insertNewMessageToMemory(threadMessage, message);
            // Rooms are shown in memory but not stored.
            if (messageType != 3) {
                insertMessage(threadMessage, message);
            }
            // Sending to an unaccepted other-app stranger marks them accepted and saves that.
            if (messageType == 0 && threadMessage.isStranger()) {
                // cap nhat strangerStatus
                ContactInfo2 contactInfo = threadMessage.getExtraInfo();
                if (contactInfo != null && contactInfo.getStrangerType() == ContactInfo2.ContactType.other_app_stranger
                        && contactInfo.getStrangerStatus() == ContactInfo2.AcceptState.not_accept) {
                    SchedulerHelper schedulerHelper = app.getSchedulerHelper();
                    contactInfo.setStrangerStatus(ContactInfo2.AcceptState.accepted.toString());
                    schedulerHelper.saveContactInfo(contactInfo);
                    notifyTextChanged(contactInfo.getPhoneNumber());
                }
            }
            // An outgoing image without a local file is downloaded from its remote URL.
            if (message.getType() == MessageConstants.MessageType.image && TextUtils.isEmpty(message.getFilePath())) {
                if (!TextUtils.isEmpty(message.getRemoteUrl())) {
                    app.getFileTransferManager().downloadChatImage(message);
                }
            }
        }
        return true;
    }


    private void sendMessageList(ThreadModel threadInfo, List<ChatMessage> listMsg) {
        int size = listMsg.size();
        ChatMessage msg;
        for (int i = 0; i < size; i++) {
            msg = listMsg.get(i);
            // Each message is queued, then all are stored and put in memory.
            retryManager.addMessageWaiting(msg);
        }
        updateGroupLastMessage(threadInfo, listMsg);
        setMessages(threadInfo, listMsg);

    }


    public void updateMessageList(List<ChatMessage> listMsg) {
        // Writes the batch on the calling thread.
        messageStore.updateMessages(listMsg);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void sendMessagesAsync(ThreadModel threadInfo, CopyOnWriteArrayList<ChatMessage> msgs) {
        // Clears unread and sends seen receipts on the pool.
        UpdateUnreadAndSeenTask task = new UpdateUnreadAndSeenTask(threadInfo, msgs);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Marks the sent message of an error packet as failed and reports the error code.
     *
     * @param pk
     */
    public void onMessageError(org.jivesoftware.smack.x.s pk) {
        if (isDuplicatePacket(pk.e())) return;
        Logger.debug(TAG, pk.i() + "");
        String idMess = pk.e();

        int errorCode = 0;
        // Only two packet types carry a code; others give 0, which returns.
        if (pk instanceof org.jivesoftware.smack.x.f_2) {
            errorCode = ((org.jivesoftware.smack.x.f_2) pk).k();
        } else if (pk instanceof org.jivesoftware.smack.x.g0) {
            errorCode = ((org.jivesoftware.smack.x.g0) pk).k();
        }
        Logger.debug(TAG, "errorCode = " + errorCode);

        if (errorCode == 0) {
            Logger.debug(TAG, "no error");
            return;
        } else {
            ChatMessage message = findMessageByPacketId(idMess);
            Logger.info(TAG, "In Memory " + message);
            if (message == null) {
                message = messageStore.getMessageByPacketId(idMess);
                Logger.info(TAG, "In DB " + message);
            }
            if (message == null) {
                return;
            } else {
                message.setDeliveryPending(false);
                message.setState(2);
                ApiResponse errReponse = new ApiResponse();
                this.gsmMessageErrorCode = errorCode;
                Logger.debug(TAG, "gsmMessageErrorCode = " + gsmMessageErrorCode);
                // Codes 2, 1 and 404 map to 560, 561 and 666; positive others keep their code and
                // text. Non-positive codes skip the notice but are still saved with state 2.
                if (gsmMessageErrorCode > 0) {
                    if (gsmMessageErrorCode == 2) {
                        errReponse.setErrorCode(560);
                        errReponse.setErrorMessage(app.getString(R.string.e560_error_over_total_message));
                    } else if (gsmMessageErrorCode == 1) {
                        errReponse.setErrorCode(561);
                        errReponse.setErrorMessage(app.getString(R.string.e561_error_over_24h_messages));
                    } else if (gsmMessageErrorCode == 404) {
                        errReponse.setErrorCode(666);
                        errReponse.setErrorMessage(app.getString(R.string.e666_not_support_function));
                    } else {
                        errReponse.setErrorCode(errorCode);
                        errReponse.setErrorMessage(app.getString(ErrorMessages.getErrorStringRes(errorCode)));
                    }
                    notifyUnreadChanged(message.getThreadId());
                    notifyMessageListeners(message, errReponse);
                }
                saveMessage(message);
            }
        }
    }


    public void onMessageSent(ThreadModel threadInfo, ChatMessage message) {
        // Deletes the message's event rows and its row, refreshes the thread's last message, and
        // for received media deletes the local file.
        deleteMediaById(message.getId());
        messageStore.deleteMessage(message.getId());
        threadStore.refreshLastMessage(threadInfo);
        if (message.getDirection() == MessageConstants.MessageDirection.received &&
                (message.getType() == MessageConstants.MessageType.image
                        || message.getType() == MessageConstants.MessageType.voicemail || message.getType() == MessageConstants.MessageType.shareVideo)) {
            FileUtils.deleteFile(app, message.getFilePath());
        }
    }


    private ThreadModel createGroupThread(String serverId, String name, ArrayList<org.jivesoftware.smack.x.p> member,
                                          int deleteState, int source) {
        // Group threads start without the disabled-chat state.
        return createGroupThreadInternal(serverId, name, member, deleteState, source, 0);
    }


    private ThreadModel createGroupThreadInternal(String serverId, String name, ArrayList<org.jivesoftware.smack.x.p> member,
                                                  int deleteState, int source, int disableChatState) {
        String selfNumber = app.getAccountManager().getMyNumber();
        ArrayList<String> listMember = new ArrayList<>();
        ArrayList<String> pendingList = new ArrayList<>();
        String temp;
        for (org.jivesoftware.smack.x.p tempGroupMember : member) {
            if (tempGroupMember.b() != null) {
                temp = tempGroupMember.b();
                // kiem tra xem co so cu ko
                String normalNumber = ContactNameResolver.getInstance(app).resolveNumber(tempGroupMember.b());
                if (normalNumber != null) { // co so cu
                    temp = normalNumber;
                }
                if (!temp.equals(selfNumber)) {
                    listMember.add(temp);
                }

                if (tempGroupMember.e()) {
                    pendingList.add(temp);
                }
            }
        }
        ThreadModel messageTm = new ThreadModel();
        messageTm.setThreadType(1);
        messageTm.setPhoneNumbers(listMember);
        messageTm.setPendingNumbers(pendingList);
        messageTm.setName(name);
        messageTm.setOwnerNumber(serverId);
        messageTm.setTimeOfLast(TimeHelper.getCurrentTime());
        // Mode 0 is set, then toggled by disableChatState, then overwritten by deleteState.
        messageTm.setThreadMode(0);
        messageTm.setPosition(-1);
        messageTm.setSource(source);
        messageTm.toggleThreadMode(disableChatState);
        messageTm.setThreadMode(deleteState);
        markThreadAsRead(messageTm);
        moveSelfToFront(messageTm);
        threads.add(messageTm);
        notifyUnreadChanged(messageTm.getId());
        return messageTm;
    }


    public ThreadModel createBroadcastThread(String serverId, String name, ArrayList<String> member,
                                             int deleteState, boolean needRemoveDraftMessage) {
        ThreadModel broadCastThread = new ThreadModel();
        broadCastThread.setThreadType(4);
        broadCastThread.setPhoneNumbers(member);
        broadCastThread.setName(name);
        broadCastThread.setOwnerNumber(serverId);
        broadCastThread.setTimeOfLast(TimeHelper.getCurrentTime());
        broadCastThread.setThreadMode(deleteState);
        broadCastThread.setPosition(-1);
        markThreadAsRead(broadCastThread);
        threads.add(broadCastThread);
        notifyUnreadChanged(broadCastThread.getId());
        return broadCastThread;
    }


    public void addBroadcastMembers(ArrayList<String> listMember, ThreadModel threadInfo) {
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getMyNumber();
        ArrayList<String> addList = new ArrayList<>();
        // Only numbers not already members are added and named in the notice.
        for (String phone : listMember) {
            if (!threadInfo.getPhoneNumbers().contains(phone)) {
                threadInfo.addNumber(phone);
                addList.add(phone);
            }
        }
        threadStore.updateThread(threadInfo);
        if (addList.size() > 0) {
            ChatMessage chatMessage = createNotification(contactManager.getMemberNames(addList)
                            + " " + app.getString(R.string.have_added_broadcast),
                    myNumber, threadInfo.getOwnerNumber(), threadInfo,
                    1, TimeHelper.getCurrentTime());
            insertNewMessageToMemory(chatMessage, threadInfo);
        }
        notifyThreadAdded(threadInfo);
    }


    public ApiResponse createGroup(String groupName, ArrayList<String> listMembers) {
        // Send IQ to server to create a new group
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.create, g_2.a_2.c, "create");
        request.k(groupName);
        request.b(listMembers);
        return sendGroupRequest(request, null);
    }



    public ApiResponse addAdmin(String casId, ThreadModel thread, boolean isOwner) {
        ArrayList<org.jivesoftware.smack.x.p> listItems = new ArrayList<>();
        org.jivesoftware.smack.x.p item = new org.jivesoftware.smack.x.p();
        item.b(casId);
        // Owner role makes an admin; member role removes admin.
        if (isOwner) {
            item.a(org.jivesoftware.smack.x.p.a_2.owner);
        } else {
            item.a(org.jivesoftware.smack.x.p.a_2.member);
        }
        listItems.add(item);
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.makeAdmin, g_2.a_2.c, thread.getOwnerNumber());
        request.a(listItems);
        return sendGroupRequest(request, thread);
    }


    public ApiResponse setGroupPrivate(ThreadModel thread, boolean isPrivate) {
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.groupPrivate, g_2.a_2.c, thread.getOwnerNumber());
        // 1 for private, 0 for public.
        request.c(isPrivate ? 1 : 0);
        return sendGroupRequest(request, thread);
    }


    private void handleGroupAction(ApiResponse response, org.jivesoftware.smack.x.k mGroupManagerMessage, ThreadModel currentThread) {
        String token = mGroupManagerMessage.e();
        // A repeated reply is dropped before any change.
        if (isDuplicatePacket(token)) {
            return;
        }
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getNumber();
        response.setStatus(200);
        String groupName = mGroupManagerMessage.t();
        if (TextUtils.isEmpty(groupName)) {
            groupName = resources.getString(R.string.group_name_default);
        }
        org.jivesoftware.smack.x.k.a_2 groupAction = mGroupManagerMessage.v();
        int source = mGroupManagerMessage.r();
        app.getPhoneBook().loadGroupContacts(mGroupManagerMessage.x());
        switch (groupAction) {
            case invite:
                ArrayList<org.jivesoftware.smack.x.p> membersInfo = mGroupManagerMessage.w();
                ArrayList<String> memberJoins = new ArrayList<>();
                ArrayList<String> memberCantJoins = new ArrayList<>();
                ArrayList<String> currentMember = currentThread.getPhoneNumbers();

                // Code 200 joins and dirties the avatar, 409 adds a missing number, other codes
                // list the member as unable to join unless already a member.
                for (org.jivesoftware.smack.x.p member : membersInfo) {
                    String number = member.b();
                    int code = member.a();
                    if (code == 200) {
                        memberJoins.add(number);
                        currentThread.addNumber(number);
                        currentThread.setDirty(true);
                        // reset bitmap thread
                        GroupAvatarGenerator.getInstance(app).removeCachedBitmap(currentThread.getId());
                    } else if (code == 409) {// da join hoac trung so
                        if (!currentThread.getPhoneNumbers().contains(number)) {
                            currentThread.addNumber(number);
                        }
                    } else {
                        if (!currentMember.contains(number)) {
                            memberCantJoins.add(number);
                        }
                    }
                }
                threadStore.updateThread(currentThread);
                String message1;
                ChatMessage mChatMessage;
                // Failures get an unread notice (read state 0), joins a read one.
                if (memberCantJoins.size() > 0) {
                    String names = contactManager.getMemberNames(memberCantJoins);
                    message1 = names + " " + app.getString(R.string.can_not_join_group);
                    mChatMessage = createNotificationWithType(message1, myNumber, currentThread.getOwnerNumber(),
                            currentThread, 0, TimeHelper.getCurrentTime(), GroupAction.join.name());
                    insertNewMessageToMemory(mChatMessage, currentThread);
                }
                if (memberJoins.size() > 0) {
                    String names = contactManager.getMemberNames(memberJoins);
                    message1 = names + " " + app.getString(R.string.have_joined_group);
                    mChatMessage = createNotificationWithType(message1, myNumber, currentThread.getOwnerNumber(), currentThread,
                            1, TimeHelper.getCurrentTime(), GroupAction.join.name());
                    insertNewMessageToMemory(mChatMessage, currentThread);
                }
                response.setThread(currentThread);
                break;
            case create:
                // The new group's thread is reused if it exists.
                String createdGroup = mGroupManagerMessage.attribute("group");
                ThreadModel created = findGroupThread(createdGroup);
                response.setThread(created != null ? created
                        : createGroupThreadWithAvatar(createdGroup, groupName, mGroupManagerMessage.w(), 0, source, mGroupManagerMessage.field("avatar")));
                break;
            case kick:
                membersInfo = mGroupManagerMessage.w();
                // A kick reply without members changes nothing.
                if (membersInfo == null || membersInfo.isEmpty()) {
                    return;
                }
                org.jivesoftware.smack.x.p member = membersInfo.get(0);
                String kickedMember = member.b();
                String kickedMemberName = app.getMessageBusiness().getDisplayName(kickedMember);
                String msg = String.format(resources.getString(R.string.msg_noti_kick_member), resources.getString(R.string.you), kickedMemberName);
                ChatMessage mChatMessageKick = createNotificationWithType(msg, myNumber, currentThread.getOwnerNumber(), currentThread,
                        1, TimeHelper.getCurrentTime(), GroupAction.kick.name());
                insertNewMessageToMemory(mChatMessageKick, currentThread);
                currentThread.removeNumber(kickedMember);
                currentThread.removePendingNumber(kickedMember);
                moveSelfToFront(currentThread);
                threadStore.updateThread(currentThread);
                currentThread.setDirty(true);
                // reset bitmap thread
                GroupAvatarGenerator.getInstance(app).removeCachedBitmap(currentThread.getId());
                notifyThreadAdded(currentThread);
                break;
            case rename:
                currentThread.setName(groupName);
                threadStore.updateThread(currentThread);
                String content = String.format(resources.getString(R.string.msg_noti_rename_group_me),
                        groupName);
                ChatMessage mChatMessageRename = createNotificationWithType(content, myNumber, currentThread.getOwnerNumber(),
                        currentThread, 1, TimeHelper.getCurrentTime(), GroupAction.rename.name());
                insertNewMessageToMemory(mChatMessageRename, currentThread);
                notifyThreadUpdated(currentThread);
                break;
            case groupPrivate:
                String action = groupAction.name();
                String msgNoti = "";
                currentThread.toggleThreadMode(mGroupManagerMessage.u());
                if (currentThread.isGroupMode()) {
                    action = GroupAction.groupPrivate.name();
                    msgNoti = String.format(resources.getString(R.string.msg_noti_set_private), resources.getString(R.string.you));
                } else {
                    action = GroupAction.groupPublic.name();
                    msgNoti = String.format(resources.getString(R.string.msg_noti_unset_private), resources.getString(R.string.you));
                }
                ChatMessage mChatMessagePrivate = createNotificationWithType(msgNoti, myNumber, currentThread.getOwnerNumber(), currentThread,
                        1, TimeHelper.getCurrentTime(), action);
                insertNewMessageToMemory(mChatMessagePrivate, currentThread);
                threadStore.updateThread(currentThread);
                notifyThreadMuted(currentThread);

                break;
            case config:
                // A config reply replaces name, source, members, admins and avatar, then moves the
                // own number first.
                currentThread.setDhVtt(mGroupManagerMessage.p());
                currentThread.setName(groupName);
                currentThread.setSource(source);
                if (mGroupManagerMessage.w() != null) {
                    ArrayList<String> members = new ArrayList<>();
                    ArrayList<String> admins = new ArrayList<>();
                    for (org.jivesoftware.smack.x.p item : mGroupManagerMessage.w()) {
                        if (item.b() != null) {
                            if (!item.b().equals(myNumber)) {
                                members.add(item.b());
                            }
                            if (item.e()) {
                                admins.add(item.b());
                            }
                        }
                    }
                    currentThread.setPhoneNumbers(members);
                    currentThread.setPendingNumbers(admins);
                    currentThread.setDirty(true);
                }
                moveSelfToFront(currentThread);
                currentThread.toggleThreadMode(mGroupManagerMessage.u());
                currentThread.setAvatar(mGroupManagerMessage.field("avatar"));
                threadStore.updateThread(currentThread);
                notifyThreadAdded(currentThread);
                GroupAvatarGenerator.getInstance(app).removeCachedBitmap(currentThread.getId());
                notifyUnreadChanged(currentThread.getId());
                break;
            case makeAdmin:
                groupAction.name();
                membersInfo = mGroupManagerMessage.w();
                if (membersInfo == null || membersInfo.isEmpty()) {
                    return;
                }
                member = membersInfo.get(0);
                String adminNumber = member.b();
                String adminName = app.getMessageBusiness().getDisplayName(adminNumber);
                // The own number is never added as a member.
                if (myNumber != null && !myNumber.equals(adminNumber)) {
                    currentThread.addNumber(adminNumber);
                }
                if (member.e()) {// make admin
                    currentThread.addPendingNumber(adminNumber);
                    action = GroupAction.makeAdmin.name();
                    if (myNumber != null && myNumber.equals(adminNumber)) {
                        msg = resources.getString(R.string.msg_noti_make_admin_me);
                    } else {
                        msg = String.format(resources.getString(R.string.msg_noti_make_admin), resources.getString(R.string.you), adminName);
                    }
                } else { // remove admin
                    currentThread.removePendingNumber(adminNumber);
                    action = GroupAction.removeAdmin.name();
                    if (myNumber != null && myNumber.equals(adminNumber)) {
                        msg = resources.getString(R.string.msg_noti_make_member_me);
                    } else {
                        msg = String.format(resources.getString(R.string.msg_noti_make_member), resources.getString(R.string.you), adminName);
                    }
                }
                ChatMessage mChatMessageAdmin = createNotificationWithType(msg, myNumber, currentThread.getOwnerNumber(), currentThread,
                        1, TimeHelper.getCurrentTime(), action);
                insertNewMessageToMemory(mChatMessageAdmin, currentThread);
                moveSelfToFront(currentThread);
                threadStore.updateThread(currentThread);
                notifyThreadAdded(currentThread);
                break;
            default:
                break;
        }
    }


    private void processErrorAdminExist(org.jivesoftware.smack.x.k mGroupManagerMessage, ThreadModel currentThread) {
        String token = mGroupManagerMessage.e();
        // A repeated error reply is dropped.
        if (isDuplicatePacket(token)) return;
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getNumber();
        ArrayList<org.jivesoftware.smack.x.p> membersInfo = mGroupManagerMessage.w();
        if (membersInfo == null || membersInfo.isEmpty()) {
            return;
        }
        org.jivesoftware.smack.x.k.a_2 groupAction = mGroupManagerMessage.v();
        Logger.info(TAG, "processErrorAdminExistGroup groupType: " + groupAction);
        // Only admin replies apply: flagged members become admins.
        if (groupAction == org.jivesoftware.smack.x.k.a_2.makeAdmin) {
            for (org.jivesoftware.smack.x.p member : membersInfo) {
                Logger.info(TAG, "processErrorAdminExistGroup member: " + member.b());
                if (member.e()) {
                    if (myNumber != null && !myNumber.equals(member.b())) {
                        currentThread.addNumber(member.b());
                    }
                    currentThread.addPendingNumber(member.b());
                }
            }
            moveSelfToFront(currentThread);
            threadStore.updateThread(currentThread);
            notifyThreadAdded(currentThread);
        }
    }


    public ChatMessage createNotification(String content, String myNumber, String numberReceiver,
                                          ThreadModel currentThread, int readState, long time) {
        // Stored before it is returned but not put in memory; the read state goes into status.
        EmoticonRepository.prepareEmoticons(app,content);
        String packetId = PacketIdGenerator.getInstance().generatePacketId();
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setPacketId(packetId);
        mChatMessage.setSender(myNumber);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(readState);
        mChatMessage.setThreadId(currentThread.getId());
        mChatMessage.setDirection(MessageConstants.MessageDirection.received);
        mChatMessage.setTime(time);
        mChatMessage.setFlags(4);
        mChatMessage.setType(MessageConstants.MessageType.notification);
        mChatMessage.setContent(content);
        insertMessage(currentThread, mChatMessage);
        return mChatMessage;
    }


    public ChatMessage createNotificationWithType(String content, String myNumber, String numberReceiver,
                                                  ThreadModel currentThread, int readState, long time, String type) {
        // Same as createNotification with a notification type set.
        EmoticonRepository.prepareEmoticons(app,content);
        String packetId = PacketIdGenerator.getInstance().generatePacketId();
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setPacketId(packetId);
        mChatMessage.setSender(myNumber);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(readState);
        mChatMessage.setThreadId(currentThread.getId());
        mChatMessage.setDirection(MessageConstants.MessageDirection.received);
        mChatMessage.setTime(time);
        mChatMessage.setFlags(4);
        mChatMessage.setType(MessageConstants.MessageType.notification);
        mChatMessage.setContent(content);
        mChatMessage.setNotificationType(type);
        insertMessage(currentThread, mChatMessage);
        return mChatMessage;
    }


    public ChatMessage createCallMessage(ThreadModel thread, String content, String myNumber, String numberReceiver,
                                         MessageConstants.MessageDirection direction,
                                         int callDuration, int callState, long time, int state, int callType, boolean isStranger) {

        ChatMessage mChatMessage = new ChatMessage();
        // Stranger calls use talk_stranger, others call; flags -1.
        mChatMessage.setType(isStranger ? MessageConstants.MessageType.talk_stranger : MessageConstants.MessageType.call);
        String packetId = PacketIdGenerator.getInstance().generatePacketId(thread.getThreadType(), mChatMessage.getType().toString());
        mChatMessage.setPacketId(packetId);
        mChatMessage.setThreadId(thread.getId());
        mChatMessage.setSender(myNumber);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(state);
        mChatMessage.setFlags(-1);
        mChatMessage.setDirection(direction);
        mChatMessage.setTime(time);
        mChatMessage.setContent(content);
        mChatMessage.setDuration(callDuration);
        mChatMessage.setCallState(callState);
        mChatMessage.setCallType(callType);

        insertMessage(thread, mChatMessage);
        return mChatMessage;
    }



    public ChatMessage createBankPlusMessage(String numberReceiver, String mySessionId,
                                             ThreadModel thread, String mContent, String action, String sticker, String image,
                                             long currentTime) {
        // Built only; not stored or shown here.
        String packetId = PacketIdGenerator.getInstance().generatePacketId(thread.getThreadType(), "bank_plus");
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setPacketId(packetId);
        mChatMessage.setSender(mySessionId);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(1);
        mChatMessage.setThreadId(thread.getId());
        mChatMessage.setDirection(MessageConstants.MessageDirection.send);
        mChatMessage.setTime(currentTime);
        mChatMessage.setFlags(6);
        mChatMessage.setType(MessageConstants.MessageType.bank_plus);
        mChatMessage.setExtraData(image);
        mChatMessage.setMediaUrl(mContent);
        mChatMessage.setActionUrl(action);
        mChatMessage.setImageName(sticker);
        return mChatMessage;
    }



    public void sendGroupNotification(ApplicationController app, ThreadModel thread, String packetId,
                                      String receiver, String sender,
                                      String notification, org.jivesoftware.smack.x.z.b_2 groupAction,
                                      long time, String imageUrl, String type) {
        // No origin sender, so the notice counts as from another number.
        sendGroupNotificationFrom(app, thread, packetId, receiver, sender, notification, groupAction, time, imageUrl, type, null);
    }


    public void sendGroupNotificationFrom(ApplicationController app, ThreadModel thread, String packetId,
                                      String receiver, String sender,
                                      String notification, org.jivesoftware.smack.x.z.b_2 groupAction,
                                      long time, String imageUrl, String type, String originSender) {
        if (TextUtils.isEmpty(notification)) return;
        // A notice with empty text inserts nothing; the own echo adds no unread count and draws no
        // notification.
        boolean isSelfEcho = !TextUtils.isEmpty(originSender) && originSender.equals(this.myNumber);
        EmoticonRepository.prepareEmoticons(this.app, notification);
        NotificationHelper notifyHelper = NotificationHelper.getInstance(app);
        int unread = 0;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(packetId);
        chatMessage.setSender(sender);
        chatMessage.setRecipient(receiver);
        chatMessage.setStatus(0);
        chatMessage.setThreadId(thread.getId());
        chatMessage.setDirection(MessageConstants.MessageDirection.received);
        chatMessage.setTime(time);
        chatMessage.setFlags(4);
        chatMessage.setType(MessageConstants.MessageType.notification);
        chatMessage.setContent(notification);
        chatMessage.setNotificationType(type);
        // Leave notices are read (status 1), avatar notices keep the image; both add no unread
        // count, while others add one and draw a notification.
        switch (groupAction) {
            case leave:
                chatMessage.setStatus(1);
                break;
            case groupAvatar:
                chatMessage.setMediaUrl(imageUrl);
                break;
            default:
                unread = 1;
                break;
        }
        insertMessage(thread, chatMessage);
        if (!isSelfEcho) thread.setUnreadMessages(thread.getUnreadMessages() + unread);
        insertNewMessageToMemory(chatMessage, thread);
        if (unread > 0 && !isSelfEcho) notifyHelper.drawMessageNotification(app, thread, 1, chatMessage);
        if (!isSelfEcho) this.app.updateNotificationIcon();
        saveThreadAsync(thread);
    }


    public synchronized void insertNewMessageToMemory(ChatMessage mReengMessage, ThreadModel mCurrentThread) {
        // The open thread's messages arrive read; elsewhere received ones are unread and make the
        // thread a favourite.
        boolean isCurrentThread = mCurrentThread.getId() == NotificationHelper.getOpenThreadId();
        if (isCurrentThread) {
            mReengMessage.setUnread(false);
        } else {
            if (mReengMessage.getDirection() == MessageConstants.MessageDirection.received) {
                mReengMessage.setUnread(true);
                mCurrentThread.setFavorite(true);
            }
        }
        // With no listeners the message goes straight into the thread; otherwise it is posted to
        // the main thread.
        if (listeners == null || listeners.isEmpty()) {
            mCurrentThread.insertMessage(mReengMessage);
            Logger.info(TAG, "insertNewMessageToMemory mReengMessageListenerArrayList null empty: " + mReengMessage.getPacketId());
            Logger.warning(TAG, "insertNewMessageToMemory mReengMessageListenerArrayList null empty: " + mReengMessage.getPacketId());
        } else {
            postMessageUpdate(mCurrentThread, mReengMessage);
        }
    }



    public void showQuickReply(Context context, ChatMessage chatMessage, ThreadModel thread) {
        String topActivity = appStateManager.getTopActivityName();
        boolean isScreenOn = appStateManager.isScreenOn();
        boolean isAppWentToBg = appStateManager.isInBackground();
        // With quick reply off and the app in the background, nothing shows.
        if (!settings.isQuickReplyEnabled() && isAppWentToBg) {
            return;
        }
        Logger.debug(TAG, "Check:----mApplicationStateManager.isAppWentToBg()" +
                appStateManager.getBackgroundState());
        // Shows when no call or timeout screen is up and the keyguard is unlocked, the screen is
        // off, or the app is in the background with neither quick screen on top.
        if (!appStateManager.isCallScreenShown()
                && !appStateManager.isTimeoutShown()
                && (!appStateManager.isKeyguardLocked()
                || !isScreenOn
                || (isAppWentToBg
                && !topActivity.equals(QuickReplyActivity.class.getCanonicalName())
                && !topActivity.equals(QuickMissCallActivity.class.getCanonicalName())))) {
            Logger.debug(TAG, "Show QuickReplyActivity: " + chatMessage);
            // A thread with unread messages not yet loaded gets them from the DB first.
            if (!thread.isMessagesLoaded() && thread.getUnreadMessages() > 0) {// chua load duoc
                long start = System.currentTimeMillis();
                int firstMessageId = -1;
                if (thread.getMessages() != null && !thread.getMessages().isEmpty()) {
                    firstMessageId = thread.getMessages().get(0).getId();
                }
                CopyOnWriteArrayList<ChatMessage> list = loadMessages(
                        thread.getId(), thread.getUnreadMessages(), firstMessageId);
                thread.addMessages(list);
                long end = System.currentTimeMillis();
                Logger.debug(TAG, "Show QuickReplyActivity load from DB take: " + (end - start));
            }
            appStateManager.setQuickReplyShown(true);
            try {
                Intent intent = new Intent(context, QuickReplyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_FROM_BACKGROUND);
                intent.putExtra("reengMessage", chatMessage);
                // A transparent background is asked for only when the app is in front with the
                // screen on.
                if (isAppWentToBg || !isScreenOn) {
                    intent.putExtra("bgTranparent", false);
                } else {
                    intent.putExtra("bgTranparent", true);
                }
                if (!isScreenOn) {
                    intent.putExtra("screen_off", true);
                } else {
                    intent.putExtra("screen_off", false);
                }
                app.acquireWakeLock();
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }



    @Override
    public boolean onTextMatch(String normalizedContactName, String formattedFilter) {
        // Contact search text matching is handed to MessageHandler.
        return messageHandler.matches(normalizedContactName, formattedFilter);
    }



    public void updateUnreadCount(String senderNumber, int unreadCount) {
        // Passes the count to the XMPP manager.
        app.getXmppManager().updateUnreadCount(senderNumber, unreadCount);
    }


    /**
     * find cac tin unread lan luot
     */
    public ChatMessage findUnreadVoiceSticker(CopyOnWriteArrayList<ChatMessage> messageList) {
        int size = messageList.size();
        // Newest first: the last voice sticker with play status 0.
        for (int i = size - 1; i >= 0; i--) {
            ChatMessage message = messageList.get(i);
            if (message.getType() == MessageConstants.MessageType.voiceSticker) {
                if (message.getPlayStatus() == 0)
                    return message;
            }
        }
        return null;
    }



    public String getMessagePreview(ChatMessage msg, Resources res, ApplicationController app) {
        MessageConstants.MessageType type = msg.getType();
        if (type == MessageConstants.MessageType.text) {
            // Encrypted texts show a fixed text; others show their content with tags replaced.
            if ("encrypt".equals(msg.getEncryptMode())) {
                return res.getString(R.string.encrypt_message);
            }
            ArrayList<TagMocha> tags = msg.getTags();
            return FeedManager.replaceTagNames(msg.getContent(), tags);
        } else if (type == MessageConstants.MessageType.notification) {
            if (msg.getContent() == null) {
                return "";
            }
            return msg.getContent();
        } else if (type == MessageConstants.MessageType.file) {
            return res.getString(R.string.file_message);
        } else if (type == MessageConstants.MessageType.image) {
            return res.getString(R.string.image_message);
        } else if (type == MessageConstants.MessageType.voicemail) {
            return res.getString(R.string.voice_message);
        } else if (type == MessageConstants.MessageType.shareContact) {
            return res.getString(R.string.person_chat_share_contact);
        } else if (type == MessageConstants.MessageType.shareVideo) {
            return res.getString(R.string.person_chat_share_video);
        } else if (type == MessageConstants.MessageType.voiceSticker) {
            return res.getString(R.string.voice_sticker_message);
        } else if (type == MessageConstants.MessageType.suggestShareMusic) {
            return res.getString(R.string.msg_suggest_share_music);
        } else if (type == MessageConstants.MessageType.inviteShareMusic) {
            int flags = msg.getFlags();
            // Flag 4 names the song when a media model is found; otherwise the content.
            if (flags == 4) {
                MediaModel model = msg.getMediaModel(this.app.getStrangerMusicManager());
                if (model == null) {
                    return msg.getContent();
                }

                String songName = model.getName();
                return String.format(resources.getString(R.string.invite_share_music_last_content), songName);
            } else {
                return msg.getContent();
            }
        } else if (type == MessageConstants.MessageType.shareLocation) {
            return res.getString(R.string.msg_share_location);
        } else if (type == MessageConstants.MessageType.restore) {
            return res.getString(R.string.message_restored);
        } else if (type == MessageConstants.MessageType.transfer_umoney) {
            return res.getString(R.string.msg_transfer_money);
        } else if (type == MessageConstants.MessageType.image_link) {
            return res.getString(R.string.image_message);
        } else if (type == MessageConstants.MessageType.bank_plus) {
            return msg.getContent();
        } else if (type == MessageConstants.MessageType.lixi) {
            return res.getString(R.string.last_msg_lixi);
        } else if (type == MessageConstants.MessageType.pin_message) {
            return res.getString(R.string.message_pin);
        } else if (type == MessageConstants.MessageType.call) {
            return ListUtils.getCallMessage(res, msg.getDirection(), msg.getCallType(), TextHelper.parseInt(msg.getCallDuration(), 0));
        } else if (type == MessageConstants.MessageType.update_app) {
            return res.getString(R.string.message_content_update_app);
        } else {
            return msg.getContent();
        }

    }


    public void deleteMediaById(long idMessage){
        // Deletes every event row of the message.
        eventMessageDao.deleteEventMessagesByMessageId(idMessage);
    }


    public EventMessage findMediaByKey(long idMessage, String userId, String reaction) {
        return eventMessageDao.getEventMessageReaction(idMessage,userId,reaction);
    }


	public ArrayList<ThreadModel> getGroupThreads(boolean filter) {
		ArrayList<ThreadModel> result = new ArrayList<>();

		// Group threads with notifications on; without filter, state-1 threads are left out.
		if (threads == null || threads.isEmpty()) {
			return result;
		}
		for (ThreadModel t : threads) {
			if (t.getThreadType() == 1
					&& t.isNotificationsEnabled()) {
				if (!filter) {
					if (t.getState() != 1) {
						result.add(t);
					}
				} else {
					result.add(t);
				}
			}
		}
		return result;
	}


	public void handleConfigPacket(org.jivesoftware.smack.x.z packet) {
		ArrayList<String> listExtension = packet.Y();
		if (listExtension != null && listExtension.size() > 0) {
			for (String st : listExtension) {
				// Each extension is a command; UPLOG_KQI when logged out returns from the whole
				// method, skipping later commands.
				if ("CONFIG".equals(st)) {
					app.getServerConfig().setNeedUpdate(true);
				} else if ("STICKER".equals(st)) {
					app.getStickerManager().fetchCollections(true);
				} else if ("REGID".equals(st)) {
					FirebaseRegIdHelper.getInstance(app).setNeedUpdate(true);
				} else if ("CONTACT".equals(st)) {
					waitForContactsThenLoad();
				} else if ("DEVICEINFO".equals(st)) {
					if (app.getXmppManager() != null && app.getXmppManager().isAuthenticated()) {
						app.getXmppManager().sendDeviceInfo("code", false, XmppManager.SendType.NORMAL.VALUE);
					}
				} else if ("ENABLE_UPLOG".equals(st)) {
					accountManager.setUploadLogEnabled(true);

				} else if ("DISABLE_UPLOG".equals(st)) {
					accountManager.setUploadLogEnabled(false);
				} else if ("ENABLE_DEBUG".equals(st)) {
					AppLogger.getInstance(app).setDebugEnabled(true);
				} else if ("DISABLE_DEBUG".equals(st)) {
					AppLogger.getInstance(app).setDebugEnabled(false);
				} else if ("UPLOG_DEBUG".equals(st)) {
					// With debug on, the last debug upload time resets and the call manager
					// declines any call.
					if (AppLogger.getInstance(app).isDebugEnabled()) {
						preferences.edit().putLong("upload_log_debug_last_time", 0L).apply();
						app.getCallManager().declineCall(false);

					}
				} else if ("UPLOG_KQI".equals(st)) {
					//check log on
					if (!(app.getAccountManager().isLoggedIn())) {
						return;
					}
					LogUploader.getInstance(app).checkAndUploadLog();

				} else if ("GROUP_CFG".equals(st)) {
					//force reload group config
					String groupId = packet.field("group");
					if (!TextUtils.isEmpty(groupId)) {
						ThreadModel thread = findGroupThread(groupId);
						if (thread != null) {
							sendConfigRequest(thread);
						}
					}
				} else if ("CHANGENUMBER".equals(st)) {
					replaceNumberInGroups(packet.field("oldmsisdn"), packet.field("msisdn"), null);
				} else if ("GET_BLOCK_LIST".equals(st)) {
					ContactManager.getInstance(app).getBlockList();
				} else if ("GET_USER_INFO".equals(st)) {
					refreshProfile();
				} else if ("BACKUP_MSG".equals(st)) {
					clearMusicNotification();
				} else if ("PRODUCT".equals(st)) {
					app.getAccountManager().setDevelopmentMode(false);
				} else if ("DEVELOPMENT".equals(st)) {
					app.getAccountManager().setDevelopmentMode(true);
				} else if ("RESEND_MSG".equals(st)) {
					resendMessage(packet);
				}
			}
		}
	}


	public void replaceNumberInGroups(String fromNumber, String toNumber, ChangeNumberActivity.ResultCallback c) {
		// Only threads with content are checked; a matching member or admin is replaced with the
		// new number at the list's end, and changed threads are saved in the background.
		app.getXmppManager().refresh();
		ArrayList<ThreadModel> threads = getSortedThreads(false, true);
		ArrayList<ThreadModel> mutatedThreads = new ArrayList<>();
		for (ThreadModel t : threads) {
			boolean changed = false;

			//remove from list participants
			if (t.getThreadType() == 1) {
				if (t.getPhoneNumbers() != null && t.getPhoneNumbers().contains(fromNumber)) {
					t.getPhoneNumbers().remove(fromNumber);
					t.getPhoneNumbers().add(toNumber);
					changed = true;
				}

				if (t.getPendingNumbers() != null && t.getPendingNumbers().contains(fromNumber)) {
					t.getPendingNumbers().remove(fromNumber);
					t.getPendingNumbers().add(toNumber);
					changed = true;
				}

				if (changed) {

					t.setDirty(true);

					mutatedThreads.add(t);

				}
			}

		}

		updateGroupsAsync(mutatedThreads, c);

	}


	private void updateGroupsAsync(ArrayList<ThreadModel> p, ChangeNumberActivity.ResultCallback c) {
		new ChangeNumberTask(p, c).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void updateUnreadState(ThreadModel p, int threadId) {
		// Clears favourite and unread flags in the background, then notifies.
		new UpdateUnreadTask(threadId, p).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	public void translateMessage(ChatMessage message, String language, int threadId) {
		String curMessage = message.getContent();
		String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys
				.GG_TRANSLATE);
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String myNumber = accountManager.getMyNumber();
		String token = accountManager.getToken();
		ResfulString resfulString = new ResfulString(url);
		//put param
		resfulString.addParam("msisdn", accountManager.getMyNumber());
		resfulString.addParam("target", language);
		resfulString.addParam("timestamp", timeStamp);
		// The signature covers number, target language, text, token and timestamp, keyed by the
		// token.
		resfulString.addParam("security", SecurityHelper.sign(app, myNumber + language + curMessage +
						token +
						timeStamp
				, accountManager.getToken()));
		resfulString.addParam("q", curMessage);
		Logger.info(TAG, "url: " + resfulString.toString());
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.info(TAG, "response : " + response);
				try {
					// The first translation's text is HTML-decoded; a parse or network failure
					// reaches processTranslateResponse with null, which only logs.
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("data")) {
						JSONObject jsonObject1 = jsonObject.getJSONObject("data");
						if (jsonObject1.has("translations")) {
							JSONArray jsonArray = jsonObject1.getJSONArray("translations");
							if (jsonArray != null && jsonArray.length() > 0) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(0);
								if (jsonObject2.has("translatedText")) {
									String newContent = jsonObject2.getString("translatedText");
									newContent = TextHelper.fromHtml(newContent).toString();
									Logger.info(TAG, "newContent: " + newContent);
									processTranslateResponse(message, newContent, language);

								}
							}
						}
					}
				} catch (Exception e) {
					Logger.error(TAG, e);
					processTranslateResponse(message, null, null);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(TAG, "volleyError : ", error);
				processTranslateResponse(message, null, null);
			}
		};
		StringRequest request = new StringRequest(Request.Method.GET, resfulString.toString(),
				responseListener, errorListener);
		VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
	}


	private void processTranslateResponse(ChatMessage message, String newContent, String lang) {
		// Only non-empty text is kept on the message, with its language, before the screens
		// refresh.
		if (!TextUtils.isEmpty(newContent)) {
			message.setTranslatedContent(newContent);
			message.setTranslated(true);
			message.setLanguageCode(lang);
			notifyUnreadChanged(message.getThreadId());
		} else {
			Logger.debug(TAG, "error processResponseTranslate");
		}
	}


	public ChatMessage findAutoPlayVideo(CopyOnWriteArrayList<ChatMessage> messages, int firstvisible,
										 int lastvisible) {
		int size = messages.size();
		Logger.info(TAG, "isAutoPlayMessageVideoFirstTime : " + size + " -- " + firstvisible + " -- " +
				lastvisible);
		if (lastvisible < 0) {
			lastvisible = 0;
		}
		if (firstvisible < 0) {
			firstvisible = 0;
		}
		// Negative bounds become 0; a last index at or beyond the size drops by one, and the loop
		// also stops at the size. Size 10, first 3, last 12 gives indices 3 to 9.
		int i = lastvisible >= size ? lastvisible - 1 : lastvisible;
		if (i < firstvisible) {
			// nothing visible to check
		} else {
			for (int k = firstvisible; k <= i && k < size; k++) {
				ChatMessage message = messages.get(k);
				if (resetAutoplayVideo(message)) {
					saveMessage(message);
					return message;
				}
			}
		}
		return null;
	}


	public boolean checkCanInvite(Activity activity, ThreadModel thread) {
		// True means sending is blocked: a null thread, or a group left with an activity, which
		// also shows a toast.
		if (thread == null) {
			return true;
		}
		if (activity != null && thread.getThreadType() == 1 && !thread.isNotificationsEnabled()) {
			Toast.makeText(ApplicationController.getInstance(), resources.getString(R.string.e416_not_allow_invite),
					Toast.LENGTH_LONG).
					show();
			return true;
		}

		return false;
	}


	public boolean inviteByPhoneNumber(final BaseSlidingFragmentActivity activity, String phone) {
		String regionCode = app.getAccountManager().getRegionCode();
		// The number is parsed with the account region, formatted to E164 then local; own and
		// invalid numbers are refused.
		Phonenumber.PhoneNumber phoneNumberProto = PhoneNumberHelper.getInstance().parsePhoneNumber
				(app.getPhoneUtil(), phone, regionCode);
		if (phoneNumberProto == null) {
			activity.showToastWithDuration(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return false;
		}
		final String number = PhoneNumberHelper.getInstance().toLocalNumber(app.getPhoneUtil().format
				(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164));
		String myNumber = app.getAccountManager().getJidNumber();
		if (ListUtils.isNotEmpty(number) && number.equals(myNumber)) {
			activity.showToastWithDuration(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
			return false;
		} else if (!PhoneNumberHelper.getInstance().isValidPhoneNumber(app.getPhoneUtil(),
				phoneNumberProto)) {
			activity.showToastWithDuration(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return false;
		}
		ArrayList<String> numberArrray = new ArrayList<String>();
		numberArrray.add(number);
		PhoneNumberHelper.getInstance().addRecentNumber(app, number);
		activity.showLoading(null, resources
				.getString(R.string.waiting));
		ContactManager.getInstance(app).getContactsInfo(numberArrray, new
				ContactManager.GetContactsCallback() {
					@Override
					public void onSuccess(ArrayList<Contact> contactList) {
						activity.dismissLoadingDialog();
						PhoneBook phoneBook = app.getPhoneBook();
						app.getAccountManager().notifyContactsChanged();
						// An unknown number is added as a contact with state 0 and opened as a
						// non-stranger thread; a known one is updated and opened.
						if (contactList == null || contactList.isEmpty()) {
							Contact contactAdd = new Contact();
							contactAdd.setNumber(number);
							contactAdd.setState(0);
							phoneBook.addContact(contactAdd, true);
							ThreadModel thread = getOrCreateThread(number);
							thread.setStranger(false);
							ActivityNavigator.openThread(activity, thread);
						} else {// contact exist
							phoneBook.updateContact(contactList.get(0), true, true);
							ActivityNavigator.openThread(activity, getOrCreateThread(number));
						}
					}

					@Override
					public void onError(int errorCode) {
						activity.dismissLoadingDialog();
						activity.showToastWithDuration(resources.getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
					}
				});
		return true;
	}


	public void sendMessageToNumber(final BaseSlidingFragmentActivity activity, String phone, final
	ChatMessage message) {
		String regionCode = app.getAccountManager().getRegionCode();
		Phonenumber.PhoneNumber phoneNumberProto = PhoneNumberHelper.getInstance().parsePhoneNumber
				(app.getPhoneUtil(), phone, regionCode);
		if (phoneNumberProto == null) {
			activity.showToastWithDuration(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return;
		}
		final String number = PhoneNumberHelper.getInstance().toLocalNumber(app.getPhoneUtil().format
				(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164));
		String myNumber = app.getAccountManager().getJidNumber();
		// Same checks as inviteByPhoneNumber; the thread and message go back as the activity
		// result.
		if (number != null && myNumber.equals(number)) {
			activity.showToastWithDuration(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
			return;
		} else if (!PhoneNumberHelper.getInstance().isValidPhoneNumber(app.getPhoneUtil(),
				phoneNumberProto)) {
			activity.showToastWithDuration(resources.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
			return;
		}
		ArrayList<String> numberArrray = new ArrayList<String>();
		numberArrray.add(number);
		PhoneNumberHelper.getInstance().addRecentNumber(app, number);
		activity.showLoading(null, resources
				.getString(R.string.waiting));
		ContactManager.getInstance(app).getContactsInfo(numberArrray, new
				ContactManager.GetContactsCallback() {
					@Override
					public void onSuccess(ArrayList<Contact> contactList) {
						activity.dismissLoadingDialog();
						PhoneBook phoneBook = app.getPhoneBook();
						app.getAccountManager().notifyContactsChanged();
						if (contactList == null || contactList.isEmpty()) {
							Contact contactAdd = new Contact();
							contactAdd.setNumber(number);
							contactAdd.setState(0);
							phoneBook.addContact(contactAdd, true);
							ThreadModel thread = getOrCreateThread(number);
							thread.setStranger(false);
							setResultAndFinish(activity, thread, message);
						} else {// contact exist
							phoneBook.updateContact(contactList.get(0), true, true);
							setResultAndFinish(activity, getOrCreateThread(number), message);
						}
					}

					@Override
					public void onError(int errorCode) {
						activity.dismissLoadingDialog();
						activity.showToastWithDuration(resources.getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
					}
				});
	}


	public void setResultAndFinish(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message) {
		// Returns the thread and message to the caller activity and closes it.
		Intent intent = new Intent();
		intent.putExtra("thread_message", thread);
		intent.putExtra("reeng_message", message);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}


	public void insertLixiBanner(CopyOnWriteArrayList<ChatMessage> threadMessages, ThreadModel currentThread)  {
		Logger.info(TAG, "checkAndInsertMessageBannerLixi");
		// Only group threads qualify; a newest message that is already the lixi banner stops here.
		if (currentThread == null || currentThread.getThreadType() != 1) {
			return;
		}

		CopyOnWriteArrayList<ChatMessage> messages = currentThread.getMessages();
		if (!(messages == null || messages.isEmpty())) {
			ChatMessage firstMsg = messages.get(messages.size() - 1);
			if (firstMsg.getMessageType() == MessageConstants.MessageType.message_banner && "lixi".equals(firstMsg
					.getTag())) {
				return;
			}
		}
		// A banner is added when the sender check allows it and the thread is not snoozed.
		boolean checklixi = LixiSender.getInstance(app).canSendLixi(currentThread);
		if (checklixi) {
			if (isBannerSnoozed(currentThread)) {
				return;
			}

			String contentMsg = resources
					.getString(R.string.last_msg_lixi);
			String myNUmber = app.getAccountManager().getJidNumber();
			String friendNumber = "";
			if (currentThread.getThreadType() == 0) {
				friendNumber = currentThread.getDisplayName();
			} else {
				friendNumber = currentThread.getOwnerNumber();
			}
			EmoticonRepository.prepareEmoticons(app, contentMsg);
			ChatMessage prepareMesg = new ChatMessage();
			prepareMesg.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
			// The banner is a received message from the group to this account, stored, shown, and
			// its time saved.
			prepareMesg.setReceiver(myNUmber);
			prepareMesg.setSender(friendNumber);
			prepareMesg.setTag("lixi");
			prepareMesg.setChatMode(2);
			prepareMesg.setThreadId(currentThread.getId());
			prepareMesg.setDirection(MessageConstants.MessageDirection.received);
			prepareMesg.setTime(TimeHelper.getCurrentTime());
			prepareMesg.setStatus(4);
			prepareMesg.setMessageType(MessageConstants.MessageType.message_banner);
			prepareMesg.setContent(contentMsg);
			insertMessage(currentThread, prepareMesg);
			Logger.info(TAG, "checkAndInsertMessageBannerLixi insert DB");
			app.getMessageBusiness().insertNewMessageToMemory(prepareMesg, currentThread);
			try {
				saveBannerTime(currentThread);
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
	}


	public void sendPinMessage(ThreadModel currentThread, ChatMessage messageToPin,
							   BaseSlidingFragmentActivity activity, boolean unpin) {
		String thread = getThreadKey(currentThread, activity);

		String me = accountManager.getMyNumber();

		ChatMessage message = new ChatMessage();
		message.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
		message.setReceiver(thread);
		message.setSender(me);
		message.setChatMode(1);
		message.setStatus(6);
		message.setMessageType(MessageConstants.MessageType.pin_message);
		message.setDirection(MessageConstants.MessageDirection.send);
		message.setTime(new Date().getTime());

		// A pin carries the target's content, packet id and sender; an unpin clears the thread's
		// draft detail.
		if (!unpin) {
			message.setContent(messageToPin.getContent());
			message.setAction(NotificationData.PinAction.ACTION_PIN.VALUE);
			message.setTargetType(NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
			message.setTargetPacketId(messageToPin.getPacketId());
			message.setTag(messageToPin.getSender());
			NotificationData nd = new NotificationData();
			nd.setContent(messageToPin.getContent());
			nd.setSender(messageToPin.getSender());
			nd.setPacketId(messageToPin.getPacketId());
			nd.setType(NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
			currentThread.replaceDraftDetail(nd);
		} else {
			message.setAction(NotificationData.PinAction.ACTION_UNPIN.VALUE);
			message.setTargetType(NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
			currentThread.createDraftDetail("");
		}

		// Prepared and sent like any message, then the thread is saved and refreshed.
		prepareSendMessage(currentThread, currentThread.getThreadType(), message);
		Logger.info(TAG, "sendPinMessage insert DB");
		sendXmppMessage(message, currentThread);
		saveThreadAsync(currentThread);
		notifyUnreadChanged(currentThread.getId());
	}


    public ArrayList<ThreadModel> getSortedThreads(boolean isSort, boolean canReply) {
        long s = System.currentTimeMillis();
        try {
            List<ThreadModel> filtered = new ArrayList<>();
            List<ThreadModel> pinThreads = new ArrayList<>();

            ArrayList<ThreadModel> myList = new ArrayList<>();
            if (getThreads() != null && !getThreads().isEmpty()) {
                for (ThreadModel t : getThreads()) {
                    // canReply keeps threads with content; otherwise, with sorting, threads with a
                    // last activity are pinned, and the rest are kept when canSendTo allows.
                    if (canReply) {
                        if (t.hasContent()) filtered.add(t);
                    } else if (isSort && t.getLastActivity() != 0)
                        pinThreads.add(t);
                    else if (t.canSendTo(this))
                        filtered.add(t);
                }

                if (!filtered.isEmpty() && isSort) {
                    Collections.sort(filtered, StorageStrategy.getThreadComparator());
                }
                // Pinned threads are sorted apart and placed first.
                if (!pinThreads.isEmpty() && isSort) {
                    Collections.sort(pinThreads, StorageStrategy.getPinnedComparator());
                    filtered.addAll(0, pinThreads);
                }

                Logger.d(TAG, "[] getAndSortThreadMessages take "
                        + (System.currentTimeMillis() - s) + " ms");
                return new ArrayList<>(filtered);
            }
            return myList;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }


    public void cacheMessageFile(ChatMessage message, String
            localPath) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... objects) {
                ChatMessage row = (ChatMessage) objects[0];
                String local = (String) objects[1];
                // The checksum and record are made in the background, then cached under the local
                // path.
                String checksum = MD5.getChecksum(new File(local));

                MessageImage image = new MessageImage(local, row.getFileName(), row.getThreadId(), System.currentTimeMillis(), row.getFileSize(), checksum);
                image.setId(messageImageDao.insert(image));
                fileCache.put(local, image);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message, localPath);
    }


    public void updateOldPrefixNumbers(final ThreadModel thread, HashMap<String, String> prefixes, ContactNameResolver.OnPrefixChangedListener listener) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                Logger.d(TAG, "-------PREFIX-----updateAllMessageOldPrefixNumber");

                try {
                    CopyOnWriteArrayList<ChatMessage> chatMessages = thread.getMessages();
                    CopyOnWriteArrayList<ChatMessage> mMessages = new CopyOnWriteArrayList<>();

                    final List<ChatMessage> updated = new ArrayList<>();
                    // Messages whose sender is in the map take the new number and are saved; then
                    // each mapping rewrites stored rows.
                    for (ChatMessage message : chatMessages) {
                        String prefix = message.getSenderNumber();
                        if (prefixes.containsKey(prefix)) {
                            String mew = prefixes.get(prefix);

                            message.setSenderNumber(mew);

                            updated.add(message);
                        }

                        mMessages.add(message);
                    }

                    if (!updated.isEmpty()) updateMessageList(updated);

                    for (Map.Entry<String, String> entry : prefixes.entrySet()) {
                        String old = entry.getKey();
                        String mew = entry.getValue();

                        int result = replacePrefix(thread, old, mew);
                        Logger.d(TAG, "-------PREFIX-----update: " + thread.getId() + " old: " + old + " new: " + mew + " result: " + result);
                    }

                    // The thread gets the updated list; the listener hears after the work.
                    thread.setMessages(mMessages);
                } catch (Exception e) {
                    Logger.error(TAG, "-------PREFIX-----ex: " + e.toString());
                }

                return 1;
            }


            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                Logger.d(TAG, "-------PREFIX-----onPostExecute: " + integer);
                if (listener != null)
                    listener.onPrefixChanged(thread.getId());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public int replacePrefix(ThreadModel thread, String old, String mew) {
        // Returns the DAO's count of rewritten rows.
        return messageStore.replaceSenderNumber(thread.getId(), old, mew);
    }


    public void addThread(ThreadModel chatThread) {
        threads.add(chatThread);
    }


    public int getCountOf(Contact contact, ExpirableMedia message) {
        // The contact's count, else the media count, else -1.
        return contact != null ? contact.getCount() : message != null ? message.getCount() : -1;
    }


    public void updateThreadsRead(ArrayList<ThreadModel> threads, boolean markUnread) {
        for (ThreadModel t : threads) {
            // Marking gives a last activity of now, which puts the thread among the pinned;
            // unmarking clears it and the pin.
            if (markUnread)
                t.setLastActivity(System.currentTimeMillis());
            else {
                t.setLastActivity(0L);
                t.setPinned(false);
            }
            threadStore.updateThread(t);
        }
    }


    public CopyOnWriteArrayList<PacketMessage> getThreadMessagesPage(ThreadModel selectedThread, int startOffset, int pageSize) {
        return messageStore.getMessagesPage(selectedThread, startOffset, pageSize);
    }


    public void clearAll() {
        messageStore.deleteAll();
    }


    public long insertItems(List<PacketMessage> message, int d) {
        return messageStore.insertList(message, d);
    }


    public void sendReaction(BaseSlidingFragmentActivity context, final ChatMessage mMessage, final MessageConstants.ReactionType type, final ThreadModel thread) {
        // Needs network and an XMPP connection, else a toast.
        if (!NetworkUtils.isConnected(app)) {
            context.showToastRes(R.string.error_internet_disconnect);
            return;
        }

        if (!app.getXmppManager().isConnected()) {
            context.showToastRes(R.string.e604_error_connect_server);
            return;
        }

        EventMessage attachStatus = new EventMessage();
        attachStatus.setMessageId(mMessage.getId());
        attachStatus.setSender(app.getAccountManager().getJidNumber());
        attachStatus.setTime(System.currentTimeMillis());
        attachStatus.setReceiver(mMessage.getReceiver());
        attachStatus.setPacketId(mMessage.getPacketId());
        attachStatus.setReaction(type.VALUE);
        attachStatus.setState(-1);

        // an existing reaction is removed first; choosing the same reaction again only removes it
        EventMessage mCurrentStatus = findMediaByKey(mMessage.getId(), mMessage.getPacketId(), app.getAccountManager().getJidNumber());
        MessageConstants.ReactionType addStatus = null, deleteStatus = null;
        ArrayList<Integer> listCount = mMessage.getReactionCounts();

        // An existing own reaction is removed and its count dropped; tapping the same reaction
        // only removes it.
        if (mCurrentStatus != null) {
            if (listCount == null || listCount.size() != MessageConstants.ReactionType.DEFAULT.ordinal())
                listCount = createDefaultCounts();
            int index = MessageConstants.ReactionType.fromValue(mCurrentStatus.getReaction()).ordinal();
            if (index < MessageConstants.ReactionType.DEFAULT.ordinal()) {
                int count = listCount.get(index);
                listCount.set(index, count - 1 < 0 ? 0 : --count);
            }
            eventMessageDao.deleteEventMessage(mCurrentStatus);
            if (mCurrentStatus.getReaction() == type.VALUE) {
                deleteStatus = type;
            }
        }

        // Otherwise the new reaction is counted and stored: had A, tap B gives A-1, B+1.
        if (deleteStatus == null) {
            if (listCount == null || listCount.size() != MessageConstants.ReactionType.DEFAULT.ordinal())
                listCount = createDefaultCounts();
            int position = type.ordinal();
            if (position < MessageConstants.ReactionType.DEFAULT.ordinal()) {
                int count = listCount.get(position);
                listCount.set(position, count + 1);
            }
            eventMessageDao.insert(attachStatus);
            addStatus = type;
        }
        // Counts and own reaction are saved before the packet goes out.
        mMessage.setReactionCounts(listCount);
        if (deleteStatus != null) {
            mMessage.setMyReaction(-1);
        }
        if (addStatus != null) {
            mMessage.setMyReaction(addStatus.VALUE);
        }
        saveMessage(mMessage);
        notifyUnreadChanged(thread.getId());

        app.getXmppManager().sendReaction(mMessage, attachStatus, thread, addStatus, deleteStatus);
    }


    public ArrayList<String> getMessageIds(long time, String msisdn, int type) {
        return eventMessageDao.getMessageIds(time, msisdn, type);
    }


    public void uploadPendingThreads(BaseSlidingFragmentActivity activity) {

        ArrayList<ThreadModel> threads = new ArrayList<>();
        // Threads with sort index 1 are deleted in the background behind a loading dialog.
        for (ThreadModel t : getThreads()) {
            if (t.getSortIndex() == 1)
                threads.add(t);
        }
        if (!threads.isEmpty()) {
            new AsyncTask<ArrayList<ThreadModel>, Void, Void>() {
                @Override
                protected Void doInBackground(ArrayList<ThreadModel>... arrayLists) {
                    deleteThreads(arrayLists[0]);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    activity.showLoadingWithRes("", R.string.loading);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    activity.dismissLoadingDialog();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, threads);
        }
    }


    @Override
    public void onTextSubmit(String text) {

    }


    @Override
    public void onTextCleared(String text) {

    }


    public void setSendingEnabled(boolean enabled) {

    }


    public boolean sendText(Activity activity, ThreadModel thread, String mess, ReplyMessage reply, ArrayList<TagMocha> tags, boolean needs) {
        if (checkCanInvite(activity, thread))
            return false;

        String key = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(key)) return false;

        if (ActionManager.getInstance(app).handleContentKey(thread, mess))
            return false;

        ChatMessage message = new TextMessage(thread, app.getAccountManager().getJidNumber(), key, mess);
        message.setReply(reply);

        if (tags != null && !tags.isEmpty()) {
            String textTag = FeedManager.tagsToJson(tags);
            Logger.d(TAG, "textTag: " + textTag);
            message.setTextTag(textTag);
            message.setTagList(tags);
        }

        int threadType = thread.getThreadType();
        // 1-1 messages start at status 2 when needs is set, otherwise 1.
        if (threadType == 0 && needs)
            message.setStatus(2);
        else
            message.setStatus(1);

        if (prepareSendMessage(thread, threadType, message)) {
            if (threadType == 0) {
                int state = getContactInfo(key).getState();
                if (state != -1) message.setContactState(state);
            }
            sendXmppMessage(message, thread);
            return true;
        } else return false;
    }


    public boolean sendMessageByType(BaseSlidingFragmentActivity baseSlidingFragmentActivity, ThreadModel threadModel, ChatMessage message, ItemStateListener listener) {
        if (baseSlidingFragmentActivity == null || threadModel == null || message == null)
            return false;

        // Routes by type; unknown types return false.
        MessageConstants.MessageType type = message.getMessageType();
        if (type == MessageConstants.MessageType.text) {
            return sendShareMusicMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.image) {
            return forwardMediaMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.voicemail) {
            return forwardMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.file) {
            return sendSharedContent(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.shareContact) {
            return forwardContact(baseSlidingFragmentActivity, threadModel, message);
        } else if (type == MessageConstants.MessageType.voiceSticker) {
            return sendTemplateMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.shareVideo) {
            return sendShareVideoMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.shareLocation) {
            return forwardGroupMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        }
        return false;
    }


    public boolean sendMessageByTypeWithListener(BaseSlidingFragmentActivity baseSlidingFragmentActivity, ThreadModel threadModel, ChatMessage message, ChatItemListener itemInterFace) {
        if (baseSlidingFragmentActivity == null || threadModel == null || message == null)
            return false;

        // Routes by type to the listener-based senders.
        MessageConstants.MessageType type = message.getMessageType();
        if (type == MessageConstants.MessageType.text) {
            return sendTextMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.image) {
            return sendMessageWithLink(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.voicemail) {
            return resendMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.file) {
            return sendGroupMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.shareContact) {
            return forwardContact(baseSlidingFragmentActivity, threadModel, message);
        } else if (type == MessageConstants.MessageType.voiceSticker) {
            return sendMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.shareVideo) {
            return sendChatMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.shareLocation) {
            return resendGroupMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        }
        return false;
    }


    /**
     * lay cac tin sd thread
     */
    public static class LoadMessagesTask extends AsyncTask<Void, Void, MessagePage> {

        private String threadKey;
        private int limit;
        private int messageType;

        public LoadMessagesTask(int messageType, int limit, String threadKey) {
            this.limit = limit;
            this.messageType = messageType;
            this.threadKey = threadKey;
        }

        @Override
        protected MessagePage doInBackground(Void... params) {
            // The packet id gives a message id; it goes in as the second argument, after
            // messageType.
            int threadId = (int) ApplicationController.getInstance().getMessageBusiness().getMessageIdByPacketId(threadKey);
            if (threadId == -1) return null;
            CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();
            messages.addAll(ApplicationController.getInstance().getMessageBusiness()
                    .getMessagesByRange(messageType, threadId, limit));
            return new MessagePage(messages.size(), messages);
        }
    }


    /**
     * Sends a config request for the first thread; the reply is applied in sendGroupRequest.
     */
    public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... threads) {
            sendConfigRequest(threads[0]);
            return null;
        }
    }


    private class UpdateUnreadTask extends AsyncTask<Void, Void, Void> {
        int threadId;
        ThreadModel thread;

        public UpdateUnreadTask(int id, ThreadModel t) {
            threadId = id;
            thread = t;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.debug(TAG, "UpdateUnreadMessageTask doInBackground");
            // Clears favourite and unread flags in the background; the screens refresh on the main
            // thread.
            thread.setFavorite(false);
            for (ChatMessage message : thread.getMessages()) {
                if (message.getDirection().equals(MessageConstants.MessageDirection.received)) {
                    if (message.isUnread()) {
                        message.setUnread(false);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            notifyUnreadChanged(threadId);
        }
    }


    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<ThreadModel> threads;

        public SaveThreadsTask(ArrayList<ThreadModel> threads) {
            this.threads = threads;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Saves the list in the background when it is not null.
            if (threads != null)
                threadStore.updateListBackground(threads);
            return null;
        }
    }


    private class ChangeNumberTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threads;
        private ChangeNumberActivity.ResultCallback callback;


        public ChangeNumberTask(ArrayList<ThreadModel> threads, ChangeNumberActivity.ResultCallback callback) {
            this.threads = threads;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Saves each thread, then reports success.
            for (ThreadModel thread : threads) {
                updateThread(thread);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null)
                callback.onResult(true);
        }
    }


    private class DeleteMessageTask extends AsyncTask<Void, Void, Void> {

        private ThreadModel thread;

        public DeleteMessageTask(ThreadModel thread) {
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Saves the thread and marks it changed.
            updateThread(thread);
            return null;
        }
    }


    public static class LoadMessagesAroundTask extends AsyncTask<Void, Void, MessagePage> {
        private int limit;
        private int threadId;
        private String packetId;

        public LoadMessagesAroundTask(int threadId, int limit, String packetId) {
            this.limit = limit;
            this.threadId = threadId;
            this.packetId = packetId;
        }

        @Override
        protected MessagePage doInBackground(Void... voids) {
            // -1 means no such packet, so no page.
            int messageId = (int) ApplicationController.getInstance().getMessageBusiness().getMessageIdByPacketId(packetId);
            if (messageId == -1) {
                return null;
            }
            CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();
            messages.addAll(ApplicationController.getInstance().getMessageBusiness().getMessagesByRange(threadId, messageId, limit));
            return new MessagePage(messages.size(), messages);
        }
    }


    private class SaveThreadTask extends AsyncTask<Void, Void, Void> {
        private ThreadModel thread;

        public SaveThreadTask(ThreadModel thread) {
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Inserts the thread as a new row.
            saveThread(thread);
            return null;
        }
    }


    private class UpdateUnreadAndSeenTask extends AsyncTask<Void, Void, Void> {
        private ThreadModel thread;
        private CopyOnWriteArrayList<ChatMessage> messages;

        public UpdateUnreadAndSeenTask(ThreadModel thread, CopyOnWriteArrayList<ChatMessage> messages) {
            this.thread = thread;
            this.messages = messages;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.d(TAG, "UpdateUnreadAndSendSeenMessageTask doInBackground");
            if (thread == null || messages == null)
                return null;
            boolean updatedUnread = false;
            // Unread threads drop to 0 and are saved; the notification goes either way.
            if (thread.getUnreadMessages() > 0) {
                updatedUnread = true;
                thread.setUnreadMessages(0);
                threadStore.updateThread(thread);
            }
            MessageNotifier.getInstance(app).removeNotification(thread);

            int type = thread.getThreadType();
            if (type == 1 || type == 0 || type == 2) {
                List<ChatMessage> updated = new ArrayList<>();
                CopyOnWriteArrayList<ChatMessage> toSeen = new CopyOnWriteArrayList<>();

                // without seen receipts, received messages are only marked as seen locally
                boolean readMode = !settings.isSendSeenEnabled();

                for (ChatMessage message : messages) {
                    if (message.getDirection().equals(MessageConstants.MessageDirection.received)) {
                        if (readMode) {
                            if (message.getReadState() != 2) {
                                message.setReadState(2);
                                updated.add(message);
                            }
                        } else {
                            // With them on, unread messages needing a receipt become 1 and are
                            // queued; others become 2.
                            if (message.getReadState() == 0) {
                                if (message.needSendSeen()) {
                                    message.setReadState(1);
                                    toSeen.add(message);
                                } else
                                    message.setReadState(2);
                                updated.add(message);
                            } else if (message.getReadState() == 1) {
                                if (message.needSendSeen()) {
                                    toSeen.add(message);
                                } else {
                                    message.setReadState(2);
                                    updated.add(message);
                                }
                            }
                        }
                    } else {
                        // Outgoing unread messages become 1.
                        if (message.getReadState() == 0) {
                            message.setReadState(1);
                            updated.add(message);
                        }
                    }
                }

                updateMessageList(updated);

                if (!toSeen.isEmpty()) {
                    app.getXmppManager().sendSeen(toSeen, thread);
                    setSendingEnabled(false);
                }
            } else {
                // Other types with unread messages are marked read in memory and in the DB.
                if (updatedUnread) {
                    for (ChatMessage message : messages) {
                        message.setReadState(2);
                    }
                    messageStore.updateReadState(thread.getId(), 2);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            notifyUnreadChanged(thread.getId());
            app.updateNotificationIcon();
        }
    }
    /** The stranger state a message to this number carries: the non-contact's state, -1 when none is known. */
    private int getStrangerState(String number) {
        ExpirableMedia nonContact = app.getPhoneBook().findMedia(number);
        return nonContact == null ? -1 : nonContact.getMediaType();
    }

    /** A notice of this account's own action: stored, then shown in the thread. */
    private void insertNotificationMessage(ChatMessage message, ThreadModel thread) {
        insertMessage(thread, message);
        postMessageUpdate(thread, message);
    }

    /** Forwards a shared contact: its name (body), number and avatar go out as a new share. */
    private boolean forwardContact(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message) {
        if (thread.getThreadType() == 3 || TextUtils.isEmpty(getThreadKey(thread, activity))) {
            return false;
        }
        sendShareMessage(activity, thread, message.getBody(), message.getContentProvide(), message.getFilePath());
        return true;
    }
    /** A group thread made from a notice, with the group's avatar. */
    private ThreadModel createGroupThreadWithAvatar(String serverId, String name, ArrayList<org.jivesoftware.smack.x.p> members,
                                                    int deleteState, int source, String avatarUrl) {
        ThreadModel thread = createGroupThread(serverId, name, members, deleteState, source);
        thread.setAvatar(avatarUrl);
        return thread;
    }
    /** Tells the open screens to redraw one message. */
    public void notifyMessageChanged(ChatMessage message) {
        if (message == null) return;
        notifyMessageUpdated(message, findThreadById(message.getThreadId()));
    }

    /** The thread's newest message in memory, or null. */
    public ChatMessage getLatestMessage(ThreadModel thread) {
        if (thread == null || thread.getMessages() == null || thread.getMessages().isEmpty()) return null;
        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * A room's music information (its presence): {"mode": thread mode, "url": the playlist's url,
     * "playlist": [songs]} goes into the room's thread, which is saved.
     */
    public void updateThreadInfo(ThreadModel thread, String musicInfo) {
        if (thread == null || TextUtils.isEmpty(musicInfo)) return;
        try {
            JSONObject info = new JSONObject(musicInfo);
            if (info.has("mode")) thread.setThreadMode(info.getInt("mode"));
            if (info.has("url")) thread.setMediaUrl(info.getString("url"));
            JSONArray playlist = info.optJSONArray("playlist");
            if (playlist != null) {
                ArrayList<MediaModel> medias = new ArrayList<>();
                for (int i = 0; i < playlist.length(); i++) {
                    medias.add(app.getGson().fromJson(playlist.getJSONObject(i).toString(), MediaModel.class));
                }
                thread.setMedias(medias);
            }
            threadStore.updateThread(thread);
            notifyThreadUpdated(thread);
        } catch (Exception e) {
            Logger.error(TAG, "updateThreadInfo", e);
        }
    }

    /** The image messages of a thread, newest first when asked. */
    public ArrayList<ChatMessage> getImageMessagesOfThread(String threadId, boolean newestFirst) {
        return messageStore.getImageMessages(threadId, newestFirst);
    }

    /** Pins (the time of pinning is kept) or unpins the threads, and saves them. */
    public void pinThreads(ArrayList<ThreadModel> pinned, boolean pin) {
        if (pinned == null) return;
        long now = TimeHelper.getCurrentTime();
        for (ThreadModel thread : pinned) {
            thread.setPinned(pin);
            thread.setLastActivity(pin ? now : 0);
            threadStore.updateThread(thread);
        }
        notifyUnreadChanged(-1);
    }

    /** Tells the other side (a number, or a group by its id) that this account is typing. */
    public void sendTyping(String to, int threadType) {
        if (TextUtils.isEmpty(to) || app.getXmppManager() == null) return;
        app.getXmppManager().sendTyping(to, threadType);
    }

    /** Sends a file of the phone into the thread: the message is stored, then the file uploads and goes out. */
    public boolean sendFileMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, String filePath,
                                   String fileName, String fileType) {
        String receiver = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(receiver) || TextUtils.isEmpty(filePath) || thread.getThreadType() == 3) {
            return false;
        }
        if (TextUtils.isEmpty(fileType)) {
            fileType = MessageConstants.FileType.fromExtension(FileUtils.getExtension(filePath)).toString();
        }
        FileMessage message = new FileMessage(thread, app.getAccountManager().getMsisdn(), receiver, filePath,
                TextUtils.isEmpty(fileName) ? new File(filePath).getName() : fileName, fileType);
        message.setFileType(fileType);
        ArrayList<ChatMessage> messages = new ArrayList<>();
        messages.add(message);
        app.getFileTransferManager().uploadChatFile(message);
        sendMessageList(thread, messages);
        return true;
    }

    /**
     * Null is ignored; the set is locked for adds.
     */
    private void markThreadChanged(ThreadModel thread) {
        if (thread == null) return;
        synchronized (changedThreads) {
            changedThreads.add(thread);
        }
    }

    /** The threads changed since the last call (saved, updated, or their messages changed); the set starts anew. */
    public HashSet<ThreadModel> getChangedThreads() {
        synchronized (changedThreads) {
            HashSet<ThreadModel> result = new HashSet<>(changedThreads);
            changedThreads.clear();
            return result;
        }
    }

    /**
     * Empties the set without returning it.
     */
    public void clearChangedThreads() {
        synchronized (changedThreads) {
            changedThreads.clear();
        }
    }

    /**
     * What the chat screen restores for a 1-1 conversation with the number: the draft stored on its
     * thread and the contact's message index (-1 none). Never null.
     */
    public ConversationInfo getConversationInfo(String number) {
        ThreadModel thread = findThreadByNumber(number);
        String draft = thread == null ? null : thread.getDraftMessage();
        int index = getCountOf(app.getPhoneBook().findContact(number), app.getPhoneBook().findMedia(number));
        return new ConversationInfo(draft, index, draft);
    }

    /** The message the list scrolls back to when the screen returns: the last one with a saved list position; null none. */
    public ChatMessage getScrollAnchorMessage(CopyOnWriteArrayList<ChatMessage> messages) {
        if (messages == null) return null;
        ChatMessage anchor = null;
        for (ChatMessage message : messages) {
            // The last message with a saved position wins.
            if (message.getListPosition() > 0) anchor = message;
        }
        return anchor;
    }

    /** The local side of accepting a stranger's chat: the thread is joined (its stranger bar goes) and saved. */
    public void acceptStranger(ThreadModel thread) {
        if (thread == null) return;
        thread.setNotificationsEnabled(true);
        updateThread(thread);
    }

    /**
     * The message a row menu is opened for becomes the selected one (its row shows activated), the
     * earlier selection cleared, and its thread the active one.
     */
    public void prepareMessageMenu(ChatMessage message, Resources res, ApplicationController app) {
        clearSelectedMessages();
        if (message == null) return;
        message.setSelected(true);
        selectedMessages.add(message);
        currentThreadId = message.getThreadId();
    }

    /** The chat screen left: no thread is active and no message stays selected. */
    public void clearActiveThread() {
        currentThreadId = -1;
        clearSelectedMessages();
    }

    /** After a reconnect the chat screen subscribes again to its partner's presence: a 1-1 thread whose partner uses the app. */
    public boolean needSubscribePresence(ThreadModel thread) {
        if (thread == null || thread.getThreadType() != 0) return false;
        String number = thread.getDisplayName();
        Contact contact = app.getPhoneBook().findContact(number);
        if (contact != null) return contact.isAppUser();
        ExpirableMedia media = app.getPhoneBook().findMedia(number);
        return media != null && media.isActiveState();
    }

    /**
     * Synchronized so a single helper is made.
     */
    public synchronized ResendHelper getResendHelper() {
        if (resendHelper == null) resendHelper = new ResendHelper(app);
        return resendHelper;
    }
}
