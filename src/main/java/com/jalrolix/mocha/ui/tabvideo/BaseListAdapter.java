/*
 * Supplies generic RecyclerView adapter plumbing: an item list, DiffUtil-based replacement and a
 * load-more trigger fired as rows near the end attach to the window. Subclasses supply view types,
 * holder creation and binding. `updateItems` diffs against the current list before swapping
 * contents, while `replaceItems` swaps without notifying. Nested holder classes give subclasses
 * bind hooks, plus a footer holder that spans all columns of a staggered grid.
 */
package com.jalrolix.mocha.ui.tabvideo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;

import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, F extends RecyclerView.LayoutManager, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {

    /**
     * Exposed as the same instance through `getItems`. The diff callback also reads it directly as
     * the old list.
     */
    protected final ArrayList<T> items = new ArrayList<>();
    /**
     * Number of trailing rows whose attachment fires load-more. With 3 and 20 items, only
     * positions 18 and 19 fire.
     */
    protected int loadMoreThreshold = 3;
    protected final LayoutInflater inflater;
    protected Context context;
    protected Activity activity;
    protected LoadMoreListener listener;

    /**
     * Only `activity` is set here and `context` stays null. The `Context` constructor does the
     * reverse.
     */
    public BaseListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fires when `size - threshold < position`. A holder with no adapter position (`-1`) never
     * fires. The listener is called on every qualifying attach, so scrolling back and forth near
     * the end can call it again.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull E holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        int size = getItemCount();
        if ((size - loadMoreThreshold) < position && listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull E holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The diff is computed while `items` still holds the old contents, since the callback reads
     * that list. Clearing first would make it diff against an empty list.
     */
    public final void updateItems(final ArrayList<T> newItems) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ListDiffCallback(newItems, items));
        items.clear();
        items.addAll(newItems);
        diff.dispatchUpdatesTo(this);
    }

    /**
     * Changes the data without telling RecyclerView, so the caller must issue a notify call
     * afterwards.
     */
    public final void replaceItems(ArrayList<T> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    /**
     * Uses `equals` for both item identity and contents, so an item that no longer equals its old
     * version is reported as removed and inserted rather than changed. Null elements make these
     * calls throw.
     */
    private class ListDiffCallback extends DiffUtil.Callback {

        List<T> oldList;
        List<T> newList;

        ListDiffCallback(List<T> newList, List<T> oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            T objOld = oldList.get(oldItemPosition);
            T objNew = newList.get(newItemPosition);
            return objOld.equals(objNew);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            T objOld = oldList.get(oldItemPosition);
            T objNew = newList.get(newItemPosition);
            return objOld.equals(objNew);
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Footer row holder for the load-more indicator.
     */
    public static class LoadMoreViewHolder extends BaseViewHolder {

        public LoadMoreViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public LoadMoreViewHolder(Activity activity, LayoutInflater inflater, ViewGroup parent) {
            this(inflater.inflate(R.layout.sample_common_list_footer, parent, false));
        }

        @Override
        public void bindItem(ArrayList<Object> items, int position) {
            super.bindItem(items, position);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Under a staggered grid, the footer is made full-span so it takes the whole width
            // instead of one column. Other layout managers leave the params untouched.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                params.setFullSpan(true);
                itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Binds annotated views on creation. `bindItem` and `bindItemWithPayloads` do nothing here and
     * are meant to be overridden.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bindItem(ArrayList<Object> items, int position) {

        }

        public void bindItemWithPayloads(ArrayList<Object> items, int position, @NonNull List<Object> payloads) {

        }
    }
}
