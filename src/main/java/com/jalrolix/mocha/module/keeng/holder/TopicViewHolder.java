package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * The header of a topic or singer screen: cover, avatar, title, a message and the listen count.
 */
public class TopicViewHolder extends KeengBaseViewHolder {
    public ImageView ivCover;
    public ImageView ivAvatar;
    public TextView tvTitle;
    public TextView tvMessage;
    public TextView tvListenCount;

    public TopicViewHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_cover);
        ivAvatar = itemView.findViewById(R.id.iv_avatar);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvMessage = itemView.findViewById(R.id.tv_message);
        tvListenCount = itemView.findViewById(R.id.tv_listen_count);
    }
}
