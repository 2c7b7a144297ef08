/*
 * Shows a searchable list of SCProvince names. setProvinces keeps the full list and copies it into
 * filteredProvinces, and each call to filter rebuilds that copy from the full list. Row count,
 * binding and clicks all read the filtered copy. setProvinces must run before filter or binding,
 * since filter reads both lists.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.model.SCProvince;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseRecyclerAdapter<BaseViewHolder> {

    private ArrayList<SCProvince> provinces;
    private ArrayList<SCProvince> filteredProvinces;
    private OnProvinceSelectedListener clickListener;

    @Override
    public int getItemCount() {
        return filteredProvinces != null ? filteredProvinces.size() : 0;
    }

    public ProvinceAdapter(Context context) {
        super(context);
    }

    public void setProvinces(ArrayList<SCProvince> provinces) {
        this.provinces = provinces;
        // A fresh copy, so the clear in filter empties only the filtered list and never the list
        // the caller passed in.
        this.filteredProvinces = new ArrayList<>(provinces);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_province, null);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        SCProvince province = filteredProvinces.get(position);
        if (province == null) {
            return;
        }

        holder.setText(R.id.txt_name, TextUtils.isEmpty(province.getName()) ? "" : province.getName());
        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) {
               // The province is looked up in filteredProvinces when the tap happens, using the
               // position captured when the row was bound.
               clickListener.onProvinceSelected(filteredProvinces.get(position));
            }
        });
    }

    public void filter(String text) {
        filteredProvinces.clear();
        // An empty query restores every province in its original order.
        if (text.isEmpty()) {
            filteredProvinces.addAll(provinces);
        } else {
            for (int i = 0; i < provinces.size(); i++) {
                String name = provinces.get(i).getName();
                // Matching is a case-insensitive substring test using default-locale lowercasing,
                // so the query "NOR" matches a name "North"; provinces with a null name are
                // skipped.
                if (name != null && name.toLowerCase().contains(text.toLowerCase())) {
                    filteredProvinces.add(provinces.get(i));
                }
            }
        }
        // The whole list is redrawn because the filtered contents can change at any position.
        this.notifyDataSetChanged();
    }

    public void setOnProvinceSelectedListener(OnProvinceSelectedListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnProvinceSelectedListener {
        void onProvinceSelected(SCProvince province);
    }

}
