/*
 * Holds what a feed shows and turns parts of it into forms other code uses. The item type strings
 * decide how the content is read: convert2Movie turns only a movie item into a Movie. ImageContent
 * builds full picture URLs from stored paths through DomainConfig. Three counts are kept as long
 * but returned as int. clone gives a copy with three new lists whose items, together with the
 * channel and the user, are still shared.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.helper.DomainConfig;

import app.movie.model.Movie;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a feed is about: a link, a song, a video, a film or a status, with its pictures, counts and deep links.
 */
public class FeedContent implements Serializable, Cloneable {
    /**
     * Has a getter but no setter; it stays null unless filled from outside.
     */
    private ChannelOnMedia channel;
    private String contentAction;
    private ArrayList<TagMocha> contentListTag;
    private String contentStatus;
    private String contentUrl;
    private long countComment;
    private long countLike;
    private long countShare;
    private long countView;
    private String descDeeplink;
    private String description;
    /**
     * Has a setter but no getter in this class.
     */
    private String idCmtLocal;
    private String imageUrl;
    private int isFastNews;
    private String itemId;
    private String itemName;
    private String itemSubType;
    private String itemType;
    private String leftDeeplink;
    private String leftLabel;
    private String link;
    private ArrayList<UserInfo> listUserAction;
    private String openLink;
    private String packageAndroid;
    private String posterUrl;
    private String site;
    /**
     * A long and returned as one, unlike the comment, like and share counts.
     */
    private long stamp;
    private String subDescDeeplink;
    private int totalAction;
    private String url;
    private UserInfo userInfo;

    /**
     * Checked against itemType with equals; in this class only ITEM_TYPE_MOVIE is tested, in
     * convert2Movie.
     */
    public static final String ITEM_TYPE_SONG = "song";
    public static final String ITEM_TYPE_VIDEO = "video";
    public static final String ITEM_TYPE_MOVIE = "movie";
    public static final String ITEM_TYPE_NEWS = "news";
    public static final String ITEM_TYPE_STATUS = "status";

    private String singer;
    private String mediaUrl;
    /**
     * Null until the first addImageContent call or until filled from outside.
     */
    private ArrayList<ImageContent> listImage;

    /** One picture of the feed, with its ratio and the size it is drawn at. */
    public static class ImageContent implements Serializable {
        private String idImage;
        private String imgUrl;
        private String thumbUrl;
        private float ratioImage;
        private String filePath;
        /**
         * widthTarget and heightTarget stay zero until their setters are called.
         */
        private int widthTarget;
        private int heightTarget;

        public ImageContent() {
        }

        /**
         * filePath and the target sizes stay null or zero.
         */
        public ImageContent(String idImage, String imgUrl, String thumbUrl, float ratioImage) {
            this.idImage = idImage;
            this.imgUrl = imgUrl;
            this.thumbUrl = thumbUrl;
            this.ratioImage = ratioImage;
        }

        public String getIdImage() {
            return idImage;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * Returns the same stored imgUrl as getImgUrl(), as is, unlike getImgUrl(app), which
         * builds a full URL.
         */
        public String getImageUrl() {
            return imgUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        /** The picture's full url: an http(s) link as stored, else a path on the file domain. */
        public String getImgUrl(ApplicationController app) {
            return toFullUrl(app, imgUrl);
        }

        /**
         * Applies the same rule as getImgUrl(app), to thumbUrl.
         */
        public String getThumbUrl(ApplicationController app) {
            return toFullUrl(app, thumbUrl);
        }

        private static String toFullUrl(ApplicationController app, String path) {
            if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) return path;
            // Looks up DomainConfig on each call instead of caching it.
            return DomainConfig.getInstance(app).buildFileUrl(path);
        }

        public float getRatioImage() {
            return ratioImage;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getWidthTarget() {
            return widthTarget;
        }

        public void setWidthTarget(int widthTarget) {
            this.widthTarget = widthTarget;
        }

        public int getHeightTarget() {
            return heightTarget;
        }

        public void setHeightTarget(int heightTarget) {
            this.heightTarget = heightTarget;
        }
    }

    public FeedContent() {
    }

    /** The film a movie feed is about, or null when the feed is not a movie. */
    public static Movie convert2Movie(FeedContent content) {
        // Returns null for null content and for any itemType other than exactly "movie". A null
        // itemType is handled too, because equals is called on the constant.
        if (content == null || !ITEM_TYPE_MOVIE.equals(content.getItemType())) return null;
        Movie movie = new Movie();
        // Copies id, name, description, picture, poster and url (as the link). All other Movie
        // fields keep the values a new Movie has.
        movie.setId(content.getItemId());
        movie.setName(content.getItemName());
        movie.setDescription(content.getDescription());
        movie.setImagePath(content.getImageUrl());
        movie.setPosterPath(content.getPosterUrl());
        movie.setLinkWap(content.getUrl());
        return movie;
    }

    /** A copy whose lists are new lists of the same items, so adding to one leaves the other. */
    @Override
    public FeedContent clone() throws CloneNotSupportedException {
        // Works only because the class implements Cloneable; otherwise Object.clone would throw.
        // It copies every field by reference, so channel and userInfo stay shared.
        FeedContent copy = (FeedContent) super.clone();
        // Each new list holds the same items. For example, adding an image to the copy leaves the
        // original's listImage unchanged, but setFilePath on a shared ImageContent shows in both.
        if (contentListTag != null) copy.contentListTag = new ArrayList<>(contentListTag);
        if (listUserAction != null) copy.listUserAction = new ArrayList<>(listUserAction);
        if (listImage != null) copy.listImage = new ArrayList<>(listImage);
        return copy;
    }

    public ArrayList<ImageContent> getListImage() {
        return listImage;
    }

    public void addImageContent(String idImage, String imgUrl, String thumbUrl, float ratio) {
        // Creates the list when first needed, so getListImage returns null until the first add.
        if (listImage == null) listImage = new ArrayList<>();
        listImage.add(new ImageContent(idImage, imgUrl, thumbUrl, ratio));
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ChannelOnMedia getChannel() {
        return channel;
    }

    public void setContentAction(String contentAction) {
        this.contentAction = contentAction;
    }

    public ArrayList<TagMocha> getContentListTag() {
        return contentListTag;
    }

    public void setContentListTag(ArrayList<TagMocha> contentListTag) {
        this.contentListTag = contentListTag;
    }

    public String getContentStatus() {
        return contentStatus;
    }

    public void setContentStatus(String contentStatus) {
        this.contentStatus = contentStatus;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * The (int) cast keeps only the low 32 bits, so a stored 2147483648 comes back as -2147483648;
     * getCountLike and getCountShare cut the value the same way.
     */
    public int getCountComment() {
        return (int) countComment;
    }

    public void setCountComment(long countComment) {
        this.countComment = countComment;
    }

    public int getCountLike() {
        return (int) countLike;
    }

    public void setCountLike(long countLike) {
        this.countLike = countLike;
    }

    public int getCountShare() {
        return (int) countShare;
    }

    public void setCountShare(long countShare) {
        this.countShare = countShare;
    }

    /**
     * Returned as a long with no cast, so view counts are not cut down.
     */
    public long getCountView() {
        return countView;
    }

    public String getDescDeeplink() {
        return descDeeplink;
    }

    public String getDescription() {
        return description;
    }

    public void setIdCmtLocal(String idCmtLocal) {
        this.idCmtLocal = idCmtLocal;
    }

    public int getIsFastNews() {
        return isFastNews;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemSubType() {
        return itemSubType;
    }

    public void setItemSubType(String itemSubType) {
        this.itemSubType = itemSubType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getLeftDeeplink() {
        return leftDeeplink;
    }

    public void setLeftDeeplink(String leftDeeplink) {
        this.leftDeeplink = leftDeeplink;
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the stored list itself; clone gives the copy its own list of the same users.
     */
    public ArrayList<UserInfo> getListUserAction() {
        return listUserAction;
    }

    public String getOpenLink() {
        return openLink;
    }

    public String getPackageAndroid() {
        return packageAndroid;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getSite() {
        return site;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public String getSubDescDeeplink() {
        return subDescDeeplink;
    }

    public int getTotalAction() {
        return totalAction;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
