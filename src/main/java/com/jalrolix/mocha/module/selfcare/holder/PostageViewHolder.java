/*
 * Shows one titled group of postage details as a nested vertical list. The type given to the
 * constructor is passed only to PostageDetailAdapter2, and bindPostage replaces the title and rows
 * on each rebind.
 */
package com.jalrolix.mocha.module.selfcare.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.adapter.PostageDetailAdapter2;
import com.jalrolix.mocha.module.selfcare.model.SCPostageDetailInfo;

public class PostageViewHolder extends BaseViewHolder {

    private TextView titleView;
    private RecyclerView recyclerView;
    private PostageDetailAdapter2 adapter;
    private LinearLayoutManager layoutManager;

    public PostageViewHolder(Context context, View itemView, int type) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitle);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        adapter = new PostageDetailAdapter2(context, type);
        // Applied only while the inner list has no item decorations; the adapter is attached
        // either way.
        if (recyclerView.getItemDecorationCount() <= 0) {
            layoutManager = new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * info must not be null; its title and its data list come from the same object and are redrawn
     * together.
     */
    public void bindPostage(SCPostageDetailInfo info) {
        titleView.setText(info.getTitle());
        adapter.setPostageDetails(info.getData());
        adapter.notifyDataSetChanged();
    }

}
