/*
 * Looks up the views of a playlist cell once, so the adapter can fill them and attach the clicks.
 * The holder binds no data and sets no listeners itself. Any field may be null when the layout
 * lacks that id.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * A playlist cell: a grid of up to four song covers, its name, the singer and who made it, and
 * the option button.
 */
public class PlayListHolder extends KeengBaseViewHolder {
    /**
     * These are the four cover slots inside gridFrame.
     */
    public ImageView avatarView1;
    public ImageView avatarView2;
    public ImageView avatarView3;
    public ImageView avatarView4;
    public View gridFrame;
    public TextView nameView;
    public TextView singerView;
    public TextView createByView;
    public View moreIcon;
    public View moreView;
    public View clickView;

    public PlayListHolder(View itemView) {
        super(itemView);
        avatarView1 = itemView.findViewById(R.id.iv_avatar_1);
        avatarView2 = itemView.findViewById(R.id.iv_avatar_2);
        avatarView3 = itemView.findViewById(R.id.iv_avatar_3);
        avatarView4 = itemView.findViewById(R.id.iv_avatar_4);
        gridFrame = itemView.findViewById(R.id.layout_grid);
        nameView = itemView.findViewById(R.id.title);
        singerView = itemView.findViewById(R.id.singer);
        createByView = itemView.findViewById(R.id.tv_create_by);
        // moreIcon is the iv_more image, a separate view from moreView, the button_option view.
        moreIcon = itemView.findViewById(R.id.iv_more);
        moreView = itemView.findViewById(R.id.button_option);
        // clickView is the layout_media view, looked up separately from itemView.
        clickView = itemView.findViewById(R.id.layout_media);
    }
}
