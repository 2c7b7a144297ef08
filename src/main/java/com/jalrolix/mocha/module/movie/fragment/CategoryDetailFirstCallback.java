package com.jalrolix.mocha.module.movie.fragment;

import api.request.DataListener;
import app.movie.model.Movie;

/**
 * On data, removes the given movie from the fragment, whatever the two response strings hold.
 */
class CategoryDetailFirstCallback implements DataListener<String> {
    final boolean refresh;
    final Movie callback;
    final CategoryDetailFragment fragment;


    @Override
    public void onComplete() {
        // Guards against a response arriving after the activity is gone or finishing.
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

    CategoryDetailFirstCallback(CategoryDetailFragment fragment, boolean refresh, Movie callback) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.callback = callback;
    }

}
