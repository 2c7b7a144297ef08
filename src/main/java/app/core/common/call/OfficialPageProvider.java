package app.core.common.call;

import com.jalrolix.mocha.database.model.OfficialPage;

import java.util.ArrayList;

/**
 * Holds the official pages (official accounts) the app knows; the list screens read them and
 * hear of a load through OfficialPagesCallback.
 */
public interface OfficialPageProvider {
    ArrayList<OfficialPage> getOfficialPages();

    interface OfficialPagesCallback {
        void onLoaded(ArrayList<OfficialPage> officials);

        void onError(int code, String message);
    }
}
