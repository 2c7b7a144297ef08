package com.jalrolix.mocha.module.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the categories the user picked for the news tab, saved under "FAVOURITE".
 */
public class FavouriteCategories implements Serializable {
    private List<String> categoryIds = new ArrayList<>();

    public List<String> getCategoryIds() {
        if (categoryIds == null) categoryIds = new ArrayList<>();
        return categoryIds;
    }

    public void setCategoryIds(List<String> categoryIds) {
        this.categoryIds = categoryIds;
    }
}
