/*
 * Wires the sticker pager, tab indicator and store badge found in the container to a
 * StickerTabsController, which the constructor builds and sets up once. Later calls only forward
 * to it: a refresh on resume and a new sticker list on update.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.player.StickerTabsController;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabPageIndicator;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The emoticon and sticker panel of the chat bar: one tab per collection (StickerTabsController).
 */
public class StickerView {
    private final StickerTabsController tabsController;

    /**
     * inputText and bottomPadding go to the controller as given, and the container must hold the
     * pager, tabs and badge ids.
     */
    public StickerView(ChatActivity activity, View container, GridAdapter.GridListener listener,
                       ViewPager.OnPageChangeListener pageChangeListener, MultiLineEdittextTag inputText,
                       int bottomPadding) {
        ViewPager viewPager = (ViewPager) container.findViewById(R.id.sticker_pager);
        TabPageIndicator tabIndicator = (TabPageIndicator) container.findViewById(R.id.sticker_tabs);
        TextView badgeView = (TextView) container.findViewById(R.id.sticker_store_badge);
        tabsController = new StickerTabsController(activity, listener, viewPager, tabIndicator, badgeView,
                inputText, bottomPadding);
        // The adapter is set up before any outside page listener is added. That listener is
        // optional, and null adds none.
        tabsController.setupAdapter();
        if (pageChangeListener != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void onResume() {
        tabsController.refresh();
    }

    public void updateStickers(ArrayList<StickerItem> stickers) {
        tabsController.setStickers(stickers);
    }
}
