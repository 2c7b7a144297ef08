package app.call.lookup;

import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * Answer of a lookup that finds (or creates) the thread of an official page.
 */
public interface ThreadLookupCallback {
    void onSuccess(ThreadModel thread);

    void onFailed(int errorCode, String msg);
}
