/*
 * Shows a non-focusable menu popup at the right edge of the screen, level with an anchor view,
 * listing ListItem entries with text and an optional icon. create sets the size and window flags.
 * show builds the list from the current items and displays it after a short delay. A tap dismisses
 * the popup and then passes the item's payload and type to the listener.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;

import app.listener.OnViewObjectListener;

import java.util.ArrayList;

public class OverflowMenuPopup extends PopupWindow {

    private Context context;
    private View anchorView;
    private View contentView;
    private ListView listView;
    private ArrayList<ListItem> items;
    private Drawable background;
    private OverflowMenuAdapter adapter = null;

    private OnViewObjectListener itemListener = null;

    public OverflowMenuPopup(View contentView) {
        super(contentView);
    }


    @Override
    public void dismiss() {
        background = null;
        super.dismiss();
    }


    public static OverflowMenuPopup create(Context context, View anchorView, OnViewObjectListener itemListener, ArrayList<ListItem> items) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_overflow_menu, null, false);
        OverflowMenuPopup popup = new OverflowMenuPopup(view);

        popup.context = context;
        popup.anchorView = anchorView;
        popup.items = items;
        popup.itemListener = itemListener;
        // The width is half the screen's short side plus 40. The cast requires the application
        // object to be an ApplicationController.
        popup.setWidth(((ApplicationController) context.getApplicationContext()).getScreenShortSide() / 2 + 40);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the activity behind keeps key input, while outside touches are still
        // delivered to the popup.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.background = ContextCompat.getDrawable(context, R.drawable.transparent);
        popup.setBackgroundDrawable(popup.background);

        return popup;
    }

    /**
     * A new adapter is built from items on every call, so a setItems call before show takes
     * effect.
     */
    private View createContentView() {
        View view = getContentView();
        adapter = new OverflowMenuAdapter(context);
        adapter.setItems(items);

        listView = (ListView) view.findViewById(R.id.menu_listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                // Falls back to an empty ListItem when parent is null; a null entry from the list
                // skips the listener.
                ListItem item = new ListItem();
                if (parent != null) {
                    item = (ListItem) parent.getItemAtPosition(position);
                }
                if (itemListener != null && item != null) {
                    itemListener.onViewItemAction(v, item.getPayload(), item.getType());
                }
            }
        });
        return view;
    }


    /**
     * Takes effect on the next show, not on a popup already displayed.
     */
    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    public void setItemListener(OnViewObjectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void show() {
        contentView = createContentView();
        setContentView(contentView);
        setAnimationStyle(R.style.AnimationOverFlow);
        anchorView.postDelayed(new Runnable() {
            public void run() {
                int[] location = new int[2];
                // The location is read inside the posted task, and its y value sets the menu's top
                // to the anchor's top on screen.
                anchorView.getLocationOnScreen(location);
                showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
            }
        }, 80L);
    }

    protected static class OverflowMenuAdapter extends BaseAdapter {
        /**
         * Replaced by setItems; a null list would make getCount fail.
         */
        private ArrayList<ListItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        public OverflowMenuAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(ArrayList<ListItem> menuItems) {
            this.items = menuItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's type as its id, or -1 for a null entry.
            ListItem item = (ListItem) getItem(position);
            if (item != null) {
                return item.getType();
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = (ListItem) getItem(position);
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_overflow_menu, parent, false);
            } else {
                view = convertView;
            }
            // Views may be recycled through convertView, so text, icon and tag are rewritten for
            // each position.
            TextView textView = view.findViewById(R.id.item_overflow_menu_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_overflow_menu_icon);
            textView.setText(item.getText());
            // getPosition holds a drawable resource id here; -1 hides the icon.
            if (item.getPosition() != -1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(item.getPosition());
            } else {
                imageView.setVisibility(View.GONE);
            }
            view.setTag(item);
            return view;
        }

    }
}
