/*
 * Shows one entry of a film's information list as a single line of text, inflating
 * holder_film_info and binding the entry at the given position.
 */
package com.jalrolix.mocha.module.movie.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.tabvideo.VideoListAdapter;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * A line of a film's information list (genre, country, cast ...): the item's text.
 */
public class InfoHolder extends VideoListAdapter.VideoViewHolder {
    private final TextView tvInfo;

    public InfoHolder(BaseSlidingFragmentActivity activity, ArrayList<Object> items, ViewGroup parent) {
        super(activity.getLayoutInflater().inflate(R.layout.holder_film_info, parent, false));
        tvInfo = itemView.findViewById(R.id.tv_info);
    }

    @Override
    public void bindItem(ArrayList<Object> items, int position) {
        // A position outside the list or a null entry leaves the line empty instead of throwing;
        // any other entry shows its String.valueOf text.
        Object item = position >= 0 && position < items.size() ? items.get(position) : null;
        tvInfo.setText(item == null ? "" : String.valueOf(item));
    }
}
