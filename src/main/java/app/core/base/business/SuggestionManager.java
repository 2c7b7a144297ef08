package app.core.base.business;

import com.jalrolix.mocha.database.model.MediaItem;

import java.util.ArrayList;

/** The suggested people of the contact screen (SchedulerHelper.loadSuggestions loads them). */
public final class SuggestionManager {
    private SuggestionManager() {
    }

    /** Told of a suggestion request (its id): all rows, an error, or a page of rows. */
    public interface MediaLoadListener {
        void onMediaLoaded(int requestId, ArrayList<MediaItem> items);

        void onMediaError(int requestId, int code, boolean isFromServer);

        void onMediaPartial(int requestId, ArrayList<MediaItem> items, boolean isLastPage);
    }
}
