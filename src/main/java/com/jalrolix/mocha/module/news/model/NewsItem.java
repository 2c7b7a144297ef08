/*
 * Holds one article as the news and Tiin APIs send it, plus screen-side marks. Most fields have
 * only getters and are filled when a response is parsed. Setters exist for the fields that screens
 * fill in or copy, such as the id used to build a request article. getIdFilter gives the text id
 * that DetailNewsPresenter uses as its map key.
 */
package com.jalrolix.mocha.module.news.model;

import app.common.core.data.IdFilterable;

import com.jalrolix.mocha.module.content.model.ContentBlock;

import java.io.Serializable;
import java.util.List;

/**
 * One article of the news and Tiin services, as their APIs send it, with a few screen-side marks
 * (its source, tab and whether it opens a list). pid/cid name the source and the category the
 * article belongs to; type tells an article (0/151), a video (3), an event (4) and similar kinds
 * apart.
 */
public class NewsItem implements Serializable, IdFilterable {
    /**
     * 0 when unset; a request article built from an id alone carries only this field.
     */
    private int id;
    private int pid;
    private int cid;
    private int type;
    private String title;
    private String description;
    private String image;
    private String url;
    private String category;
    /**
     * Shown as the pager's category label; DetailNewsPresenter skips articles where it is null or
     * empty.
     */
    private String categoryName;
    private String hashtag;
    private long timeStamp;
    private long publishTime;
    private int status;
    private boolean highlight;
    private int relatedCount;
    /**
     * The article's content blocks; getBody returns this list itself, so changes made through it
     * change the item.
     */
    private List<ContentBlock> body;

    /**
     * The next three fields are the screen-side marks set by the screens that show the item; they
     * travel with it because the class is Serializable.
     */
    private int source;
    private String tabType;
    private boolean firstItem;

    public int getId() {
        return id;
    }

    /**
     * The id as text, the key under which the item is remembered as read.
     */
    @Override
    public String getIdFilter() {
        // Text form of the numeric id, so id 42 gives "42"; two items with equal ids share a key.
        return String.valueOf(id);
    }

    public int getPid() {
        return pid;
    }

    public int getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getHashtag() {
        return hashtag;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getStatus() {
        return status;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public int getRelatedCount() {
        return relatedCount;
    }

    public List<ContentBlock> getBody() {
        return body;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setBody(List<ContentBlock> body) {
        this.body = body;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
