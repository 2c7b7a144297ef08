package com.jalrolix.mocha.database.model.extra;

import com.jalrolix.mocha.database.model.ChatMessage;

import java.util.ArrayList;

/**
 * The messages a search in one thread loaded, oldest first.
 */
public class SearchResult {
    private ArrayList<ChatMessage> messages;

    public SearchResult(ArrayList<ChatMessage> messages) {
        this.messages = messages == null ? new ArrayList<ChatMessage>() : messages;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }
}
