/*
 * Holds a channel's id, pictures, name, follow flag and follower count. Only follow and numFollow
 * have setters, so a follow action changes just those two fields here.
 */
package com.jalrolix.mocha.database.model.onmedia;

import java.io.Serializable;

/**
 * The channel (official page) a feed comes from.
 */
public class ChannelOnMedia implements Serializable {
    private String avatarUrl;
    private String coverUrl;
    /**
     * Has a setter but no getter in this class.
     */
    private boolean follow;
    private String id;
    private String name;
    /**
     * A long, so large follower counts are kept without being cut down to an int.
     */
    private long numFollow;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getNumFollow() {
        return numFollow;
    }

    public void setNumFollow(long numFollow) {
        this.numFollow = numFollow;
    }
}
