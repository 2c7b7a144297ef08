/*
 * Builds and posts Android notifications for chat, contact, feed, invite, profile, campaign,
 * preview-image and call events through one lazily created shared instance. Each public draw
 * method checks the notification setting and reads sound and vibration from AppSettings. It then
 * builds a destination Intent, or the app's launch intent when the account is logged out, and
 * passes it to setParamsNotify or its showNotify wrapper, which resolves an avatar and finishes
 * through postNotification and showNotification. Chat messages go to MessageNotifier unless their
 * thread is the one recorded as open. Campaign notifications chain two asynchronous image loads
 * through shared fields before posting, and calls use a separate ongoing notification with answer
 * and decline actions.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.call.AppSettings;
import app.call.AvatarLoader;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.DeclineCallReceiver;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.AndroidVersionHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.module.home.event.TabHomeEvent;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.model.CallData;

/**
 * One instance per process serves every caller. Its fields carry state between asynchronous image
 * callbacks and later calls, so notifyId, bigPicture and avatarBitmap reflect the most recent call
 * rather than a particular notification.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    /**
     * Campaign kinds compared against mType in drawSuperAppNotification, where each value selects
     * a deep-link scheme and a channel id. These are non-final statics, so the comparison uses
     * whatever values they hold at that moment.
     */
    public static int typeMusic = 0;
    public static int typeVideo = 1;
    public static int typeNews = 2;
    public static int typeVideoAlt = 3;
    public static int typeDeeplink = 4;
    private static NotificationHelper instance;
    /**
     * Android vibration patterns alternate wait and vibrate durations in milliseconds: wait 300,
     * vibrate 200, pause 100, then vibrate 10.
     */
    private static final long[] vibratePattern = { 300, 200, 100, 10 };
    /**
     * All zero durations give no vibration; this pattern is set in place of the real one whenever
     * vibration is disabled.
     */
    private static final long[] silentVibratePattern = { 0, 0, 0, 0 };
    private int smallIconRes;
    private ApplicationController app;
    private int avatarSize;
    /**
     * Set to true once an incoming video call has been posted with a full-screen intent;
     * isFullScreenShown reports it.
     */
    private boolean fullScreenShown;
    private Bitmap defaultAvatar;
    /**
     * Big campaign image carried from the first Glide stage to the final draw in
     * drawSuperAppNotification's chain; null when there is no URL or the load failed.
     */
    private Bitmap bigPicture;
    /**
     * Holds the "id" extra of the last intent passed to setParamsNotify, with -1 when the intent
     * has none. Avatar callbacks compare it with their own intent's id so a late image from an
     * older notification is not drawn. drawPreviewImageNotification also uses it as the cache key.
     */
    private int notifyId = -1;
    /**
     * Avatar from the second Glide stage of the campaign chain; a null value makes
     * displayNotifyMediaBigPicture fall back to the thread icon.
     */
    private Bitmap avatarBitmap;
    private Resources resources;
    private AppSettings settings;
    private SharedPreferences preferences;
    /**
     * Last notification built by showNotification or drawIncomingCallNotification; each build
     * overwrites it.
     */
    private Notification notification;
    /**
     * Thread id the UI reports as open, -1 at start. While it equals a thread's id, new and
     * reaction messages for that thread raise no notification.
     */
    private static int openThreadId = -1;

    /**
     * Private, so it is reached only through getInstance. It decodes the default avatar, picks the
     * small icon, reads the avatar pixel size and opens preferences once, so every later draw
     * reuses them.
     */
    private NotificationHelper(ApplicationController app) {
        Logger.debug(TAG, "constructor");
        this.app = app;
        resources = app.getResources();
        defaultAvatar = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
        smallIconRes = R.drawable.ic_message_notify;
        // getDimension returns pixels as a float; the cast truncates it, so 47.9 becomes 47.
        avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        BitmapFactory.decodeResource(resources, R.drawable.ic_thread_mocha);
        loadSettings(app);
        // This preferences file receives the PREF_HAD_NOTIFY_TAB_HOT flag written by the media,
        // feed and hot-tab draws.
        preferences = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    public static int getOpenThreadId() {
        return openThreadId;
    }

    /**
     * The method lock and the inner block both guard creation. The controller from the first call
     * is the one kept, and arguments on later calls are ignored.
     */
    public static synchronized NotificationHelper getInstance(ApplicationController applicationController) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(applicationController);
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads the AppSettings singleton into the settings field. Each draw calls this before
     * reading sound and vibration, so those flags come from the current settings object.
     */
    private void loadSettings(ApplicationController app) {
        app.getMessageBusiness();
        settings = AppSettings.getInstance(app);
    }

    /**
     * Takes the notification of a thread off the screen and forgets its queued messages, for
     * instance once the thread is open.
     */
    public void onLowMemoryHint(Context context, int threadId) {
        // Cancels the on-screen notification first. MessageNotifier also forgets the thread's
        // queued messages, but only when the thread is still found; an unknown id therefore only
        // clears the screen.
        app.cancelNotification(threadId);
        ThreadModel thread = app.getMessageBusiness().findThreadById(threadId);
        if (thread != null) {
            MessageNotifier.getInstance(app).removeNotification(thread);
        }
    }

    public void onLevelChangeHint(Context context, int level) {

    }

    /**
     * Offers a chat with a user who has no thread yet. The intent carries id -1 and the friend's
     * JID, and avatarType 4 always shows the thread icon. MAX_VALUE-2 serves as both notification
     * id and channel id.
     */
    public void drawSuggestSmsNotification(ApplicationController app, String friendJid, String msg) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        Logger.info(TAG, "drawSuggestSmsNotification - friendJid: " + friendJid + " ,msg: " + msg);
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();

        String title = resources.getString(R.string.app_name);
        Intent intent = new Intent(app, ChatActivity.class);
        Bundle bundle = new Bundle();
        // Because of this -1, setParamsNotify stores notifyId = -1 when it handles this intent.
        bundle.putInt("id", -1);
        bundle.putString("number_new_user", friendJid);
        bundle.putInt("THREAD_IS_GROUP", 0);
        intent.putExtras(bundle);
        if (this.app.isEnabledByDefault()) {
            showNotify(intent, title, msg, -1, enableSound, enableVibrate, friendJid,
                    4, -1, true, null, true, null,
                    Integer.MAX_VALUE - 2, Integer.MAX_VALUE - 2);
        }

    }

    /**
     * drawMessageNotification and drawMessageTextNotification read this value. Setting a thread's
     * id suppresses that thread's notifications until another value replaces it.
     */
    public static void setOpenThreadId(int openThreadId) {
        NotificationHelper.openThreadId = openThreadId;
    }

    /**
     * Shows a custom title and text with no avatar lookup, because avatarType 0 with a null path
     * falls to the thread icon. Logged-in users land on HomeActivity. The ids are MAX_VALUE for
     * both notification and channel.
     */
    public void drawFakeMessagesNotification(ApplicationController app, ThreadModel threadMessage, ChatMessage chatMessageCursor,
                                             String fakeMessagesTitle, String fakeMessagesContent) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, HomeActivity.class);
        } else {
            // Logged-out users get the launcher activity, and CLEAR_TOP together with CLEAR_TASK
            // discards the existing task. Tapping therefore restarts the app from its entry screen
            // instead of opening a screen that needs an account.
            intent = app.getPackageManager()
                    .getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (this.app.isEnabledByDefault()) {
            Logger.debug(TAG, "drawFakeMessagesNotification null thread");
            showNotify(intent, fakeMessagesTitle, fakeMessagesContent, -1, enableSound, enableVibrate,
                    null, 0, -1, true, null,
                    true, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * Final builder for all non-call and non-campaign notifications. It receives everything
     * already resolved, including the large icon, and applies the sound, vibration, priority,
     * light and channel rules before handing the result to the controller.
     */
    private void showNotification(int notifyId, Intent intent, String title, String content,
                                  int badge, boolean enableSound, boolean enableVibrate, Bitmap largeIcon,
                                  long whenTimeMilisecond, boolean hasTicker, boolean use_random_intent, int idChannel) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        PendingIntent pendingIntent = null;
        if (use_random_intent) {
            Random rand = new Random();
            // nextInt(100) yields 0..99, so the request code falls in 1000..1099 and two
            // notifications rarely share a PendingIntent slot. FLAG_UPDATE_CURRENT refreshes
            // extras when the slot is shared.
            int requestCode = rand.nextInt(100) + 1000;
            pendingIntent = PendingIntent.getActivity(app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // The fixed code 1000 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
            // an equal intent and code. An older notification built this way then stops responding
            // to taps.
            pendingIntent = PendingIntent.getActivity(app, 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        long when = whenTimeMilisecond;
        //check if not have time then set current time
        if (whenTimeMilisecond == -1) {
            when = Calendar.getInstance().getTimeInMillis();
        }
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(content);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app)
                .setSmallIcon(smallIconRes)
                .setAutoCancel(true)
                .setWhen(when)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(style)
                .setColor(ContextCompat.getColor(app, R.color.bg_mocha));
        // A badge of -1 means no count; every caller in this class except direct badge callers
        // passes -1.
        if (badge != -1) {
            mBuilder.setNumber(badge);
        }
        if (hasTicker) {
            mBuilder.setTicker(title + ": " + content);
        }
        if (!enableSound) {
            mBuilder.setSound(null);
        } else {
            mBuilder.setSound(getNotificationSound());
        }

        if (!enableVibrate) {
            mBuilder.setVibrate(silentVibratePattern);
        } else {
            mBuilder.setVibrate(vibratePattern);
        }

        // High priority needs both sound and vibration; if either is off, the notification is
        // posted at low priority. For example, sound on with vibrate off gives PRIORITY_LOW.
        if (enableSound && enableVibrate) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        // The LED is on for 300 ms and off for 1000 ms.
        mBuilder.setLights(Color.WHITE, 300, 1000);

        // From Android O on, a notification without a channel is not shown, so the integer id is
        // mapped to a channel through the controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(app.getChannelId(idChannel));
        }
        notification = mBuilder.build();
        // Direct assignment replaces all flags the builder computed with just lights and
        // auto-cancel.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        app.notifyChannel(notifyId, notification, idChannel);
    }

    /**
     * Messages for the thread recorded as open are dropped here. Everything else, including
     * grouping and avatars, is left to MessageNotifier.onNewMessage; avatarType is not passed on.
     */
    public void drawMessageNotification(ApplicationController app, ThreadModel threadMessage, int avatarType, ChatMessage chatMessage) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        if (openThreadId != threadMessage.getId()) {
            MessageNotifier.getInstance(app).onNewMessage(threadMessage, chatMessage);
        }
    }

    /**
     * Same open-thread check as drawMessageNotification, but for reaction text routed to
     * MessageNotifier.onReactMessage.
     */
    public void drawMessageTextNotification(ApplicationController app, ThreadModel threadMessage, String msgBody) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        if (openThreadId != threadMessage.getId()) {
            MessageNotifier.getInstance(app).onReactMessage(threadMessage, msgBody);
        }
    }
    /**
     * Opens the new contact's detail screen (CONTACT_DETAIL_TYPE 1 with its number id) when logged
     * in. The phone number is used as pathAvatar so setParamsNotify can find a contact avatar. It
     * uses id MAX_VALUE-4, the same value drawBigPictureNotification uses.
     */
    public void drawContactNotification(ApplicationController app, Contact newContact, String userName, String message) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();
        String title = resources.getString(R.string.app_name);
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CONTACT_DETAIL_TYPE", 1);
            bundle.putString("number_id", newContact.getNumberId());
            intent.putExtras(bundle);
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (this.app.isEnabledByDefault()) {
            showNotify(intent, title, message, -1, enableSound, enableVibrate, newContact.getPhoneNumber(),
                    0, -1, true, null,
                    true, null, Integer.MAX_VALUE - 4, Integer.MAX_VALUE - 4);
        }
    }

    /**
     * isSubComment chooses the OnMedia screen. True gives fragment 15 with the sub-comment URL and
     * subType as data. False gives fragment 9 with a preview and pushId as action_type. It calls
     * setParamsNotify directly so a non-empty avatarUrl can override the avatar resolved from
     * senderJid.
     */
    public void drawMediaNotification(ApplicationController app, String content, String senderJid, String feedId, String pushId, String subType, String subCommentUrl, boolean isSubComment, String avatarUrl) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();
        String title = resources.getString(R.string.app_name);
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, OnMediaActivityNew.class);
            Bundle bundle = new Bundle();
            if(isSubComment){
                bundle.putInt("type_fragment", 15);
                bundle.putString("url_sub_comment", subCommentUrl);
                bundle.putString("data", subType);
                bundle.putString("row_id", feedId);
            }
            else{
                bundle.putInt("type_fragment", 9);
                bundle.putBoolean("show_preview", true);
                bundle.putString("row_id", feedId);
                bundle.putString("action_type", pushId);
            }
            bundle.putInt("feed_type", 6);
            intent.putExtras(bundle);
            // The hot-tab flag is written as soon as the intent is built, before and regardless of
            // whether isEnabledByDefault lets the notification through.
            preferences.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT", true).apply();
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (this.app.isEnabledByDefault()) {
            setParamsNotify(intent, title, content, -1, enableSound, enableVibrate, senderJid,
                    0, -1, true, null,
                    true, null, Integer.MAX_VALUE - 3, Integer.MAX_VALUE - 3, avatarUrl);
            // Posted after the notification so home-screen subscribers can refresh their notify
            // indicator; the image load started by setParamsNotify may still be running.
            EventBus eventBus = EventBus.getDefault();
            TabHomeEvent event = new TabHomeEvent();
            event.setUpdateNotify(true);
            eventBus.post(event);
        }
    }

    public boolean isFullScreenShown() {
        return fullScreenShown;
    }

    /**
     * The title is the sender JID itself. The empty pathAvatar sends avatarType 0 down its
     * empty-path branch, so the thread icon is used and no image is fetched.
     */
    public void drawFeedNotification(ApplicationController app, String content, String senderJid, String feedId) {
        if (!AppSettings.getInstance(this.app).isNotificationEnabled()) return;
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();
        String title = senderJid;
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, OnMediaActivityNew.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type_fragment", 9);
            bundle.putBoolean("show_preview", true);
            bundle.putString("row_id", feedId);
            bundle.putInt("feed_type", 6);
            intent.putExtras(bundle);
            preferences.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT", true).apply();
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        }
        if (this.app.isEnabledByDefault()) {
            showNotify(intent, title, content, -1, enableSound, enableVibrate, "",
                    0, -1, true, null,
                    true, null, Integer.MAX_VALUE - 3, Integer.MAX_VALUE - 3);
            EventBus eventBus = EventBus.getDefault();
            TabHomeEvent event = new TabHomeEvent();
            event.setUpdateNotify(true);
            eventBus.post(event);
        }
    }

    /**
     * Opens HomeActivity on the hot tab, with the tab passed as its enum name and NEED_SHOW_NOTIFY
     * set. Avatar handling matches drawFeedNotification because pathAvatar is empty.
     */
    public void drawHotTabNotification(ApplicationController app, String content) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();
        String title = resources.getString(R.string.app_name);
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, HomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("HOME_TAB_ENUM", HomeTab.TabType.tab_hot.toString());
            bundle.putBoolean("NEED_SHOW_NOTIFY", true);
            intent.putExtras(bundle);
            preferences.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT", true).apply();
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (this.app.isEnabledByDefault()) {
            showNotify(intent, title, content, -1, enableSound, enableVibrate, "",
                    0, -1, true, null,
                    true, null, Integer.MAX_VALUE - 3, Integer.MAX_VALUE - 3);
            EventBus eventBus = EventBus.getDefault();
            TabHomeEvent event = new TabHomeEvent();
            event.setUpdateNotify(true);
            eventBus.post(event);
        }
    }

    /**
     * All four strings must be non-empty and the platform check must pass; otherwise only an info
     * line is logged. imageRef becomes the view URI through DomainConfig, and a null URI ends the
     * call without any notification.
     */
    public void drawPreviewImageNotification(String title, String content, String imageUrl, String imageRef) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        if (AndroidVersionHelper.isSupported() && !TextUtils.isEmpty(imageRef)
                && !TextUtils.isEmpty(imageUrl)
                && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(content)) {
            Uri imageUri = DomainConfig.getInstance(app).toUri(imageRef);
            if (imageUri == null) return;
            final Intent intent = new Intent(Intent.ACTION_VIEW, imageUri);
            AvatarLoader loaderManager = app.getAvatarLoader();
            // The cache key pairs the URL with the notifyId field, which was last set by
            // setParamsNotify, so the hit depends on the previous notification's id.
            Bitmap bitmapImageLarge = loaderManager.getCachedBitmap(imageUrl, notifyId);

            if (bitmapImageLarge != null) {
                drawBigPictureNotification(intent, bitmapImageLarge, title, content, title, content);

            } else {
                // Loads at size 600. The failure and start callbacks are empty, so a failed load
                // produces no notification at all.
                loaderManager.loadAvatarBitmapSized(imageUrl, new ImageLoadTask.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap loadedImage) {
                        if (loadedImage != null) {

                            drawBigPictureNotification(intent, loadedImage, title, content, title, content);
                        }
                    }

                    @Override
                    public void onLoadStarted() {
                    }

                    @Override
                    public void onLoadFailed(String imageUrl, GlideException exception) {
                    }
                }, 600);
            }

        } else {
            Logger.info(TAG, "drawNotifyPreviewImage : content error");
        }
    }

    /**
     * Picks a deep link and channel from mType: music keeps MAX_VALUE-10, video MAX_VALUE-11, news
     * MAX_VALUE-12, the alternate video kind MAX_VALUE-6, and deeplink MAX_VALUE-7. An unmatched
     * mType keeps MAX_VALUE-10 and sets no data. Logged-out users always get MAX_VALUE-10 and the
     * launch intent.
     */
    public void drawSuperAppNotification(ApplicationController app, String content, String title, String ref, String bannerUrl, int mType, String urlBigImage, String campaignId) {
        Logger.debug(TAG, "drawSuperAppNotification: " + ref + " type: " + mType);
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        int idChannel = Integer.MAX_VALUE - 10;
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, HomeActivity.class);
            if (mType == typeMusic) {
                intent.setData(Uri.parse("natcom://musickeeng?ref=" + ref + "&campidpush=" + campaignId));
            } else if (mType == typeVideo) {
                intent.setData(Uri.parse("natcom://mochavideo?ref=" + ref +"&campidpush=" + campaignId));
                idChannel = Integer.MAX_VALUE - 11;
            } else if (mType == typeNews) {
                intent.setData(Uri.parse("natcom://netnews?ref=" + ref +"&campidpush=" + campaignId));
                idChannel = Integer.MAX_VALUE - 12;
            }  else if (mType == typeVideoAlt) {
                intent.setData(Uri.parse("natcom://mochavideo?ref=" + ref +"&campidpush=" + campaignId));
                idChannel = Integer.MAX_VALUE - 6;
            } else if (mType == typeDeeplink) {
                // ref is a full deeplink; append the campaign id as an extra query parameter
                if (ref.contains("?")) {
                    intent.setData(Uri.parse( ref + "&campidpushdeeplink=" + campaignId));
                } else {
                    intent.setData(Uri.parse( ref + "?campidpushdeeplink=" + campaignId));
                }
                idChannel = Integer.MAX_VALUE - 7;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_notify", true);
            // type_notify carries the chosen channel id, so the receiving activity can tell which
            // campaign kind was tapped.
            bundle.putInt("type_notify", idChannel);
            bundle.putString("name_new", title);
            intent.putExtras(bundle);
            // NEW_TASK, CLEAR_TOP and BROUGHT_TO_FRONT reuse an existing home task. ACTION_VIEW is
            // set after the data so the URI is treated as a view request.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            idChannel = Integer.MAX_VALUE - 10;

        }
        if (this.app.isEnabledByDefault()) {
            // Starts the two-stage image chain. Each stage always continues to the next, so
            // exactly one notification is drawn per chain, whether both images load, one fails or
            // a URL is empty.
            loadBitmapBigPicture(urlBigImage, bannerUrl, intent, title, content, idChannel);
            EventBus eventBus = EventBus.getDefault();
            TabHomeEvent event = new TabHomeEvent();
            event.setUpdateNotify(true);
            eventBus.post(event);
        }
    }

    /**
     * First stage. An empty URL or a failed load stores null in bigPicture, and a successful one
     * stores the 600x600-target bitmap; every outcome then calls loadBitmapAvatar. Because
     * bigPicture is a shared field, two overlapping campaign calls can read each other's image.
     */
    private void loadBitmapBigPicture(String urlBigImage, String urlAvatar, Intent intent, String title, String content, int idChannel) {
        Logger.debug(TAG, "loadBitmapBigPicture: " + urlBigImage);
        if (TextUtils.isEmpty(urlBigImage)) {
            bigPicture = null;
           loadBitmapAvatar(urlAvatar, intent, title, content, idChannel);
        } else {
            com.bumptech.glide.Glide.with(app)
                    .asBitmap()
                    .load(urlBigImage)
                    .into(new SimpleTarget<Bitmap>(600, 600) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Logger.warn(TAG, "loadBitmapBigPicture fail");
                            bigPicture = null;
                            loadBitmapAvatar(urlAvatar, intent, title, content, idChannel);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            bigPicture = resource;
                            loadBitmapAvatar(urlAvatar, intent, title, content, idChannel);
                        }
                    });
        }
    }

    /**
     * Second stage, mirroring the first. avatarBitmap is set to the loaded bitmap or to null, and
     * displayNotifyMediaBigPicture then reads both fields through its parameters.
     */
    private void loadBitmapAvatar(String urlAvatar, Intent intent, String title, String content, int idChannel) {
        Logger.debug(TAG, "loadBitmapAvatar: " + urlAvatar);
        if (TextUtils.isEmpty(urlAvatar)) {
            avatarBitmap = null;
            displayNotifyMediaBigPicture(bigPicture, avatarBitmap, intent, title, content, idChannel);
        } else {
            com.bumptech.glide.Glide.with(app)
                    .asBitmap()
                    .load(urlAvatar)
                    .into(new SimpleTarget<Bitmap>(600, 600) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            avatarBitmap = null;
                            Logger.warn(TAG, "loadBitmapAvatar fail");
                            displayNotifyMediaBigPicture(bigPicture, avatarBitmap, intent, title, content, idChannel);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            avatarBitmap = resource;
                            displayNotifyMediaBigPicture(bigPicture, avatarBitmap, intent, title, content, idChannel);
                        }
                    });
        }
    }

    /**
     * Final stage of the campaign chain. idChannel serves as both notification id and channel id.
     * The style is picked by whether a big picture arrived, and the large icon falls back to the
     * thread icon when no avatar loaded.
     */
    private void displayNotifyMediaBigPicture(Bitmap bitmapImageLarge, Bitmap avatarBitmap, Intent intent, String title, String content, int idChannel) {
        Logger.debug(TAG, "displayNotifyMediaBigPicture");
        PendingIntent pendingIntent = null;
        // Request code 1000 with FLAG_CANCEL_CURRENT matches showNotification's non-random path,
        // so an earlier PendingIntent for an equal intent stops working.
        pendingIntent = PendingIntent.getActivity(app, 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap largeIconShow = avatarBitmap;
        if (largeIconShow == null)
            largeIconShow = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(app)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_message_notify)
                        .setLargeIcon(largeIconShow)
                        .setColor(resources.getColor(R.color.bg_mocha))
                        .setContentIntent(pendingIntent)
                        .setTicker(title + ": " + content)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(app.getChannelId(idChannel));
        }
        // With a big picture the expanded view shows the image with the content as summary text;
        // without one it shows the full content as big text.
        if (bitmapImageLarge != null) {
            NotificationCompat.BigPictureStyle styleTmp = new NotificationCompat.BigPictureStyle();
            styleTmp.setBigContentTitle(title);
            styleTmp.setSummaryText(content);
            styleTmp.bigPicture(bitmapImageLarge);
            builder.setStyle(styleTmp);
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(content);
            builder.setStyle(style);
        }
        final Notification notification = builder.build();
        // Sound and vibration are read here from AppSettings and written straight onto the built
        // Notification fields, not through the builder.
        boolean enableSound = AppSettings.getInstance(app).isSoundEnabled();
        boolean enableVibrate = AppSettings.getInstance(app).isVibrateEnabled();
        Logger.info(TAG, "displayNotifyPreviewImage - enableSound: " + enableSound + " enableVibrate: " + enableVibrate);

        // set sound
        if (!enableSound) {
            notification.sound = null;
        } else {
            notification.sound = getNotificationSound();
        }

        // set vibrate
        if (!enableVibrate) {
            notification.vibrate = silentVibratePattern;
        } else {
            notification.vibrate = vibratePattern;
        }

        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // Opaque green LED, on 300 ms and off 1000 ms, together with FLAG_SHOW_LIGHTS set just
        // above.
        notification.ledARGB = 0xFF00FF00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        app.notifyChannel(idChannel, notification, idChannel);
        Logger.debug(TAG, "notify -- preview image");
    }

    /**
     * Builds a chat intent for the failed thread, with the thread name formatted into the
     * message_not_sent string. drawNotification posts it silently, using the thread id as
     * notification id and channel MAX_VALUE-2.
     */
    public void notifySendMessagesError(ApplicationController app, ThreadModel mThread) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        Logger.debug(TAG, "notifySendMessagesError ");
        Intent intent = new Intent(app, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", mThread.getId());
        bundle.putInt("THREAD_IS_GROUP", mThread.getThreadType());
        intent.putExtras(bundle);
        String title = app.getString(R.string.app_name);
        String content = String.format(app.getString(R.string.message_not_sent), this.app.getMessageBusiness().resolveThreadName(mThread));

        if (this.app.isEnabledByDefault()) {
            drawNotification(mThread.getId(), intent, title, content);
        }
    }

    /**
     * type selects the destination when logged in. Type 1 opens a chat with the sender, type 0
     * opens the contact list on fragment 4, and any other type returns without drawing. Logged-out
     * users always get the launch intent.
     */
    public void drawInviteNotification(ApplicationController app, String content, String senderJid, String senderName, String senderPhone, String senderAvatarUrl, int type) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();
        String title = resources.getString(R.string.app_name);

        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            if (type == 1) {
                Bundle bundle;
                // Creates the sender's thread if needed so the chat intent has a real id. This id
                // then reaches setParamsNotify as notifyId.
                ThreadModel mThread = this.app.getSchedulerHelper().getOrCreateThread(senderJid, senderName, senderPhone, senderAvatarUrl, true);
                intent = new Intent(app, ChatActivity.class);
                bundle = new Bundle();
                bundle.putInt("id", mThread.getId());
                bundle.putInt("THREAD_IS_GROUP", mThread.getThreadType());
                intent.putExtras(bundle);
            } else if (type == 0) {
                intent = new Intent(app, ContactListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("data_frag", 4);
                intent.putExtras(bundle);
            } else {
                return;
            }
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (this.app.isEnabledByDefault()) {
            showNotify(intent, title, content, -1, enableSound, enableVibrate, senderJid,
                    0, -1, true, null,
                    true, null, Integer.MAX_VALUE - 3, Integer.MAX_VALUE - 3);
        }
    }
    /**
     * Opens ProfileActivity with no extras. avatarType 0 with userId as pathAvatar lets
     * setParamsNotify resolve the user's avatar through the phone book or contact info.
     */
    public void drawProfileNotification(ApplicationController app, String content, String userId) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        loadSettings(app);
        boolean enableSound = settings.isSoundEnabled();
        boolean enableVibrate = settings.isVibrateEnabled();
        int avatarType = 0;
        String title = resources.getString(R.string.app_name);
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, ProfileActivity.class);
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (this.app.isEnabledByDefault()) {
            showNotify(intent, title, content, -1, enableSound, enableVibrate, userId,
                    avatarType, -1, true, null,
                    true, null, Integer.MAX_VALUE - 3, Integer.MAX_VALUE - 3);
        }
    }

    /**
     * Builds the call screen intent with the JID, SDP data and call type; is_accept_call false
     * means tapping opens the screen without answering. first_start_mocha_call_activity is true
     * only when no activity was started, the device runs Android Q or later, and overlay drawing
     * is not allowed. In that case the activity has to be opened from the notification.
     */
    public void drawCallNotification(ApplicationController app, String friendJid, int typeCall, boolean isStartActivity, CallData callData, boolean isVideo) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        Intent intent;
        if (app.getAccountManager().isLoggedIn()) {
            intent = new Intent(app, MochaCallActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("jidnumber", friendJid);
            bundle.putParcelable("sdp_call_data", callData);
            bundle.putInt("type_fragment", typeCall);
            bundle.putBoolean("is_accept_call", false);
            if (!isStartActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !Settings.canDrawOverlays(this.app.getApplicationContext())) {
                bundle.putBoolean("first_start_mocha_call_activity", true);
            } else {
                bundle.putBoolean("first_start_mocha_call_activity", false);
            }
            intent.putExtras(bundle);
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (this.app.isEnabledByDefault()) {
            Logger.debug(TAG, "ready");
            // Video calls that have not opened an activity use id MAX_VALUE-13, and every other
            // case uses MAX_VALUE-5. A video call started with an activity therefore shares the
            // voice id.
            drawCallingNotification(intent, friendJid, (isVideo && !isStartActivity) ? Integer.MAX_VALUE - 13 : Integer.MAX_VALUE - 5, typeCall, isStartActivity, isVideo);
        } else
            Logger.debug(TAG, "IMService not ready");

    }

    /**
     * Voice-call form: no SDP data and isVideo false, so the id is always MAX_VALUE-5.
     */
    public void drawCallNotification(ApplicationController app, String friendJid, int typeCall, boolean isStartActivity) {
        drawCallNotification(app, friendJid, typeCall, isStartActivity, null, false);
    }

    /**
     * Same as setParamsNotify with no avatar URL override; most draw methods enter through here.
     */
    public void showNotify(Intent intent, String title, String content, int badgeNumber,
                           boolean enableSound, boolean enableVibrate, String pathAvatar, int avatarType,
                           long whenTimeMilisecond, boolean hasTicker, String ownerJid, boolean use_random_intent, ThreadModel threadMessage,
                           int idNotify, int idChannel) {
        setParamsNotify(intent, title, content, badgeNumber,
                enableSound, enableVibrate, pathAvatar, avatarType,
                whenTimeMilisecond, hasTicker, ownerJid, use_random_intent, threadMessage,
                idNotify, idChannel, null);
    }

    /**
     * Resolves a large icon from avatarType and the other arguments, then posts at once with a
     * bitmap that needs no network. When a remote avatar name exists and nothing is cached, it
     * also starts a load whose callback reposts the same notification silently with the loaded
     * image.
     */
    public void setParamsNotify(Intent intent, String title, String content, int badgeNumber,
                                boolean enableSound, boolean enableVibrate, String pathAvatar, int avatarType,
                                long whenTimeMilisecond, boolean hasTicker, String ownerJid, boolean use_random_intent, ThreadModel threadMessage,
                                int idNotify, int idChannel, String avatarUrl) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        Logger.debug(TAG, "setParamsNotify: " + title + "--------" + content + "-------" + badgeNumber);
        // Recorded before any async work so callbacks can tell whether a newer notification has
        // started since this one.
        notifyId = intent.getIntExtra("id", -1);
        AvatarLoader loaderThreadMessage = app.getAvatarLoader();
        // NEW_TASK is needed because the activity starts from a notification, outside any task.
        // CLEAR_TOP removes screens above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap bitmapImageLarge = null;
        Bitmap avatarBitmap;
        String avatarName;
        // Type 4 always shows the thread icon and type 3 the default avatar. Type 2 handles group
        // threads, 0 handles a person found by pathAvatar, 1 handles a group found through
        // ownerJid, and any other value gets the cached default avatar.
        if (avatarType == 4) {
            avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
            avatarName = null;
        } else if (avatarType == 3) {
            avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
            avatarName = null;
        } else if (avatarType == 2) {
            if (threadMessage == null) {
                avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
                avatarName = null;
            } else if (!TextUtils.isEmpty(threadMessage.getAvatar())) {
                avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
                avatarName = loaderThreadMessage.buildThreadAvatarUrl(threadMessage, threadMessage.getAvatar());
            } else {
                String fileName = ImageHelper.getAvatarGroupPath(threadMessage.getId());
                File file = new File(fileName);
                if (file.exists()) {
                    Logger.debug(TAG, "filepath: " + fileName);
                    try {
                        avatarBitmap = BitmapFactory.decodeFile(fileName);
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                        avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
                    }
                }else{
                    avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
                }
                avatarName = null;
            }
        } else if (avatarType == 0) {
            avatarBitmap = defaultAvatar;

            // Lookup order: a phone-book contact with a number id, then an expirable media entry
            // of type 1, then scheduler contact info. A stranger from another app keeps its raw
            // avatar URL, while other contacts get a sized thumbnail URL.
            if (!TextUtils.isEmpty(pathAvatar)) {
                Contact contact = app.getPhoneBook().getContact(pathAvatar);
                ContactInfo2 infoNotify = null;
                if (contact != null && contact.getNumberId() != null) {
                    avatarName = loaderThreadMessage.buildDefaultThumbnailUrl(contact.getAvatarUrl(), pathAvatar, avatarSize);
                } else {
                    infoNotify = app.getSchedulerHelper().getContactInfo(pathAvatar);
                    ExpirableMedia expirableMedia = app.getPhoneBook().getExpirableMedia(pathAvatar);
                    if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                        avatarName = loaderThreadMessage.buildDefaultThumbnailUrl(expirableMedia.getThumbKey(), pathAvatar, avatarSize);
                    } else if (infoNotify != null) {
                        if (infoNotify.getType() == ContactInfo2.ContactType.other_app_stranger) {
                            avatarName = infoNotify.getAvatarUrl();
                        } else {
                            avatarName = loaderThreadMessage.buildDefaultThumbnailUrl(infoNotify.getAvatarUrl(), pathAvatar, avatarSize);
                        }
                    } else {
                        // type_fragment 9 is put there by the feed and media intents. For those,
                        // an unknown sender shows the thread icon instead of the default avatar.
                        if (intent.getIntExtra("type_fragment", 0) == 9)
                            avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
                        avatarName = null;
                    }
                }
            } else {
                avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
                avatarName = null;
            }
        } else if (avatarType == 1) {

            avatarBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
            // For groups the value from getGroupName is what later reaches the cache and loader as
            // avatarName.
            avatarName = app.getGroupManager().getGroupName(ownerJid);

        } else {
            avatarBitmap = defaultAvatar;
            avatarName = null;
        }
        // A caller-supplied URL, as drawMediaNotification passes, overrides whatever name the
        // avatarType branch produced.
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarName = avatarUrl;

        }
        // The cache is consulted only when a thread is known, because its id is part of the key.
        // Calls with a null thread always go to the loader.
        if (!TextUtils.isEmpty(avatarName)&&threadMessage!=null)
            bitmapImageLarge = loaderThreadMessage.getCachedBitmap(avatarName, threadMessage.getId());
        // On a cache miss, the remote load starts in the background while the fallback bitmap is
        // posted immediately below. The user sees the notification at once and the avatar appears
        // later.
        if (bitmapImageLarge == null) {

            if (!TextUtils.isEmpty(avatarName)) {
                ImageLoadTask.BitmapCallback callBack = new ImageLoadTask.BitmapCallback() {

                    @Override
                    public void onBitmapLoaded(Bitmap loadedImage) {
                        Logger.info(TAG, "draw notification load image ---> onLoadingComplete");
                        if (loadedImage != null) {
                            int idFragment = intent.getIntExtra("id", -1);
                            // Redraws only if no other setParamsNotify call has replaced notifyId.
                            // Sound and vibration are false so the image update does not alert
                            // twice.
                            if (notifyId == idFragment) {
                                postNotification(idNotify, intent, title, content, badgeNumber, false, false, loadedImage,
                                        whenTimeMilisecond, hasTicker, use_random_intent, idChannel);
                            }

                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUrl, GlideException exception) {
                        Logger.info(TAG, "draw notification load image ---> onLoadingFailed");
                        // A failed load retries the URL once through loadAvatarAndNotify, which
                        // drops the stale-id check and channel and uses idNotify for both.
                        loadAvatarAndNotify(imageUrl, intent, title, content, badgeNumber, whenTimeMilisecond, hasTicker, use_random_intent, idNotify);
                    }

                    @Override
                    public void onLoadStarted() {

                    }


                };
                Logger.info(TAG, "draw notification load image ---> loadAvatar: " + avatarName);
                loaderThreadMessage.loadAvatarBitmapSized(avatarName, callBack, avatarSize);
            }
            bitmapImageLarge = avatarBitmap;
        }
        // This first post carries the real sound and vibration settings; only the later image
        // redraws are silent.
        postNotification(idNotify, intent, title, content, badgeNumber, enableSound,
                enableVibrate, bitmapImageLarge, whenTimeMilisecond, hasTicker, use_random_intent, idChannel);
    }

    /**
     * Posts a calling notification right away, titled with the raw number and without an avatar.
     * When an avatar URL can be resolved, it fetches it in parallel. The title is replaced by the
     * contact or contact-info name when one is found.
     */
    public void drawCallingNotification(Intent intent, String numberId, int id, int typeCall, boolean isStartActivity, boolean isVideo) {
        String title = numberId;
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        AvatarLoader loaderThreadMessage = app.getAvatarLoader();
        String message = app.getResources().getString(R.string.call_state_calling) + "...";
        Contact contact = app.getPhoneBook().getContact(numberId);
        String avatarName;

        if (contact != null && contact.getNumberId() != null) {
            // load avatar
            title = contact.getName();
            avatarName = loaderThreadMessage.buildDefaultThumbnailUrl(contact.getAvatarUrl(), numberId, avatarSize);

        } else {
            ContactInfo2 infoNotify = null;
            infoNotify = app.getSchedulerHelper().getContactInfo(numberId);
            ExpirableMedia expirableMedia = app.getPhoneBook().getExpirableMedia(numberId);
            if (infoNotify != null) {
                title = infoNotify.getName();
                if (infoNotify.getType() == ContactInfo2.ContactType.other_app_stranger) {
                    avatarName = infoNotify.getAvatarUrl();
                } else {
                    avatarName = loaderThreadMessage.buildDefaultThumbnailUrl(infoNotify.getAvatarUrl(), numberId, avatarSize);
                }

            } else {
                avatarName = expirableMedia != null && expirableMedia.getMediaType() == 1
                        ? loaderThreadMessage.buildDefaultThumbnailUrl(expirableMedia.getThumbKey(), numberId, avatarSize)
                        : null;
            }
        }
        // The loaded avatar is scaled to 180x180 and rounded with radius 50 on a computation
        // thread. The notification is then redrawn on the main thread.
        if (!TextUtils.isEmpty(avatarName)) {
            final String finalTitle = title;
            new ImageLoadTask(new ImageLoadTask.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap loadedImage) {
                    // shrink and round the avatar off the main thread, then redraw if the call is still on
                    Observable.fromCallable(() -> ListUtils.getRoundedBitmap(ListUtils.scaleBitmap(loadedImage, 180, 180), 50))
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(roundedAvatar -> {
                                // Redraws only while a call is active with the same JID, so a late
                                // image cannot revive a finished call. isCallActive is passed as
                                // isStartActivity, so the answer and decline actions disappear
                                // once the call is connected.
                                if (app.getCallManager().hasActiveCall() && numberId.equals(app.getCallManager().getCurrentFriendJid())) {
                                    drawIncomingCallNotification(intent, roundedAvatar, finalTitle, message,
                                            id, typeCall, app.getCallManager().isCallActive(), isVideo);
                                }
                            });
                }

                @Override
                public void onLoadFailed(String imageUri, GlideException exception) {
                    // A failed avatar load still redraws without an image, under the same
                    // active-call check, so the resolved title replaces the raw number.
                    if (app.getCallManager().hasActiveCall() && numberId.equals(app.getCallManager().getCurrentFriendJid())) {
                        drawIncomingCallNotification(intent, null, finalTitle, message,
                                id, typeCall, app.getCallManager().isCallActive(), isVideo);
                    }
                }

                @Override
                public void onLoadStarted() {
                }
            }).fetchBitmap(avatarName, new RequestOptions());
        }
        // The immediate post uses the caller's isStartActivity, so an incoming call gets its
        // action buttons before any avatar arrives.
        drawIncomingCallNotification(intent, null, title, message,
                id, typeCall, isStartActivity, isVideo);
    }

    /**
     * Posts the ongoing call notification under id, which serves as both notification and channel
     * id. Only incoming calls (typeCall 2) that have not opened an activity get answer and decline
     * buttons. The answer and full-screen setup is built from the content intent's extras.
     */
    private void drawIncomingCallNotification(Intent intent, Bitmap avatar, String title, String content,
                                              int id, int typeCall, boolean isStartActivity, boolean isVideo) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        // Request code 1000 with FLAG_UPDATE_CURRENT: repeated redraws for the same call refresh
        // the extras instead of cancelling the earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long when = System.currentTimeMillis();
        // typeCall 2 selects the incoming icon; any other value shows the outgoing icon.
        int smallIcon = typeCall == 2 ? R.drawable.ic_incall_notify
                : R.drawable.ic_outcall_notify;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setWhen(when)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content);
        if (avatar != null) {
            builder.setLargeIcon(avatar);
        }
        // incoming call: add decline / answer actions
        if (!isStartActivity && typeCall == 2) {
            // The answer intent copies the JID and call type from the content intent's extras and
            // sets is_accept_call true, so tapping Answer starts the call screen already
            // accepting.
            Intent acceptIntent = new Intent(app, MochaCallActivity.class);
            Bundle bundle = new Bundle();
            Bundle extras = intent.getExtras();
            bundle.putString("jidnumber", extras.getString("jidnumber"));
            bundle.putInt("type_fragment", extras.getInt("type_fragment"));
            // When the device needs a full-screen call, video calls also get the content intent as
            // a full-screen intent at maximum priority. Voice and video both pass the SDP data and
            // first-start flag to the answer screen.
            if (ListUtils.needsFullScreenCall(app.getApplicationContext())) {
                if (isVideo) {
                    builder.setFullScreenIntent(pendingIntent, true).setPriority(NotificationCompat.PRIORITY_MAX);
                    fullScreenShown = true;
                }
                bundle.putBoolean("first_start_mocha_call_activity", true);
                bundle.putParcelable("sdp_call_data", extras.getParcelable("sdp_call_data"));
            } else {
                bundle.putBoolean("first_start_mocha_call_activity", false);
            }
            bundle.putBoolean("is_accept_call", true);
            acceptIntent.putExtras(bundle);
            // Distinct request codes 1001 and 1002 keep the answer and decline PendingIntents from
            // replacing the content intent at 1000.
            PendingIntent acceptPendingIntent = PendingIntent.getActivity(app, 1001, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent declineIntent = new Intent(app, DeclineCallReceiver.class);
            PendingIntent declinePendingIntent = PendingIntent.getBroadcast(app, 1002, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_end_call_notificaiton,
                    resources.getString(R.string.decline), declinePendingIntent);
            builder.addAction(R.drawable.ic_hang_call_notification,
                    resources.getString(R.string.answer), acceptPendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(app.getChannelId(id));
        }
        notification = builder.build();
        // Only FLAG_ONGOING_EVENT remains, replacing the builder's auto-cancel flag, so the call
        // notification stays until it is cancelled by id.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        app.notifyChannel(id, notification, id);
    }

    /**
     * Second load attempt after setParamsNotify's first failed. A success posts silently, passing
     * idNotify as both notification and channel id, and a second failure is ignored.
     */
    private void loadAvatarAndNotify(String imageUrl, Intent intent, String title, String content, int badgeNumber,
                                     long whenTimeMilisecond, boolean hasTicker, boolean use_random_intent, int idNotify) {
        AvatarLoader loaderThreadMessage = app.getAvatarLoader();
        ImageLoadTask.BitmapCallback callBack = new ImageLoadTask.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap loadedImage) {
                Logger.info(TAG, "draw notification load image ---> onLoadingComplete");
                if (loadedImage != null) {
                    postNotification(idNotify, intent, title, content, badgeNumber, false, false, loadedImage,
                            whenTimeMilisecond, hasTicker, use_random_intent, idNotify);
                }
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFailed(String failedUrl, GlideException exception) {
            }
        };
        Logger.info(TAG, "draw notification load image ---> loadAvatar: " + imageUrl);
        loaderThreadMessage.loadAvatarBitmapSized(imageUrl, callBack, avatarSize);
    }

    /**
     * Silent notification with the thread icon and the current time. The random request code and
     * channel MAX_VALUE-2 are fixed, and id picks the notification slot.
     */
    public void drawNotification(int id, Intent intent, String title, String content) {
        if (!AppSettings.getInstance(app).isNotificationEnabled()) return;
        postNotification(id, intent, title, content, -1, false, false, BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha), System.currentTimeMillis(), true, true, Integer.MAX_VALUE - 2);
    }

    /**
     * Single funnel into showNotification for setParamsNotify, its image callbacks and
     * drawNotification.
     */
    private void postNotification(int notifyId, Intent intent, String title, String content, int badgeNumber, boolean enableSound, boolean enableVibrate, Bitmap largeIcon,
                                  long whenTimeMilisecond, boolean hasTicker, boolean use_random_intent, int idChannel) {
        showNotification(notifyId, intent, title, content,
                badgeNumber, enableSound, enableVibrate, largeIcon, whenTimeMilisecond,
                hasTicker, use_random_intent, idChannel);
    }

    /**
     * Shows a picture notification with the thread icon as large icon and the image in the
     * expanded view. mMenu becomes the expanded title and summaryText the line under the picture.
     * The fixed id MAX_VALUE-4 is used for both notification and channel.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void drawBigPictureNotification(Intent intent, Bitmap bitmapImageLarge, String titleBigPicture, String contentBigPicture, String mMenu, String summaryText) {
        Bitmap largeIconShow = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(app)
                .setAutoCancel(true)
                .setContentTitle(titleBigPicture)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setLargeIcon(largeIconShow)
                .setContentText(contentBigPicture);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(app.getChannelId(Integer.MAX_VALUE - 4));
        }
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bitmapImageLarge);
        style.setBigContentTitle(mMenu);
        style.setSummaryText(summaryText);
        builder.setStyle(style);
        // The back stack places HomeActivity's parent chain under the target intent, so pressing
        // back after a tap lands on home instead of leaving the app. Request code 0 with
        // UPDATE_CURRENT refreshes any earlier stack intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        final Notification notification = builder.build();

        //check play sound occcur
        boolean enableSound = AppSettings.getInstance(app).isSoundEnabled();
        boolean enableVibrate = AppSettings.getInstance(app).isVibrateEnabled();
        Logger.info(TAG, "displayNotifyPreviewImage - enableSound: " + enableSound + " enableVibrate: " + enableVibrate);

        // set sound
        if (!enableSound) {
            notification.sound = null;
        } else {
            notification.sound = getNotificationSound();
        }

        // set vibrate
        if (!enableVibrate) {
            notification.vibrate = silentVibratePattern;
        } else {
            notification.vibrate = vibratePattern;
        }

        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // Same green LED timing as the campaign notification; sound and vibration above are read
        // from AppSettings at build time.
        notification.ledARGB = 0xFF00FF00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        app.notifyChannel(Integer.MAX_VALUE - 4, notification, Integer.MAX_VALUE - 4);
        Logger.debug(TAG, "notify -- preview image");
    }

    /**
     * Sound URI from AppSettings, used whenever sound is enabled; showNotification and both
     * picture paths read it fresh on every build.
     */
    public Uri getNotificationSound() {
        return AppSettings.getInstance(app).getNotificationSoundUri();
    }
}
