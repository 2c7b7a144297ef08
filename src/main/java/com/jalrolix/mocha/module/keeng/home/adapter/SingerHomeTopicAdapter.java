/*
 * Binds Topic items into cells of the holder_child_singer_home layout, each showing a topic's name
 * and avatar, and forwards taps to an ItemClickListener. When getItem yields null and hasMore() is
 * true, the cell becomes a "view all" entry whose tap calls onCategoryClick with getTag(). Both
 * kinds of cell share one layout, so every bind sets the visibility of the image, title and
 * view-all parts itself.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import com.natcom.superapp.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class SingerHomeTopicAdapter extends ObjectListAdapter<Topic> {


    public SingerHomeTopicAdapter(Context context, List<Topic> datas, ItemClickListener itemClickListener) {
        super(context, datas, itemClickListener);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // No parent is passed to inflate, so the layout_ attributes on the layout's root are not
        // applied to the inflated view.
        View view = inflater.inflate(com.natcom.superapp.R.layout.holder_child_singer_home, null);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, final int position) {
        final Topic topic = getItem(position);
        if (topic != null) {
            // Visibility is set on every bind because a recycled holder may last have shown the
            // view-all cell, with its image and title hidden.
            baseViewHolder.setVisible(R.id.image, true);
            baseViewHolder.setVisible(com.natcom.superapp.R.id.layout_view_all, false);
            baseViewHolder.setVisible(com.natcom.superapp.R.id.tvTitle, true);
            baseViewHolder.setText(com.natcom.superapp.R.id.tvTitle, topic.getName());
            View mImageViewAvatar = baseViewHolder.getView(R.id.image);
            // The instanceof check is also false for null, so a missing or non-image view just
            // skips the avatar load.
            if (mImageViewAvatar instanceof ImageView) {
                ImageBusiness.loadImageWithIndex(topic.getAvatar(), (ImageView) mImageViewAvatar, position);
            }
            // A fresh listener on each bind captures the topic now shown, replacing the one left
            // from the holder's previous item.
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onTopicHome(topic);
                    }
                }
            });
        } else if (hasMore()) {
            // Empty slot at the end shows the "view all" entry
            baseViewHolder.setVisible(R.id.image, false);
            baseViewHolder.setVisible(com.natcom.superapp.R.id.tvTitle, false);
            baseViewHolder.setVisible(com.natcom.superapp.R.id.layout_view_all, true);
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onCategoryClick(v, getTag());
                    }
                }
            });
        }
    }
}
