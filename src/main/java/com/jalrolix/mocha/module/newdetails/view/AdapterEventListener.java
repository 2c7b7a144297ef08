package com.jalrolix.mocha.module.newdetails.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.natcom.superapp.R;

/**
 * The load-more footer of the news lists: a spinner while a page loads, a retry text after a
 * failure, and an end text when there are no more pages.
 */
public class AdapterEventListener {
    public static final int STATE_DEFAULT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FAIL = 3;
    public static final int STATE_END = 4;

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_load_more, parent, false);
    }

    public void convert(View footer, int state) {
        footer.findViewById(R.id.load_more_loading_view).setVisibility(
                state == STATE_DEFAULT || state == STATE_LOADING ? View.VISIBLE : View.GONE);
        footer.findViewById(R.id.load_more_load_fail_view).setVisibility(state == STATE_FAIL ? View.VISIBLE : View.GONE);
        footer.findViewById(R.id.load_more_load_end_view).setVisibility(state == STATE_END ? View.VISIBLE : View.GONE);
    }
}
