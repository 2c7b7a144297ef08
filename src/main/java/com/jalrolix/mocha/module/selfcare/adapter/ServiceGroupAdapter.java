/*
 * Shows service groups, each row holding the group name, a nested RecyclerView of the group's
 * packages and a txt_all view. Each bind builds a new ServicePackageAdapter for the row and passes
 * it the same PackageRegisterListener, so package taps from every nested list reach that one
 * listener. A tap on txt_all reports the group's code and name through onPackageRegisterResult.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.listener.PackageRegisterListener;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.model.SCServiceGroup;

import java.util.ArrayList;

public class ServiceGroupAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder> {

    /**
     * Typed as T, but onBindViewHolder casts every element to SCServiceGroup, so any other element
     * type fails with ClassCastException at bind.
     */
    private ArrayList<T> groups;
    private PackageRegisterListener listener;

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    public ServiceGroupAdapter(Context context, PackageRegisterListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setGroups(ArrayList<T> groups) {
        this.groups = groups;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        SCServiceGroup scServiceGroup = (SCServiceGroup) groups.get(position);
        if (scServiceGroup  == null) {
            return;
        }

        holder.setText(R.id.txt_group_name, TextUtils.isEmpty(scServiceGroup.getGroupName()) ? "" : scServiceGroup.getGroupName());

        // A new nested adapter is created on each bind, so a recycled row drops the previous
        // group's adapter instead of reusing it.
        ServicePackageAdapter<SCPackage> servicePackageAdapter = new ServicePackageAdapter<>(context, listener);
        RecyclerView rcv_service = (RecyclerView) holder.getView(R.id.rcv_service);
        rcv_service.setAdapter(servicePackageAdapter);
        // The services are cast to ArrayList<SCPackage>, so getServices has to return an ArrayList
        // instance.
        servicePackageAdapter.setServices((ArrayList<SCPackage>) scServiceGroup.getServices());


        View txtAll = holder.getView(R.id.txt_all);
        txtAll.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPackageRegisterResult(scServiceGroup.getGroupCode(), scServiceGroup.getGroupName());
            }
        });
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_service_group, null);
        return new BaseViewHolder(view);
    }
}
