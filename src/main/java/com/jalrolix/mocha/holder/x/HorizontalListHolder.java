/*
 * Shows a horizontal list of official pages inside one row of an outer list. The constructor
 * builds the RecyclerView and an OfficialPageAdapter once. Each bind replaces the adapter's items
 * with a copy of the entry's list and refreshes the whole list. Only PageList and ItemListHolder
 * entries are handled; any other entry, or null, leaves the list unchanged.
 */
package com.jalrolix.mocha.holder.x;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemActionListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.message.OfficialPageAdapter;
import com.jalrolix.mocha.database.model.ItemListHolder;
import com.jalrolix.mocha.database.model.PageList;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;

import java.util.ArrayList;

public class HorizontalListHolder extends com.jalrolix.mocha.holder.BaseHolder {
    private Context context;
    private OfficialPageAdapter adapter;
    private ItemActionListener listener;
    private PageList pageList;

    public HorizontalListHolder(View itemView, Context context, ItemActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // Runs after context and listener are assigned, because the adapter is created with both.
        initRecyclerView(itemView);
    }

    private void refreshAdapter() {
        // Copying into a new ArrayList keeps the adapter's list a separate object from the model's
        // list.
        adapter.setItems(new ArrayList<>(pageList.getPages()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bind(Object entry) {
        if (entry == null) return;
        if (entry instanceof PageList) {
            pageList = (PageList) entry;
            refreshAdapter();
        }
        if (entry instanceof ItemListHolder)
            bindMessages((ItemListHolder) entry);
    }

    private void initRecyclerView(View parentView) {
        RecyclerView recyclerView = parentView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView its own size does not depend on adapter contents, so item changes
        // need not relayout the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        adapter = new OfficialPageAdapter(context, new ArrayList<>(), listener);
        recyclerView.setAdapter(adapter);
    }

    private void bindMessages(ItemListHolder adapterMessages) {
        adapter.setItems(new ArrayList<>(adapterMessages.getItems()));
        adapter.notifyDataSetChanged();
    }
}
