/*
 * Supplies AllModel entries to a BaseMediaAdapter list. getItemViewType turns each entry's type
 * into a view-type code, and onBindViewHolder passes the entry at a position to an
 * AllModelItemHolder's bind. The constructor keeps the caller's list reference rather than a copy,
 * so later edits to that list show through here.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.keeng.base.BaseMediaAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.AllModelItemHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;

public class AllModelAdapter extends BaseMediaAdapter {

    /**
     * May be null; getItem, getItemCount and getItemViewType all treat null as an empty list.
     */
    protected List<AllModel> items;

    public AllModelAdapter(Context context, List<AllModel> list, String tag) {
        super(context, tag);
        items = list;
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder holder, int position) {
        // Holders of any other class are left unbound.
        if (holder instanceof AllModelItemHolder) {
            AllModelItemHolder allHolder = (AllModelItemHolder) holder;
            allHolder.bind(context, getItem(position));
        }
    }

    /**
     * Returns null instead of throwing when the list is null or the position is out of range;
     * List.get signals the latter with IndexOutOfBoundsException, which the general Exception
     * branch catches and logs under the adapter's tag.
     */
    public AllModel getItem(int position) {
        AllModel item = null;
        try {
            if (items != null) {
                item = items.get(position);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            KeengLogger.error(tag, e);
        } catch (Exception e) {
            KeengLogger.error(tag, e);
        }
        return item;
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    // Maps the item's media type (1, 2, 3) to its view type; anything else is 0.
    @Override
    public int getItemViewType(int position) {
        AllModel item = getItem(position);
        if (item == null) {
            return 0;
        } else {
            int type = item.getType();
            switch (type) {
                case 1:
                    return 61;
                case 2:
                    return 59;
                case 3:
                    return 60;
            }
        }
        return 0;
    }
}
