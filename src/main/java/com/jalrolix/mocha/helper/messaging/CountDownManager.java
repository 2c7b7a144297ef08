package com.jalrolix.mocha.helper.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.holder.message.MessageHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts down the answer time of pending music invites (at most 119 s). Each second it takes one
 * second off every running invite and redraws the row that shows it; an invite whose time is up
 * becomes status 3 (timed out) with duration 0 and is saved.
 */
public class CountDownManager {
    private static final long TICK = 1000L;
    private static CountDownManager instance;
    private final ApplicationController app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** running invites by message id */
    private final LinkedHashMap<Integer, ChatMessage> counting = new LinkedHashMap<>();
    /** the row that last registered for a message id */
    private final HashMap<Integer, MessageHolder> holders = new HashMap<>();
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private CountDownManager(ApplicationController app) {
        this.app = app;
    }

    public static synchronized CountDownManager getInstance(Context context) {
        if (instance == null) {
            instance = new CountDownManager((ApplicationController) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A recycled row registers again for the message it now shows, so it is dropped from the id it
     * showed before.
     */
    public void addHolder(MessageHolder holder, int messageId) {
        Iterator<Map.Entry<Integer, MessageHolder>> it = holders.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == holder) {
                it.remove();
            }
        }
        holders.put(messageId, holder);
    }

    public void startCountDown(ChatMessage message) {
        message.setCountingDown(true);
        counting.put(message.getId(), message);
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, TICK);
        }
    }

    public void stopCountDown(ChatMessage message) {
        message.setCountingDown(false);
        counting.remove(message.getId());
        holders.remove(message.getId());
    }

    private void onTick() {
        Iterator<ChatMessage> it = counting.values().iterator();
        while (it.hasNext()) {
            ChatMessage message = it.next();
            int duration = message.getDuration() - (int) TICK;
            if (duration <= 0) {
                it.remove();
                holders.remove(message.getId());
                message.setCountingDown(false);
                message.setMusicStatus(3);
                message.setDuration(0);
                app.getMessageBusiness().saveMessage(message);
                app.getMessageBusiness().notifyUnreadChanged(message.getThreadId());
            } else {
                message.setDuration(duration);
                MessageHolder holder = holders.get(message.getId());
                if (holder != null) {
                    holder.bind(message);
                }
            }
        }
        if (counting.isEmpty()) {
            ticking = false;
        } else {
            handler.postDelayed(tick, TICK);
        }
    }
}
