/*
 * Binds one titled group of gifts: it sets the group label, then creates a nested list adapter of
 * HomeGiftItem cards that share this adapter's GiftActionListener, and fills it with the group's
 * content. A tap on the show-all area reports the group's position to the listener, if one was
 * given.
 */
package com.jalrolix.mocha.module.gift;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.gift.listener.GiftActionListener;
import com.jalrolix.mocha.module.loyalty.base.ItemAdapter;
import com.jalrolix.mocha.module.loyalty.base.ListItemAdapter;
import com.jalrolix.mocha.module.loyalty.models.HomeGiftGroup;

public class HomeGiftGroupItem extends ListItemAdapter<HomeGiftGroup> {
    private GiftActionListener actionListener;

    public HomeGiftGroupItem(GiftActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void bind(View view, HomeGiftGroup data, int position) {
        TextView tvGroupName = view.findViewById(R.id.tv_group_name);
        RelativeLayout rlShowAll = view.findViewById(R.id.rlShowAll);

        tvGroupName.setText(data.getLabel());
        // A fresh nested adapter is made on every bind, so a recycled row never keeps the gifts of
        // the group it showed before.
        ItemAdapter callerItem = new HomeGiftItem(actionListener);
        RecyclerView rcvGifts = view.findViewById(R.id.rcv_gifts);
        rcvGifts.setAdapter(callerItem);

        callerItem.setItems(data.getContent());

        rlShowAll.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onShowAll(position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_gift;
    }
}
