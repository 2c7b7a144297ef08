/*
 * Flattens one article into a list of mixed rows: the NewsItem itself, its ContentBlock body
 * blocks and further NewsItems, with each row's class and block type choosing one of five layouts.
 * Every setter rebuilds the whole list and redraws all rows. Taps leave through the
 * TiinItemListener: category to onTagClick, image to onImageItemClick, play to onItemAction with
 * the video's slot, other articles to onItemSelected or, on long press, onItemLongClick.
 */
package com.jalrolix.mocha.module.news.detail.child.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.tiin.base.listener.TiinItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an article page: its head (title, description, category and age), its body blocks
 * (text, image, video), then the further articles loaded page by page and the related ones.
 */
public class NewsDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Body block kinds as the services send them.
     */
    public static final int BLOCK_TEXT = 1;
    public static final int BLOCK_IMAGE = 2;
    public static final int BLOCK_VIDEO = 3;

    /**
     * Row view types; the three block rows share the numbers of the block kinds, but
     * getItemViewType maps them explicitly rather than relying on that.
     */
    private static final int ROW_HEADER = 0;
    private static final int ROW_TEXT = 1;
    private static final int ROW_IMAGE = 2;
    private static final int ROW_VIDEO = 3;
    private static final int ROW_NEWS = 4;

    /**
     * The slot of a video block in which the player is shown while it plays.
     */
    public static class PendingVideo {
        public final ViewGroup target;

        public PendingVideo(ViewGroup target) {
            this.target = target;
        }
    }

    private final Context context;
    private final TiinItemListener listener;
    private final boolean fromTiin;
    private NewsItem item;
    private final List<NewsItem> moreItems = new ArrayList<>();
    private final List<NewsItem> relatedItems = new ArrayList<>();
    /**
     * Flat backing list of mixed row objects rebuilt by buildRows; adapter positions index into
     * it, and the typed lists above are only its sources.
     */
    private final List<Object> rows = new ArrayList<>();

    public NewsDetailAdapter(Context context, NewsItem item, TiinItemListener listener, boolean fromTiin) {
        this.context = context;
        this.item = item;
        this.listener = listener;
        this.fromTiin = fromTiin;
        buildRows();
    }

    public boolean isFromTiin() {
        return fromTiin;
    }

    public void setItem(NewsItem item) {
        this.item = item;
        buildRows();
    }

    /**
     * The items are copied into the adapter's own list, so null clears it and later changes to the
     * caller's list do not show.
     */
    public void setMoreItems(List<NewsItem> items) {
        moreItems.clear();
        if (items != null) moreItems.addAll(items);
        buildRows();
    }

    public void setRelatedItems(List<NewsItem> items) {
        relatedItems.clear();
        if (items != null) relatedItems.addAll(items);
        buildRows();
    }

    /**
     * Order is the article as head, its body blocks, then related articles, then more articles;
     * with a null item there is no head, so row 0 is an article row.
     */
    private void buildRows() {
        rows.clear();
        if (item != null) {
            rows.add(item);
            if (item.getBody() != null) rows.addAll(item.getBody());
        }
        rows.addAll(relatedItems);
        rows.addAll(moreItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Example: an article with a text and a video block plus two related items gives rows item,
     * text, video, related, related, with types 0, 1, 3, 4, 4.
     */
    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        // Identity with the current item, not position 0 alone, marks the head, so when item is
        // null a related article in row 0 is drawn as a news row.
        if (position == 0 && row == item) return ROW_HEADER;
        if (row instanceof ContentBlock) {
            int type = ((ContentBlock) row).getType();
            if (type == BLOCK_IMAGE) return ROW_IMAGE;
            if (type == BLOCK_VIDEO) return ROW_VIDEO;
            // Any block type other than image or video, including BLOCK_TEXT and unknown ones,
            // falls back to a text row.
            return ROW_TEXT;
        }
        return ROW_NEWS;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case ROW_HEADER:
                layout = R.layout.holder_news_detail_header;
                break;
            case ROW_IMAGE:
                layout = R.layout.holder_news_block_image;
                break;
            case ROW_VIDEO:
                layout = R.layout.holder_news_block_video;
                break;
            case ROW_TEXT:
                layout = R.layout.holder_news_block_text;
                break;
            default:
                layout = R.layout.holder_normal_news;
                break;
        }
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Object row = rows.get(position);
        // Branching on the holder's view type keeps each cast below matched to the layout inflated
        // for it.
        switch (holder.getItemViewType()) {
            case ROW_HEADER:
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setText(R.id.tv_desc, item.getDescription());
                // A zero or negative timestamp leaves the age blank; otherwise it is shown
                // relative to now, such as "5 minutes ago".
                holder.setText(R.id.tv_datetime, item.getTimeStamp() > 0
                        ? DateUtils.getRelativeTimeSpanString(item.getTimeStamp()) : "");
                holder.setText(R.id.tv_category, item.getCategoryName());
                holder.setOnClickListener(R.id.tv_category, v -> {
                    // Taps on an empty category name are ignored.
                    if (listener != null && !TextUtils.isEmpty(item.getCategoryName())) {
                        listener.onTagClick(item.getCategoryName(), item.getCategory());
                    }
                });
                break;
            case ROW_TEXT:
                // Text block content is parsed as HTML by TextHelper before display.
                holder.setText(R.id.tv_content, TextHelper.fromHtml(((ContentBlock) row).getContent()));
                break;
            case ROW_IMAGE: {
                ContentBlock block = (ContentBlock) row;
                ImageView image = holder.getView(R.id.iv_image);
                // For image blocks the content field holds the image address, loaded by Glide with
                // the cover drawable shown until it arrives.
                Glide.with(context).load(block.getContent()).placeholder(R.drawable.bg_news_cover).into(image);
                image.setOnClickListener(v -> {
                    if (listener != null) listener.onImageItemClick(block);
                });
                break;
            }
            case ROW_VIDEO: {
                ContentBlock block = (ContentBlock) row;
                ImageView image = holder.getView(R.id.iv_image);
                Glide.with(context).load(block.getImagePath()).placeholder(R.drawable.bg_news_cover).into(image);
                // Looked up at bind and captured, so the play tap hands the listener this row's
                // own container.
                ViewGroup slot = holder.getView(R.id.video_container);
                holder.setOnClickListener(R.id.tv_play, v -> {
                    if (listener != null) {
                        // getAdapterPosition is read at tap time, so it stays correct after rows
                        // above change, and is RecyclerView.NO_POSITION (-1) once the row is gone.
                        listener.onItemAction(block, holder.getAdapterPosition(), new PendingVideo(slot));
                    }
                });
                break;
            }
            default: {
                NewsItem news = (NewsItem) row;
                holder.setText(R.id.tv_title, news.getTitle());
                holder.setText(R.id.tv_category, news.getCategoryName());
                ImageView cover = holder.getView(R.id.iv_cover);
                Glide.with(context).load(news.getImage()).placeholder(R.drawable.bg_news_cover).into(cover);
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onItemSelected(news);
                });
                // Returning true consumes the long press so the plain click does not also fire.
                holder.itemView.setOnLongClickListener(v -> {
                    if (listener != null) listener.onItemLongClick(news);
                    return true;
                });
                break;
            }
        }
    }
}
