package com.jalrolix.mocha.module.newdetails.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.news.model.NewsItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base adapter of the news and Tiin lists: rows of one layout bound by convert, an empty view shown
 * in place of an empty list, and a load-more footer (an AdapterEventListener) that asks the
 * LoadMoreListener for the next page when the list is scrolled near its end.
 */
public abstract class NewsDetailsCallback<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    protected static final int TYPE_EMPTY = 0x1001;
    protected static final int TYPE_FOOTER = 0x1002;

    protected final Context context;
    protected final int layoutResId;
    protected List<T> data;

    private View emptyView;
    private AdapterEventListener footer = new AdapterEventListener();
    private LoadMoreListener loadMoreListener;
    private ItemClickListener itemClickListener;
    private int loadMoreThreshold = 1;
    private int loadMoreState = AdapterEventListener.STATE_DEFAULT;

    protected NewsDetailsCallback(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    /**
     * Fills a row with its item.
     */
    protected abstract void convert(BaseViewHolder holder, T item, int position);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /**
     * Replaces the rows. The list is kept as given (the screens pass their own list).
     */
    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<>() : newData;
        loadMoreState = AdapterEventListener.STATE_DEFAULT;
        notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones.
     */
    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) return;
        if (data == newData) return;
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Shown as the only row while the list is empty.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        notifyDataSetChanged();
    }

    public void setAdapterEventListener(AdapterEventListener footer) {
        if (footer != null) this.footer = footer;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * How many rows before the end binding a row asks for the next page.
     */
    public void setLoadMoreThreshold(int loadMoreThreshold) {
        this.loadMoreThreshold = Math.max(0, loadMoreThreshold);
    }

    /**
     * The page asked for arrived: the footer waits for the next scroll to the end.
     */
    public void loadMoreComplete() {
        setLoadMoreState(AdapterEventListener.STATE_DEFAULT);
    }

    /**
     * No more pages: the footer says so and nothing more is asked.
     */
    public void loadMoreEnd() {
        setLoadMoreState(AdapterEventListener.STATE_END);
    }

    /**
     * The page failed: the footer offers a retry on tap.
     */
    public void loadMoreFail() {
        setLoadMoreState(AdapterEventListener.STATE_FAIL);
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }

    private void setLoadMoreState(int state) {
        loadMoreState = state;
        if (hasFooter()) notifyItemChanged(data.size());
    }

    private boolean isEmptyShown() {
        return data.isEmpty() && emptyView != null;
    }

    private boolean hasFooter() {
        return loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) return 1;
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) return TYPE_EMPTY;
        if (position >= data.size()) return TYPE_FOOTER;
        return getRowType(position);
    }

    /**
     * The view type of a data row; subclasses with several row layouts override it.
     */
    protected int getRowType(int position) {
        return 0;
    }

    /**
     * The layout of a data row of this type.
     */
    protected int getRowLayout(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return new BaseViewHolder(emptyView);
        }
        if (viewType == TYPE_FOOTER) {
            View view = footer.createView(parent);
            BaseViewHolder holder = new BaseViewHolder(view);
            view.setOnClickListener(v -> {
                if (loadMoreState == AdapterEventListener.STATE_FAIL) requestMore();
            });
            return holder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getRowLayout(viewType), parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION && position < data.size()) {
                itemClickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_EMPTY) return;
        if (type == TYPE_FOOTER) {
            footer.convert(holder.itemView, loadMoreState);
            return;
        }
        convert(holder, data.get(position), position);
        if (position >= data.size() - 1 - loadMoreThreshold && loadMoreState == AdapterEventListener.STATE_DEFAULT) {
            requestMore();
        }
    }

    private void requestMore() {
        if (loadMoreListener == null || data.isEmpty()) return;
        loadMoreState = AdapterEventListener.STATE_LOADING;
        loadMoreListener.onLoadMore();
    }

    /**
     * Fills an article row (the holder_*_news and holder_*_tiin layouts): cover, title, category
     * and age. Views the row lacks are skipped.
     */
    protected static void bindNews(BaseViewHolder holder, NewsItem item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_category, item.getCategoryName());
        holder.setText(R.id.tv_datetime, item.getTimeStamp() > 0
                ? DateUtils.getRelativeTimeSpanString(item.getTimeStamp()) : "");
        ImageView cover = holder.getView(R.id.iv_cover);
        if (cover != null) {
            if (TextUtils.isEmpty(item.getImage())) {
                Glide.with(cover).clear(cover);
                cover.setImageResource(R.drawable.bg_news_cover);
            } else {
                Glide.with(cover).load(item.getImage()).placeholder(R.drawable.bg_news_cover).into(cover);
            }
        }
    }

    /**
     * Lists articles inside a row (an event or topic card): a tap on one opens it, its option
     * button shows its menu.
     */
    protected static void addNewsRows(LinearLayout container, List<? extends NewsItem> items,
                                      NewsAction open, NewsAction options) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (NewsItem news : items) {
            View row = inflater.inflate(R.layout.holder_normal_news, container, false);
            BaseViewHolder rowHolder = new BaseViewHolder(row);
            bindNews(rowHolder, news);
            row.setOnClickListener(v -> open.run(news));
            rowHolder.setOnClickListener(R.id.button_option, v -> options.run(news));
            container.addView(row);
        }
    }

    protected interface NewsAction {
        void run(NewsItem item);
    }
}
