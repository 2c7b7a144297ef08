/*
 * Represents one media item as Gson maps it from JSON. A HomeContent section fills in the extra
 * fields that are not mapped, such as parent type, parent name, the hot flags and displayType.
 * Several getters turn the raw string fields into numbers and fall back to 0 when parsing fails.
 * The list getters create empty lists on demand, so callers never get null from them.
 */
package com.jalrolix.mocha.module.home.model;

import com.google.gson.annotations.SerializedName;

import com.jalrolix.mocha.module.content.model.ContentBlock;

import java.util.ArrayList;
import java.util.List;

//Content.java
public class Content {
    /**
     * The default is "" rather than null. Both the empty string and null fail to parse, so the
     * numeric id getters return 0 in either case.
     */
    @SerializedName("id")
    private String contentId = "";

    @SerializedName("name")
    private String name;

    @SerializedName("item_type")
    private String itemType;

    @SerializedName("image")
    private String image;

    @SerializedName("url")
    private String url = "";

    @SerializedName("total_view")
    private long totalView = 0;

    @SerializedName("description")
    private String description;

    @SerializedName("list_image")
    private ArrayList<String> listImage;

    private int resImage;

    @SerializedName("pid")
    private int pid;

    @SerializedName("body")
    private List<ContentBlock> body;

    @SerializedName("cid")
    private int cid;

    @SerializedName("timeStamp")
    private int timeStamp;

    @SerializedName("isLive")
    private int isLive;

    @SerializedName("chapter")
    private String chapter;

    @SerializedName("is_narrative")
    private String isNarrative;

    @SerializedName("duration")
    private String duration;

    @SerializedName("channel_id")
    private long channelId;
    @SerializedName("channel_title")
    private String channelTitle;
    @SerializedName("channel_avatar")
    private String channelAvatar;

    @SerializedName("published_time")
    private long publishedTime;
    @SerializedName("singer_title")
    private String singerTitle;

    @SerializedName("total_chapter")
    private int totalChapter = 0;

    /**
     * The fields from here down are not expected in the JSON. HomeContent.applyToItems sets them
     * through the setters below.
     */
    private String parentType;
    private String parentName;
    private boolean isFlashHot;
    private boolean isPlayHot;
    private boolean isChannelHot;
    private int displayType;

    public long getTotalView() {
        return totalView;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the value 1 counts as live; 0, 2 or any other int gives false.
     */
    public boolean isLive() {
        return (1 == isLive);
    }

    public boolean isNarrative() {
        return "1".equals(isNarrative);
    }

    /**
     * Creates the list lazily and stores it, so a caller that adds blocks changes this item's own
     * list.
     */
    public List<ContentBlock> getBody() {
        if (body == null) {
            body = new ArrayList<>();
        }
        return body;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getChapter() {
        return chapter;
    }

    /**
     * Returns 0 when chapter is null or not numeric. For example, "12" gives 12 and "12a" gives 0.
     */
    public int getChapterNumber() {
        int chapNum = 0;
        try {
            chapNum = Integer.parseInt(chapter);
        } catch (Exception e) {

        }
        return chapNum;
    }

    public int getCid() {
        return cid;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public int getDurationValue() {
        int value = 0;
        try {
            value = Integer.parseInt(duration);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Integer division truncates. A duration of "125" gives 2, and a non-numeric duration gives 0
     * because getDurationValue already returns 0.
     */
    public int getDurationMinutes() {
        int duration = 0;
        try {
            duration = getDurationValue() / 60;
        } catch (Exception e) {

        }
        return duration;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * An id that is valid but too large for an int, such as "9999999999", gives 0 here.
     * getContentIdLong returns 9999999999 for the same id.
     */
    public int getContentIdInt() {
        int id = 0;
        try {
            id = Integer.parseInt(contentId);
        } catch (Exception e) {

        }
        return id;
    }

    public long getContentIdLong() {
        long id = 0;
        try {
            id = Long.parseLong(contentId);
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * The first list image replaces image only when the item came from a play-hot list and that
     * list has at least one entry. In every other case the plain image is returned, even if it is
     * null.
     */
    public String getDisplayImage() {
        if (isPlayHot && getListImage().size() > 0) {
            return getListImage().get(0);
        }
        return image;
    }

    public String getItemType() {
        return itemType;
    }

    public int getItemTypeInt() {
        int type = 0;
        try {
            type = Integer.parseInt(itemType);
        } catch (Exception e) {

        }
        return type;
    }

    public ArrayList<String> getListImage() {
        if (listImage == null) {
            listImage = new ArrayList<>();
        }
        return listImage;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public int getDisplayType() {
        return displayType;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public int getResImage() {
        return resImage;
    }

    public String getSingerTitle() {
        return singerTitle;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "Content{" +
                ", id='" + contentId + '\'' +
                ", name='" + name + '\'' +
                ", itemType='" + itemType + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", listImage=" + listImage +
                ", parentType='" + parentType + '\'' +
                ", parentName='" + parentName + '\'' +
                ", isFlashHot=" + isFlashHot +
                ", isPlayHot=" + isPlayHot +
                ", isChannelHot=" + isChannelHot +
                ", resImage=" + resImage +
                '}';
    }

    public void setFlashHot(boolean flashHot) {
        isFlashHot = flashHot;
    }

    public void setPlayHot(boolean playHot) {
        isPlayHot = playHot;
    }

    public void setChannelHot(boolean channelHot) {
        isChannelHot = channelHot;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getChannelAvatar() {
        return channelAvatar;
    }

    public long getChannelId() {
        return channelId;
    }

    public int getTotalChapter() {
        return totalChapter;
    }

    /**
     * Always returns false, whatever the item's data.
     */
    public boolean isHidden() {
        return false;
    }
    /**
     * Ignores its argument. The homeId that HomeContent passes in is therefore not stored on the
     * item.
     */
    public void setTitle(String title) {
        // no-op
    }
}
