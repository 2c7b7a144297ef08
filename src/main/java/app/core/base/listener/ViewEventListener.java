package app.core.base.listener;

import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * The note list's actions on an item: it changed (redraw it), or its thread is to be opened.
 */
public interface ViewEventListener {
    void updateMessage(Object item);

    void openThread(ThreadModel thread);
}
