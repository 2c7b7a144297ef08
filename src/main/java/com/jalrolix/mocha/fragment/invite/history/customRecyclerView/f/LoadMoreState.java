/*
 * Tracks which part of a list's load-more footer should show and applies it to a holder. setState
 * stores a code, and applyState then makes at most one of the loading, fail and end views visible
 * and hides the rest. Subclasses supply the layout and the view ids. The state starts at 1, with
 * every view hidden. An end view id of 0 means the footer has no end view: setEndVisible then
 * skips it, and isLoadMoreAllowed returns true whatever the forced flag says.
 */
package com.jalrolix.mocha.fragment.invite.history.customRecyclerView.f;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.RecyclerViewHolder;

/**
 * 尾部加载更多的多状态管理类
 */
public abstract class LoadMoreState {

    /**
     * Any code outside 1 to 4 falls to the default branch in applyState, which leaves all three
     * views as they already are.
     */
    private int state = 1;
    /**
     * Only read by isLoadMoreAllowed, and it matters there only when the subclass has a non-zero
     * end view id.
     */
    private boolean forced = false;

    /**
     * 1: 全部隐藏, 2: 显示loading区域, 3: 显示fail区域, 4: 显示end区域
     */
    public void applyState(RecyclerViewHolder holder) {
        switch (state) {
            case 1:
                setLoadingVisible(holder, false);
                setFailVisible(holder, false);
                setEndVisible(holder, false);
                break;
            case 2:
                setLoadingVisible(holder, true);
                setFailVisible(holder, false);
                setEndVisible(holder, false);
                break;
            case 3:
                setLoadingVisible(holder, false);
                setFailVisible(holder, true);
                setEndVisible(holder, false);
                break;
            case 4:
                setLoadingVisible(holder, false);
                setFailVisible(holder, false);
                setEndVisible(holder, true);
                break;
            default:
                break;
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    protected abstract int getEndViewId();

    @IdRes
    protected abstract int getFailViewId();

    @IdRes
    protected abstract int getLoadingViewId();

    public LoadMoreState() {
    }

    /**
     * The value is stored without a range check; it takes effect on the next applyState call, not
     * here.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * end区域id为0或已强制设置时返回true
     */
    public final boolean isLoadMoreAllowed() {
        return getEndViewId() == 0 || forced;
    }


    /**
     * 是否显示end区域
     */
    private void setEndVisible(RecyclerViewHolder holder, boolean visible) {

        // An id of 0 stands for a footer without an end view, so the holder is never asked to
        // change it.
        if (getEndViewId() != 0) {
            holder.setVisible(getEndViewId(), visible);
        }
    }

    /**
     * 是否显示loading区域
     */
    private void setLoadingVisible(RecyclerViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    /**
     * 是否显示fail区域
     */
    private void setFailVisible(RecyclerViewHolder holder, boolean visible) {
        holder.setVisible(getFailViewId(), visible);
    }


    public final void setForced(boolean forced) {
        this.forced = forced;
    }
}
