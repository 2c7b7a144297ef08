/*
 * Shows SCPackage items as cards of a computed fixed width, each with a name, a short description
 * and an icon, and hands a tapped package to PackageRegisterListener.onPackageRegister.
 * ServiceGroupAdapter creates one of these per group row and fills it with setServices.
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
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.listener.PackageRegisterListener;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.util.SelfCareImageUtils;
import c.g.b.menu.ListUtils;

import java.util.ArrayList;

public class ServicePackageAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder> {

    private PackageRegisterListener listener;
    /**
     * Typed as T, but onBindViewHolder casts each element to SCPackage, so the list must hold
     * SCPackage objects.
     */
    private ArrayList<T> services;

    @Override
    public int getItemCount() {
        return services != null ? services.size() : 0;
    }

    public ServicePackageAdapter(Context context, PackageRegisterListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setServices(ArrayList<T> services) {
        this.services = services;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_service, null);
        // The card width comes from ListUtils.getItemWidth, measured against the activity that
        // ApplicationController reports as current instead of the parent view. It is set on the
        // view here because inflating with a null root applies no layout params from the XML.
        int width = ListUtils.getItemWidth(ApplicationController.getInstance().getCurrentActivity(), 3.2f, 0, 0);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        {
            // A null entry returns before any text, image or listener is set.
            SCPackage scPackage = (SCPackage) services.get(position);
            if (scPackage == null) {
                return;
            }

            holder.setText(R.id.txt_name, TextUtils.isEmpty(scPackage.getName()) ? "" : scPackage.getName());
            holder.setText(R.id.txt_desc, "" + scPackage.getShortDes());

            // load image
            ImageView imv = (ImageView) holder.getView(R.id.image);
            SelfCareImageUtils.loadImage(context ,imv, scPackage.getIconUrl());

            // The listener is checked at tap time, so with a null listener a tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPackageRegister(scPackage);
                    }
                }
            });
        }


    }
}
