package com.jalrolix.mocha.module.movie.model;

import app.movie.model.Category2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row of the movies home page: a banner (type 2), a box of films of a category (3, 4, 5) or an
 * ad (10). object is the single entry a row stands for, such as the film of a banner.
 */
public class MovieItem implements Serializable {
    private int type;
    private String title;
    private Category2 category;
    private Object object;
    private final ArrayList<Object> items = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Category2 getCategory() {
        return category;
    }

    public void setCategory(Category2 category) {
        this.category = category;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public ArrayList<Object> getItems() {
        return items;
    }
}
