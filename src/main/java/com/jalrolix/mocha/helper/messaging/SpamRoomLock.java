/*
 * Flags repeated or too-fast outgoing messages in a room and escalates a persistent send lock.
 * checkSpam first rejects a text equal to the previous text, or a voice sticker equal to the
 * previous sticker. It then keeps up to five recent messages, newest first, and raises the lock
 * when a new message arrives within 10 s of the oldest one kept. A strike posts a warning notice
 * into the thread and stores lockState, lockTimeStart and lockTime as JSON in shared preferences,
 * so getRemainingLockTime survives restarts. getInstance shares a single process-wide instance.
 */
package com.jalrolix.mocha.helper.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.call.MessageBusiness;
import app.model.message.MessageConstants;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;

import java.util.LinkedList;

import org.json.JSONObject;

public class SpamRoomLock {
    private final String TAG = SpamRoomLock.class.getSimpleName();
    private static SpamRoomLock instance;
    private LinkedList<ChatMessage> recentMessages;
    private ApplicationController app;

    /**
     * All times are milliseconds: a 10 s window, a 60 s first-level lock and a 300 s second-level
     * lock.
     */
    private static final long MAX_TIME_BETWEEN_MESSAGES = 10 * 1000;
    private static final int MAX_MESSAGE_COUNT = 5;
    private static final long LOCK_MESSAGE_LEVEL_STRIKE_1_TIME = 60 * 1000;
    private static final long LOCK_MESSAGE_LEVEL_STRIKE_2_TIME = 300 * 1000;

    // 0: none, 1: first lock level, 2: second lock level
    private int lockState = 0;
    private long lockTimeStart = 0;
    private long lockTime = 0;

    private SharedPreferences prefs;
    /**
     * The last text and sticker seen by checkSpam live only in memory; the -1 values mean no
     * sticker has been seen yet.
     */
    private String lastText = "";
    private int lastStickerId = -1;
    private int lastStickerExtra = -1;

    private SpamRoomLock(ApplicationController app) {
        this.app = app;
        app.getResources();
        // The lock state is stored in this preferences file under the key
        // PREF_LOCK_SPAM_ROOM_CHAT.
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app",
                Context.MODE_PRIVATE);
        recentMessages = new LinkedList<>();
        loadLockState();
    }

    public static synchronized SpamRoomLock getInstance(ApplicationController app) {
        if (instance == null)
            instance = new SpamRoomLock(app);
        return instance;
    }

    /** A system notice in the room that got the strike: more spam gets the account blocked there. */
    private void sendSpamWarning(ThreadModel threadModel) {
        MessageBusiness messageBusiness = app.getMessageBusiness();
        String myNumber = app.getAccountManager().getPhoneNumber();
        // Built as a received message with the user's own number in both number arguments, then
        // retyped as a notification before handleNewMessage adds it to the thread.
        ChatMessage chatMessage = messageBusiness.createReceivedMessage(threadModel.getId(), myNumber, myNumber,
                "H\u1ec7 th\u1ed1ng cho r\u1eb1ng b\u1ea1n \u0111ang c\u00f3 d\u1ea5u hi\u1ec7u spam tin nh\u1eafn khi tham gia room nh\u1ea1c. T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n c\u00f3 th\u1ec3 b\u1ecb c\u1ea5m nh\u1eafn tin trong room nh\u1ea1c n\u1ebfu ti\u1ebfp t\u1ee5c vi ph\u1ea1m.\n\nTham kh\u1ea3o th\u00eam t\u1ea1i http://app.example/provision.html. N\u1ebfu b\u1ea1n c\u00f3 khi\u1ebfu n\u1ea1i ho\u1eb7c ph\u1ea3n h\u1ed3i, vui l\u00f2ng li\u00ean h\u1ec7 support@app.example");
        chatMessage.setMessageType(MessageConstants.MessageType.notification);
        chatMessage.setReadState(1);
        messageBusiness.handleNewMessage(app, threadModel, chatMessage, 2);
    }

    /**
     * Keys that are missing keep their current values; a parse error is logged, and fields not yet
     * read keep their defaults (zero on first load).
     */
    private void loadLockState() {
        try {
            String json = prefs.getString("PREF_LOCK_SPAM_ROOM_CHAT",
                    "");
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("lockState"))
                    lockState = jsonObject.getInt("lockState");
                if (jsonObject.has("lockTimeStart"))
                    lockTimeStart = jsonObject.getLong("lockTimeStart");
                if (jsonObject.has("lockTime"))
                    lockTime = jsonObject.getLong("lockTime");
            }
        } catch (Exception e) {
            Logger.error(TAG, "JSONException", e);
        }
    }

    /**
     * On failure the stored value is blanked, so the next loadLockState sees an empty string and
     * keeps the defaults.
     */
    private void saveLockState() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lockState", lockState);
            jsonObject.put("lockTimeStart", lockTimeStart);
            jsonObject.put("lockTime", lockTime);
            prefs.edit().putString("PREF_LOCK_SPAM_ROOM_CHAT",
                    jsonObject.toString())
                    .apply();
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            prefs.edit().putString("PREF_LOCK_SPAM_ROOM_CHAT", "")
                    .apply();
        }
    }

    /**
     * @return -1 if not spam, 3 for duplicate text, 4 for duplicate sticker, or the new lock state
     */
    public int checkSpam(ThreadModel threadMessage, ChatMessage message) {
        // -1 means not spam.
        int lockType = -1;
        switch (message.getMessageType()) {
            case text:
                // The comparison is only against the previous text, and lastText changes only when
                // the text differs, so three identical texts in a row return 3 twice.
                if (lastText.equals(message.getContent())) {
                    lockType = 3;
                    Logger.debug(TAG, "spam text duplicate");
                } else
                    lastText = message.getContent();
                break;
            case voiceSticker:
                // A collection id that does not parse becomes -1 before the comparison.
                int stickerId = TextHelper.parseInt(message.getStickerCollectionId(), -1);
                int stickerItemId = message.getStickerItemId();
                if (stickerId == lastStickerId && stickerItemId == lastStickerExtra) {
                    lockType = 4;
                    Logger.debug(TAG, "spam sticker duplicate");
                } else {
                    lastStickerId = stickerId;
                    lastStickerExtra = stickerItemId;
                }
                break;
        }
        // Duplicates return before the rate check, so they are never added to recentMessages.
        if (lockType != -1)
            return lockType;

        // New messages go to the front, so getLast is the oldest of the five. Example: with
        // messages at 0, 2, 4, 6 and 8 s, a message at 9 s is 9000 ms after the oldest, which is a
        // strike. A message at 11 s instead drops the one at 0 s and is added at the front.
        if (recentMessages.size() >= MAX_MESSAGE_COUNT) {
            if (isWithinTimeWindow(recentMessages.getLast(), message)) {
                // A first strike gives level 1 with 60 s. A strike while at level 1 or 2 gives
                // level 2 with 300 s.
                if (lockState == 1) {
                    lockState = 2;
                    lockTime = LOCK_MESSAGE_LEVEL_STRIKE_2_TIME;
                } else if (lockState == 2) {
                    lockState = 2;
                    lockTime = LOCK_MESSAGE_LEVEL_STRIKE_2_TIME;
                } else {
                    lockState = 1;
                    lockTime = LOCK_MESSAGE_LEVEL_STRIKE_1_TIME;
                }
                sendSpamWarning(threadMessage);
                // The lock is timed from the offending message's own time, not from the current
                // time.
                lockTimeStart = message.getTime();
                saveLockState();
                // With the history cleared, another strike needs five new messages and then a
                // sixth within 10 s of the first of them.
                recentMessages.clear();
                return lockState;
            } else {
                recentMessages.pollLast();
                recentMessages.addFirst(message);
            }
        } else {
            recentMessages.addFirst(message);
        }
        return lockType;
    }

    private boolean isWithinTimeWindow(ChatMessage message1, ChatMessage
            message2) {
        long timeLastMessage = message1.getTime();
        long timeCurrMessage = message2.getTime();

        // The absolute difference makes argument order irrelevant, and the bound is inclusive: a
        // gap of exactly 10000 ms counts as too fast.
        return (Math.abs(timeCurrMessage - timeLastMessage)
                <= MAX_TIME_BETWEEN_MESSAGES);
    }

    /**
     * @return remaining lock time
     */
    public long getRemainingLockTime() {
        // Any state other than 1 or 2 means no lock.
        if (lockState != 1 && lockState != 2)
            return 0;
        if (lockTime == 0)
            return 0;
        // Example: a 60000 ms lock started 45 s ago leaves 15000 ms. The absolute value means a
        // start time ahead of the device clock still counts as time passed.
        long timePass = Math.abs(TimeHelper.getCurrentTime() -
                lockTimeStart);
        if (timePass < lockTime)
            return lockTime - timePass;
        else {
            // Expiry clears only the start and the duration; lockState stays 1 or 2, so the next
            // strike in checkSpam goes to level 2.
            lockTimeStart = 0;
            lockTime = 0;
            saveLockState();
            return 0;
        }
    }

    /**
     * Maps a checkSpam result to a duration: 1 and 4 give 60 s, 2 gives 300 s, and -1, 3 or any
     * other value give 0.
     */
    public long getLockDuration(int lockState) {
        switch (lockState) {
            case 1:
                return LOCK_MESSAGE_LEVEL_STRIKE_1_TIME;
            case 2:
                return LOCK_MESSAGE_LEVEL_STRIKE_2_TIME;
            case 4:
                return LOCK_MESSAGE_LEVEL_STRIKE_1_TIME;
            default:
                return 0;
        }
    }
}
