/*
 * Pages account balances in a recycling pager. Each page inflates item_sc_home_info once, caches
 * its three text views in an AccountViewHolder stored as the view's tag, and on each later call
 * fills them from the OcsAccount of the SCSubListModel at that position. setItems replaces the
 * list the pager reads, and setEndless switches the reported count. A tap on any page that has a
 * model calls the BannerListener's refresh callback.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.RecyclingPagerAdapter;
import com.jalrolix.mocha.module.selfcare.listener.BannerListener;
import com.jalrolix.mocha.module.selfcare.model.SCSubListModel;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoAdapter2 extends RecyclingPagerAdapter {

    private BannerListener listener;
    private List<SCSubListModel> items = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * When true, getCount reports Integer.MAX_VALUE instead of the list size; it starts false.
     */
    private boolean endless;

    public AccountInfoAdapter2(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        endless = false;
    }

    public void setEndless(boolean endless) {
        this.endless = endless;
    }

    @Override
    public int getCount() {
        // In endless mode the count is not tied to the list, so positions past the last item reach
        // getItem and come back as null.
        return endless ? Integer.MAX_VALUE : items.size();
    }

    /**
     * Returns null instead of throwing for any position outside the list, for example position 5
     * of a 3-item list, so getView skips filling that page.
     */
    public SCSubListModel getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public void setItems(List<SCSubListModel> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        AccountViewHolder holder;

        // On first use the text views are looked up once and kept in the tag, so later calls only
        // cast the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sc_home_info, container, false);
            holder = new AccountViewHolder();
            holder.rankingText = (TextView) convertView.findViewById(R.id.txt_ranking_point);
            holder.exchangeText = (TextView) convertView.findViewById(R.id.txt_exchange_point);
            holder.expiredText = (TextView) convertView.findViewById(R.id.txt_expired_date);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        SCSubListModel model = getItem(position);
        if (model != null) {
            SCSubListModel.OcsAccount account = model.getOcsAccount();
            // Balance, promotion and data all pass through formatMoneyPlain. With no OcsAccount
            // the text views keep whatever they showed before.
            if (account != null) {
                holder.rankingText.setText(SelfCareUtils.formatMoneyPlain(account.getBalance()));
                holder.exchangeText.setText(SelfCareUtils.formatMoneyPlain(account.getPromotion()));
                holder.expiredText.setText(SelfCareUtils.formatMoneyPlain(account.getData()));
            }

            // The listener field is read at tap time, so setListener may be called after the pages
            // are built.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerRefresh();
                    }
                }
            });
        }

        return convertView;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    static class AccountViewHolder {
        public TextView rankingText;
        public TextView exchangeText;
        public TextView expiredText;
    }

}
