package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One block of a hot news body: text, or a picture with its caption.
 */
public class NewsHotDetailModel implements Serializable {
    /** 2 = a picture (content is its link); any other = text (content is the text). */
    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
