/*
 * What the events screen receives from its presenter: a page of categories, then whether the load
 * succeeded.
 */
package com.jalrolix.mocha.module.feature.event.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.response.ResponseWithCategories;

public interface EventView extends MvpView {
    void showCategories(ResponseWithCategories data);

    void onLoadFinished(boolean result);

    void loadMore();
}
