/*
 * Looks up the views of a chart row once for the adapter to fill and wire; the holder binds no
 * data and handles no clicks itself.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * A chart row: its rank, the song cover and avatar, name and singer.
 */
public class RankViewHolder extends KeengBaseViewHolder {
    /**
     * position is the TextView of the rank number, not an int, and positionBg is the layout_rank
     * view around it.
     */
    public TextView position;
    public View positionBg;
    public ImageView image;
    public ImageView avatar;
    public TextView name;
    public TextView singer;
    public View root;

    public RankViewHolder(View itemView) {
        super(itemView);
        position = itemView.findViewById(R.id.tv_rank);
        positionBg = itemView.findViewById(R.id.layout_rank);
        image = itemView.findViewById(R.id.image);
        avatar = itemView.findViewById(R.id.iv_avatar);
        name = itemView.findViewById(R.id.title);
        singer = itemView.findViewById(R.id.singer);
        // root is the layout_media view inside the row, not itemView.
        root = itemView.findViewById(R.id.layout_media);
    }
}
