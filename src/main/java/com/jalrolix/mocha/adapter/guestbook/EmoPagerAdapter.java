/*
 * Builds each page on demand as a four-column RecyclerView grid backed by a new EmoItemAdapter for
 * that group's stickers, and all pages share one selection listener. The page view itself is the
 * key object, which is why isViewFromObject compares identity and destroyItem removes that view.
 */
package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.jalrolix.mocha.database.model.guestbook.EmoItem;
import com.jalrolix.mocha.ui.viewpagerindicator.EmoTabItem;
import com.jalrolix.mocha.ui.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * One page per emoticon group, each a grid of its stickers; page i shows tab item i in the
 * indicator.
 */
public class EmoPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private static final int COLUMNS = 4;
    private final Context context;
    private final ArrayList<EmoItem> emoItems;
    private final ArrayList<EmoTabItem> tabItems;
    private final EmoItemAdapter.OnEmoSelectedListener listener;

    public EmoPagerAdapter(Context context, ArrayList<EmoItem> emoItems, ArrayList<EmoTabItem> tabItems,
                           EmoItemAdapter.OnEmoSelectedListener listener) {
        this.context = context;
        this.emoItems = emoItems;
        // Tab items must line up with emoItems by index, while the page count follows emoItems
        // alone.
        this.tabItems = tabItems;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return emoItems == null ? 0 : emoItems.size();
    }

    @Override
    public EmoTabItem getTabItem(int position) {
        // Entry i of the tab list serves page i.
        return tabItems.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView page = new RecyclerView(context);
        page.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        // A fresh adapter is made each time and nothing is cached, so a page recreated after
        // destroyItem rebuilds its grid.
        page.setAdapter(new EmoItemAdapter(context, emoItems.get(position).getStickers(), listener));
        container.addView(page);
        // Returning the view makes it both the page and its key.
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the RecyclerView that instantiateItem added.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
