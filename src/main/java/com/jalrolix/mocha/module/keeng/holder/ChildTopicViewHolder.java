/*
 * Holds the cover and title views of a topic cell for the adapter to fill. A tap on the whole cell
 * goes to the listener's onPlayClick with the holder's current adapter position.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengActionListener;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * A topic cell: its cover and name. A tap reports the position to the listener.
 */
public class ChildTopicViewHolder extends KeengBaseViewHolder {
    public ImageView imageView;
    public TextView titleView;

    public ChildTopicViewHolder(View itemView, KeengActionListener listener) {
        super(itemView, listener);
        imageView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
        // The listener field is read when the tap happens, not captured here, so a null listener
        // simply drops the tap.
        itemView.setOnClickListener(v -> {
            if (this.listener != null) this.listener.onPlayClick(v, getAdapterPosition());
        });
    }
}
