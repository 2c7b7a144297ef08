/*
 * Backs the home-tab configuration screen. Each AppItem in the shared CopyOnWriteArrayList is
 * bound to a row, and user actions are reported to ConfigTabHomeFragment's OnTabActionListener.
 * Pressing the handle starts a drag through OnStartDragListener. onItemMove, the ItemMoveAdapter
 * method, then reorders the list in place and notifies the view and the listener. The listener can
 * refuse a switch toggle, and refresh redraws the shortcut state it gets from ShortcutHelper.
 */
package com.jalrolix.mocha.adapter.tab;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.setting.ConfigTabHomeFragment;
import com.jalrolix.mocha.helper.ShortcutHelper;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.ui.strangerlisthost.drag.OnStartDragListener;
import com.jalrolix.mocha.ui.strangerlisthost.drag.SimpleItemTouchCallback;
import com.natcom.superapp.R;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.core.home.menu.MenuItem;
import app.core.base.model.home.AppItem;

/**
 * The home-tab settings list: each tab with its name and icon, a switch that turns it on or off,
 * an "add to home screen" button (shown as added once its shortcut is pinned) and a handle that
 * drags it to another place. Moves change the shared list itself.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder>
        implements SimpleItemTouchCallback.ItemMoveAdapter {
    /**
     * This is the caller's list, not a copy, so reorders here change it directly. A
     * CopyOnWriteArrayList copies its array on every write, so each swap in onItemMove costs a
     * full copy.
     */
    private final CopyOnWriteArrayList<AppItem> tabs;
    private final ApplicationController app;
    private final OnStartDragListener dragListener;
    private final ConfigTabHomeFragment.OnTabActionListener listener;

    public TabAdapter(CopyOnWriteArrayList<AppItem> tabs, ApplicationController app,
                      OnStartDragListener dragListener, ConfigTabHomeFragment.OnTabActionListener listener) {
        this.tabs = tabs;
        this.app = app;
        this.dragListener = dragListener;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_config_tab_home, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        holder.bind(tabs.get(position));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Positions outside the list are ignored, and neither the view nor the listener is
        // notified.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= tabs.size() || toPosition >= tabs.size()) return;
        // Moves the item by swapping neighbours, so every item between the two positions shifts by
        // one. For example, moving from 1 to 3 on [A,B,C,D] swaps 1 and 2, then 2 and 3, giving
        // [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(tabs, i, i + 1);
        } else {
            // Moving up works the other way round: from 3 to 1 on [A,B,C,D] gives [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(tabs, i, i - 1);
        }
        // The view is told first and the listener second, each with the original positions. When
        // from equals to, both loops are skipped but both notifications still go out.
        notifyItemMoved(fromPosition, toPosition);
        listener.onTabMoved(fromPosition, toPosition);
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView addHomeView;
        private final SwitchCompat enableSwitch;
        /**
         * The item last bound, kept so that refresh can redraw without a rebind; it is null until
         * the first bind.
         */
        private AppItem item;

        @SuppressLint("ClickableViewAccessibility")
        TabViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_tab_icon);
            nameView = itemView.findViewById(R.id.tv_tab_name);
            addHomeView = itemView.findViewById(R.id.tv_tab_add_home);
            enableSwitch = itemView.findViewById(R.id.sw_tab_enable);
            // Pressing the handle starts the drag at once; returning false leaves the touch free
            // for other handlers.
            itemView.findViewById(R.id.iv_tab_drag).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) dragListener.onStartDrag(this);
                return false;
            });
            enableSwitch.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // The switch has already flipped by the time the click arrives. If the listener
                // returns false, the switch is flipped back, so a refused toggle leaves it as it
                // was.
                if (!listener.onTabToggled(position)) enableSwitch.setChecked(!enableSwitch.isChecked());
            });
            addHomeView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // The tab is read from the list at the current position, so after a move the
                // listener gets the item now in that row.
                if (position != RecyclerView.NO_POSITION) listener.onAddToHomeScreen(tabs.get(position), position);
            });
        }

        void bind(AppItem item) {
            this.item = item;
            // A tab that resolves to a MenuItem shows that item's title and placeholder icon. Any
            // other tab shows its own name and its icon url, loaded with Glide.
            MenuItem menuItem = HomeTab.getMenuItem(app, item);
            if (menuItem != null) {
                nameView.setText(menuItem.getTitle());
                iconView.setImageResource(menuItem.getPlaceholder());
            } else {
                nameView.setText(item.getName());
                Glide.with(app).load(item.getIconUrl()).into(iconView);
            }
            // The switch shows as on only when the status is exactly 1.
            enableSwitch.setChecked(item.getStatus() == 1);
            refresh();
        }

        /** Redraws whether the tab's shortcut is on the home screen. */
        public void refresh() {
            if (item == null) return;
            // Shortcut state is checked only from Android 8.0 (API 26) on. Below that, the add
            // button is hidden and the shortcut counts as not pinned.
            boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            addHomeView.setVisibility(supported ? View.VISIBLE : View.GONE);
            // tab_wap tabs are looked up by their own id; every other tab type uses the id
            // ShortcutHelper derives from its type.
            String shortcutId = item.getTabType() == HomeTab.TabType.tab_wap
                    ? item.getId() : ShortcutHelper.getShortcutId(item.getTabType());
            boolean pinned = supported && ShortcutHelper.isShortcutPinned(shortcutId, app);
            addHomeView.setText(pinned ? R.string.config_tab_added_home : R.string.config_tab_add_home);
        }
    }
}
