/*
 * Holds one comment on a feed as a data object. The no-arg constructor leaves every field empty,
 * to be filled from outside. The four-argument constructor builds a comment of my own: a new
 * UserInfo carrying only my number, plus the text and its two times. Likes, tags and ids are then
 * set through the setters.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment (or a reply) on a feed: who wrote it, the text with its tags, likes and replies.
 */
public class FeedAction implements Serializable {
    private String base64RowId;
    private String comment;
    private String idCmtLocal;
    private int isLike;
    private ArrayList<TagMocha> listTag;
    /**
     * Has a getter but no setter; it stays zero unless filled from outside.
     */
    private int numberCmt;
    private int numberLike;
    private boolean replyCmt;
    private long timeStamp;
    private String urlSubComment;
    private UserInfo userInfo;

    public FeedAction() {
    }

    /** A comment I just wrote: my number, the text, its time and the time it was sent. */
    public FeedAction(String msisdn, String comment, long timeStamp, long timeServer) {
        // Makes a new UserInfo on each call, so two comments never share one user object.
        this.userInfo = new UserInfo();
        this.userInfo.setMsisdn(msisdn);
        this.comment = comment;
        this.timeStamp = timeStamp;
        this.timeServer = timeServer;
    }

    /**
     * Declared after the constructor that assigns it; Java allows that for fields.
     */
    private long timeServer;

    public long getTimeServer() {
        return timeServer;
    }

    public String getBase64RowId() {
        return base64RowId;
    }

    public void setBase64RowId(String base64RowId) {
        this.base64RowId = base64RowId;
    }

    public String getComment() {
        return comment;
    }

    public String getIdCmtLocal() {
        return idCmtLocal;
    }

    public void setIdCmtLocal(String idCmtLocal) {
        this.idCmtLocal = idCmtLocal;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public ArrayList<TagMocha> getListTag() {
        return listTag;
    }

    /**
     * Keeps the caller's list itself, with no copy made.
     */
    public void setListTag(ArrayList<TagMocha> listTag) {
        this.listTag = listTag;
    }

    public int getNumberCmt() {
        return numberCmt;
    }

    public int getNumberLike() {
        return numberLike;
    }

    public void setNumberLike(int numberLike) {
        this.numberLike = numberLike;
    }

    public boolean isReplyCmt() {
        return replyCmt;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUrlSubComment() {
        return urlSubComment;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
