/*
 * Shows a full-screen dialog with an optional title and a list of ListItem entries. Tapping an
 * entry reports its payload and type to the listener and closes the dialog.
 */
package com.jalrolix.mocha.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.ItemAdapter;
import com.jalrolix.mocha.database.model.ListItem;

import app.listener.OnViewObjectListener;

import java.util.ArrayList;

public class ContextMenuDialog extends Dialog {
    private BaseSlidingFragmentActivity activity;
    private String title = "test";
    private ItemAdapter adapter = null;
    private OnViewObjectListener itemListener = null;

    /**
     * The adapter is filled here, before onCreate builds the views, and the dialog is cancelable.
     */
    public ContextMenuDialog(BaseSlidingFragmentActivity activity, String title, ArrayList<ListItem> data, OnViewObjectListener itemListener) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.adapter = new ItemAdapter(activity);
        this.title = title;
        this.itemListener = itemListener;
        this.adapter.setItems(data);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_context_menu);
        initViews();
    }

    private void initViews() {
        EllipsisTextView lbTitle = findViewById(R.id.context_menu_title);
        // Only a null title hides the label; an empty string still shows it.
        if (title != null) {
            lbTitle.setVisibility(View.VISIBLE);
            // The title is passed as both the second and last argument, with its hash code between
            // them.
            lbTitle.setEmoticon(activity, title, title.hashCode(),title);
        } else {
            lbTitle.setVisibility(View.GONE);
        }
        ListView listView = findViewById(R.id.context_menu_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's entries are assumed to be ListItem instances.
                ListItem listItem = (ListItem) parent.getItemAtPosition(position);
                if (itemListener != null) {
                    itemListener.onViewItemAction(view, listItem.getPayload(), listItem.getType());
                }
                // The dialog is dismissed after the callback runs, and also when no listener is
                // set.
                ContextMenuDialog.this.dismiss();
            }
        });
    }
}
