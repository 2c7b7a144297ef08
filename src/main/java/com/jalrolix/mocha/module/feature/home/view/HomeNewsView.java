package com.jalrolix.mocha.module.feature.home.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.response.ResponseWithItems;

/**
 * The news home as its presenter reports to it.
 */
public interface HomeNewsView extends MvpView {
    /**
     * The home sections arrived; reload: they replace the list and the presenter's cache is let go.
     */
    void onNewsLoaded(ResponseWithItems data, boolean reload);

    void onLoadFinished(boolean result);
}
