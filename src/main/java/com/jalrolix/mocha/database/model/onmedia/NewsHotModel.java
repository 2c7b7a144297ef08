/*
 * Holds one hot news item with its page, category and item ids, title, cover image and ordered
 * body blocks. The ids are boxed Integers, so an id that was never set reads as null, not 0.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hot news item: its ids (page, category, item) and its body blocks.
 */
public class NewsHotModel implements Serializable {

    private Integer pid;
    private Integer cid;
    private Integer ID;
    private String title;
    private String image;
    /**
     * Starts as an empty list, so an object made with the default constructor and no body set
     * returns an empty list from getBody rather than null.
     */
    private ArrayList<NewsHotDetailModel> body = new ArrayList<>();

    public Integer getPid() {
        return pid;
    }

    public Integer getCid() {
        return cid;
    }

    public Integer getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<NewsHotDetailModel> getBody() {
        return body;
    }

}
