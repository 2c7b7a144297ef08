/*
 * Shows a list of SCAccountDataInfo.SCValue entries, each row giving a title, a value and an
 * optional expiry text. setValueList replaces the list, a null list counts as empty, and null or
 * empty strings are shown as blank.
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
import com.jalrolix.mocha.module.selfcare.model.SCAccountDataInfo;

import java.util.ArrayList;

public class AccountInfoAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    private ArrayList<SCAccountDataInfo.SCValue> valueList;

    public AccountInfoAdapter(Context context) {
        super(context);
    }

    /**
     * Does not notify the adapter; the caller must refresh the list after setting it.
     */
    public void setValueList(ArrayList<SCAccountDataInfo.SCValue> valueList) {
        this.valueList = valueList;
    }

    @Override
    public int getItemCount() {
        return valueList == null ? 0 : valueList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        SCAccountDataInfo.SCValue value = valueList.get(position);
        // A null entry leaves the recycled row showing whatever it last held.
        if (value != null) {
            viewHolder.setText(R.id.tvName, TextUtils.isEmpty(value.getTitle()) ? "" : value.getTitle());
            viewHolder.setText(R.id.tvContent, TextUtils.isEmpty(value.getValue()) ? "" : value.getValue());
            // The expiry view is hidden when there is no expiry text and shown again otherwise,
            // because recycled rows may carry the other state.
            if (TextUtils.isEmpty(value.getExp())) {
                viewHolder.getView(R.id.tvExpire).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.tvExpire).setVisibility(View.VISIBLE);
                viewHolder.setText(R.id.tvExpire, TextUtils.isEmpty(value.getExp()) ? "" : value.getExp());
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View accountInfoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sc_account_info, null);
        return new BaseViewHolder(accountInfoView);
    }
}
