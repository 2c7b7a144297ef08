/*
 * Binds one gift-category row per item: it shows the category name and avatar image, shows a check
 * icon only when the item is checked, and hides the separator view on the last row. A tap on the
 * name area first clears the checked flag of every other item in the list from getItems(), then
 * passes the tapped item to onItemClick. After that, the whole list is redrawn.
 */
package com.jalrolix.mocha.module.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.loyalty.base.ListItemAdapter;
import com.jalrolix.mocha.module.loyalty.models.CategoryGift;

import java.util.List;

public class CategoryItem extends ListItemAdapter<CategoryGift> {

    @Override
    public void bind(View view, CategoryGift item, final int position) {
        LinearLayout ln_name_of_gift = view.findViewById(R.id.ln_name_of_gift);
        TextView tv_name_title = view.findViewById(R.id.tv_name_title);
        ImageView img_type_gift = view.findViewById(R.id.img_type_gifts);
        ImageView img_check_v = view.findViewById(R.id.img_check_v);
        View view_gift = view.findViewById(R.id.view_gift);
        tv_name_title.setText(item.getName());
        Glide.with(view.getContext())
                .load(item.getAvatar())
                .placeholder(R.drawable.icon_default)
                .into(img_type_gift);
        // GONE rather than INVISIBLE, so an unchecked row keeps no empty space where the icon
        // would be.
        img_check_v.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        if (isLastItem(position)) view_gift.setVisibility(View.GONE);

        ln_name_of_gift.setOnClickListener(v -> {
            uncheckOthers(position);
            onItemClick(item);
        });
    }

    private void uncheckOthers(int selectedPosition) {
        List<CategoryGift> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            // The tapped position is skipped, so its own checked flag is left as it was.
            if (i != selectedPosition) {
                items.get(i).setChecked(false);
            }
        }
        // Rebinding every row lets the visibility check in bind hide the icon on the rows that
        // were just cleared.
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_popup_list_type_gift;
    }
}
