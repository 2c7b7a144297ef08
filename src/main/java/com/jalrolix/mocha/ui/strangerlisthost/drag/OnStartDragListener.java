package com.jalrolix.mocha.ui.strangerlisthost.drag;

import androidx.recyclerview.widget.RecyclerView;

/** Told when a row's drag handle is touched, to start dragging that row. */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
