package app.listener;

import com.jalrolix.mocha.database.model.ChatMessage;

/**
 * Told when a message has been handed to the chat connection.
 */
public interface MessageSendListener {
    void onMessageSent(ChatMessage message);
}
