/*
 * Shows a home section's items as a vertical list with dividers, through a ContactAdapter set to
 * the span count given at construction. The adapter receives the holder's items list once, in the
 * constructor. bindData clears and refills that same list and then notifies the adapter.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.home.adapter.ContactAdapter;

import java.util.ArrayList;

public class HorizontalContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @Nullable
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    private ContactAdapter adapter;
    private TabHomeModel item;

    private ArrayList<Object> items = new ArrayList<>();

    public HorizontalContentHolder(View view, Activity activity, HomeEventListener listener, int spanCount) {
        super(view);
        adapter = new ContactAdapter(activity);
        adapter.setListener(listener);
        adapter.setColumns(spanCount);
        adapter.setItems(items);
        // The adapter and the list setup happen once per holder; later binds only change the list
        // contents.
        BaseRecyclerAdapter.setupVerticalListWithDivider(activity, recyclerView, null, adapter, R.drawable.divider_default);
    }

    @Override
    public void bindData(Object o, int position) {
        if (o instanceof TabHomeModel) {
            item = (TabHomeModel) o;

            // Refilling in place keeps the list object that was passed to setItems. item.getList()
            // must not be null, or addAll throws.
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(item.getList());

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Other item types clear the stored section but leave the previous rows displayed.
            item = null;
        }
    }
}
