/*
 * Shows a home section's items in a horizontal grid with a span count of 2, plus a separate scroll
 * bar view that follows it. The constructor builds the FeatureAdapter and grid once. bindData
 * copies the section's list into a reused list, passes it to the adapter, and redraws.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.home.adapter.FeatureAdapter;
import com.jalrolix.mocha.v5.widget.HorizontalScrollBarView;

import java.util.ArrayList;

public class FeatureHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;



    private FeatureAdapter adapter;
    private ArrayList<Object> items = new ArrayList<>();

    public FeatureHolder(View view, Activity activity, HomeEventListener listener) {
        super(view);

        adapter = new FeatureAdapter(activity, listener);
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(activity, 2);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, gridLayoutManager, adapter, false);

        // The scroll bar is looked up directly instead of through the binding. The layout must
        // contain horizontalScrollBarView, or this call fails on a null reference.
        HorizontalScrollBarView horizontalScrollBarView = view.findViewById(R.id.horizontalScrollBarView);
        horizontalScrollBarView.setRecyclerView(recyclerView);

    }

    @Override
    public void bindData(Object o, int position) {
        // Items of other types are ignored, so the grid keeps showing the previous section.
        if (o instanceof TabHomeModel) {
            TabHomeModel tabHomeModel = (TabHomeModel) o;

            // A null or empty section list leaves the grid empty instead of showing the previous
            // section's items, because the list is cleared before the ListUtils.isNotEmpty check.
            items.clear();
            if (ListUtils.isNotEmpty(tabHomeModel.getList())) {
                items.addAll(tabHomeModel.getList());
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();


        }
    }
}
