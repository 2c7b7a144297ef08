/*
 * Holds the data Gson fills from the Keeng API's JSON; each @SerializedName gives the JSON key of
 * its field, and the accessors only read and write the fields. Implementing Serializable lets a
 * whole instance, including the nested mediaList and songList, go through Java serialization, so
 * any field type added here must be serializable too.
 */
package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the Keeng music service: a song, album, video or playlist entry, as its API returns it (Gson). The type field says which.
 */
public class AllModel implements Serializable {
    /**
     * type is the only public field, so code can read or write it with or without the accessors.
     * It stays 0 when the JSON omits the key.
     */
    @SerializedName("type")
    public int type;
    /**
     * id is 0 when the key is absent. identify is a separate string field read from its own key.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("identify")
    private String identify;
    @SerializedName("name")
    private String name;
    @SerializedName("singer")
    private String singer;
    @SerializedName("image")
    private String image;
    @SerializedName("image310")
    private String image310;
    @SerializedName("url")
    private String url;
    @SerializedName("media_url")
    private String mediaUrl;
    @SerializedName("lyric")
    private String lyric;
    @SerializedName("lyricUrl")
    private String lyricUrl;
    /**
     * listenNo is kept as the string the server sends, and rows show it as-is. AllModelItemHolder
     * hides it when it is null or empty. listened is a separate int read from its own key.
     */
    @SerializedName("listenNo")
    private String listenNo;
    @SerializedName("listened")
    private int listened;
    /**
     * Without an annotation, Gson still maps this field by its own name, so a JSON key named
     * source fills it too. videoList below works the same way.
     */
    private int source;
    @SerializedName("favorite")
    private boolean favorite;
    /**
     * docQuyen is read from the key is_doc_quyen and stays false when that key is missing.
     */
    @SerializedName("is_doc_quyen")
    private boolean docQuyen;
    private boolean videoList;
    /**
     * These nested lists are built recursively as AllModel and stay null, not empty, when their
     * keys are absent, so callers must check for null before iterating.
     */
    @SerializedName("mediaList")
    private ArrayList<AllModel> mediaList;
    @SerializedName("song_list")
    private ArrayList<AllModel> songList;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage310() {
        return image310;
    }

    public void setImage310(String image310) {
        this.image310 = image310;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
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

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDocQuyen() {
        return docQuyen;
    }

    public void setDocQuyen(boolean docQuyen) {
        this.docQuyen = docQuyen;
    }

    public boolean isVideoList() {
        return videoList;
    }

    public void setVideoList(boolean videoList) {
        this.videoList = videoList;
    }

    public ArrayList<AllModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<AllModel> mediaList) {
        this.mediaList = mediaList;
    }

    public ArrayList<AllModel> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<AllModel> songList) {
        this.songList = songList;
    }

    /**
     * getType and setType act on the same public type field that code can also reach directly.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
