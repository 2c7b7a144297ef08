package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import app.movie.model.Movie;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of the OnMedia feed: who posted it (userInfo), what it links to (feedContent), my like and share, its tags and time. Read from the server JSON with Gson.
 */
public class FeedModelOnMedia implements Serializable, Comparable<FeedModelOnMedia> {
    private ActionLogApp actionType;
    private String base64RowId;
    private FeedContent feedContent;
    private int isLike;
    private int isShare;
    private ArrayList<UserInfo> listSuggestFriend;
    private ArrayList<TagMocha> listTag;
    private long timeServer;
    private long timeStamp;
    private UserInfo userInfo;
    private String userStatus;

    /** Where an action on a feed comes from (sent with the action log). */
    public enum ActionFrom {
        onmedia, mochavideo
    }

    /** The actions logged on a feed (logAppV6). */
    public enum ActionLogApp {
        LIKE, UNLIKE, SHARE, COMMENT, POST, EDIT, DELETE, FOLLOW
    }

    public FeedModelOnMedia() {
    }

    public boolean isLike() {
        return isLike == 1;
    }

    public boolean isShare() {
        return isShare == 1;
    }

    /** The feed item type of a Keeng type: 2 an album, 3 a video, any other a song. */
    private static String keengItemType(int type) {
        return type == 2 ? "album" : type == 3 ? FeedContent.ITEM_TYPE_VIDEO : FeedContent.ITEM_TYPE_SONG;
    }

    /** A feed of a song (or an album, a video: the Keeng type 2, 3) shared from the music player. */
    public static FeedModelOnMedia convertMediaToFeedModelOnMedia(MediaModel media) {
        FeedModelOnMedia feed = new FeedModelOnMedia();
        FeedContent content = new FeedContent();
        content.setItemType(keengItemType(media.getType()));
        content.setItemId(media.getId());
        content.setItemName(media.getName());
        content.setUrl(media.getUrl());
        content.setImageUrl(media.getImage());
        content.setSinger(media.getSinger());
        content.setMediaUrl(media.getMedia_url());
        feed.setFeedContent(content);
        return feed;
    }

    /** A feed of a Keeng item (song, album, video). */
    public static FeedModelOnMedia convertMediaToFeedModelOnMedia(AllModel model) {
        FeedModelOnMedia feed = new FeedModelOnMedia();
        FeedContent content = new FeedContent();
        content.setItemType(keengItemType(model.getType()));
        content.setItemId(String.valueOf(model.getId()));
        content.setItemName(model.getName());
        content.setUrl(model.getUrl());
        content.setImageUrl(model.getImage());
        content.setSinger(model.getSinger());
        content.setMediaUrl(model.getMediaUrl());
        feed.setFeedContent(content);
        return feed;
    }

    /** A feed of a film. */
    public static FeedModelOnMedia convertMovieToFeedModelOnMedia(Movie movie) {
        FeedModelOnMedia feed = new FeedModelOnMedia();
        FeedContent content = new FeedContent();
        content.setItemType(FeedContent.ITEM_TYPE_MOVIE);
        content.setItemId(movie.getId());
        content.setItemName(movie.getName());
        content.setUrl(movie.getLinkWap());
        content.setImageUrl(movie.getImagePath());
        content.setDescription(movie.getDescription());
        feed.setFeedContent(content);
        return feed;
    }

    /** A feed of a clip of the video tab. */
    public static FeedModelOnMedia convertVideoToFeedModelOnMedia(Video video) {
        FeedModelOnMedia feed = new FeedModelOnMedia();
        FeedContent content = new FeedContent();
        content.setItemType(FeedContent.ITEM_TYPE_VIDEO);
        content.setItemId(video.getId());
        content.setItemName(video.getTitle());
        content.setUrl(video.getLink());
        content.setImageUrl(video.getImagePath());
        content.setDescription(video.getDescription());
        content.setMediaUrl(video.getOriginalPath());
        feed.setFeedContent(content);
        return feed;
    }

    /** A feed of a news article. */
    public static FeedModelOnMedia convertNewsToFeedModelOnMedia(NewsItem news) {
        FeedModelOnMedia feed = new FeedModelOnMedia();
        FeedContent content = new FeedContent();
        content.setItemType(FeedContent.ITEM_TYPE_NEWS);
        content.setItemId(String.valueOf(news.getId()));
        content.setItemName(news.getTitle());
        content.setUrl(news.getUrl());
        content.setImageUrl(news.getImage());
        content.setDescription(news.getDescription());
        feed.setFeedContent(content);
        return feed;
    }

    public void setActionType(ActionLogApp actionType) {
        this.actionType = actionType;
    }

    public ActionLogApp getActionType() {
        return actionType;
    }

    public String getBase64RowId() {
        return base64RowId;
    }

    public void setBase64RowId(String base64RowId) {
        this.base64RowId = base64RowId;
    }

    public FeedContent getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(FeedContent feedContent) {
        this.feedContent = feedContent;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public ArrayList<UserInfo> getListSuggestFriend() {
        return listSuggestFriend;
    }

    public void setListSuggestFriend(ArrayList<UserInfo> listSuggestFriend) {
        this.listSuggestFriend = listSuggestFriend;
    }

    public ArrayList<TagMocha> getListTag() {
        return listTag;
    }

    public void setListTag(ArrayList<TagMocha> listTag) {
        this.listTag = listTag;
    }

    public void setTimeServer(long timeServer) {
        this.timeServer = timeServer;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    // field ActionFrom  x22 e.g. src/main/java/app/onmedia/hot/CommentFragment2.java:193
    // field ActionLogApp  x54 e.g. src/main/java/app/call/FeedManager.java:111

    /** Newest first (by the feed's time stamp). */
    @Override
    public int compareTo(FeedModelOnMedia other) {
        return Long.compare(other.timeStamp, timeStamp);
    }
}
