/*
 * Builds a horizontal RecyclerView with a SlidingBannerAdapter once, in the constructor. After
 * that, each bind swaps the adapter's items for the given list and redraws every slide.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.home.adapter.SlidingBannerAdapter;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner at the top of the music home page: the "flash hot" items as slides, one per page.
 */
public class FlashHotHolder extends BaseViewHolder {
    private final SlidingBannerAdapter adapter;

    public FlashHotHolder(Context context, ItemClickListener listener, View itemView) {
        super(itemView);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SlidingBannerAdapter(context, listener);
        recyclerView.setAdapter(adapter);
        // A RecyclerView takes only one fling listener, and attaching a PagerSnapHelper when one
        // is already set throws IllegalStateException. This check keeps a second helper from being
        // attached.
        if (recyclerView.getOnFlingListener() == null) {
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
        }
    }

    public void bind(List<AllModel> items) {
        // The items are copied into a new Object list because the adapter holds ArrayList<Object>.
        // A null list gives an empty banner.
        ArrayList<Object> slides = new ArrayList<>();
        if (items != null) slides.addAll(items);
        adapter.replaceItems(slides);
        adapter.notifyDataSetChanged();
    }
}
