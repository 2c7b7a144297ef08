/*
 * Builds the pages of a sticker keyboard ViewPager by position: page 0 shows recent stickers, page
 * 1 the stickers of category -1, page 2 the emoticon grid, and each later page uses
 * collections.get(position - 3). The page count and tab icons come from tabItems, not from the
 * collections, so the two lists line up only by that offset. A page with no matching collection,
 * or whose collection is the sticker store, shows a button that opens StickerActivity. The recent
 * page's adapter is kept so setStickers can update it, and every grid sends taps to the same
 * GridListener.
 */
package com.jalrolix.mocha.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.ui.viewpagerindicator.EmoTabItem;
import com.jalrolix.mocha.ui.viewpagerindicator.IconPagerAdapter;
import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.List;

import app.call.StickerManager;

/**
 * The pages of the chat's sticker keyboard, one per tab: recent stickers, voice stickers,
 * emoticons (with a delete key for the input when asked), then one grid per sticker collection;
 * the store's tab offers to open the sticker store. A tapped cell goes to the grid listener.
 */
public class StickerPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    /**
     * Recent stickers, category -1 and emoticons come first, so collection pages start at index 3.
     */
    private static final int FIXED_PAGES = 3;
    private final Activity activity;
    private final GridAdapter.GridListener listener;
    private final boolean deleteKey;
    /**
     * Receives the delete button's key events. When it is null, or deleteKey is false, the
     * emoticon page has no delete button.
     */
    private final EditText input;
    private final StickerManager stickerManager;
    private ArrayList<EmoTabItem> tabItems;
    private List<StickerCollection> collections;
    /**
     * The adapter of the most recently built page 0, or null before page 0 exists. It is replaced
     * each time page 0 is created again.
     */
    private StickerAdapter recentAdapter;

    public StickerPagerAdapter(Activity activity, GridAdapter.GridListener listener, ArrayList<EmoTabItem> tabItems,
                               boolean deleteKey, List<StickerCollection> collections, EditText input) {
        this.activity = activity;
        this.listener = listener;
        this.tabItems = tabItems == null ? new ArrayList<>() : tabItems;
        this.deleteKey = deleteKey;
        this.collections = collections == null ? new ArrayList<>() : collections;
        this.input = input;
        this.stickerManager = ((ApplicationController) activity.getApplication()).getStickerManager();
    }

    public void setStickerCollections(List<StickerCollection> collections) {
        this.collections = collections == null ? new ArrayList<>() : collections;
    }

    public void setTabItems(ArrayList<EmoTabItem> tabItems) {
        this.tabItems = tabItems == null ? new ArrayList<>() : tabItems;
    }

    /** The recent stickers' page shows {@code stickers}. */
    public void setStickers(ArrayList<StickerItem> stickers) {
        // Does nothing until page 0 has been built, or when the list is null.
        if (recentAdapter != null && stickers != null) recentAdapter.setStickers(stickers);
    }

    @Override
    public EmoTabItem getTabItem(int position) {
        return tabItems.get(position);
    }

    @Override
    public int getCount() {
        // The count follows tabItems, so a tab beyond the last collection still gets a page, the
        // store page.
        return tabItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as changed makes the pager recreate all pages on
        // notifyDataSetChanged, which picks up collections or tabs passed to the setters.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page;
        if (position == 0) {
            recentAdapter = new StickerAdapter(activity, listener, stickerManager.getRecentStickers());
            page = grid(recentAdapter, 4);
        } else if (position == 1) {
            page = grid(new StickerAdapter(activity, listener, stickerManager.getStickersByCategory(-1)), 4);
        } else if (position == 2) {
            page = emoticonPage();
        } else {
            // Example with 2 collections: position 3 is collection 0, position 4 is collection 1,
            // and position 5 has no collection and shows the store page.
            StickerCollection collection = position - FIXED_PAGES < collections.size()
                    ? collections.get(position - FIXED_PAGES) : null;
            if (collection == null || collection.isStickerStore()) {
                page = storePage();
            } else {
                page = grid(new StickerAdapter(activity, listener,
                        stickerManager.getStickersByCategory(collection.getServerId())), 4);
            }
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private GridView grid(GridAdapter adapter, int columns) {
        GridView grid = new GridView(activity);
        grid.setNumColumns(columns);
        grid.setAdapter(adapter);
        return grid;
    }

    private View emoticonPage() {
        GridView grid = grid(new EmoticonAdapter(activity, listener), 7);
        // Without the delete option or an input, the grid is the whole page.
        if (!deleteKey || input == null) return grid;
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the grid fill whatever space is left above the button.
        page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button delete = new Button(activity);
        delete.setText(R.string.sticker_keyboard_delete);
        // Sends a key-down DEL event to the input, which removes the character before the cursor
        // as a backspace key would.
        delete.setOnClickListener(v -> input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        page.addView(delete, params);
        return page;
    }

    private View storePage() {
        LinearLayout page = new LinearLayout(activity);
        // Centers the single store button in the page.
        page.setGravity(Gravity.CENTER);
        Button open = new Button(activity);
        open.setText(R.string.sticker_keyboard_store);
        open.setOnClickListener(v -> activity.startActivity(new Intent(activity, StickerActivity.class)));
        page.addView(open);
        return page;
    }
}
