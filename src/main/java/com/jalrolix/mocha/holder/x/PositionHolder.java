/*
 * Base holder that stores an adapter position, which is RecyclerView.NO_POSITION until setPosition
 * is called. It also offers an empty onPositionChanged hook for subclasses and a selection flag
 * that starts false.
 */
package com.jalrolix.mocha.holder.x;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.holder.BaseHolder;

public abstract class PositionHolder extends BaseHolder {
    private int position = RecyclerView.NO_POSITION;
    private boolean isSelected = false;

    public PositionHolder(View itemView) {
        super(itemView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getHolderPosition() {
        return position;
    }

    public void onPositionChanged(int newPosition) {

    }

    public boolean isSelected() {
        return isSelected;
    }
}
