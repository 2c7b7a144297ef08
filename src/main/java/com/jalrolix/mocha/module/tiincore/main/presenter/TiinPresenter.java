package com.jalrolix.mocha.module.tiincore.main.presenter;

import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface TiinPresenter extends MvpPresenter {
    /**
     * Loads the Tiin categories; the user's earlier picks are read from preferences ("idCategory").
     */
    void loadCategories(AppPreferences preferences);
}
