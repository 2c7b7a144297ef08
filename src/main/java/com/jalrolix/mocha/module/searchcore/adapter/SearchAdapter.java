/*
 * Renders the "all" search tab as a list of group rows and note rows, choosing the row layout by
 * whether the item is a SearchSuggestion. Each group row is rebuilt on bind. Its title comes from
 * a string resource and up to PREVIEW_COUNT result rows are drawn by SearchRows. Its "more" click
 * casts the listener to that group's interface and calls one method, doing nothing if the listener
 * does not implement it. A null list shows no rows, and a null listener makes every "more" do
 * nothing.
 */
package com.jalrolix.mocha.module.searchcore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.search.listener.ContactListener;
import com.jalrolix.mocha.module.search.listener.KeengSearchListener;
import com.jalrolix.mocha.module.search.listener.ProvisionalListener;
import com.jalrolix.mocha.module.search.listener.SearchListener;
import com.jalrolix.mocha.module.search.listener.SearchTypeListener;
import com.jalrolix.mocha.module.search.listener.ThreadSearchListener;
import com.jalrolix.mocha.module.search.listener.VideoSearchListener;
import com.jalrolix.mocha.module.search.model.ContactItems;
import com.jalrolix.mocha.module.search.model.ContactSearchItems;
import com.jalrolix.mocha.module.search.model.FriendItems;
import com.jalrolix.mocha.module.search.model.SearchModelResult;
import com.jalrolix.mocha.module.search.model.SearchSuggestion;
import com.jalrolix.mocha.module.search.model.SongItems;
import com.jalrolix.mocha.module.search.model.VideoChannelResult;
import com.natcom.superapp.R;

import java.util.List;

/**
 * The "all" tab of the search: one row per source with its first results and a "more" button
 * that opens the source's own tab (the listener's call for that source), and the note of a source
 * that found nothing (SearchSuggestion). The groups: chats and contacts (ContactSearchItems),
 * videos or channels (VideoChannelResult, one of the two each), films (ContactItems), news
 * (FriendItems), songs and Keeng videos (SearchModelResult) and Tiin (SongItems). It shows the
 * tab's own list (setItems keeps the reference).
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Results shown in a group before its "more".
     */
    static final int PREVIEW_COUNT = 3;
    /**
     * Note rows (SearchSuggestion) and group rows (everything else) use two layouts, so
     * RecyclerView reuses each holder only for its own kind.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_NOTE = 2;

    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied: changes to the caller's list show after a notify.
     */
    private List<Object> items;
    private SearchListener listener;
    private String keyword = "";

    public SearchAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView requests no positions and the methods below
        // never read a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof SearchSuggestion ? TYPE_NOTE : TYPE_GROUP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_NOTE ? R.layout.holder_search_suggestion : R.layout.holder_search_group;
        return new RowHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = items.get(position);
        // Notes carry only text, the keyword and its label, with no result rows and no "more".
        if (item instanceof SearchSuggestion) {
            SearchSuggestion note = (SearchSuggestion) item;
            ((TextView) view.findViewById(R.id.tv_title)).setText(note.getKeyword());
            ((TextView) view.findViewById(R.id.tv_description)).setText(note.getLabel());
            return;
        }
        LinearLayout container = view.findViewById(R.id.layout_items);
        // A recycled holder still holds the previous group's rows; without this they would pile up
        // across binds.
        container.removeAllViews();
        TextView title = view.findViewById(R.id.tv_title);
        View more = view.findViewById(R.id.button_more);
        if (item instanceof ContactSearchItems) {
            bindGroup(title, container, R.string.search_tab_chat, ((ContactSearchItems) item).getItems());
            // The click listener is replaced on every bind, so a recycled row never keeps another
            // group's action.
            more.setOnClickListener(v -> {
                if (listener instanceof ProvisionalListener) ((ProvisionalListener) listener).onShowMore();
            });
        } else if (item instanceof VideoChannelResult) {
            VideoChannelResult result = (VideoChannelResult) item;
            // A non-null video list wins even when it is empty; channels show only when videos is
            // null.
            if (result.getVideos() != null) {
                bindGroup(title, container, R.string.search_tab_video, result.getVideos());
                more.setOnClickListener(v -> {
                    if (listener instanceof VideoSearchListener) ((VideoSearchListener) listener).onVideosEmpty();
                });
            } else {
                bindGroup(title, container, R.string.search_tab_channel, result.getChannels());
                more.setOnClickListener(v -> {
                    if (listener instanceof VideoSearchListener) ((VideoSearchListener) listener).onChannelsEmpty();
                });
            }
        } else if (item instanceof ContactItems) {
            bindGroup(title, container, R.string.search_tab_movies, ((ContactItems) item).getContacts());
            more.setOnClickListener(v -> {
                if (listener instanceof ContactListener) ((ContactListener) listener).onContactsRefresh();
            });
        } else if (item instanceof FriendItems) {
            bindGroup(title, container, R.string.search_tab_news, ((FriendItems) item).getFriends());
            more.setOnClickListener(v -> {
                if (listener instanceof ThreadSearchListener) ((ThreadSearchListener) listener).onEmptyThreads();
            });
        } else if (item instanceof SongItems) {
            bindGroup(title, container, R.string.search_tab_tiin, ((SongItems) item).getSongs());
            more.setOnClickListener(v -> {
                if (listener instanceof SearchTypeListener) ((SearchTypeListener) listener).onTypeCleared();
            });
        } else if (item instanceof SearchModelResult) {
            SearchModelResult result = (SearchModelResult) item;
            // Songs lead the group when there are any; the Keeng videos follow them.
            boolean songs = result.getModels() != null && !result.getModels().isEmpty();
            bindGroup(title, container, songs ? R.string.search_tab_music : R.string.search_tab_keeng_video,
                    songs ? result.getModels() : result.getRecentModels());
            // The Keeng videos follow the songs under the music title. addRows caps each call
            // separately, so 2 songs and 5 videos give 2 + 3 = 5 rows.
            if (songs) addRows(container, result.getRecentModels());
            more.setOnClickListener(v -> {
                if (!(listener instanceof KeengSearchListener)) return;
                // songs was fixed at bind time, so this row's "more" calls onLoadMore when the
                // group shows songs and onNoResult when it shows only Keeng videos.
                if (songs) ((KeengSearchListener) listener).onLoadMore();
                else ((KeengSearchListener) listener).onNoResult();
            });
        }
    }

    private void bindGroup(TextView title, LinearLayout container, int titleRes, List<?> results) {
        title.setText(activity.getString(titleRes));
        addRows(container, results);
    }

    /**
     * A null list adds nothing. Otherwise the first min(size, 3) results are inflated without
     * attaching and then added to the container.
     */
    private void addRows(LinearLayout container, List<?> results) {
        if (results == null) return;
        for (int i = 0; i < results.size() && i < PREVIEW_COUNT; i++) {
            View row = inflater.inflate(R.layout.holder_search_result, container, false);
            // Each row gets the adapter's listener, the same one the "more" buttons use.
            SearchRows.bind(row, results.get(i), listener);
            container.addView(row);
        }
    }

    /**
     * Plain holder: onBindViewHolder looks up every view again on each bind.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
