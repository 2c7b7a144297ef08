/*
 * Shows promotions in a RecyclerView, one row per entry, each with a description, an image and an
 * optional button that opens a deep link. getItem is the bounds-checked lookup that both
 * getItemViewType and onBindViewHolder use. A position that yields an entry gets view type 1 and
 * the promotion layout; any other position gets type 0 and an empty layout. The list passed in is
 * stored by reference, not copied.
 */
package com.jalrolix.mocha.module.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.module.keeng.base.KeengViewHolder;
import com.jalrolix.mocha.module.saving.model.Promotion;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseSlidingFragmentActivity activity;
    private List<Promotion> promotions;

    public PromotionAdapter(BaseSlidingFragmentActivity activity, List<Promotion> promotions) {
        this.activity = activity;
        this.promotions = promotions;
    }

    /**
     * Returns null for a null list or for a position outside 0 to size minus one, so callers never
     * hit an index exception; for a list of 3, positions 0 to 2 give entries and 3 or -1 give
     * null.
     */
    public Promotion getItem(int position) {
        if (promotions != null && promotions.size() > position && position >= 0) {
            return promotions.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        if (promotions == null || promotions.isEmpty())
            return 0;
        return promotions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 makes onCreateViewHolder inflate the promotion layout; an in-range position still
        // gets type 0 if the stored entry itself is null.
        Promotion item = getItem(position);
        if (item != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Promotion item = getItem(position);
        int viewType = getItemViewType(position);
        // Rows of type 0, or rows held by another holder class, are left unbound.
        if (item != null && holder instanceof KeengViewHolder) {
            KeengViewHolder viewHolder = (KeengViewHolder) holder;
            if (viewType == 1) {
                viewHolder.setHtmlText(R.id.tv_title, item.getDesc());
                // Loading is skipped when the layout lacks the icon view.
                ImageView imageView = (ImageView) viewHolder.findView(R.id.icon);
                if (imageView != null) {
                    Glide.with(activity)
                            .load(item.getImageUrl())
                            .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)).into(imageView);
                }
                // The button is hidden when there is no label, so a recycled row does not keep the
                // previous promotion's button.
                if (TextUtils.isEmpty(item.getDeeplinkLabel())) {
                    viewHolder.setVisible(R.id.button_action, false);
                } else {
                    viewHolder.setVisible(R.id.button_action, true);
                    viewHolder.setHtmlText(R.id.button_action, item.getDeeplinkLabel());
                    viewHolder.setOnClick(R.id.button_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A label without a URL still shows the button, but tapping it does
                            // nothing.
                            if (activity != null && item != null && !TextUtils.isEmpty(item.getDeeplinkUrl())) {
                                DeepLinkHandler.getInstance().handleDeepLink(activity, item.getDeeplinkUrl());
                            }
                        }
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.holder_promotion_detail, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.holder_empty, parent, false);
        }
        return new KeengViewHolder(view);
    }
}
