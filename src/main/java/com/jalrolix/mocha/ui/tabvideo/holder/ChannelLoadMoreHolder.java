package com.jalrolix.mocha.ui.tabvideo.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter;

/**
 * The spinner row at the end of a channel list that has more pages.
 */
public class ChannelLoadMoreHolder extends TabVideoAdapter.ItemViewHolder {

    public ChannelLoadMoreHolder(BaseSlidingFragmentActivity activity, ViewGroup parent) {
        super(LayoutInflater.from(activity).inflate(R.layout.holder_load_more, parent, false));
    }
}
