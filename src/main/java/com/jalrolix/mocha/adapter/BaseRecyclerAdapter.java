package com.jalrolix.mocha.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's RecyclerView adapters: an item list, the activity's inflater, and the
 * static set-up of a list (vertical, horizontal, grid) with its "load more" trigger.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseViewHolder, T>
        extends RecyclerView.Adapter<VH> {
    protected final String tag = getClass().getSimpleName();
    protected Activity activity;
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /** Told when a list scrolled to its last rows. */
    public interface ListEventListener {
        void onLoadMore();
    }

    /** A row; its @BindView fields are bound to the row's views, and the adapter hands it its item. */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /** Shows {@code item}; rows without data (headers, fallbacks) keep this no-op. */
        public void bindData(Object item, int position) {
        }
    }

    /** The row of an item whose type the adapter does not know: an empty row. */
    public static class FallbackViewHolder extends BaseViewHolder {
        public FallbackViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(new View(inflater.getContext()));
        }
    }

    public T getItem(int position) {
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    /** Shows the list it is handed: its owner edits that list in place and notifies the adapter. */
    @SuppressWarnings("unchecked")
    public void setItems(List<? extends T> list) {
        items = list == null ? new ArrayList<>() : (List<T>) list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A vertical list (or the given layout manager) with the adapter. */
    public static void setupRecyclerView(Context context, RecyclerView recyclerView,
                                         RecyclerView.LayoutManager layoutManager,
                                         RecyclerView.Adapter<?> adapter, boolean hasFixedSize) {
        if (recyclerView == null) return;
        if (layoutManager == null) layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(hasFixedSize);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /** As {@link #setupRecyclerView}, keeping {@code cacheSize} rows off screen. */
    public static void setupRecyclerView(Context context, RecyclerView recyclerView,
                                         RecyclerView.LayoutManager layoutManager,
                                         RecyclerView.Adapter<?> adapter, boolean hasFixedSize, int cacheSize) {
        setupRecyclerView(context, recyclerView, layoutManager, adapter, hasFixedSize);
        if (recyclerView != null) recyclerView.setItemViewCacheSize(cacheSize);
    }

    /** A horizontal list (or the given layout manager). */
    public static void setupHorizontalRecyclerView(Context context, RecyclerView recyclerView,
                                                   RecyclerView.LayoutManager layoutManager,
                                                   RecyclerView.Adapter<?> adapter, boolean hasFixedSize) {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }
        setupRecyclerView(context, recyclerView, layoutManager, adapter, hasFixedSize);
    }

    /** A grid of {@code spanCount} columns spaced by the dimension {@code spacingRes}. */
    public static void setupGridRecycler(Context context, RecyclerView recyclerView,
                                         RecyclerView.LayoutManager layoutManager,
                                         RecyclerView.Adapter<?> adapter, int spanCount, int spacingRes,
                                         boolean hasFixedSize) {
        if (recyclerView == null) return;
        if (layoutManager == null) layoutManager = new GridLayoutManager(context, spanCount);
        final int spacing = context.getResources().getDimensionPixelSize(spacingRes);
        final int columns = spanCount;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull android.graphics.Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int column = position % columns;
                outRect.left = spacing - column * spacing / columns;
                outRect.right = (column + 1) * spacing / columns;
                if (position < columns) outRect.top = spacing;
                outRect.bottom = spacing;
            }
        });
        setupRecyclerView(context, recyclerView, layoutManager, adapter, hasFixedSize);
    }

    /** A vertical list with the drawable {@code dividerRes} between rows. */
    public static void setupVerticalListWithDivider(Context context, RecyclerView recyclerView,
                                                    RecyclerView.LayoutManager layoutManager,
                                                    RecyclerView.Adapter<?> adapter, int dividerRes) {
        if (recyclerView == null) return;
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        android.graphics.drawable.Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, dividerRes);
        if (drawable != null) divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);
        setupRecyclerView(context, recyclerView, layoutManager, adapter, false);
    }

    /** Calls {@code listener.onLoadMore()} when the list is scrolled down to its last rows. */
    public static void setLoadMoreListener(RecyclerView recyclerView, final ListEventListener listener) {
        if (recyclerView == null || listener == null) return;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy <= 0 && dx <= 0) return;
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                if (!(manager instanceof LinearLayoutManager)) return;
                int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                if (last >= manager.getItemCount() - 2) listener.onLoadMore();
            }
        });
    }
}
