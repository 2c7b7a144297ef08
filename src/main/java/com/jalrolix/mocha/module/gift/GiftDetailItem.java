/*
 * Binds a detailed gift row from a HomeGift: an image loaded through Glide with a default
 * placeholder, the title, the point cost in the localized points format, and the category content
 * parsed as HTML. Two taps go to the GiftDetailListener given at construction. The row container
 * reports onGiftClick, and the redeem button reports onRedeemClick, each with the bound gift.
 */
package com.jalrolix.mocha.module.gift;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.loyalty.base.ListItemAdapter;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;

public class GiftDetailItem extends ListItemAdapter<HomeGift> {

    /**
     * Set once in the constructor and called directly by both click handlers, so callers must pass
     * a non-null listener.
     */
    private final GiftDetailListener detailListener;

    public GiftDetailItem(GiftDetailListener listener) {
        this.detailListener = listener;
    }

    @Override
    public void bind(View view, HomeGift data, int position) {
        Context context = view.getContext();
        ImageView imgGiftList = view.findViewById(R.id.img_image_gift_list);
        TextView numPointList = view.findViewById(R.id.num_point_in_list_gift);
        TextView tvContent = view.findViewById(R.id.tv_content_gift);
        TextView tvTitle = view.findViewById(R.id.tv_title_gift_list);
        Button btnRedeem = view.findViewById(R.id.btn_redeem);
        LinearLayout lnGift = view.findViewById(R.id.lnGiftDetailItem);

        Glide.with(view.getContext())
                .load(data.getAvatar())
                .placeholder(R.drawable.ic_default)
                .into(imgGiftList);
        // The point is turned into a string before formatting, so the resource's placeholder
        // receives text; a point of 500 arrives as "500".
        numPointList.setText(String.format(context.getString(R.string.kore_points), String.valueOf(data.getPoint())));
        tvTitle.setText(data.getName());
        // Html.fromHtml renders markup in the content as styled text instead of showing the tags
        // literally.
        tvContent.setText(Html.fromHtml(data.getContentCategory()));
        lnGift.setOnClickListener(v -> {
            detailListener.onGiftClick(data);
        });
        btnRedeem.setOnClickListener(v -> {
            detailListener.onRedeemClick(data);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_view_detail_gift;
    }
    public interface GiftDetailListener {
        void onGiftClick(HomeGift gift);
        void onRedeemClick(HomeGift gift);
    }
}
