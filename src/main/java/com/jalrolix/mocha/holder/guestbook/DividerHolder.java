/*
 * Shows a section title that stretches across the full width of a staggered grid, as a text
 * divider between groups of items.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.holder.BaseHolder;

public class DividerHolder extends BaseHolder {

    private ApplicationController app;

    private int screenWidth;

    private TextView dividerView;
    private String title;

    public DividerHolder(View itemView, Context context) {
        super(itemView);
        app = (ApplicationController) context.getApplicationContext();

        dividerView = (TextView)itemView.findViewById(R.id.guest_book_divider);

        screenWidth = app.getScreenShortSide();
        // The item view must already have layout params when the holder is built, or this line
        // throws.
        itemView.getLayoutParams().width = screenWidth;
    }

    @Override
    public void bind(Object object) {
        ((StaggeredGridLayoutManager.LayoutParams)getItemView().getLayoutParams()).setFullSpan(true);

        title = (String)object;
        dividerView.setText(title);
    }
}
