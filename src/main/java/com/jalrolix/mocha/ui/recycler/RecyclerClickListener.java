package com.jalrolix.mocha.ui.recycler;

import android.view.View;

/** Tap and long press on a row of a RecyclerView. */
public interface RecyclerClickListener {
    void onClick(View view, int position, Object item);

    void onLongClick(View view, int position, Object item);
}
