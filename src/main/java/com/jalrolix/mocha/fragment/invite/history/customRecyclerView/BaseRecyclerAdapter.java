package com.jalrolix.mocha.fragment.invite.history.customRecyclerView;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.e.Result;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.f.LoadMoreState;

import java.util.ArrayList;
import java.util.List;

/**
 * A sectioned list: a Result whose success flag is set is a section header (headerLayoutId, bound
 * by bindItem(holder, Result)), every other item a row (layoutId, bound by bindItem(holder,
 * Object)). With a load-more view and listener, a footer follows the rows; when the list is
 * scrolled to within preloadCount rows of its end the listener is asked for the next page, and the
 * footer shows loading until loadMoreComplete (more may follow) or loadMoreEnd (no more pages).
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private static final int TYPE_ROW = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_LOAD_MORE = 2;

    private static final int STATE_DEFAULT = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_END = 4;

    private final int layoutId;
    private final int headerLayoutId;
    private final List<Object> data = new ArrayList<>();
    private LoadMoreState loadMoreState;
    private RecyclerListFragment.OnLoadMoreListener loadMoreListener;
    private int preloadCount = 1;
    private boolean loading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseRecyclerAdapter(int layoutId, int headerLayoutId, List<?> data) {
        this.layoutId = layoutId;
        this.headerLayoutId = headerLayoutId;
        if (data != null) this.data.addAll(data);
    }

    protected abstract void bindItem(RecyclerViewHolder holder, Object item);

    protected abstract void bindItem(RecyclerViewHolder holder, Result item);

    public void setLoadMoreView(LoadMoreState loadMoreState) {
        this.loadMoreState = loadMoreState;
    }

    public void setOnLoadMoreListener(RecyclerListFragment.OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    /**
     * Replaces the rows; paging starts over.
     */
    public void setData(List<?> items) {
        data.clear();
        if (items != null) data.addAll(items);
        loading = false;
        if (loadMoreState != null) loadMoreState.setState(STATE_DEFAULT);
        notifyDataSetChanged();
    }

    public void addData(List<?> items) {
        if (items == null || items.isEmpty()) return;
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * The page asked for has arrived; later pages may follow.
     */
    public void loadMoreComplete() {
        setLoadMoreState(STATE_DEFAULT);
    }

    /**
     * There are no more pages.
     */
    public void loadMoreEnd() {
        setLoadMoreState(STATE_END);
    }

    private void setLoadMoreState(int state) {
        loading = false;
        if (loadMoreState == null) return;
        loadMoreState.setState(state);
        notifyItemChanged(data.size());
    }

    private boolean hasLoadMore() {
        return loadMoreState != null && loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= data.size()) return TYPE_LOAD_MORE;
        Object item = data.get(position);
        return item instanceof Result && ((Result) item).success ? TYPE_HEADER : TYPE_ROW;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LOAD_MORE ? loadMoreState.getLayoutId()
                : viewType == TYPE_HEADER ? headerLayoutId : layoutId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_LOAD_MORE) {
            loadMoreState.applyState(holder);
            return;
        }
        if (type == TYPE_HEADER) {
            bindItem(holder, (Result) data.get(position));
        } else {
            bindItem(holder, data.get(position));
        }
        if (hasLoadMore() && position >= data.size() - preloadCount) {
            requestMore();
        }
    }

    private void requestMore() {
        if (loading || loadMoreState.getState() == STATE_END) return;
        loading = true;
        loadMoreState.setState(STATE_LOADING);
        // Asked after the current layout pass; the footer is redrawn with the loading area.
        mainHandler.post(() -> {
            notifyItemChanged(data.size());
            loadMoreListener.loadMore();
        });
    }
}
