/*
 * Lists SCStore entries with a name, an address and an optional distance, and forwards a tapped
 * store to StoreListener.onStoreSelected. The list comes from setStores and is read by
 * getItemCount and onBindViewHolder.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.listener.StoreListener;
import com.jalrolix.mocha.module.selfcare.model.SCStore;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;

import java.util.List;

public class StoreAdapter extends BaseRecyclerAdapter<BaseViewHolder> {

    private List<SCStore> stores;
    private StoreListener listener;

    public StoreAdapter(Context context, StoreListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stores != null ? stores.size() : 0;
    }

    /**
     * Accepts any List and keeps it by reference, with no notify call in this method.
     */
    public void setStores(List<SCStore> stores) {
        this.stores = stores;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_store, null);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        SCStore scStore = stores.get(position);
        if (scStore != null) {
            holder.setText(R.id.tvName ,scStore.getName());
            holder.setText(R.id.tvAddress, scStore.getAddr());

            // Visibility is set in both branches, so a recycled row that showed a distance does
            // not keep showing it for a store without one.
            if (scStore.getDistance() != null) {
                holder.getView(R.id.tvDistance).setVisibility(View.VISIBLE);
                // The distance is passed to formatMoneyDecimal as a double and gets a " km"
                // suffix.
                holder.setText(R.id.tvDistance, SelfCareUtils.formatMoneyDecimal(scStore.getDistance().doubleValue()) + " km");
            } else {
                holder.getView(R.id.tvDistance).setVisibility(View.GONE);
            }

        }

        // Set outside the null check, so a null entry still gets a listener, and onStoreSelected
        // then receives null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStoreSelected(scStore);
                }
            }
        });
    }
}
