package app.listener;

import app.api.response.ApiResponse;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

public interface MessageEventListener {
    /**
     * Message identity arrives as an id string here but as a ChatMessage in the other callbacks.
     */
    void onMessageIdSent(String msgid, ThreadModel thread);
    void onMessageAdded(int index, ChatMessage msg, boolean self, String senderId);
    void onMessageSent(ChatMessage msg, ThreadModel thread);
    /**
     * Pairs the message with an ApiResponse, unlike the thread-based sent and failed callbacks.
     */
    void onMessageStateChanged(ChatMessage msg, ApiResponse response);
    void onMessageFailed(ChatMessage msg, ThreadModel thread);
    void onUnreadCountChanged(int unreadCount);
    void onSyncComplete();
    void onTyping(String account);
    void onSeen(int seenerTime);
    /**
     * The media shown for a thread changed (the message whose media it is, when one is).
     */
    void onMediaDetailUpdated(ChatMessage msg, ThreadModel thread);
}
