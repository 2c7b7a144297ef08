package com.jalrolix.mocha.holder;

import android.view.View;

/**
 * Base of the ListView rows: the holder builds its own row view, which carries the holder as its
 * tag, and binds one item to it.
 */
public abstract class BaseViewHolder {
    private View convertView;

    public View getConvertView() {
        return convertView;
    }

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    public abstract void bind(Object object);
}
