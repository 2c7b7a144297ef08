/*
 * Binds one gift card inside a group's nested list: the title, the point cost in the localized
 * points format, an image through Glide, and an extra label taken from the gift. Taps go to the
 * optional GiftActionListener as onGiftClick. Each card's width is derived from the screen width
 * so that about two and a half cards fit across, and the last card gets an extra right margin.
 */
package com.jalrolix.mocha.module.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.gift.listener.GiftActionListener;
import com.jalrolix.mocha.module.util.DisplayUtils;
import com.jalrolix.mocha.module.loyalty.base.ListItemAdapter;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;

public class HomeGiftItem extends ListItemAdapter<HomeGift> {

    private GiftActionListener actionListener;

    public HomeGiftItem(GiftActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void bind(View view, HomeGift data, int position) {
        Context context = view.getContext();
        ConstraintLayout ctlGiftParent = view.findViewById(R.id.ctlGiftParent);
        ImageView imgGift = view.findViewById(R.id.img_image_gift);
        TextView tvTitle = view.findViewById(R.id.tv_title_gift_list);
        TextView tvNumPoints = view.findViewById(R.id.tv_num_points);
        TextView tvNatcom = view.findViewById(R.id.tv_natcom);
        tvTitle.setText(data.getName());
        tvNumPoints.setText(String.format(context.getString(R.string.kore_points), String.valueOf(data.getPoint())));

        view.setOnClickListener(v -> {
            // The listener may be null; a tap then does nothing.
            if (actionListener != null) {
                actionListener.onGiftClick(data);
            }
        });
        Glide.with(view.getContext())
                .load(data.getAvatar())
                .placeholder(R.drawable.ic_default)
                .into(imgGift);


        tvNatcom.setText(data.getNatCom());
        // Each item takes the screen width divided by 2.5
        int screenWidth = DisplayUtils.getScreenSize(view.getContext()).first;
        // On a screen 1080 pixels wide this gives Math.round(432.0f) = 432 pixels per card.
        int width = Math.round((float) screenWidth / 2.5f);
        // The cast requires ctlGiftParent to be the item's root view placed directly in the
        // RecyclerView; any other kind of layout params would throw ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) ctlGiftParent.getLayoutParams();
        layoutParams.width = width;
        if(isLastItem(position)) {
            int margin = view.getContext().getResources().getDimensionPixelOffset(R.dimen._12sdp);
            layoutParams.rightMargin = margin;
        }
        // Setting the params back requests a new layout with the changed width and margin.
        ctlGiftParent.setLayoutParams(layoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_gift;
    }


}
