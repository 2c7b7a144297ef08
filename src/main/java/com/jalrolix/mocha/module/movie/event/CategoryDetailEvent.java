package com.jalrolix.mocha.module.movie.event;

import app.movie.model.Category2;

/**
 * Posted on the EventBus to a movie category page: its films changed (deleteAll when the list
 * was cleared) or it should scroll back to the top.
 */
public class CategoryDetailEvent {
    private final Category2 category;
    private final boolean deleteAll;
    private final boolean scrollTop;

    public CategoryDetailEvent(Category2 category, boolean deleteAll, boolean scrollTop) {
        this.category = category;
        this.deleteAll = deleteAll;
        this.scrollTop = scrollTop;
    }

    public Category2 getCategory() {
        return category;
    }

    public boolean isDeleteAll() {
        return deleteAll;
    }

    public boolean isScrollTop() {
        return scrollTop;
    }
}
