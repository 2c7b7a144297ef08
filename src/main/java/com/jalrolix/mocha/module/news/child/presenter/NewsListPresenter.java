package com.jalrolix.mocha.module.news.child.presenter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface NewsListPresenter extends MvpPresenter {
    void loadData(int categoryId, int page, long lastNewsTime);

    /**
     * The id of the newest article seen on the "new" page, 0 when none was kept.
     */
    int getLastNewsId(ApplicationController application);

    void saveLastNewsId(ApplicationController application, int newsId);
}
