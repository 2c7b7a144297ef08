package app.call;

import com.jalrolix.mocha.database.model.OfficialPage;

import java.util.ArrayList;

/**
 * Answers of the official-page requests (follow, unfollow, list).
 */
public final class PageCallbacks {

    private PageCallbacks() {
    }

    /** An action on a page: done, or failed with the server's code and text. */
    public interface ActionCallback {
        void onSuccess();

        void onFailure(int code, String error);
    }

    /** The list of official pages, or the error. */
    public interface CallBack {
        void onResponse(ArrayList<OfficialPage> pages);

        void onError(int code, String msg);
    }
}
