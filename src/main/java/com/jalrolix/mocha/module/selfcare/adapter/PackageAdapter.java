/*
 * Lists account service packages in a RecyclerView. Each item_sc_account_sevice row shows an
 * SCPackage's name, short description and icon, and a tap on the row passes that package to
 * PackageListener.onPackageSelected. setItems replaces the list; until it is called the count is
 * zero.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.listener.PackageListener;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.util.SelfCareImageUtils;

import java.util.ArrayList;

public class PackageAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    private ArrayList<SCPackage> items;
    private PackageListener listener;

    public PackageAdapter(Context context, PackageListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(ArrayList<SCPackage> items) {
        this.items = items;
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_account_sevice, null);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        SCPackage pkg = items.get(position);
        // A null entry is skipped entirely, leaving the row as last bound.
        if (pkg != null) {
            // Null or empty text becomes an empty string, so the row's previous text is always
            // replaced.
            holder.setText(R.id.tvName, TextUtils.isEmpty(pkg.getName())?"":pkg.getName());
            holder.setText(R.id.tvDescription, TextUtils.isEmpty(pkg.getShortDes())?"":pkg.getShortDes());
            // The icon is loaded with the adapter's context and the package's icon URL.
            SelfCareImageUtils.loadImage(context, (ImageView) holder.getView(R.id.imvImage), pkg.getIconUrl());
            // Each bind replaces the row's listener, so a tap reaches the package last bound to
            // that row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPackageSelected(pkg);
                    }
                }
            });
        }
    }


}
