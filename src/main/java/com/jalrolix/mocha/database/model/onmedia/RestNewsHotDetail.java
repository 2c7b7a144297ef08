package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server reply with one hot news and its body (Gson).
 */
public class RestNewsHotDetail implements Serializable {

    private NewsHotModel data;

    public NewsHotModel getData() {
        return data;
    }

}
