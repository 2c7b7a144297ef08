package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server reply with a page of hot news (Gson).
 */
public class RestNewsHot implements Serializable {

    private ArrayList<NewsHotModel> data;

    public ArrayList<NewsHotModel> getData() {
        return data;
    }

}
