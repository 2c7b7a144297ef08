/*
 * Feeds a RecyclerView of chart rows from a list of AllModel items, giving each AllModelItemHolder
 * the current showRank flag and then binding it to the item at its position. getItemViewType turns
 * the item's type into a layout code, and getItem turns any failed lookup into null, which gets a
 * code of its own.
 */
package com.jalrolix.mocha.module.keeng.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.keeng.base.BaseMediaAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.AllModelItemHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;

public class ChartListAdapter extends BaseMediaAdapter {
    protected List<AllModel> items;
    /**
     * Only read during binding; changing it does not rebind rows already on screen.
     */
    private boolean showRank;

    public ChartListAdapter(Context context, List<AllModel> items, String title) {
        super(context, title);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof AllModelItemHolder) {
            AllModel allModel = getItem(position);
            AllModelItemHolder holder = (AllModelItemHolder) viewHolder;
            // Set on every bind because holders are reused across positions and could keep the
            // flag from an earlier row.
            holder.setShowRank(showRank);
            holder.bind(context, allModel);
        }
    }

    /**
     * Shows each row's place in the chart beside it.
     */
    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    public AllModel getItem(int position) {
        if (items != null) {
            try {
                // Any failure, such as a position outside the list, is logged under the adapter's
                // tag and the method falls through to null.
                return items.get(position);
            } catch (ArrayIndexOutOfBoundsException e) {
                KeengLogger.error(tag, e);
            } catch (Exception e) {
                KeengLogger.error(tag, e);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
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
            // Types 1 and 415 share code 107, 2 and 20 share 31, and 3 and 416 share 111, so type
            // 20 yields 31; any other type gives 0.
            switch (allModel.getType()) {
                case 1:
                    return 107;
                case 2:
                    return 31;
                case 3:
                case 416:
                    return 111;
                case 20:
                    return 31;
                case 415:
                    return 107;
            }
            return 0;
        } else {
            // Null comes from a null list, a failed lookup or a null element.
            return 24;
        }
    }
}
