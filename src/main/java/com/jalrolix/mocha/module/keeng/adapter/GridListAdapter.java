/*
 * Backs a grid RecyclerView with a list of AllModel items, binding each AllModelItemHolder to the
 * item at its position. getItemViewType turns the item's type into a layout code, and a null item
 * gets one code at the last position and another anywhere else. getItem logs lookup failures and
 * returns null instead of throwing.
 */
package com.jalrolix.mocha.module.keeng.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.keeng.base.BaseMediaAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.AllModelItemHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;

import java.util.List;

import c.g.b.menu.Logger;

public class GridListAdapter extends BaseMediaAdapter {
    protected List<AllModel> items;

    public GridListAdapter(Context context, List<AllModel> items, String title) {
        super(context, title);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof AllModelItemHolder) {
            AllModel allModel = getItem(position);
            AllModelItemHolder holder = (AllModelItemHolder) viewHolder;
            holder.bind(context, allModel);
        }
    }

    public AllModel getItem(int position) {
        if (items != null) {
            try {
                // Any exception from the lookup, for example an out-of-range position, is logged
                // with the tag and the method returns null.
                return items.get(position);
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.error(tag, "Error:", e);
            } catch (Exception e) {
                Logger.error(tag, "Error:", e);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        AllModel allModel = getItem(position);
        if (allModel != null) {
            // Type 1 gives 30, 2 gives 59 and 3 gives 60; any other type, for example 20, falls
            // through to 31.
            switch (allModel.getType()) {
                case 1:
                    return 30;
                case 2:
                    return 59;
                case 3:
                    return 60;
            }
            return 31;
        } else {
            // null item at the end of the list
            if (position == getItemCount() - 1)
                return 24;
            // With five items, a null item at position 4 gives 24, but one at position 2 gives 0.
            return 0;
        }
    }
}
