/*
 * Holds the avatar and name views of a singer cell for the adapter to fill. A tap on the whole
 * cell goes to the listener's onPlayClick with the holder's current adapter position.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengActionListener;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * A singer cell: the avatar and name. A tap reports the position to the listener.
 */
public class SingerViewHolder extends KeengBaseViewHolder {
    public ImageView imageView;
    public TextView nameView;

    public SingerViewHolder(View itemView, KeengActionListener listener) {
        super(itemView, listener);
        imageView = itemView.findViewById(R.id.image);
        nameView = itemView.findViewById(R.id.title);
        // The listener field is read when the tap happens, so a null listener simply drops the
        // tap.
        itemView.setOnClickListener(v -> {
            if (this.listener != null) this.listener.onPlayClick(v, getAdapterPosition());
        });
    }
}
