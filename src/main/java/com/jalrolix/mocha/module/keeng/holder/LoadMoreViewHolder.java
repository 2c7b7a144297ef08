package com.jalrolix.mocha.module.keeng.holder;

import android.view.View;

import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;

/**
 * The spinner row at the end of a list that is loading its next page.
 */
public class LoadMoreViewHolder extends KeengBaseViewHolder {

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
