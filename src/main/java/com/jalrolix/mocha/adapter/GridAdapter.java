/*
 * Base for BaseAdapter grids in which each cell is a FrameLayout holding one centred 40 dp
 * ImageView. The cell count comes from the names array or from setCount, and getItem gives the
 * name at a position or null past the array. createView builds a cell or reuses one and leaves
 * imageView and itemView pointing at it, so code after the call sets that cell's image through
 * those fields. Each call overwrites the fields.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrolix.mocha.database.model.StickerItem;

/**
 * Base of the sticker and emoticon grids: a count of cells, each an image in a square-ish cell.
 * {@link #createView} (re)uses the cell and points {@link #imageView} and {@link #itemView} at it.
 */
public abstract class GridAdapter extends BaseAdapter {
    /** What the chat input does with a tapped cell. */
    public interface GridListener {
        void onStickerSelected(StickerItem sticker);

        void onEmoticonSelected(String name, String code, int position);
    }

    protected final String tag = getClass().getSimpleName();
    protected Context context;
    protected GridListener listener;
    protected String[] names;
    protected ImageView imageView;
    protected View itemView;
    private int count;

    protected GridAdapter() {
    }

    protected GridAdapter(String[] names) {
        this.names = names;
        // A null array gives an empty grid.
        this.count = names == null ? 0 : names.length;
    }

    protected void setCount(int count) {
        // The count may differ from names.length; getItem returns null for positions past the
        // array. Notifying redraws the grid with the new number of cells.
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return names != null && position < names.length ? names[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows the position, not the item.
        return position;
    }

    protected View createView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell;
        // A recycled view is reused only if it is a FrameLayout whose first child is an ImageView;
        // any other view is replaced by a new cell.
        if (convertView instanceof FrameLayout && ((FrameLayout) convertView).getChildAt(0) instanceof ImageView) {
            cell = (FrameLayout) convertView;
        } else {
            cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A 40 dp square, for example 120 px at density 3, centred in a cell as wide as its
            // column.
            int size = Math.round(40 * parent.getResources().getDisplayMetrics().density);
            cell.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        // Both fields now refer to the cell being returned, until the next createView call.
        itemView = cell;
        imageView = (ImageView) cell.getChildAt(0);
        return cell;
    }
}
