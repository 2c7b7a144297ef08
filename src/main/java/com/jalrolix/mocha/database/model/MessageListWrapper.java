package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list of messages through an Intent or a Bundle (messages to forward or share).
 */
public class MessageListWrapper implements Serializable {
    private ArrayList<ChatMessage> messages;

    public MessageListWrapper(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }
}
