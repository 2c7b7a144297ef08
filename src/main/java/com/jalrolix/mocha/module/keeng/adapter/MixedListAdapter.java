/*
 * Uses ItemListAdapter for item storage, lookup and binding, and only replaces how each position
 * picks its layout code, reading the item's type field directly.
 */
package com.jalrolix.mocha.module.keeng.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.keeng.base.ItemListAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;

import java.util.List;

public class MixedListAdapter extends ItemListAdapter {

    public MixedListAdapter(Context context, List<AllModel> items, String title) {
        super(context, items, title);
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder viewHolder, int position) {
        // Binding is left entirely to ItemListAdapter.
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemViewType(int position) {
        AllModel allModel = getItem(position);
        if (allModel != null) {
            // Type 1 gives 38, 2 gives 59 and 3 gives 111; any other type gives 31.
            switch (allModel.type) {
                case 1:
                    return 38;
                case 2:
                    return 59;
                case 3:
                    return 111;
            }
            return 31;
        } else {
            // null item at the end of the list
            if (position == getItemCount() - 1) return 24;
            // With three items, a null item at position 2 gives 24, while one at position 0 or 1
            // gives 0.
            return 0;
        }
    }
}
