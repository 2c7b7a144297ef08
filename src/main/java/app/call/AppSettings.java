package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * The user's chat and notification settings (the settings screens write them, the notifier and
 * the chat read them), kept in the app preferences.
 */
public class AppSettings {
    private static final String PREF_DEFAULT_BACKGROUND = "pref_default_background_path";
    private static final String PREF_NOTIFY = "pref_setting_notify";
    private static final String PREF_NOTIFY_UNTIL = "pref_setting_notify_until";
    private static final String PREF_PREVIEW = "pref_setting_preview";
    private static final String PREF_SOUND = "pref_setting_sound";
    private static final String PREF_VIBRATE = "pref_setting_vibrate";
    private static final String PREF_RINGTONE = "pref_setting_ringtone";
    private static final String PREF_SYSTEM_SOUND = "pref_setting_system_sound";
    private static final String PREF_SOUND_URI = "pref_setting_sound_uri";
    private static final String PREF_QUICK_REPLY = "pref_setting_quick_reply";
    private static final String PREF_QUICK_REPLY_UNLOCK = "pref_setting_quick_reply_unlock";
    private static final String PREF_NEW_USER = "pref_setting_notify_new_user";
    private static final String PREF_ENTER_SEND = "pref_setting_enter_send";
    private static final String PREF_HD_IMAGE = "pref_setting_hd_image";
    private static final String PREF_FONT_SIZE = "pref_setting_font_size";
    private static final String PREF_AUTO_STICKER = "pref_setting_auto_play_sticker";
    private static final String PREF_SHOW_MEDIA = "pref_setting_show_media";
    private static final String PREF_MUSIC_ROOM = "pref_setting_play_music_room";
    private static final String PREF_REPLY_SMS = "pref_setting_reply_sms";
    private static final String PREF_AUTO_SMS_OUT = "pref_setting_auto_sms_out";
    private static final String PREF_RECEIVE_SMS_OUT = "pref_setting_receive_sms_out";
    private static final String PREF_SEND_SEEN = "pref_setting_send_seen";
    private static final String PREF_EMOTICON = "pref_setting_emoticon";
    private static final String PREF_LONG_MESSAGE = "pref_setting_long_message";
    private static final String PREF_LOG = "pref_setting_log";
    /** How long each "turn off notifications" choice lasts (ms); the last one is until turned on. */
    private static final long[] DISABLE_PERIODS = {60 * 60 * 1000L, 8 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L, 0};

    private static AppSettings instance;
    private final SharedPreferences pref;
    private Uri notificationSoundUri;

    private AppSettings(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        load();
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /** Reads the settings that are kept in memory (the notification sound). */
    public void load() {
        loadNotificationSound();
    }

    public void loadNotificationSound() {
        String uri = pref.getString(PREF_SOUND_URI, null);
        notificationSoundUri = TextUtils.isEmpty(uri)
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(uri);
    }

    public Uri getNotificationSoundUri() {
        if (notificationSoundUri == null) loadNotificationSound();
        return notificationSoundUri;
    }

    public void setNotificationSoundUri(Uri uri) {
        notificationSoundUri = uri;
        pref.edit().putString(PREF_SOUND_URI, uri == null ? null : uri.toString()).apply();
    }

    /** The sound of a message notification: the picked one, or the system default. */
    public Uri getSoundUri() {
        if (isSystemSound()) return getNotificationSoundUri();
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    // ---- notifications --------------------------------------------------------------------------

    /**
     * Notifications are on unless turned off; a time-limited "off" ends by itself when its time
     * has passed.
     */
    public boolean isNotificationEnabled() {
        if (pref.getBoolean(PREF_NOTIFY, true)) return true;
        long until = pref.getLong(PREF_NOTIFY_UNTIL, 0);
        if (until > 0 && System.currentTimeMillis() >= until) {
            setNotificationEnabled(true, -1);
            return true;
        }
        return false;
    }

    public boolean isNotificationOn() {
        return isNotificationEnabled();
    }

    /** Turns notifications on, or off for the period of choice (0 1 h, 1 8 h, 2 24 h, 3 always). */
    public void setNotificationEnabled(boolean enabled, int choice) {
        long until = enabled ? 0 : computeDisabledUntil(choice);
        pref.edit().putBoolean(PREF_NOTIFY, enabled).putLong(PREF_NOTIFY_UNTIL, until).apply();
    }

    public void setNotificationOn(boolean enabled, int choice) {
        setNotificationEnabled(enabled, choice);
    }

    /** When notifications turned off now with this choice come back on (ms), 0 for never. */
    public long computeDisabledUntil(int choice) {
        if (choice < 0 || choice >= DISABLE_PERIODS.length || DISABLE_PERIODS[choice] == 0) return 0;
        return System.currentTimeMillis() + DISABLE_PERIODS[choice];
    }

    public long getDisabledUntil() {
        return pref.getLong(PREF_NOTIFY_UNTIL, 0);
    }

    /** A thread whose notifications the user turned off. */
    public boolean isThreadMuted(int threadId) {
        ThreadModel thread = ApplicationController.getInstance().getMessageBusiness().findThreadById(threadId);
        return thread != null && !thread.isNotificationsEnabled();
    }

    public boolean isPreviewEnabled() {
        return pref.getBoolean(PREF_PREVIEW, true);
    }

    public void setPreviewEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_PREVIEW, enabled).apply();
    }

    public boolean isSoundEnabled() {
        return pref.getBoolean(PREF_SOUND, true);
    }

    public boolean isVibrateEnabled() {
        return pref.getBoolean(PREF_VIBRATE, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_VIBRATE, enabled).apply();
    }

    public boolean isRingtoneEnabled() {
        return pref.getBoolean(PREF_RINGTONE, true);
    }

    public void setRingtoneEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_RINGTONE, enabled).apply();
    }

    /** The user picked a notification sound of the system instead of the app's. */
    public boolean isSystemSound() {
        return pref.getBoolean(PREF_SYSTEM_SOUND, false);
    }

    public void setSystemSound(boolean systemSound) {
        pref.edit().putBoolean(PREF_SYSTEM_SOUND, systemSound).apply();
    }

    public boolean isQuickReplyEnabled() {
        return pref.getBoolean(PREF_QUICK_REPLY, true);
    }

    public void setQuickReplyEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_QUICK_REPLY, enabled).apply();
    }

    public boolean isNotifyNewUserEnabled() {
        return pref.getBoolean(PREF_NEW_USER, true);
    }

    public void setNotifyNewUserEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_NEW_USER, enabled).apply();
    }

    // ---- chat --------------------------------------------------------------------------------------

    public boolean isEnterToSend() {
        return pref.getBoolean(PREF_ENTER_SEND, false);
    }

    public void setEnterToSend(boolean enabled) {
        pref.edit().putBoolean(PREF_ENTER_SEND, enabled).apply();
    }

    /** Images are sent in full quality. */
    public boolean isHighImageQuality() {
        return pref.getBoolean(PREF_HD_IMAGE, false);
    }

    public boolean isHdImage() {
        return isHighImageQuality();
    }

    public void setHighImageQuality(boolean enabled) {
        pref.edit().putBoolean(PREF_HD_IMAGE, enabled).apply();
    }

    /** 1 small, 2 normal, 3 large, 4 huge. */
    public int getFontSize() {
        return pref.getInt(PREF_FONT_SIZE, 2);
    }

    public void setFontSize(int fontSize) {
        pref.edit().putInt(PREF_FONT_SIZE, fontSize).apply();
    }

    public boolean isAutoPlaySticker() {
        return pref.getBoolean(PREF_AUTO_STICKER, true);
    }

    public void setAutoPlaySticker(boolean enabled) {
        pref.edit().putBoolean(PREF_AUTO_STICKER, enabled).apply();
    }

    public boolean isShowMedia() {
        return pref.getBoolean(PREF_SHOW_MEDIA, true);
    }

    public void setShowMedia(boolean enabled) {
        pref.edit().putBoolean(PREF_SHOW_MEDIA, enabled).apply();
    }

    /** Music that a room plays is played here too. */
    public boolean isPlayMusicInRoom() {
        return pref.getBoolean(PREF_MUSIC_ROOM, true);
    }

    public void setPlayMusicInRoom(boolean enabled) {
        pref.edit().putBoolean(PREF_MUSIC_ROOM, enabled).apply();
    }

    public boolean isPlaybackDisabled() {
        return !isPlayMusicInRoom();
    }

    public boolean isReplySms() {
        return pref.getBoolean(PREF_REPLY_SMS, false);
    }

    public void setReplySms(boolean enabled) {
        pref.edit().putBoolean(PREF_REPLY_SMS, enabled).apply();
    }

    public boolean isAutoSmsOut() {
        return pref.getBoolean(PREF_AUTO_SMS_OUT, false);
    }

    public void setAutoSmsOut(boolean enabled) {
        pref.edit().putBoolean(PREF_AUTO_SMS_OUT, enabled).apply();
    }

    public boolean isReceiveSmsOut() {
        return pref.getBoolean(PREF_RECEIVE_SMS_OUT, true);
    }

    public void setReceiveSmsOut(boolean enabled) {
        pref.edit().putBoolean(PREF_RECEIVE_SMS_OUT, enabled).apply();
    }

    public boolean isEnabled() {
        return isNotificationEnabled();
    }

    /** Whether a notification may be shown now (on, and not inside a time-limited off). */
    public boolean isNotifiable() {
        return isNotificationEnabled();
    }

    /** When notifications turned off for a while come back on (ms); 0 when they are on. */
    public long getScheduledResumeTime() {
        return getDisabledUntil();
    }

    /** Notifications on, or off until resumeTime (ms; 0 until turned on again). */
    public void updateNotificationSetting(boolean enabled, long resumeTime) {
        pref.edit().putBoolean(PREF_NOTIFY, enabled).putLong(PREF_NOTIFY_UNTIL, enabled ? 0 : resumeTime).apply();
    }

    /** The "quick reply unlock" switch: the quick reply popup for a new message (with quick reply on). */
    public boolean isQuickReplyPopupEnabled() {
        return pref.getBoolean(PREF_QUICK_REPLY_UNLOCK, true);
    }

    public void setQuickReplyPopupEnabled(boolean enabled) {
        pref.edit().putBoolean(PREF_QUICK_REPLY_UNLOCK, enabled).apply();
    }

    public boolean isEnterKeySend() {
        return isEnterToSend();
    }

    public boolean isSendHd() {
        return isHighImageQuality();
    }

    /** Seen reports are sent for messages I read. */
    public boolean isSendSeenEnabled() {
        return pref.getBoolean(PREF_SEND_SEEN, true);
    }

    /** The background chosen for every chat; null (or "-") means the bundled default. */
    public String getDefaultBackgroundPath() {
        return pref.getString(PREF_DEFAULT_BACKGROUND, null);
    }

    public boolean isEmoticonEnabled() {
        return pref.getBoolean(PREF_EMOTICON, true);
    }

    public boolean isLongMessageAllowed() {
        return pref.getBoolean(PREF_LONG_MESSAGE, true);
    }

    /** The app writes its own log (AppLogger); on in debug builds of the settings. */
    public boolean isLogEnabled() {
        return pref.getBoolean(PREF_LOG, false);
    }

    /** Back from a screen opened for a result: the settings it may have changed are read again. */
    public void onActivityReturned() {
        load();
    }
}
