/*
 * Flattens one news item into a single list: position 0 is the title, positions 1 to body.size()
 * are the body blocks, and the rest are related news items. getItemViewType works out the row kind
 * from that layout and from each block's type. onCreateViewHolder builds title, text and picture
 * rows in code and related rows from item_news_hot, and onBindViewHolder finds the data with the
 * same offsets. Related rows are bound through NewsHotAdapter.bindNews, and all taps go to one
 * DetailListener.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.database.model.onmedia.NewsHotDetailModel;
import com.jalrolix.mocha.database.model.onmedia.NewsHotModel;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * One hot news item: its title, its body (text blocks and pictures), then the related news. A
 * tap on text, on a picture or on a related item tells the listener.
 */
public class NewsHotDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A body block of type 2 is a picture (its content is the link); other types are text. */
    private static final int BLOCK_PICTURE = 2;
    /**
     * View types. TYPE_PICTURE has the same value 2 as BLOCK_PICTURE, but one is a view type and
     * the other a block type from the model.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_PICTURE = 2;
    private static final int TYPE_RELATED = 3;

    public interface DetailListener {
        void onNewsHotClick(NewsHotModel item);

        void onDetailBodyClick(NewsHotDetailModel item);

        void onDetailClick(NewsHotDetailModel item);
    }

    private final Context context;
    private final NewsHotModel news;
    private final DetailListener listener;
    /**
     * Kept as a copy, so later changes to the model's list do not change the row count under the
     * RecyclerView.
     */
    private ArrayList<NewsHotDetailModel> body = new ArrayList<>();
    /**
     * Held by reference, not copied. setRelatedNews does not notify, so new related items appear
     * on the next refresh.
     */
    private ArrayList<NewsHotModel> related = new ArrayList<>();

    public NewsHotDetailAdapter(Context context, NewsHotModel news, DetailListener listener) {
        this.context = context;
        this.news = news;
        this.listener = listener;
        // The body known at construction is shown at once; setDetailBody can replace it later.
        if (news != null && news.getBody() != null) body = new ArrayList<>(news.getBody());
    }

    public void setDetailBody(ArrayList<NewsHotDetailModel> body) {
        this.body = body == null ? new ArrayList<>() : new ArrayList<>(body);
        notifyDataSetChanged();
    }

    public void setRelatedNews(ArrayList<NewsHotModel> related) {
        this.related = related == null ? new ArrayList<>() : related;
    }

    @Override
    public int getItemCount() {
        // The title row always counts, so an item with no body and no related news still has one
        // row. For example, 4 body blocks and 3 related items give 8 rows.
        return 1 + body.size() + related.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_TITLE;
        // With 4 body blocks, positions 1 to 4 are body rows (block index is position - 1), and
        // related rows start at position 5.
        if (position <= body.size()) {
            return body.get(position - 1).getType() == BLOCK_PICTURE ? TYPE_PICTURE : TYPE_TEXT;
        }
        return TYPE_RELATED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_RELATED) {
            return new NewsHotAdapter.NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_news_hot, parent, false));
        }
        View view;
        if (viewType == TYPE_PICTURE) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            view = image;
        } else {
            TextView text = new TextView(context);
            text.setTextColor(0xFF212121);
            if (viewType == TYPE_TITLE) {
                text.setTypeface(Typeface.DEFAULT_BOLD);
                text.setTextSize(18);
            }
            view = text;
        }
        // 12 dp of horizontal and 6 dp of vertical padding: at density 3.0 that is 36 px and 18
        // px. padding / 2 is integer division.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract. No extra fields are
        // needed, since itemView is itself the TextView or ImageView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_TITLE) {
            ((TextView) holder.itemView).setText(news == null ? "" : news.getTitle());
        } else if (type == TYPE_RELATED) {
            // The related index is the position minus the title row and the body; with 4 body
            // blocks, position 5 is related item 0. The lambda adapts DetailListener to
            // NewsHotAdapter.ItemListener.
            NewsHotAdapter.bindNews(context, (NewsHotAdapter.NewsHolder) holder,
                    related.get(position - 1 - body.size()), item -> listener.onNewsHotClick(item));
        } else {
            final NewsHotDetailModel block = body.get(position - 1);
            if (type == TYPE_PICTURE) {
                // For a picture block, the content is loaded as the picture's link.
                Glide.with(context).load(block.getContent()).into((ImageView) holder.itemView);
                // A picture tap calls onDetailClick, while a text tap below calls
                // onDetailBodyClick.
                holder.itemView.setOnClickListener(v -> listener.onDetailClick(block));
            } else {
                ((TextView) holder.itemView).setText(block.getContent());
                holder.itemView.setOnClickListener(v -> listener.onDetailBodyClick(block));
            }
        }
    }
}
