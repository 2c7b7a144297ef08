/*
 * Builds the sheet's view in code as a white vertical layout with a grey handle above the list.
 * setItems gives the list a MenuAdapter for the items. The MenuItemListener is read only when a
 * row is tapped, so it can be set before or after setItems.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.menu.MenuAdapter;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.dialog.MenuItemListener;
import com.jalrolix.mocha.ui.dialog.ShareBottomDialog;

import java.util.ArrayList;

/**
 * A bottom sheet of options (ListItems). A tap hands the item's type and payload to the
 * MenuItemListener and closes the sheet.
 */
public class OptionsDialog extends ShareBottomDialog {
    private final View header;
    private final RecyclerView recyclerView;
    private MenuItemListener menuItemListener;

    public OptionsDialog(BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity);
        setCancelable(cancelable);
        // Sizes are in dp turned into pixels: on a screen of density 2 the handle is 80 by 8
        // pixels with a 16-pixel top margin.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        header = new View(activity);
        header.setBackgroundColor(0xFFBDBDBD);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(Math.round(40 * density), Math.round(4 * density));
        headerParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        headerParams.topMargin = Math.round(8 * density);
        root.addView(header, headerParams);
        recyclerView = new RecyclerView(activity);
        // With WRAP_CONTENT height, the list is as tall as its rows need.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Shows the handle on top of the sheet.
     */
    public void setShowHeader(boolean showHeader) {
        // GONE rather than INVISIBLE, so the hidden handle and its margin take no space in the
        // layout.
        header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
    }

    public void setItems(ArrayList<ListItem> items) {
        // Each call makes a new adapter, so calling again replaces the earlier rows.
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                // Any row tap closes the sheet, but only a ListItem row with a listener set is
                // reported; a long press does nothing.
                if (item instanceof ListItem && menuItemListener != null) {
                    ListItem listItem = (ListItem) item;
                    menuItemListener.onItemSelected(listItem.getType(), listItem.getPayload());
                }
                dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setMenuItemListener(MenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }
}
