/*
 * Builds the OnMedia feed list. getItemViewType maps each FeedModelOnMedia to one of nine row
 * kinds by looking at its FeedContent. onCreateViewHolder inflates the matching layout and holder
 * and wires in the shared feed callback and tag-click handler. onBindViewHolder passes the raw
 * item to the holder's bind. The activity from setActivity is handed to the audio, movie, channel
 * and suggest-friend holders when they are created, so it has to be set before the first layout.
 * Content that matches no known kind falls back to the news row.
 */
package com.jalrolix.mocha.adapter.onmedia;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.FeedActionCallback;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.ChannelHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.FastNewsHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.ImageGridHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OMFeedMovieViewHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OMFeedVideoViewHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OpenKeengHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.SingleImageHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.TotalHolder;

import java.util.ArrayList;

/**
 * The OnMedia feed list. Each feed gets the row that fits its item type, in the same order of
 * checks as the feed detail header (CommentFragment.inflateFeedHolder); the synthetic
 * "make_friend" feed shows its suggested users in a horizontal list.
 */
public class FeedAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * These row-kind ids are returned by getItemViewType and switched on in onCreateViewHolder.
     * TYPE_NEWS, and any id not listed there, lands in the default news case.
     */
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_MOVIE = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_IMAGE_SINGLE = 4;
    private static final int TYPE_IMAGE_ALBUM = 5;
    private static final int TYPE_TOTAL = 6;
    private static final int TYPE_CHANNEL = 7;
    private static final int TYPE_SUGGEST_FRIEND = 8;

    private final ApplicationController app;
    private final LayoutInflater inflater;
    /**
     * The element type is unchecked, but getItemViewType casts every item to FeedModelOnMedia, so
     * the list must hold only those.
     */
    private ArrayList<?> feeds;
    private final FeedActionCallback listener;
    private final TagMocha.OnClickTag onClickTag;
    /**
     * Not final and not passed to the constructor; it is read only while holders are being
     * created, so a later change does not reach rows that already exist.
     */
    private BaseSlidingFragmentActivity activity;

    public FeedAdapter(ApplicationController app, ArrayList<?> feeds, FeedActionCallback listener,
                       TagMocha.OnClickTag onClickTag) {
        this.app = app;
        this.inflater = LayoutInflater.from(app);
        this.feeds = feeds;
        this.listener = listener;
        this.onClickTag = onClickTag;
    }

    public void setActivity(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
    }

    public void setFeeds(ArrayList<?> feeds) {
        this.feeds = feeds;
    }

    /**
     * A null list or an out-of-range position gives null instead of throwing. getItemViewType then
     * turns that null into a news row.
     */
    public Object getItem(int position) {
        if (feeds == null || position < 0 || position >= feeds.size()) {
            return null;
        }
        return feeds.get(position);
    }

    @Override
    public int getItemCount() {
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedModelOnMedia feedModel = (FeedModelOnMedia) getItem(position);
        FeedContent feedContent = feedModel == null ? null : feedModel.getFeedContent();
        // A missing model or missing content leaves nothing to classify, so it gets the plain news
        // row.
        if (feedContent == null) {
            return TYPE_NEWS;
        }
        String itemType = feedContent.getItemType();
        String itemSubType = feedContent.getItemSubType();
        // The checks run in a fixed order and the first match wins. For example, content that is
        // both audio and channel becomes an audio row. make_friend is tested before any
        // FeedContentUtils helper, so those helpers never see it.
        if (TextUtils.isEmpty(itemType)) {
            return TYPE_NEWS;
        } else if ("make_friend".equals(itemType)) {
            return TYPE_SUGGEST_FRIEND;
        } else if (FeedContentUtils.isAudioContent(feedContent)) {
            return TYPE_AUDIO;
        } else if (FeedContentUtils.isFilmContent(feedContent)) {
            return TYPE_MOVIE;
        } else if (FeedContentUtils.isVideoMedia(feedModel)) {
            return TYPE_VIDEO;
        } else if ("profile_avatar".equals(itemType) || "profile_cover".equals(itemType)) {
            return TYPE_IMAGE_SINGLE;
        } else if ("profile_album".equals(itemType)
                || ("social".equals(itemType) && "social_image".equals(itemSubType))) {
            // One image uses the single-image row, two or more the grid, none the news row.
            if (feedContent.getListImage() == null || feedContent.getListImage().isEmpty()) {
                return TYPE_NEWS;
            }
            return feedContent.getListImage().size() == 1 ? TYPE_IMAGE_SINGLE : TYPE_IMAGE_ALBUM;
        } else if ("total".equals(itemType)) {
            return TYPE_TOTAL;
        } else if (FeedContentUtils.isChannelContent(feedContent)) {
            return TYPE_CHANNEL;
        }
        // An item type that no branch recognizes also gets the news row.
        return TYPE_NEWS;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        OnMediaFeedHolder holder;
        // Each case inflates its own layout and builds its holder. The cases differ in which of
        // bindViews and bindContentViews they call: the total row calls neither, and the movie,
        // single-image, album and channel rows call only bindViews.
        switch (viewType) {
            case TYPE_SUGGEST_FRIEND:
                view = inflater.inflate(R.layout.holder_onmedia_suggest_friend, parent, false);
                // Returns straight away, because SuggestFriendHolder is a plain BaseHolder and
                // does not take setListener or setOnClickTag. It gives the feed callback to its
                // inner adapter instead.
                return new SuggestFriendHolder(view);
            case TYPE_AUDIO:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_audio, parent, false);
                holder = new OpenKeengHolder(view, app, activity);
                holder.bindViews(view);
                holder.bindContentViews(view);
                break;
            case TYPE_MOVIE:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_movie, parent, false);
                holder = new OMFeedMovieViewHolder(view, app, activity);
                holder.bindViews(view);
                break;
            case TYPE_VIDEO:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_video, parent, false);
                holder = new OMFeedVideoViewHolder(view, app);
                holder.bindViews(view);
                holder.bindContentViews(view);
                break;
            case TYPE_IMAGE_SINGLE:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_image_single, parent, false);
                holder = new SingleImageHolder(view, app);
                holder.bindViews(view);
                break;
            case TYPE_IMAGE_ALBUM:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_image_album, parent, false);
                holder = new ImageGridHolder(view, app);
                holder.bindViews(view);
                break;
            case TYPE_TOTAL:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_total, parent, false);
                holder = new TotalHolder(view, app);
                break;
            case TYPE_CHANNEL:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_channel, parent, false);
                holder = new ChannelHolder(view, app, activity);
                holder.bindViews(view);
                break;
            default:
                view = inflater.inflate(R.layout.holder_onmedia_feeds_news, parent, false);
                holder = new FastNewsHolder(view, app);
                holder.bindViews(view);
                holder.bindContentViews(view);
                break;
        }
        // Every OnMediaFeedHolder row shares the single callback and tag handler given to the
        // constructor.
        holder.setListener(listener);
        holder.setOnClickTag(onClickTag);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        // Goes through getItem, so an out-of-range position passes null to bind instead of
        // throwing.
        holder.bind(getItem(position));
    }

    /**
     * The "make_friend" row: its title is the feed's user status, and each suggested user is one
     * cell of a horizontal list.
     */
    private class SuggestFriendHolder extends BaseHolder {
        private final TextView titleView;
        private final SuggestFriendAdapter suggestAdapter;

        SuggestFriendHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvw_suggest_friend_title);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_suggest_friend);
            // A horizontal, non-reversed list built on the row's own context.
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Each recycled row gets one inner adapter. It starts with an empty list and is
            // refilled on every bind, and the activity field is read here when the row is created.
            suggestAdapter = new SuggestFriendAdapter(activity, new ArrayList<>());
            suggestAdapter.setListener(listener);
            recyclerView.setAdapter(suggestAdapter);
        }

        @Override
        public void bind(Object object) {
            FeedModelOnMedia feedModel = (FeedModelOnMedia) object;
            // The cast holds because only items typed TYPE_SUGGEST_FRIEND, meaning the make_friend
            // item type, are given this holder.
            titleView.setText(feedModel.getUserStatus());
            suggestAdapter.setUsers(feedModel.getListSuggestFriend());
            // setUsers only swaps the list reference, so this full refresh is what redraws the
            // cells for the new feed.
            suggestAdapter.notifyDataSetChanged();
        }
    }
}
