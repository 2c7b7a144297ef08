/*
 * Fills a sticker grid from a list of StickerItem objects, loading each image by URL and version
 * and reporting a tap with the sticker itself. The count that GridAdapter uses comes from
 * setCount, so it must be updated each time the list is replaced; both the constructor and
 * setStickers do this.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.image.ImageLoader;

import c.g.b.menu.Logger;

import java.util.ArrayList;

public class StickerAdapter extends GridAdapter {
    private static final String TAG = StickerAdapter.class.getSimpleName();

    private ArrayList<StickerItem> stickers;

    public StickerAdapter(Context context, GridListener listener, ArrayList<StickerItem> items) {
        this.context = context;
        this.listener = listener;
        this.stickers = items;
        // A null list throws here, before any cell is shown.
        setCount(stickers.size());
        Logger.d(TAG, "setListStickerItem " + tag);
    }

    public void setStickers(ArrayList<StickerItem> stickers) {
        this.stickers = stickers;
        // Without this update the grid would keep the old count and could index past the end of a
        // shorter new list.
        setCount(stickers.size());
        Logger.d(TAG, "setListStickerItem " + tag);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createView(position, convertView, parent);

        // Captured as final, so the click handler reports the sticker bound here even if
        // setStickers later swaps the list.
        final StickerItem sticker = stickers.get(position);
        // Width and height both use the sticker_grid_height size, so every cell is square before
        // the image loads.
        imageView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.sticker_grid_height);
        imageView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.sticker_grid_height);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_more_content_5);
        imageView.setPadding(padding, padding, padding, padding);
        ImageLoader.getInstance(context).displaySquareImage(imageView, sticker.getUrl(), sticker.getVersion());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStickerSelected(sticker);
            }
        });

        return view;
    }
}
