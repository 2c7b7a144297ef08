package com.jalrolix.mocha.ui;

import android.view.View;

/** Tap and long press on a row of a list. */
public interface ItemClickListener {
    void onItemClick(View view, int pos, Object item);

    void onItemLongClick(View view, int pos, Object item);
}
