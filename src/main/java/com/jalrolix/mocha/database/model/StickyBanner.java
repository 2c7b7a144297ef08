package com.jalrolix.mocha.database.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A banner pinned above the stranger rooms: a title, a text, an image and the link it opens.
 */
public class StickyBanner implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String image;
    private String link;

    public void fromJson(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        desc = json.optString("desc");
        image = json.optString("image");
        link = json.optString("link");
    }
}
