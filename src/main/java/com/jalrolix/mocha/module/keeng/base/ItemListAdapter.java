/*
 * Shows a flat list of AllModel items, one per row, binding each row that has an
 * AllModelItemHolder and leaving other holders untouched.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.content.Context;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.module.keeng.holder.AllModelItemHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;

import java.util.List;

public class ItemListAdapter extends BaseMediaAdapter {
    protected List<AllModel> items;

    public ItemListAdapter(Context context, List<AllModel> items, String logTag) {
        super(context, logTag);
        // The caller's list is kept by reference, so later changes to it show on the next bind or
        // count.
        this.items = items;
    }

    public void onBindViewHolder(KeengBaseViewHolder holder, int position) {

        if (holder instanceof AllModelItemHolder) {

            AllModel item = getItem(position);
            ((AllModelItemHolder) holder).bind(context, item);
        }
    }

    /**
     * A null list gives null. Any exception from the lookup, such as a position past the end, is
     * logged and also gives null.
     */
    public AllModel getItem(int position) {
        if (items != null) {
            try {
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
        if (items != null && items.size() > 0) {
            return items.size();
        } else
            return 0;
    }

}
