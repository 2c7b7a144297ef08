package com.jalrolix.mocha.fragment.message.event;

import com.jalrolix.mocha.database.model.ChatMessage;

/**
 * Posted on the EventBus when a thread's end-to-end encryption state changes.
 */
public class E2eStatusEvent {
    private final int threadId;
    private final ChatMessage message;

    public E2eStatusEvent(int threadId, ChatMessage message) {
        this.threadId = threadId;
        this.message = message;
    }
}
