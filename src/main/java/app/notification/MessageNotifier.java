/*
 * Posts Android status-bar notifications for incoming chat messages and reactions, and keeps a
 * per-thread list of messages that have not been cleared yet. onNewMessage and onReactMessage
 * apply the mute and notification settings, pick an avatar through loadAvatar, and hand off to one
 * of the show methods, which fill a NotificationCompat builder. buildNotification then attaches
 * the open-chat and dismiss intents, sound, vibration and priority. When an avatar arrives
 * asynchronously, onAvatarLoaded reposts the thread's notification from the pending list so the
 * placeholder icon gets replaced. The remove methods and clearAll drop pending lists or cancel
 * posted notifications by thread id.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import app.call.AppSettings;
import app.call.AvatarLoader;
import c.g.b.menu.Logger;
import app.model.message.MessageConstants;

import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.DeleteNotificationReceiver;
import com.jalrolix.mocha.broadcast.ReplyNotificationReceiver;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.GroupAvatarGenerator;
import com.jalrolix.mocha.helper.AndroidVersionHelper;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A single instance is shared through getInstance, and every method uses the pendingMessages map
 * without any locking.
 */
public class MessageNotifier {
    private static final String TAG = "MessageNotifier";
    private static MessageNotifier instance;
    /**
     * defaultAvatar is returned only for type 0 threads with no avatar URL. threadAvatar is the
     * placeholder for all other misses and is the fixed large icon of the single-message
     * notification.
     */
    private Bitmap defaultAvatar, threadAvatar;
    private ApplicationController app;
    private Resources resources;
    /**
     * This field is assigned only in onNewMessage, onReactMessage, onAvatarLoaded and
     * buildNotification. isNotifiable and the show methods read it, so one of those entry points
     * must run before them.
     */
    private AppSettings settings;
    /**
     * The pixel size read from the dimension resource, cut to an int. It sizes both the async
     * avatar load and the thumbnail URLs built in resolveAvatarUrl.
     */
    private int avatarSize;

    /* For RemoteInput */
    // The first field is the KEY, the second is the ACTION
    private static String REPLY_KEY = "reply_message";
    /**
     * Set as the action of the ChatActivity intent that getReplyPendingIntent builds when inline
     * reply is not supported.
     */
    public static String REPLY_ACTION = "com.jalrolix.mocha.app.REPLY_ACTION";

    /**
     * Each thread's list grows by one with every non-muted onNewMessage call that does not take
     * the sortIndex 1 path. It is emptied only when removeNotification, removeNotifications or
     * removeNotificationById removes that thread. onAvatarLoaded reads it to repost the
     * notification.
     */
    private HashMap<ThreadModel, ArrayList<ChatMessage>> pendingMessages;

    /**
     * Android reads this array as a start delay followed by alternating on and off times. Here
     * that means wait 300 ms, vibrate 200 ms, pause 100 ms, then vibrate 10 ms.
     */
    private static final long[] vibratePattern = new long[]{300L, 200L, 100L, 10};
    /**
     * Every value is zero, so there is no delay and no vibration. It is passed instead of null
     * when vibration is off.
     */
    private static final long[] noVibratePattern = new long[]{0, 0, 0, 0};

    /**
     * The fixed id of the single-message notification. removeNotification cancels it for threads
     * whose sortIndex is 1.
     */
    public int notificationId = 123456;

    /**
     * Decodes both fallback bitmaps once for the life of the singleton. settings is not assigned
     * here.
     */
    private MessageNotifier(ApplicationController app) {
        this.app = app;
        this.resources = app.getResources();
        this.defaultAvatar = BitmapFactory.decodeResource(resources, R.drawable.ic_avatar_default);
        this.threadAvatar = BitmapFactory.decodeResource(resources, R.drawable.ic_thread_mocha);
        this.pendingMessages = new HashMap<>();
        avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
    }

    /**
     * Full previews are shown only when the preview setting is on and there is a connection. If
     * either is false, the caller falls back to count-only text.
     */
    private boolean isNotifiable() {
        return settings.isPreviewEnabled() && app.getConnectionHelper().isConnected();
    }

    /**
     * Posts a generic "new message" notification that never shows the message text or the thread,
     * under the single fixed notificationId. The thread argument is not read. Only the message
     * time is used.
     */
    private void showSingleMessage(final ThreadModel thread, final ChatMessage chatMessage) {
        AppSettings appSettings = AppSettings.getInstance(app);
        if (!appSettings.isNotificationEnabled()) {
            return;
        }

        String msg = resources.getString(R.string.you_have_new_msg);

        boolean vibrate = settings.isVibrateEnabled();
        boolean sound = settings.isSoundEnabled();

        Intent intent;
        String title = resources.getString(R.string.app_name);
        // Build the notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(msg);
        // The same channel key is passed to notifyChannel below, so the builder's channel and the
        // posted channel match.
        String channelId = app.getChannelId(2147483638);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(threadAvatar)
                .setContentTitle(title)
                .setContentText(msg)
                .setTicker(title + ": " + msg)
                .setLights(Color.WHITE, 300, 1000)
                .setWhen(chatMessage.getTime())
                .setStyle(bigTextStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(sound ? settings.getSoundUri() : null)
                .setVibrate(vibrate ? vibratePattern : noVibratePattern);

        // When this is false, nothing is built or posted at all.
        if (app.isEnabledByDefault()) {
            if (app.getAccountManager().isLoggedIn()) {
                intent = new Intent(app, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else { // when logged out. close all chat screens
                // When logged out, the intent opens the package launcher activity with CLEAR_TASK,
                // so any chat screens already in the task are removed.
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // A random request code from 1000 to 1099 is used, for example 1000 + 42 = 1042. Two
            // calls can get the same code, and FLAG_UPDATE_CURRENT then updates the existing
            // PendingIntent in place.
            int pendingIntentId = new Random().nextInt(100) + 1000;
            PendingIntent activity = PendingIntent.getActivity(app, pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(activity);
            Notification noti = builder.build();
            // This assignment replaces every flag that build() set, leaving only auto-cancel and
            // lights.
            noti.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_SHOW_LIGHTS;
            // Because the id is fixed, each new single message replaces the previous one instead
            // of stacking.
            app.notifyChannel(notificationId, noti, 2147483638);
        }
    }


    /**
     * Double-checked creation. The app passed on the first call is kept, and the argument of every
     * later call is ignored.
     */
    public static MessageNotifier getInstance(ApplicationController app) {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier(app);
                }
            }
        }
        return instance;
    }

    public void onNewMessage(final ThreadModel thread, ChatMessage msg) {
        // settings is refreshed before the null check, so later private calls see the current
        // preferences even when this call returns early.
        settings = AppSettings.getInstance(app);
        if (thread == null || msg == null) {
            return;
        }
        // A muted thread still notifies when any tag on the message carries the user's own number.
        // Otherwise the message is dropped and is not added to the pending list.
        if (settings.isThreadMuted(thread.getId())) {
            // This threadId is muted
            boolean isMentionYou = false;
            //muted, check mention.
            ArrayList<TagMocha> listTagMocha = msg.getTagMochaList();
            if (listTagMocha != null && !listTagMocha.isEmpty()) {
                for (TagMocha tagMocha : listTagMocha) {
                    if (app.getAccountManager().getMyNumber().equals(tagMocha.getMsisdn())) {
                        isMentionYou = true;
                        break;
                    }
                }
            }
            if (!isMentionYou) return;
        }
        // Threads with sortIndex 1 skip the pending list and post only the generic single
        // notification.
        if (thread.getSortIndex() == 1) {
            showSingleMessage(thread, msg);
        } else {
            ArrayList<ChatMessage> chatMessages;
            // The message is appended to the thread's existing list, or a new one-element list is
            // stored for the thread.
            if (this.pendingMessages.containsKey(thread)) {
                chatMessages = this.pendingMessages.get(thread);
                chatMessages.add(msg);
            } else {
                chatMessages = new ArrayList<>();
                chatMessages.add(msg);
                this.pendingMessages.put(thread, chatMessages);
            }
            boolean isNotifiable = isNotifiable();
            // For example, with a third message, preview on and connected, the list size is 3, so
            // an inbox notification is posted. With preview off, only the newest message goes to
            // showMessageNotification with count-only text.
            if (chatMessages.size() > 1 && isNotifiable) {
                showInboxNotification(thread, chatMessages, loadAvatar(thread));
            } else {
                showMessageNotification(thread, msg, loadAvatar(thread), isNotifiable);
            }
        }
    }

    /**
     * Reactions are not stored in pendingMessages. A reaction from a muted thread is dropped with
     * no mention exception.
     */
    public void onReactMessage(final ThreadModel thread, String senderNumber) {
        settings = AppSettings.getInstance(app);
        if (thread == null || TextUtils.isEmpty(senderNumber)) {
            return;
        }
        if (settings.isThreadMuted(thread.getId())) {
            // This threadId is muted
            return;
        }
        showReactNotification(thread, senderNumber, loadAvatar(thread));
    }

    /**
     * Builds the display name from the contact name, then the expirable media title, then the raw
     * number for type 1 threads, and otherwise the thread name.
     */
    private void showReactNotification(final ThreadModel thread, String senderNumber, Bitmap avatar) {
        AppSettings appSettings = AppSettings.getInstance(app);
        if (!appSettings.isNotificationEnabled()) {
            return;
        }
        String name;
        Contact contact = app.getPhoneBook().findContact(senderNumber);
        if (contact != null) {
            name = contact.getName();
        } else {
            ExpirableMedia expirableMedia = app.getPhoneBook().findExpirableMedia(senderNumber);
            if (expirableMedia != null) {
                name = expirableMedia.getTitle();
            } else if (thread.getThreadType() == 1) {
                name = senderNumber;
            } else {
                name = thread.getName();
            }
        }

        // If the chosen name is empty, the contact info name replaces the number when it exists.
        // Otherwise the raw sender number is what gets formatted into the text.
        if (TextUtils.isEmpty(name)) {
            ContactInfo2 contactInfo = app.getSchedulerHelper().getContactInfo(senderNumber);
            if (contactInfo != null) {
                senderNumber = contactInfo.getName();
            }
        } else {
            senderNumber = name;
        }

        String msg = resources.getString(R.string.react_message);
        // The sender string fills the single placeholder of the react_message format.
        msg = String.format(msg, senderNumber);
        boolean vibrate = settings.isVibrateEnabled();
        boolean sound = settings.isSoundEnabled();
        String title = resources.getString(R.string.app_name);

        // Build the notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(msg);
        String channelId = app.getChannelId(2147483645);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(avatar)
                .setContentTitle(title)
                .setContentText(msg)
                .setNumber(0)
                .setTicker(title + ": " + msg)
                .setLights(Color.WHITE, 300, 1000)
                .setWhen(System.currentTimeMillis())
                .setStyle(bigTextStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(sound ? settings.getSoundUri() : null)
                .setVibrate(vibrate ? vibratePattern : noVibratePattern);
        // The inline reply action is added only where AndroidVersionHelper allows it, which
        // matches the API requirement on buildReplyAction.
        if (AndroidVersionHelper.isSupported()) {
            builder.addAction(buildReplyAction(thread.getId(), thread));
        }

        if (app.isEnabledByDefault()) {
            // The reaction is posted under the thread id, so it replaces any message notification
            // for that thread, and a later message replaces it in turn.
            app.notifyChannel(thread.getId(), buildNotification(builder, thread, false), 2147483645);
        }
    }

    /**
     * Returns a bitmap that can be used right away, either from cache, a generator, a default or a
     * placeholder. Where a download is still needed, it starts the download so that onAvatarLoaded
     * can repost with the real image.
     */
    private Bitmap loadAvatar(final ThreadModel thread) {
        int threadType = thread.getThreadType();
        AvatarLoader avatarLoader = app.getAvatarLoader();
        String url = null;
        // For type 0 the display name is used as the number for the phone-book lookup.
        if (threadType == 0) {
            url = resolveAvatarUrl(avatarLoader, thread.getDisplayName());
        } else if (threadType == 1) {
            if (TextUtils.isEmpty(thread.getAvatar())) {
                Logger.info(TAG, "gen avatar bitmap start");
                // The generator's return value is used directly. Its listener may also fire later,
                // in which case onAvatarLoaded reposts the notification.
                Bitmap result = GroupAvatarGenerator.getInstance(app).getGroupAvatar(thread, new GroupAvatarGenerator.OnAvatarLoadedListener() {
                    @Override
                    public void onAvatarLoaded(Bitmap bitmap) {
                        Logger.info(TAG, "onGetBitmapSuccess");
                        MessageNotifier.this.onAvatarLoaded(thread, bitmap);
                    }
                });
                Logger.info(TAG, "gen avatar bitmap done");
                return result;
            } else {
                url = avatarLoader.buildThreadAvatarUrl(thread, thread.getAvatar());
            }
        } else if (threadType == 2) {
            url = app.getGroupManager().getAvatarUrl(thread.getOwnerNumber());
        }
        // With no URL, a type 0 thread gets defaultAvatar. Every other type falls through to
        // threadAvatar.
        if (TextUtils.isEmpty(url)) {
            String avatarPath = null;
            if (!TextUtils.isEmpty(avatarPath)) {
                try {
                    return BitmapFactory.decodeFile(avatarPath);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
            } else if (threadType == 0) {
                return defaultAvatar;
            }
        } else {
            // A cache hit is returned at once and no download starts.
            Bitmap result = avatarLoader.getCachedBitmap(url, thread.getId());
            if (result != null) {
                return result;
            }
            // On a successful download, the bitmap is cached under the thread id and the
            // notification is reposted. A failure leaves the placeholder in place.
            avatarLoader.loadAvatarBitmapSized(url, new ImageLoadTask.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    GroupAvatarGenerator.getInstance(app).putCachedBitmap(thread.getId(), bitmap);
                    onAvatarLoaded(thread, bitmap);
                }

                @Override
                public void onLoadFailed(String error, GlideException e) {
                }

                @Override
                public void onLoadStarted() {
                }
            }, avatarSize);
        }
        // The placeholder returned while an async load runs, or when no other bitmap was found.
        return threadAvatar;
    }

    /**
     * Builds the target of the reply action. Where inline reply is supported it is a broadcast to
     * ReplyNotificationReceiver. Otherwise it is an activity intent that opens the chat.
     */
    private PendingIntent getReplyPendingIntent(int notifyId, ThreadModel thread) {
        Logger.debug(TAG, "ReplyNotificationReceiver getReplyPendingIntent: " + thread.getId());
        if (AndroidVersionHelper.isSupported()) {
            Intent intent = ReplyNotificationReceiver.buildReplyIntent(app, notifyId, thread.getId());
            // Using the thread id as the request code keeps one PendingIntent per thread.
            // FLAG_UPDATE_CURRENT refreshes its extras.
            return PendingIntent.getBroadcast(app, thread.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(app, ChatActivity.class);
            intent.setAction(REPLY_ACTION);
            intent.putExtra("id", thread.getId());
            intent.putExtra("THREAD_IS_GROUP", thread.getThreadType());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_CANCEL_CURRENT discards any earlier activity PendingIntent for this thread and
            // creates a fresh one.
            return PendingIntent.getActivity(app, thread.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    /**
     * The callback target for async avatars. It applies the mute check again because the load may
     * finish after the thread was muted.
     */
    private void onAvatarLoaded(ThreadModel thread, Bitmap avatar) {
        if (thread == null || avatar == null) {
            return;
        }
        settings = AppSettings.getInstance(app);
        if (settings.isThreadMuted(thread.getId())) {
            // This threadId is muted
            return;
        }
        // Only threads with pending messages are reposted. A reaction-only avatar load posts
        // nothing here.
        if (pendingMessages.containsKey(thread)) {
            ArrayList<ChatMessage> chatMessages = pendingMessages.get(thread);
            // An empty list is skipped, so get(0) below is never called on it.
            if (chatMessages.isEmpty()) return;
            boolean isNotifiable = isNotifiable();
            if (chatMessages.size() > 1 && isNotifiable) {
                showInboxNotification(thread, chatMessages, avatar);
            } else {
                ChatMessage msg = chatMessages.get(0);
                showMessageNotification(thread, msg, avatar, isNotifiable);
            }
        }
    }


    /**
     * Drops the pending list and cancels the per-thread notification. For sortIndex 1 it also
     * cancels the shared single notification.
     */
    public void removeNotification(ThreadModel thread) {
        if (thread == null) return;
        pendingMessages.remove(thread);
        if (app.isEnabledByDefault()) {
            app.cancelNotification(thread.getId());
            if (thread.getSortIndex() == 1) {
                app.cancelNotification(notificationId);
            }
        }
    }

    /**
     * Same as removeNotification for each thread, except that the shared single notification is
     * never cancelled.
     */
    public void removeNotifications(ArrayList<ThreadModel> threads) {
        if (threads == null) return;
        for (ThreadModel thread : threads) {
            pendingMessages.remove(thread);
            if (app.isEnabledByDefault()) {
                app.cancelNotification(thread.getId());
            }
        }
    }

    /**
     * Only forgets the pending messages. Any notification already posted stays visible.
     */
    public void removeNotificationById(int threadId) {
        ThreadModel thread = app.getMessageBusiness().findThreadById(threadId);
        if (thread != null) {
            pendingMessages.remove(thread);
        }
    }

    /**
     * Posts one message for the thread under the thread id. isNotifiable decides between the full
     * message text and a count-only line.
     */
    private void showMessageNotification(final ThreadModel thread, ChatMessage msg,
                                         Bitmap avatar, boolean isNotifiable) {
        AppSettings appSettings = AppSettings.getInstance(app);
        if (!appSettings.isNotificationEnabled()) {
            return;
        }
        String messageTicker;
        if (isNotifiable) {
            messageTicker = getMessageText(thread, msg, true);
        } else {
            // For example, with 4 unread messages the count format is filled with 4. With 0
            // unread, the fixed single-message text is used.
            if (thread.getUnreadMessages() >= 1) {
                messageTicker = String.format(resources.getString(R.string.have_some_new_message), thread.getUnreadMessages());
            } else {
                messageTicker = resources.getString(R.string.have_new_message);
            }
        }

        boolean vibrate = settings.isVibrateEnabled();
        boolean sound = settings.isSoundEnabled();
        String title = thread.getName();

        // Build the notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(messageTicker);
        String channelId = app.getChannelId(2147483645);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(avatar)
                .setContentTitle(title)
                .setContentText(messageTicker)
                .setNumber(thread.getUnreadMessages())
                .setTicker(title + ": " + messageTicker)
                .setLights(Color.WHITE, 300, 1000)
                .setWhen(msg.getTime())
                .setStyle(bigTextStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(sound ? settings.getSoundUri() : null)
                .setVibrate(vibrate ? vibratePattern : noVibratePattern);
        // Like the other per-thread notifications, this one gets a reply action only when
        // supported.
        if (AndroidVersionHelper.isSupported()) {
            builder.addAction(buildReplyAction(thread.getId(), thread));
        }
        if (app.isEnabledByDefault()) {
            app.notifyChannel(thread.getId(), buildNotification(builder, thread, false), 2147483645);
        }
    }

    /**
     * Posts the thread's accumulated messages as an inbox-style list under the thread id,
     * replacing the single-message notification.
     */
    private void showInboxNotification(final ThreadModel thread, ArrayList<ChatMessage> chatMessages,
                                       Bitmap avatar) {
        AppSettings appSettings = AppSettings.getInstance(app);
        if (!appSettings.isNotificationEnabled()) {
            return;
        }
        // Build the notification
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        int mes = thread.getUnreadMessages();

        int size = chatMessages.size();
        int start = 0;
        // Only the newest six lines are kept. For example, with size 9, start is 3, so indices 3
        // to 8 are shown.
        if (size > 6) {
            start = size - 6;
        }
        for (int i = start; i < size; i++) {
            inboxStyle.addLine(getMessageText(thread, chatMessages.get(i), true));
        }

        boolean vibrate = settings.isVibrateEnabled();
        boolean sound = settings.isSoundEnabled();

        // The collapsed text and the timestamp both come from the last, newest message.
        String ticker = getMessageText(thread, chatMessages.get(size - 1), true);
        long timeStamp = chatMessages.get(size - 1).getTime();
        String title = thread.getName();
        // The summary and badge use the thread's unread count, which is not tied to the size of
        // the pending list.
        inboxStyle.setSummaryText(String.format(resources.getString(R.string.have_some_new_message), mes));
        String channelId = app.getChannelId(2147483645);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(avatar)
                .setNumber(mes)
                .setContentTitle(title)
                .setContentText(ticker)
                .setLights(Color.WHITE, 300, 1000)
                .setWhen(timeStamp)
                .setStyle(inboxStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(sound ? settings.getSoundUri() : null)
                .setVibrate(vibrate ? vibratePattern : noVibratePattern);

        if (AndroidVersionHelper.isSupported()) {
            builder.addAction(buildReplyAction(thread.getId(), thread));
        }

        if (app.isEnabledByDefault()) {
            app.notifyChannel(thread.getId(), buildNotification(builder, thread, true), 2147483645);
        }
    }

    /**
     * Finishes each per-thread notification. It overrides the sound and vibration already set on
     * the builder with the current settings and adds the tap and dismiss intents. The isInbox
     * argument does not change the result.
     */
    private Notification buildNotification(NotificationCompat.Builder notificationBuilder, final ThreadModel thread, boolean isInbox) {
        settings = AppSettings.getInstance(app);
        boolean sound = settings.isSoundEnabled();
        boolean vibrate = settings.isVibrateEnabled();

        Intent intent = new Intent(app, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", thread.getId());
        bundle.putInt("THREAD_IS_GROUP", thread.getThreadType());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens ChatActivity with the thread id and type. The thread-id request code with
        // FLAG_CANCEL_CURRENT gives each thread its own fresh intent.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(app, thread.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT));
        Intent broadcastIntent = new Intent(app, DeleteNotificationReceiver.class);
        broadcastIntent.putExtra("id", thread.getId());
        // Dismissing the notification broadcasts the thread id to DeleteNotificationReceiver.
        notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(app, thread.getId(), broadcastIntent, 0));
        if (sound) {
            notificationBuilder.setSound(settings.getSoundUri());
        } else {
            notificationBuilder.setSound(null);
        }
        if (vibrate) {
            notificationBuilder.setVibrate(vibratePattern);
        } else {
            notificationBuilder.setVibrate(noVibratePattern);
        }
        // High priority needs both sound and vibration. For example, sound on with vibration off
        // gives low priority.
        if (sound && vibrate) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        }
        Notification noti = notificationBuilder.build();
        // As in showSingleMessage, this assignment replaces the flags that build() set.
        noti.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_SHOW_LIGHTS;
        return noti;
    }

    /**
     * Finds an avatar URL for a number. It tries a phone-book contact with avatar info, then
     * expirable media, then contact info. It returns null when none matches.
     */
    private String resolveAvatarUrl(AvatarLoader avatarLoader, String friendNumber) {
        String avatarUrl = null;

        Contact friend = app.getPhoneBook().findContact(friendNumber);
        if (friend != null && friend.getAvatarInfo() != null) {
            avatarUrl = avatarLoader.buildDefaultThumbnailUrl(
                    friend.getAvatarId(),
                    friendNumber,
                    avatarSize
            );
        } else {
            ExpirableMedia expirableMedia = app.getPhoneBook().findExpirableMedia(friendNumber);
            if (expirableMedia != null) {
                avatarUrl = avatarLoader.buildDefaultThumbnailUrl(
                        expirableMedia.getThumbKey(),
                        friendNumber,
                        avatarSize);
            } else {
                ContactInfo2 starger = app.getSchedulerHelper().getContactInfo(friendNumber);
                // For the other_app_stranger type, the stored avatar is used as the URL as-is.
                // Other contact info types have a thumbnail URL built from it.
                if (starger != null && starger.getContactType() == ContactInfo2.ContactType.other_app_stranger) {
                    avatarUrl = starger.getAvatar();
                } else if (starger != null) {
                    avatarUrl = avatarLoader.buildDefaultThumbnailUrl(
                            starger.getAvatar(), friendNumber, avatarSize);
                }
            }
        }
        return avatarUrl;
    }

    /**
     * Produces the line shown for a message. lixi messages use dedicated formats for types 1 and
     * 0. A mention of the user wins for type 1. Otherwise the text is the preview, prefixed with
     * the sender.
     */
    private String getMessageText(ThreadModel thread, ChatMessage msg, boolean shouldCheckMention) {
        String text;
        if (msg.getMessageType() == MessageConstants.MessageType.lixi) {
            if (thread.getThreadType() == 1) {
                text = resources.getString(R.string.notify_lixi_group_chat);
                text = String.format(text, app.getMessageBusiness().getSenderName(msg.getSender()), thread.getName());
            } else if (thread.getThreadType() == 0) {
                text = resources.getString(R.string.notify_lixi_solo_chat);
                text = String.format(text, thread.getName());
            } else {
                text = app.getMessageBusiness().getMessagePreview(msg, resources, app);
            }
        } else {
            // The first tag that matches the user's own number returns the mention text right
            // away, without the preview.
            if (shouldCheckMention && thread.getThreadType() == 1) {
                //check mention you
                ArrayList<TagMocha> listTagMocha = msg.getTagMochaList();
                if (listTagMocha != null && !listTagMocha.isEmpty()) {
                    for (TagMocha tagMocha : listTagMocha) {
                        if (app.getAccountManager().getMyNumber().equals(tagMocha.getMsisdn())) {
                            text = resources.getString(R.string.mention_you_in_msg);
                            return String.format(text, app.getMessageBusiness().getSenderName(msg.getSender()));
                        }
                    }
                }
            }

            text = "";
            // Type 1 messages that are not notification-type get a "Sender: " prefix, giving text
            // such as "Sender: preview".
            if (thread.getThreadType() == 1 && msg.getMessageType() != MessageConstants.MessageType.notification) {
                text = app.getMessageBusiness().getSenderName(msg.getSender()) + ": ";
            }
            text += app.getMessageBusiness().getMessagePreview(msg, resources, app);
        }
        return text;
    }

    /**
     * Callers invoke this only after AndroidVersionHelper.isSupported() returns true.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action buildReplyAction(int notifyId, ThreadModel thread) {
        String replyLabel = resources.getString(R.string.reply);
        // The typed reply is stored under REPLY_KEY, which getReplyText reads back. Both places
        // must use the same key.
        RemoteInput remoteInput = new RemoteInput.Builder(REPLY_KEY)
                .setLabel(replyLabel)
                .build();

        return new NotificationCompat.Action.Builder(
                R.drawable.ic_notif_reply,
                replyLabel,
                getReplyPendingIntent(notifyId, thread))
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    /**
     * Reads the inline reply text from a delivered intent. It returns null when inline reply is
     * unsupported or the intent carries no RemoteInput results.
     */
    public static CharSequence getReplyText(Intent intent) {
        if (AndroidVersionHelper.isSupported()) {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                return remoteInput.getCharSequence(REPLY_KEY);
            }
        }
        return null;
    }

    /**
     * Cancels the posted notification of every thread that has a pending list. The map itself is
     * not changed here.
     */
    public void clearAll() {
        for (Map.Entry<ThreadModel, ArrayList<ChatMessage>> entry : pendingMessages.entrySet()) {
            ThreadModel thread = entry.getKey();
            app.cancelNotification(thread.getId());
        }
    }
}
