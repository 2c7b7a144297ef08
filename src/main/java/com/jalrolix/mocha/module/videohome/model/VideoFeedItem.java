package com.jalrolix.mocha.module.videohome.model;

import java.util.ArrayList;

/**
 * One row of a video feed page. The type says what it shows: 1 suggested videos, 2 channels,
 * 3 new videos (each a horizontal list), 5 a box title, 6 one video, 7 a banner, 10 a native ad.
 */
public class VideoFeedItem {
    private int type;
    private Object data;
    private String title;
    private String categoryId;
    private boolean viewAll;
    private final ArrayList<Object> list = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isViewAll() {
        return viewAll;
    }

    public void setViewAll(boolean viewAll) {
        this.viewAll = viewAll;
    }

    public ArrayList<Object> getList() {
        return list;
    }
}
