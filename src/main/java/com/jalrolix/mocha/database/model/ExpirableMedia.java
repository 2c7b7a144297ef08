/*
 * Holds one expirable media record: a text or image type, a server key, timing fields, content and
 * display strings, and a bit-flag field. Identity rests only on serverKey, which equals and
 * hashCode both use. Several fields start at -1 as "unset" markers, and some getters depend on
 * them: needsRefresh treats a non-positive updateTime as stale, and isPlayable treats flags of -1
 * as playable. getCaption hides the caption unless the type is image, and getLocalPath fills and
 * caches its value on first use.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TimeHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * model for an expirable media item
 */
public class ExpirableMedia implements Serializable {

    /**
     * Media type codes stored in mediaType; only TYPE_IMAGE makes isActiveState return true.
     */
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_IMAGE = 1;

    /**
     * Bit mask that isPlayable tests against flags.
     */
    public final static int FLAG_PLAYABLE = 1;


    private long id;
    /**
     * Cache for getLocalPath; it stays empty until that getter derives a value from serverKey.
     */
    private String localPath;

    /**
     * Sole identity key: equals and hashCode read no other field.
     */
    private String serverKey;

    /**
     * New items default to the text type, so isActiveState and getCaption treat them as inactive
     * until an image type is set.
     */
    private int mediaType = TYPE_TEXT;
    private String title;
    private String thumbKey = null;
    private int position = -1;
    private long createTime = 0;
    private long expireTime = -1;
    private String content = "";


    private String subtitle;
    /**
     * -1 means never updated, so needsRefresh returns true until a positive time is set.
     */
    private long updateTime = -1;
    private String owner;
    private String thumbUrl;
    private String sourceUrl;
    /**
     * -1 means no flags were given; isPlayable then allows play whenever content is non-empty.
     */
    private int flags = -1;
    private String caption;

    private int quality;

    private int sortOrder = -1;

    private long lastOnline;
    private boolean removed;
    private int count = -1;

    private ArrayList<ImageProfile> attachList = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (ExpirableMedia.class != o.getClass())
            return false;

        ExpirableMedia dc = (ExpirableMedia) o;
        // Two items are equal only when both keys are non-null and match; if either key is null
        // the result is false.
        if (dc.getServerKey() != null && serverKey != null) {
            if (dc.getServerKey().equals(serverKey))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash depends only on serverKey, which keeps it consistent with equals; a null key
        // hashes to 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((serverKey == null) ? 0 : serverKey.hashCode());

        return result;
    }

    public ExpirableMedia() {
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * id, localPath, updateTime, sourceUrl, thumbUrl, quality and sortOrder are not taken here and
     * keep their field defaults until their setters run.
     */
    public ExpirableMedia(String serverKey, int mediaType, String title, String thumbKey, int position, long createTime,
                          long expireTime, String content,
                          String subtitle,
                          int flags,
                          String owner,
                          String caption) {
        this.serverKey = serverKey;
        this.mediaType = mediaType;
        this.title = title;
        this.thumbKey = thumbKey;
        this.position = position;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.content = content;
        this.subtitle = subtitle;
        this.flags = flags;
        this.owner = owner;
        this.caption = caption;
    }


    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public long getId() {
        return id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getQuality() {
        return quality;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public void setPlaceholder(int placeholder) {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * When the cache is empty, it stores what PhoneNumberHelper's formatPhoneNumber returns for
     * serverKey. Once that value is non-empty it is returned as is, so a later setServerKey does
     * not change it.
     */
    public String getLocalPath(ApplicationController app) {
        if (TextUtils.isEmpty(this.localPath)) {
            localPath = PhoneNumberHelper.getInstance().formatPhoneNumber(app, this.serverKey);
        }

        return localPath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void attachItems(ArrayList<ImageProfile> items) {

    }

    /**
     * True only for TYPE_IMAGE; TYPE_TEXT and any other code count as inactive.
     */
    public boolean isActiveState() {
        return mediaType == TYPE_IMAGE;
    }

    public boolean isOwnerLocal() {
        return PhoneNumberHelper.isHanoiAreaCode(owner);
    }

    /**
     * A non-positive updateTime, including the default -1, forces a refresh without consulting
     * TimeHelper. Otherwise the answer comes from TimeHelper.isExpired with a 300000 ms window.
     */
    public boolean needsRefresh() {
        if (updateTime <= 0)
            return true;
        // refresh once the last update is older than 5 minutes
        return TimeHelper.isExpired(updateTime, 300000L);
    }

    public String getCaption() {
        // Non-image items report no caption even when one was stored through the constructor or
        // setCaption.
        if (!isActiveState())
            return null;
        return caption;
    }

    public String getContent() {
        return content;
    }

    public boolean isPlayable() {
        // Empty or null content is never playable, whatever the flags say.
        if (TextUtils.isEmpty(content))
            return false;

        // Unset flags (-1) count as playable, so items built without flags still play when they
        // have content.
        if (flags == -1)
            return true;

        // Tests only the lowest bit. Example: flags 3 gives 3 & 1 = 1, so it is playable; flags 2
        // gives 2 & 1 = 0, and flags 0 gives 0, so both fall through to false.
        if (((flags)
                & (FLAG_PLAYABLE)) == FLAG_PLAYABLE)
            return true;

        return false;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getPosition() {
        return position;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getFlags() {
        return flags;
    }

    public String getOwner() {
        return owner;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    /** The partner's last time online (ms), as the last presence told. */
    public long getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }

    /** The number left the app (its account was removed). */
    public boolean isRemoved() {
        return removed;
    }

    /** The number's index in the thread's message list, -1 when none. */
    public int getCount() {
        return count;
    }
}
