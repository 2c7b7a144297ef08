/*
 * Holds one home-page section as Gson builds it: a type and title, plus ten item lists keyed by
 * kind. The only logic is isEmpty, which treats a section as empty only when all ten lists are
 * null or empty. Serializable carries the nested RankModel, PlayListModel, Topic and AllModel
 * elements along, so they must be serializable as well.
 */
package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of the music home page: its type, title and the list of items it shows.
 */
public class MusicHomeModel implements Serializable {
    /**
     * type and title are plain values; isEmpty does not read either of them.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    /**
     * The lists hold four element types: AllModel for albums, flashHot, songs, videos and
     * youtubes; RankModel for charts; PlayListModel for playlists; and Topic for singers, topHits
     * and topics. Each list stays null when its key is missing from the JSON.
     */
    @SerializedName("albums")
    private ArrayList<AllModel> albums;
    @SerializedName("charts")
    private ArrayList<RankModel> charts;
    @SerializedName("flashHot")
    private ArrayList<AllModel> flashHot;
    @SerializedName("playlists")
    private ArrayList<PlayListModel> playlists;
    @SerializedName("singers")
    private ArrayList<Topic> singers;
    @SerializedName("songs")
    private ArrayList<AllModel> songs;
    @SerializedName("topHits")
    private ArrayList<Topic> topHits;
    @SerializedName("topics")
    private ArrayList<Topic> topics;
    @SerializedName("videos")
    private ArrayList<AllModel> videos;
    @SerializedName("youtubes")
    private ArrayList<AllModel> youtubes;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<AllModel> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<AllModel> albums) {
        this.albums = albums;
    }

    public ArrayList<RankModel> getCharts() {
        return charts;
    }

    public void setCharts(ArrayList<RankModel> charts) {
        this.charts = charts;
    }

    public ArrayList<AllModel> getFlashHot() {
        return flashHot;
    }

    public void setFlashHot(ArrayList<AllModel> flashHot) {
        this.flashHot = flashHot;
    }

    public ArrayList<PlayListModel> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlayListModel> playlists) {
        this.playlists = playlists;
    }

    public ArrayList<Topic> getSingers() {
        return singers;
    }

    public void setSingers(ArrayList<Topic> singers) {
        this.singers = singers;
    }

    public ArrayList<AllModel> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<AllModel> songs) {
        this.songs = songs;
    }

    public ArrayList<Topic> getTopHits() {
        return topHits;
    }

    public void setTopHits(ArrayList<Topic> topHits) {
        this.topHits = topHits;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public ArrayList<AllModel> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<AllModel> videos) {
        this.videos = videos;
    }

    public ArrayList<AllModel> getYoutubes() {
        return youtubes;
    }

    public void setYoutubes(ArrayList<AllModel> youtubes) {
        this.youtubes = youtubes;
    }

    /**
     * True when the section has nothing to show.
     */
    public boolean isEmpty() {
        // The && chain stops at the first list that has items. A section with songs set to [] and
        // two videos is not empty, while a section with a title but every list null or [] counts
        // as empty.
        return isNullOrEmpty(albums) && isNullOrEmpty(charts) && isNullOrEmpty(flashHot) && isNullOrEmpty(playlists)
                && isNullOrEmpty(singers) && isNullOrEmpty(songs) && isNullOrEmpty(topHits) && isNullOrEmpty(topics)
                && isNullOrEmpty(videos) && isNullOrEmpty(youtubes);
    }

    /**
     * Null and empty count the same here. The ArrayList<?> parameter lets one helper serve all
     * four element types.
     */
    private static boolean isNullOrEmpty(ArrayList<?> list) {
        return list == null || list.isEmpty();
    }
}
