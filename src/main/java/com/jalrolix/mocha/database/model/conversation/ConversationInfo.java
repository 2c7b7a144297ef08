package com.jalrolix.mocha.database.model.conversation;

import java.io.Serializable;

/**
 * What the chat screen restores for a one-to-one conversation: the number the chat was opened
 * from (its action source), the index of the last message shown (-1 none) and the draft.
 */
public class ConversationInfo implements Serializable {
    private String actionSource;
    private int lastMessageIndex;
    private String draftMessage;

    public ConversationInfo(String actionSource, int lastMessageIndex, String draftMessage) {
        this.actionSource = actionSource;
        this.lastMessageIndex = lastMessageIndex;
        this.draftMessage = draftMessage;
    }

    public String getActionSource() {
        return actionSource;
    }

    public int getLastMessageIndex() {
        return lastMessageIndex;
    }

    public String getDraftMessage() {
        return draftMessage;
    }
}
