package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A banner of the chat list or home, from the server config: image or text, a link, a time limit.
 */
public class BannerMocha implements Serializable {
    private String confirm;
    private String desc;
    private String icon;
    private String image;
    private String link;
    private String title;
    private int type;

    /** End of the banner's time (ms); 0 for none. */
    private long expireTime;

    public BannerMocha() {
    }

    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }

    /** Type 1 is a picture banner, others show title and description. */
    public boolean isImage() {
        return type == 1;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
