/*
 * Shows SCPackage items in the item_sc_service_vertical layout, each with a name, a short
 * description and an icon, and passes a tapped package to
 * PackageRegisterListener.onPackageRegister. Unlike ServicePackageAdapter, it sets no layout
 * params on the inflated view.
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
import com.jalrolix.mocha.module.selfcare.listener.PackageRegisterListener;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.util.SelfCareImageUtils;

import java.util.ArrayList;

public class VerticalPackageAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder> {

    private PackageRegisterListener listener;
    /**
     * Typed as T, yet each element is cast to SCPackage during binding, so any other type fails
     * there with ClassCastException.
     */
    private ArrayList<T> packages;

    @Override
    public int getItemCount() {
        return packages != null ? packages.size() : 0;
    }

    public VerticalPackageAdapter(Context context, PackageRegisterListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Stored by reference, with no notify call here; a null list gives zero rows.
     */
    public void setPackages(ArrayList<T> packages) {
        this.packages = packages;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_service_vertical, null);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        SCPackage scPackage = (SCPackage) packages.get(position);
        // A null entry returns before any text, image or listener is set.
        if (scPackage == null) {
            return;
        }

        holder.setText(R.id.txt_name, TextUtils.isEmpty(scPackage.getName()) ? "" : scPackage.getName());
        holder.setText(R.id.txt_desc, "" + scPackage.getShortDes());

        // load image
        ImageView imv = (ImageView) holder.getView(R.id.image);
        SelfCareImageUtils.loadImage(context ,imv, scPackage.getIconUrl());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener the tap is ignored; the package sent is the one captured at
                // bind time, not read again from the list.
                if (listener != null) {
                    listener.onPackageRegister(scPackage);
                }
            }
        });
    }
}
