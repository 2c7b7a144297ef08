package com.jalrolix.mocha.fragment.invite.history.customRecyclerView;

/**
 * Callbacks of the paged lists of BaseRecyclerAdapter.
 */
public final class RecyclerListFragment {

    private RecyclerListFragment() {
    }

    /**
     * The list reached its end and the next page should be loaded; the adapter is told the result
     * with loadMoreComplete or loadMoreEnd.
     */
    public interface OnLoadMoreListener {
        void loadMore();
    }
}
