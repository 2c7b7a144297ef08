/*
 * Holds a playlist record that Gson fills from JSON. Besides the accessors there are two pieces of
 * logic: getListAvatar(boolean) returns the same list whatever the flag, and User.isMyUser
 * compares the owner's msisdn with the signed-in account's. The nested User is Serializable too,
 * so a serialized playlist carries its owner along.
 */
package com.jalrolix.mocha.module.keeng.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Keeng playlist: its owner, cover, the avatars of its first songs and its items.
 */
public class PlayListModel implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("identify")
    private String identify;
    @SerializedName("name")
    private String name;
    @SerializedName("singer")
    private String singer;
    /**
     * nameUser is a string field read from its own key, separate from the user object. user has no
     * setter, so only Gson fills it.
     */
    @SerializedName("nameUser")
    private String nameUser;
    @SerializedName("user")
    private User user;
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("url")
    private String url;
    /**
     * listenNo is the string the server sends, while listened is a separate int read from its own
     * key.
     */
    @SerializedName("listenNo")
    private String listenNo;
    @SerializedName("listened")
    private int listened;
    @SerializedName("type")
    private int type;
    @SerializedName("favorite")
    private boolean favorite;
    /**
     * videoList has no annotation, so Gson maps it by the field name, videoList.
     */
    private boolean videoList;
    /**
     * listAvatar and mediaList stay null when their keys are absent.
     */
    @SerializedName("listAvatar")
    private ArrayList<String> listAvatar;
    @SerializedName("mediaList")
    private ArrayList<AllModel> mediaList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public User getUser() {
        return user;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getListenNo() {
        return listenNo;
    }

    public void setListenNo(String listenNo) {
        this.listenNo = listenNo;
    }

    public int getListened() {
        return listened;
    }

    public void setListened(int listened) {
        this.listened = listened;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isVideoList() {
        return videoList;
    }

    public void setVideoList(boolean videoList) {
        this.videoList = videoList;
    }

    public ArrayList<String> getListAvatar() {
        return listAvatar;
    }

    /**
     * The avatars of the first songs; the server sends one list, used for the small and the large
     * cover alike.
     */
    public ArrayList<String> getListAvatar(boolean isSmall) {
        // The flag is not read here: getListAvatar(true), getListAvatar(false) and getListAvatar()
        // all return the same list object, so a change made through one shows through the others.
        return listAvatar;
    }

    public void setListAvatar(ArrayList<String> listAvatar) {
        this.listAvatar = listAvatar;
    }

    public ArrayList<AllModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<AllModel> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * The owner of a playlist.
     */
    public static class User implements Serializable {
        /**
         * msisdn is the only field of the owner. Gson fills it from the key msisdn, and there is
         * no setter.
         */
        @SerializedName("msisdn")
        private String msisdn;

        /**
         * True when the signed-in account owns the playlist.
         */
        public boolean isMyUser(Context context) {
            // A null or empty owner msisdn never matches, even when the account's value is empty
            // too.
            if (TextUtils.isEmpty(msisdn)) return false;
            // The account's msisdn comes from the application singleton. If that value is null,
            // equals returns false and the playlist is not treated as the user's.
            return msisdn.equals(ApplicationController.getInstance().getAccountManager().getMsisdn());
        }
    }
}
