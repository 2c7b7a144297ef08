/*
 * Builds the account detail list from an SCAccountDetail in three parts. First comes one
 * AccountInfoViewHolder row for each account data entry. Then a services row follows if any
 * services exist, and after it a packages row if any packages exist. getItemViewType chooses 0, 1
 * or 2 for these, and onCreateViewHolder and onBindViewHolder switch on the same numbers.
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
import com.jalrolix.mocha.module.selfcare.holder.AccountInfoViewHolder;
import com.jalrolix.mocha.module.selfcare.holder.PackageViewHolder;
import com.jalrolix.mocha.module.selfcare.listener.PackageListener;
import com.jalrolix.mocha.module.selfcare.model.SCAccountDataInfo;
import com.jalrolix.mocha.module.selfcare.model.SCAccountDetail;

public class AccountDetailAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    /**
     * Set through setAccountDetail; its three lists are read without null checks once it is
     * non-null.
     */
    private SCAccountDetail accountDetail;
    private PackageListener listener;

    public AccountDetailAdapter(Context context, PackageListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Does not notify the adapter; the caller must refresh the list afterwards.
     */
    public void setAccountDetail(SCAccountDetail accountDetail) {
        this.accountDetail = accountDetail;
    }

    @Override
    public int getItemCount() {
        // Example: 3 data entries, 2 packages and 1 service give 3 + 1 + 1 = 5 rows. A null detail
        // gives 0 rows.
        return accountDetail == null ? 0 : (accountDetail.getAccountDataInfo().size() + (accountDetail.getPackageList().size() > 0 ? 1 : 0) + (accountDetail.getSevicesList().size() > 0 ? 1 : 0));
    }

    /**
     * Type 0 is a data row, 2 the services row and 1 the packages row. With 3 entries and both
     * lists non-empty, positions 0 to 2 are type 0, 3 is type 2 and 4 is type 1. Without services,
     * position 3 is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (accountDetail.getAccountDataInfo().size() == 0) {
            if (position == 0) {
                if (accountDetail.getSevicesList().size() > 0) {
                    return 2;
                } else {
                    return 1;
                }
            } else if (position > 0) {
                return 1;
            }
        } else if (position < accountDetail.getAccountDataInfo().size()) {
            return 0;
        } else if (position == accountDetail.getAccountDataInfo().size()) {
            if (accountDetail.getSevicesList().size() > 0) {
                return 2;
            } else {
                return 1;
            }
        } else if (position > accountDetail.getAccountDataInfo().size()) {
            return 1;
        }
        // Returned only when no branch above matches, such as a negative position; it maps to the
        // empty layout.
        return 3;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof AccountInfoViewHolder) {
            // Data rows come first, so the adapter position is also the index into the data list.
            SCAccountDataInfo accountDataInfo = accountDetail.getAccountDataInfo().get(position);
            AccountInfoViewHolder accountInfoViewHolder = (AccountInfoViewHolder) holder;
            accountInfoViewHolder.bindAccountInfo(accountDataInfo);
        } else if (holder instanceof PackageViewHolder) {
            PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
            // Both package-style rows share PackageViewHolder, so the view type is recomputed to
            // pick which list to bind.
            if (getItemViewType(position) == 1) {
                packageViewHolder.bindPackages(accountDetail.getPackageList());
            } else {
                packageViewHolder.bindPackages(accountDetail.getSevicesList());
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View accountView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sc_account_detail_info, null);
            return new AccountInfoViewHolder(context, accountView);
        } else if (viewType == 2) {
            View sevicesView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sc_account_detail_sevices, null);
            return new PackageViewHolder(context, sevicesView, listener, 2);
        } else if (viewType == 1) {
            View packageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sc_account_detail_sevices, null);
            return new PackageViewHolder(context, packageView, listener, 1);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_empty, null);
            return new BaseViewHolder(view);
        }
    }
}
