package com.jalrolix.mocha.module.tiincore.main.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.tiincore.data.model.TiinCategory;

import java.util.ArrayList;

/**
 * The Tiin screen as its presenter reports the categories to it.
 */
public interface TiinView extends MvpView {
    /**
     * The ids the user picked before ("3,7,"), or "" to take the server's picks.
     */
    void setSelectedCategoryIds(String selectedCategoryIds);

    /**
     * false: the server list could not be had, so the default categories are used.
     */
    void resetCategories(boolean isReset);

    void applyCategories(ArrayList<TiinCategory> categories);
}
