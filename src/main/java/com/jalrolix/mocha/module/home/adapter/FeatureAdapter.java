/*
 * Fills a list of function shortcuts with FeatureDetailHolder cells; each holder gets the
 * adapter's listener when it is created and binds its own item.
 */
package com.jalrolix.mocha.module.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.tab_home.holder.FeatureDetailHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The function shortcuts of the home tab, one FeatureDetailHolder cell each; a tap goes to the
 * HomeEventListener.
 */
public class FeatureAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Final and handed to each holder in onCreateViewHolder, so the listener cannot change after
     * construction.
     */
    private final HomeEventListener listener;
    private List<Object> items = new ArrayList<>();

    public FeatureAdapter(Activity activity, HomeEventListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    public void setItems(List<Object> items) {
        // Swaps the list without notifying, so the caller must refresh; a null list counts as
        // empty.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeatureDetailHolder(inflater.inflate(R.layout.holder_home_feature_detail, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // Binding is left to FeatureDetailHolder, which gets the raw item and its index.
        holder.bindData(items.get(position), position);
    }
}
