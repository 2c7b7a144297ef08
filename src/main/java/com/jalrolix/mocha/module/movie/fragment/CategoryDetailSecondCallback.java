package com.jalrolix.mocha.module.movie.fragment;

import api.request.DataListener;
import app.movie.model.Movie;

/**
 * Same handling as the first callback: success removes the given movie, and the response strings
 * are ignored.
 */
class CategoryDetailSecondCallback implements DataListener<String> {
    final CategoryDetailFragment fragment;
    final boolean refresh;
    final Movie callback;

    CategoryDetailSecondCallback(CategoryDetailFragment fragment, boolean refresh, Movie callback) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        // No dialog or toast is touched once the activity is missing or finishing.
        if (fragment.activity != null && !fragment.activity.isFinishing()) {
            fragment.activity.dismissLoadingDialog();
        }
    }

    @Override
    public void onError(String s) {
        if (fragment.activity != null && !fragment.activity.isFinishing()) {
            fragment.activity.showToast(s);
        }
    }

    @Override
    public void onData(String s, String s2) {
        fragment.removeMovie(refresh, callback);
    }
}
