/*
 * Callbacks for actions on a single chat message, such as open, copy, forward or delete. Every
 * method receives the ChatMessage concerned, so the host needs no extra lookup.
 */
package app.listener;

import com.jalrolix.mocha.database.model.ChatMessage;

public interface ChatItemListener {
    void onMessageOpen(ChatMessage item);
    void onMessageCopy(ChatMessage item);
    void onMessageForward(ChatMessage item);
    void onMessageDelete(ChatMessage item);
    void onMessageRecall(ChatMessage item);
    void onMessagePin(ChatMessage item);
    void onMessageStar(ChatMessage item);
    void onMessageReport(ChatMessage item);

    /**
     * Sits apart from the action callbacks above and reports a created message.
     */
    void onMessageCreated(ChatMessage item);
}
