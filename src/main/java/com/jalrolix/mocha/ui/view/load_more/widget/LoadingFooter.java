package com.jalrolix.mocha.ui.view.load_more.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.natcom.superapp.R;

/** The footer row of a paged list: a spinner and "Loading...", hidden (its normal state) until shown. */
public class LoadingFooter extends LinearLayout {
    public LoadingFooter(Context context) {
        // Delegates, so both constructors build the same row.
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels, used for all four paddings and for the gap before the label; at density
        // 2.5 that is 30 px.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // A small platform spinner comes first, so the label sits to its right.
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView label = new TextView(context);
        label.setText(R.string.loading);
        label.setPadding(padding, 0, 0, 0);
        addView(label);
        // The footer starts GONE, so it takes no space in the list until made visible.
        setVisibility(GONE);
    }
}
