/*
 * Shows one titled group of account data rows as a nested vertical list inside a row of the
 * account-detail list. The constructor builds the inner AccountInfoAdapter once per holder, and
 * bindAccountInfo swaps in each group's values on every rebind.
 */
package com.jalrolix.mocha.module.selfcare.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.adapter.AccountInfoAdapter;
import com.jalrolix.mocha.module.selfcare.model.SCAccountDataInfo;

public class AccountInfoViewHolder extends BaseViewHolder {

    private TextView titleView;
    private RecyclerView recyclerView;
    private AccountInfoAdapter adapter;
    private LinearLayoutManager layoutManager;

    public AccountInfoViewHolder(Context context, View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitle);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        adapter = new AccountInfoAdapter(context);
        // The layout manager and flags are set only while the inner list has no item decorations;
        // the adapter is attached either way.
        if (recyclerView.getItemDecorationCount() <= 0) {
            layoutManager = new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(adapter);
    }

    public void bindAccountInfo(SCAccountDataInfo info) {
        // An empty value list hides both the title and the list, and getValues must not be null.
        // The adapter is still notified in that case, but it keeps the previous group's values
        // while hidden.
        if (info.getValues().size() > 0) {
            titleView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            titleView.setText(info.getTitle());
            adapter.setValueList(info.getValues());
        } else {
            titleView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

}
