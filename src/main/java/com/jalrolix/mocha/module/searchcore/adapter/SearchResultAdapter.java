package com.jalrolix.mocha.module.searchcore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.search.holder.VideoDetailHolder;
import com.jalrolix.mocha.module.search.listener.SearchListener;
import com.natcom.superapp.R;

import java.util.List;

/**
 * The results of one search tab, one row each: videos in their own row (VideoDetailHolder), every
 * other result in the plain row. It shows the tab's own list (setItems keeps the reference): the
 * tab changes the list and calls notifyDataSetChanged.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_ROW = 2;

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<Object> items;
    private SearchListener listener;
    private String keySearch = "";
    private int itemType;

    public SearchResultAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The kind of list the rows are in, handed to the video rows.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * The keyword the rows were found with.
     */
    public void setKeySearch(String keySearch) {
        this.keySearch = keySearch;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof Video ? TYPE_VIDEO : TYPE_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIDEO) {
            return new VideoDetailHolder(inflater.inflate(R.layout.holder_search_video, parent, false),
                    activity, listener, itemType);
        }
        return new RowHolder(inflater.inflate(R.layout.holder_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof VideoDetailHolder) {
            ((VideoDetailHolder) holder).bindData(item, position, keySearch);
        } else {
            SearchRows.bind(holder.itemView, item, listener);
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
