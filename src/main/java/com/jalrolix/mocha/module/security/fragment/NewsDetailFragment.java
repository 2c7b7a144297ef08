/*
 * Shows a single security news item as a one-row list, rebuilt from the fragment arguments each
 * time the base list reloads.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.view.View;

import com.jalrolix.mocha.module.security.adapter.SecurityListAdapter;
import com.jalrolix.mocha.module.security.model.NewsModel;

import java.util.ArrayList;

/**
 * One security news item (type 232), passed as the Serializable argument "DATA".
 */
public class NewsDetailFragment extends SecurityListFragment {

    public static NewsDetailFragment newInstance() {
        return new NewsDetailFragment();
    }

    @Override
    protected void reload() {
        ArrayList<Object> items = new ArrayList<>();
        // A missing bundle, a missing key or an object of another class leaves the list empty
        // instead of failing.
        Object news = getArguments() != null ? getArguments().getSerializable("DATA") : null;
        if (news instanceof NewsModel) items.add(news);
        showItems(new SecurityListAdapter(activity, 227, items), items);
    }

    /**
     * Taps on this row do nothing.
     */
    @Override
    public void onItemClick(View view, int pos, Object item) {
    }
}
