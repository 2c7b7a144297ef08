/*
 * Holds the title view of a section header row; the adapter sets its text, and the holder handles
 * no clicks.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * A section title row.
 */
public class HeaderViewHolder extends KeengBaseViewHolder {
    public TextView tvTitle;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
    }
}
