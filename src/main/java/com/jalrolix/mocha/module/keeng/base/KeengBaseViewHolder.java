package com.jalrolix.mocha.module.keeng.base;

import android.view.View;

import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

/**
 * A row of a Keeng list, with the listener its buttons report to (play, more, button).
 */
public class KeengBaseViewHolder extends BaseViewHolder {
    protected KeengActionListener listener;

    public KeengBaseViewHolder(View itemView) {
        super(itemView);
    }

    public KeengBaseViewHolder(View itemView, KeengActionListener listener) {
        super(itemView);
        this.listener = listener;
    }
}
