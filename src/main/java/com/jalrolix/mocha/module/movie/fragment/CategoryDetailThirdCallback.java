package com.jalrolix.mocha.module.movie.fragment;

import api.request.DataListener;
import app.movie.model.Movie;

/**
 * On data, the stored movie is removed with the stored refresh flag; both response strings are
 * ignored.
 */
class CategoryDetailThirdCallback implements DataListener<String> {
    final boolean refresh;
    final Movie callback;
    final CategoryDetailFragment fragment;

    @Override
    public void onComplete() {
        // The request may end after the screen closes, so the activity is checked first.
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

    CategoryDetailThirdCallback(CategoryDetailFragment fragment, boolean refresh, Movie callback) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.callback = callback;
    }

}
