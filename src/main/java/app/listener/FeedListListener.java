package app.listener;

import com.jalrolix.mocha.database.model.StrangerInfo;

import java.util.ArrayList;

public interface FeedListListener {
    /**
     * An empty result has its own callback alongside onListLoaded.
     */
    void onListLoaded(ArrayList<StrangerInfo> items, boolean isRefresh);

    void onListEmpty();

    void onLoadStateChanged(boolean isLoading, int page);
}
