package com.jalrolix.mocha.module.movie.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.movie.holder.InfoHolder;
import com.jalrolix.mocha.ui.tabvideo.VideoListAdapter;

/**
 * Every row uses InfoHolder whatever the view type, built with the adapter's item list.
 */
public class InfoAdapter extends VideoListAdapter {
    public InfoAdapter(Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The activity must be a BaseSlidingFragmentActivity, otherwise this cast throws
        // ClassCastException.
        return new InfoHolder((BaseSlidingFragmentActivity) activity, items, parent);
    }
}
