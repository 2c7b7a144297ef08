package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A banner of the chat list or home, from the server config: image or text, a link, a time limit.
 */
public class BannerMocha implements Serializable {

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

}
