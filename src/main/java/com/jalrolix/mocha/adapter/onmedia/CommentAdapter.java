package com.jalrolix.mocha.adapter.onmedia;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.FeedActionListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.onmedia.CommentHolder;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/**
 * The comments of a feed, replies included, one CommentHolder each. A long press on a row goes
 * to the ItemClickListener with the row's position.
 */
public class CommentAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private ArrayList<FeedAction> feedActions;
    private final FeedActionListener listener;
    private final TagMocha.OnClickTag onClickTag;
    private final ItemClickListener itemClickListener;

    public CommentAdapter(ApplicationController app, ArrayList<FeedAction> feedActions,
                          FeedActionListener listener, TagMocha.OnClickTag onClickTag,
                          ItemClickListener itemClickListener) {
        this.app = app;
        this.inflater = LayoutInflater.from(app);
        this.feedActions = feedActions;
        this.listener = listener;
        this.onClickTag = onClickTag;
        this.itemClickListener = itemClickListener;
    }

    public void setData(ArrayList<FeedAction> feedActions) {
        this.feedActions = feedActions;
    }

    @Override
    public int getItemCount() {
        return feedActions == null ? 0 : feedActions.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CommentHolder holder = new CommentHolder(inflater.inflate(R.layout.holder_onmedia_comment, parent, false), app);
        holder.setListener(listener);
        holder.setOnClickTag(onClickTag);
        holder.setItemClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        FeedAction feedAction = feedActions.get(position);
        ((CommentHolder) holder).setPosition(position);
        holder.bind(feedAction);
        holder.bindItemClick(position, feedAction);
    }
}
