package com.jalrolix.mocha.module.tiincore;

import com.jalrolix.mocha.module.tiincore.data.model.TiinCategory;

import java.util.ArrayList;

/**
 * The Tiin categories while the app runs: all of them, the ids picked as tabs ("3,7,"), and
 * whether the picks changed since the tabs were built. initState counts the Tiin detail screens
 * stacked (1 when the tabs show).
 */
public class CategoryManager {
    public static int initState = 1;

    private static CategoryManager instance;

    private ArrayList<TiinCategory> categories = new ArrayList<>();
    private String selectedIds = "";
    private boolean categoryChanged;

    public static synchronized CategoryManager getInstance() {
        if (instance == null) instance = new CategoryManager();
        return instance;
    }

    public ArrayList<TiinCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<TiinCategory> categories) {
        this.categories = categories == null ? new ArrayList<>() : categories;
    }

    public String getSelectedIds() {
        return selectedIds == null ? "" : selectedIds;
    }

    /**
     * A different value marks the picks as changed.
     */
    public void setSelectedIds(String selectedIds) {
        if (!getSelectedIds().equals(selectedIds == null ? "" : selectedIds)) categoryChanged = true;
        this.selectedIds = selectedIds;
    }

    public boolean isCategoryChanged() {
        return categoryChanged;
    }

    public void setCategoryChanged(boolean categoryChanged) {
        this.categoryChanged = categoryChanged;
    }
}
