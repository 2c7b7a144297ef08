/*
 * Base adapter for the child lists inside home sections, holding a list of items, a tag and a
 * hasMore flag. Subclasses bind rows through getItem, which returns null at or past the end of the
 * list. When hasMore is set and there are at least 10 items, getItemCount adds one position past
 * the end, and the null that getItem returns there marks the "view all" cell. The owner sets the
 * tag, such as a category id, for that cell to report.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;

import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder> {
    private List<T> items;
    private boolean hasMore = false;
    private String tag;
    protected ItemClickListener itemClickListener;

    public ObjectListAdapter(Context context, List<T> items, ItemClickListener clickListener) {
        super(context);
        this.items = items;
        this.itemClickListener = clickListener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<T> getItems() {
        return items;
    }

    public String getTag() {
        return tag;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public T getItem(int position) {
        if (items != null && items.size() > position ) return items.get(position);
        else return null;
    }

    /**
     * Example: 12 items with hasMore give a count of 13, and getItem(12) returns null; 9 items
     * give 9 with no extra cell.
     */
    @Override
    public int getItemCount() {
        // one extra cell for the "view all" item when the list is long enough
        if (hasMore && items != null && items.size() >= 10)
            return items.size() + 1;
        else
            return (items == null) ? 0 : items.size();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

}
