package com.jalrolix.mocha.module.movie.fragment;

import app.common.base.api.request.ProgressListener;
import app.movie.model.Movie;

import org.json.JSONException;

/**
 * Same handling as the other category callbacks, plus progress reports, which are ignored.
 */
class CategoryDetailJsonCallback implements ProgressListener<String> {

    final boolean refresh;
    final Movie callback;
    final CategoryDetailFragment fragment;


    @Override
    public void onComplete() {
        // The activity may be absent or finishing when the request ends; nothing is shown then.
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
    public void onData(String s, String s2) throws JSONException {
        // Success alone removes the movie; the response strings are not read.
        fragment.removeMovie(refresh, callback);
    }

    @Override
    public void onProgress(float v) {

    }

    CategoryDetailJsonCallback(CategoryDetailFragment fragment, boolean refresh, Movie callback) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.callback = callback;
    }

}
