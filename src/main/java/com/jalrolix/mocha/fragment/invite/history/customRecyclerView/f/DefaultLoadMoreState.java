/*
 * Supplies the footer layout and the ids of its loading, fail and end views, which the parent
 * class toggles. Resource ids are never 0, so an end view always exists here and load-more is
 * allowed only after setForced(true).
 */
package com.jalrolix.mocha.fragment.invite.history.customRecyclerView.f;

import com.natcom.superapp.R;

public final class DefaultLoadMoreState extends LoadMoreState {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getEndViewId() {
        return R.id.load_more_load_end_view;
    }

    @Override
    protected int getFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

}
