/*
 * Shows one feed image in a share preview list, loading its URL with Glide into the row's image
 * view.
 */
package com.jalrolix.mocha.module.share.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.natcom.superapp.R;

/**
 * One image of a feed post about to be shared on the social feed.
 */
public class ShareImageOnSocialHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final Context context;
    private final ImageView imageView;

    public ShareImageOnSocialHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imageView = itemView.findViewById(R.id.iv_image);
    }

    @Override
    public void bindData(Object item, int position) {
        // Other item types are skipped and leave the view as it was.
        if (!(item instanceof FeedContent.ImageContent)) return;
        // Glide shows the placeholder until the image arrives, and clears any earlier load into
        // the same view when the row is reused.
        Glide.with(context).load(((FeedContent.ImageContent) item).getImageUrl())
                .placeholder(R.drawable.modules_placeholder)
                .into(imageView);
    }
}
