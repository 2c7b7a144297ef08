/*
 * Holds a video tab channel, read from JSON by Gson or built from an OnMedia channel with
 * convertFromChannelOnMedia. equals and hashCode use only the id, so a channel can be found in
 * sets and lists by id, whatever its other fields hold. The follow count and video count are
 * numbers, and lastPublishVideo is a long.
 */
package com.jalrolix.mocha.model.tab_video;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.database.model.onmedia.ChannelOnMedia;

import java.io.Serializable;

/**
 * A video channel. Two channels are equal when their ids are.
 */
public class Channel implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("urlImage")
    private String urlImage;
    @SerializedName("urlImageCover")
    private String urlImageCover;
    @SerializedName("packageAndroid")
    private String packageAndroid;
    @SerializedName("numFollow")
    private long numFollow;
    @SerializedName("numVideo")
    private int numVideo;
    @SerializedName("lastPublishVideo")
    private long lastPublishVideo;
    @SerializedName("follow")
    private boolean follow;
    private boolean myChannel;
    private boolean haveNewVideo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlImageCover() {
        return urlImageCover;
    }

    public void setUrlImageCover(String urlImageCover) {
        this.urlImageCover = urlImageCover;
    }

    public String getPackageAndroid() {
        return packageAndroid;
    }

    public void setPackageAndroid(String packageAndroid) {
        this.packageAndroid = packageAndroid;
    }

    public long getNumFollow() {
        return numFollow;
    }

    public void setNumFollow(long numFollow) {
        this.numFollow = numFollow;
    }

    public int getNumVideo() {
        return numVideo;
    }

    public void setNumVideo(int numVideo) {
        this.numVideo = numVideo;
    }

    public long getLastPublishVideo() {
        return lastPublishVideo;
    }

    public void setLastPublishVideo(long lastPublishVideo) {
        this.lastPublishVideo = lastPublishVideo;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isMyChannel() {
        return myChannel;
    }

    public void setMyChannel(boolean myChannel) {
        this.myChannel = myChannel;
    }

    public boolean isHaveNewVideo() {
        return haveNewVideo;
    }

    public void setHaveNewVideo(boolean haveNewVideo) {
        this.haveNewVideo = haveNewVideo;
    }


    /**
     * The channel of an OnMedia feed item as a video-tab channel.
     */
    public static Channel convertFromChannelOnMedia(ChannelOnMedia channelOnMedia) {
        // Null in gives null out.
        if (channelOnMedia == null) return null;
        Channel channel = new Channel();
        channel.setId(channelOnMedia.getId());
        channel.setName(channelOnMedia.getName());
        // The avatar maps to urlImage and the cover to urlImageCover. Description, package, video
        // count and follow state keep their defaults.
        channel.setUrlImage(channelOnMedia.getAvatarUrl());
        channel.setUrlImageCover(channelOnMedia.getCoverUrl());
        channel.setNumFollow(channelOnMedia.getNumFollow());
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Channel)) return false;
        // A null id never equals another instance, though the same instance still equals itself
        // through the check above.
        return id != null && id.equals(((Channel) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
