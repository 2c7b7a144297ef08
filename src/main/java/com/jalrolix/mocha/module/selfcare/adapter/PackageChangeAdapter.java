/*
 * Shows a list of SCPackage rows in a RecyclerView, each with a name, a short description and an
 * icon loaded through SelfCareImageUtils. The list comes in through setPackages and is read by
 * getItemCount and onBindViewHolder, so it has to be set before rows are bound. Each row reports
 * two separate clicks to the PackageClickListener given at construction: a tap on the whole row
 * and a tap on its change button.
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
import com.jalrolix.mocha.module.selfcare.listener.PackageClickListener;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.util.SelfCareImageUtils;

import java.util.ArrayList;

public class PackageChangeAdapter extends BaseRecyclerAdapter<BaseViewHolder> {

    private ArrayList<SCPackage> packages;
    private PackageClickListener listener;

    public PackageChangeAdapter(Context context, PackageClickListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Keeps the list by reference, with no notify call in this method; a null list gives zero
     * rows.
     */
    public void setPackages(ArrayList<SCPackage> packages) {
        this.packages = packages;
    }

    @Override
    public int getItemCount() {
        return packages != null ? packages.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // A null entry returns early, before any text, image or click listener is set for the row.
        SCPackage scPackage  = packages.get(position);
        if (scPackage == null) {
            return;
        }

        holder.setText(R.id.tvName, TextUtils.isEmpty(scPackage.getName()) ? "" : scPackage.getName());
        holder.setText(R.id.tvDescription, "" + scPackage.getShortDes());

        ImageView imv = (ImageView) holder.getView(R.id.imvImage);
        SelfCareImageUtils.loadImage(context, imv, scPackage.getIconUrl());

        // The row tap and the button tap go to different callbacks, and only the button callback
        // also receives the clicked view.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPackageClick(scPackage);
            }
        });

        holder.getView(R.id.btnChange).setOnClickListener(view -> {
            if (listener != null) {
                listener.onPackageViewClick(scPackage, view);
            }
        });
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_xchange, null);
        return new BaseViewHolder(view);
    }
}
