package com.jalrolix.mocha.database.model.message;

import com.jalrolix.mocha.database.model.ChatMessage;

import java.util.List;

/**
 * A page of messages read from the database, with its size.
 */
public class MessagePage {
    private final int count;
    private final List<ChatMessage> messages;

    public MessagePage(int count, List<ChatMessage> messages) {
        this.count = count;
        this.messages = messages;
    }

    public int getCount() {
        return count;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }
}
