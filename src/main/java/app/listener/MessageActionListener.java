/*
 * Thread-level message callbacks: deletion with a result string, thread selection, clearing,
 * sending, and reading by thread id.
 */
package app.listener;

import com.jalrolix.mocha.database.model.ThreadModel;

public interface MessageActionListener {

    void onMessageDeleted(String successRes);
    void onMessageSelected(ThreadModel thread);
    void onMessageCleared();
    void onMessageSent();
    void onMessageRead(String threadId);
}
