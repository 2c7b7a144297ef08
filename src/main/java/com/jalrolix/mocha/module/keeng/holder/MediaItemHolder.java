package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * A song or video cell of the music home boxes: cover, title, singer, the free and HD badges and
 * the option button. The adapter sets the clicks.
 */
public class MediaItemHolder extends KeengBaseViewHolder {
    public ImageView imageView;
    public TextView titleView;
    public TextView singerView;
    public View freeView;
    public View hdView;
    public View moreView;
    public View clickView;

    public MediaItemHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
        singerView = itemView.findViewById(R.id.singer);
        freeView = itemView.findViewById(R.id.iv_free);
        hdView = itemView.findViewById(R.id.iv_hd);
        moreView = itemView.findViewById(R.id.button_option);
        clickView = itemView.findViewById(R.id.layout_media);
    }
}
