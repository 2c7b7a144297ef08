/*
 * Takes up one tile-sized slot with nothing in it; it has the same size as the image tiles and
 * binds no data.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.holder.BaseHolder;

public class EmptyHolder extends BaseHolder {

    private Context context;

    private ApplicationController app;
    private int screenWidth;

    public EmptyHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        this.context.getResources();

        screenWidth = app.getScreenShortSide();
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = screenWidth / 3;
        // With a screen value of 1080 the blank slot is 360 wide and 604 tall, matching the image
        // tiles.
        layoutParams.height = (int) (1.6802f * (float) layoutParams.width);
    }

    @Override
    public void bind(Object object) {
        //do nothing
    }
}
