/*
 * Binds one point-transfer history row: the transfer type name, the amount string placed in the
 * localized points format, and the creation date reformatted for display. The amount is coloured
 * green when zero or positive and red when negative.
 */
package com.jalrolix.mocha.module.gift;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.util.DateFormatter;
import com.jalrolix.mocha.module.loyalty.base.ListItemAdapter;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;

public class HistoryRedeemItem extends ListItemAdapter<HistoryRedeem> {

    @Override
    public void bind(View view, HistoryRedeem item, int position) {
        Context context = view.getContext();
        TextView tvNameRedeem = view.findViewById(R.id.tv_name_redeem);
        TextView tvNumRedeems = view.findViewById(R.id.tv_num_redeems);
        TextView tvDateRedeem = view.findViewById(R.id.tv_date_redeem);
        tvNameRedeem.setText(item.getTransferTypeName());
        tvNumRedeems.setText(String.format(context.getString(R.string.kore_points), item.getAmountStr()));
        tvDateRedeem.setText(item.getCreateDate());
        // Formats the creation date as year/month/day with 24-hour time, replacing the raw text
        // set just before.
        tvDateRedeem.setText(DateFormatter.formatDateTime(item.getCreateDate(), "yyyy/MM/dd HH:mm:ss"));
        // intValue drops the fraction, so an amount of -0.5 becomes 0 and is shown green.
        if(item.getAmount().intValue() >= 0) {
            tvNumRedeems.setTextColor(context.getResources().getColor(R.color.kore_green_text));
        } else {
            tvNumRedeems.setTextColor(context.getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_history_redeem;
    }
}
