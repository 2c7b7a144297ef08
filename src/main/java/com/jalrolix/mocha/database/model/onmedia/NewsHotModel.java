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

    public ArrayList<NewsHotDetailModel> getBody() {
        return body;
    }

}
