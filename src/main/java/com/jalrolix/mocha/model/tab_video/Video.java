/*
 * Holds a video or film episode of the video tab. Most fields are read by Gson through
 * @SerializedName; the state flags without it are still mapped by their field names under Gson's
 * defaults. equals and hashCode use only the id, and getIdFilter exposes the same id for
 * IdFilterable. Helper methods work out the film group id as an int, whether resolutions exist and
 * whether the video is landscape. convertFeedContentToVideo builds an instance from an OnMedia
 * FeedContent.
 */
package com.jalrolix.mocha.model.tab_video;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;

import app.common.core.data.IdFilterable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video or film episode of the video tab, as the video service returns it (Gson) and as the
 * local store keeps it. Two videos are equal when their ids are.
 */
public class Video implements Serializable, IdFilterable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("imagePath")
    private String imagePath;
    /**
     * The JSON key image_path_small differs from the field name, and the accessors are named after
     * the JSON key.
     */
    @SerializedName("image_path_small")
    private String imagePathSmall;
    @SerializedName("link")
    private String link;
    @SerializedName("originalPath")
    private String originalPath;
    @SerializedName("categoryId")
    private String categoryId;
    @SerializedName("lastId")
    private String lastId;
    @SerializedName("queryRecommendation")
    private String queryRecommendation;
    @SerializedName("sourceType")
    private String sourceType;
    @SerializedName("subTitleUrl")
    private String subTitleUrl;
    /**
     * The duration is kept as a String, not as a number.
     */
    @SerializedName("duration")
    private String duration;
    @SerializedName("imdb")
    private String imdb;
    @SerializedName("urlAds")
    private String urlAds;
    @SerializedName("urlAdsEnd")
    private String urlAdsEnd;
    @SerializedName("chapter")
    private String chapter;
    @SerializedName("campaign")
    private String campaign;
    @SerializedName("fromSource")
    private String fromSource;
    @SerializedName("channel")
    private Channel channel;
    @SerializedName("filmGroup")
    private FilmGroup filmGroup;
    @SerializedName("listResolution")
    private ArrayList<Resolution> listResolution;
    /**
     * NaN means "unknown". The default constructor runs this initializer, so NaN stays when the
     * JSON has no aspectRatio. Removing it would give 0, which isVideoLandscape treats as
     * portrait.
     */
    @SerializedName("aspectRatio")
    private double aspectRatio = Double.NaN;
    /**
     * isPrivate is an int, not a boolean.
     */
    @SerializedName("isPrivate")
    private int isPrivate;
    @SerializedName("totalView")
    private long totalView;
    @SerializedName("totalLike")
    private long totalLike;
    @SerializedName("totalComment")
    private long totalComment;
    @SerializedName("totalShare")
    private long totalShare;
    @SerializedName("publishTime")
    private long publishTime;
    @SerializedName("timeCreate")
    private long timeCreate;
    private int indexQuality;
    @SerializedName("like")
    private boolean like;
    private boolean save;
    private boolean watchLater;
    @SerializedName("share")
    private boolean share;
    @SerializedName("live")
    private boolean live;
    @SerializedName("movie")
    private boolean movie;
    private boolean callLogEnd;
    private boolean collapse;
    private boolean pause;
    private boolean playing;

    /**
     * The id the "seen" cache of recommendations keys on.
     */
    @Override
    public String getIdFilter() {
        // Returns the same id that equals compares.
        return id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImage_path_small() {
        return imagePathSmall;
    }

    public void setImage_path_small(String imagePathSmall) {
        this.imagePathSmall = imagePathSmall;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public String getQueryRecommendation() {
        return queryRecommendation;
    }

    public void setQueryRecommendation(String queryRecommendation) {
        this.queryRecommendation = queryRecommendation;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSubTitleUrl() {
        return subTitleUrl;
    }

    public void setSubTitleUrl(String subTitleUrl) {
        this.subTitleUrl = subTitleUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImdb() {
        return imdb;
    }

    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    public String getUrlAds() {
        return urlAds;
    }

    public void setUrlAds(String urlAds) {
        this.urlAds = urlAds;
    }

    public String getUrlAdsEnd() {
        return urlAdsEnd;
    }

    public void setUrlAdsEnd(String urlAdsEnd) {
        this.urlAdsEnd = urlAdsEnd;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public FilmGroup getFilmGroup() {
        return filmGroup;
    }

    public void setFilmGroup(FilmGroup filmGroup) {
        this.filmGroup = filmGroup;
    }

    public ArrayList<Resolution> getListResolution() {
        return listResolution;
    }

    public void setListResolution(ArrayList<Resolution> listResolution) {
        this.listResolution = listResolution;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public long getTotalView() {
        return totalView;
    }

    public void setTotalView(long totalView) {
        this.totalView = totalView;
    }

    public long getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(long totalLike) {
        this.totalLike = totalLike;
    }

    public long getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(long totalComment) {
        this.totalComment = totalComment;
    }

    public long getTotalShare() {
        return totalShare;
    }

    public void setTotalShare(long totalShare) {
        this.totalShare = totalShare;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public int getIndexQuality() {
        return indexQuality;
    }

    public void setIndexQuality(int indexQuality) {
        this.indexQuality = indexQuality;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public boolean isWatchLater() {
        return watchLater;
    }

    public void setWatchLater(boolean watchLater) {
        this.watchLater = watchLater;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isMovie() {
        return movie;
    }

    public void setMovie(boolean movie) {
        this.movie = movie;
    }

    public boolean isCallLogEnd() {
        return callLogEnd;
    }

    public void setCallLogEnd(boolean callLogEnd) {
        this.callLogEnd = callLogEnd;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }


    /**
     * The film group id as a number, 0 when the video has no group or the id is not numeric.
     */
    public int getFilmGroupIdInt() {
        // No group, or a null group id, gives 0.
        if (filmGroup == null || filmGroup.getGroupId() == null) return 0;
        try {
            // The id is trimmed first, so " 42 " parses to 42.
            return Integer.parseInt(filmGroup.getGroupId().trim());
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc", or a value too large for an int, ends up here and
            // gives 0.
            return 0;
        }
    }

    /**
     * Both null and empty lists give false.
     */
    public boolean isHasListResolution() {
        return listResolution != null && !listResolution.isEmpty();
    }

    /**
     * Landscape unless the aspect ratio (width / height) says the video is taller than wide.
     */
    public boolean isVideoLandscape() {
        // For example, 16:9 (about 1.78) and square (1.0) are landscape, 9:16 (0.5625) is
        // portrait, and NaN is landscape. Zero or a negative value counts as portrait.
        return Double.isNaN(aspectRatio) || aspectRatio >= 1;
    }

    /**
     * The video of an OnMedia feed item.
     */
    public static Video convertFeedContentToVideo(FeedContent content) {
        // Null in gives null out.
        if (content == null) return null;
        Video video = new Video();
        // The poster URL becomes imagePath and the media URL becomes originalPath. The channel is
        // converted and is null when the feed has none. aspectRatio stays NaN, so the video counts
        // as landscape.
        video.setId(content.getItemId());
        video.setTitle(content.getItemName());
        video.setDescription(content.getDescription());
        video.setLink(content.getUrl());
        video.setOriginalPath(content.getMediaUrl());
        video.setImagePath(content.getPosterUrl());
        video.setChannel(Channel.convertFromChannelOnMedia(content.getChannel()));
        video.setTotalLike(content.getCountLike());
        video.setTotalComment(content.getCountComment());
        video.setTotalShare(content.getCountShare());
        video.setTotalView(content.getCountView());
        return video;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Video)) return false;
        // Same id rule as Channel: a null id matches only the same instance, and hashCode below
        // returns 0 for it.
        return id != null && id.equals(((Video) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
