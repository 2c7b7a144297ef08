package com.jalrolix.mocha.module.feature.home.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface HomeNewsPresenter extends MvpPresenter {
    /**
     * Shows the sections kept from the last load at once, then loads them from the server.
     */
    void loadNews(String param);

    /**
     * true: loads the sections again and has them replace the list; false: later loads are plain.
     */
    void setLoading(boolean reload);

    void clearCache();
}
