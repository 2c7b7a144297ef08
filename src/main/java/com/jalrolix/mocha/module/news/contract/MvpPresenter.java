package com.jalrolix.mocha.module.news.contract;

import com.jalrolix.mocha.module.newdetails.view.MvpView;

/**
 * A presenter of a news screen: it is given the screen when the view is made and let go of it when
 * the view goes.
 */
public interface MvpPresenter {
    void onAttach(MvpView view);

    void detachView();
}
