/*
 * Holds a song or clip as mutable fields and adds a few derived reads: getIdInt parses the string
 * id, getSongAndSinger builds a display label, and isValid checks that id and media_url are both
 * present. Identity rests on id alone, since equals and hashCode read only that field, so two
 * models with the same id but different names or links count as the same item in lists and hash
 * collections. song_list lets one model hold the songs of an album as further MediaModel objects.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song or clip (Keeng music, a shared video): what MediaDao stores and the music screens play.
 */
public class MediaModel implements Serializable {
    private int autoplayVideo;
    private boolean callLogEnd;
    private String crbtCode;
    private String crbtPrice;
    private int fromSource;
    /**
     * The only field equals and hashCode read; changing it with setId while the model sits in a
     * HashSet or as a HashMap key leaves it in the wrong bucket.
     */
    private String id;
    private String identify;
    private String image;
    private String image310;
    private boolean like;
    private String listenNo;
    private String listened;
    private String lyric;
    private String lyricUrl;
    /**
     * The link isValid checks; url is a separate field and is not consulted there.
     */
    private String media_url;
    private boolean monopoly;
    private String name;
    private boolean share;
    private String singer;
    private int songType;
    /**
     * Null until filled; getSong_list hands back this same list, so changes made by a caller show
     * in this model.
     */
    private ArrayList<MediaModel> song_list;
    private String stateLog;
    private int totalComment;
    private int totalLike;
    private int totalShare;
    private int type;
    private String url;

    public MediaModel() {
    }

    public MediaModel(String id) {
        this.id = id;
    }

    /** The id as a number, or -1 when it isn't one. */
    public long getIdInt() {
        // Long.parseLong throws for null, non-digits or values outside the long range, and the
        // catch turns each into -1: "12345" gives 12345, while "abc" or null gives -1.
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return -1;
        }
    }

    /** "Song - Singer", or the name alone when the singer is unknown. */
    public String getSongAndSinger() {
        // TextUtils.isEmpty is true for both null and "", so either gives just the name: name
        // "Hello" with singer "Adele" gives "Hello - Adele", and with singer "" gives "Hello".
        if (TextUtils.isEmpty(singer)) return name;
        return name + " - " + singer;
    }

    /** A playable item: it has an id and a media link. */
    public boolean isValid() {
        // Both id and media_url must be non-null and non-empty; name, singer and image are not
        // checked.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(media_url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null and other types, and TextUtils.equals counts two null ids
        // as equal, so any two models with no id are equal.
        if (!(o instanceof MediaModel)) return false;
        return TextUtils.equals(id, ((MediaModel) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals treating null ids as
        // equal.
        return id == null ? 0 : id.hashCode();
    }

    public int getAutoplayVideo() {
        return autoplayVideo;
    }

    public void setAutoplayVideo(int autoplayVideo) {
        this.autoplayVideo = autoplayVideo;
    }

    public boolean isCallLogEnd() {
        return callLogEnd;
    }

    public void setCallLogEnd(boolean callLogEnd) {
        this.callLogEnd = callLogEnd;
    }

    public String getCrbtCode() {
        return crbtCode;
    }

    public void setCrbtCode(String crbtCode) {
        this.crbtCode = crbtCode;
    }

    public String getCrbtPrice() {
        return crbtPrice;
    }

    public void setCrbtPrice(String crbtPrice) {
        this.crbtPrice = crbtPrice;
    }

    public int getFromSource() {
        return fromSource;
    }

    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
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

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getListenNo() {
        return listenNo;
    }

    public void setListenNo(String listenNo) {
        this.listenNo = listenNo;
    }

    public String getListened() {
        return listened;
    }

    public void setListened(String listened) {
        this.listened = listened;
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

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public boolean isMonopoly() {
        return monopoly;
    }

    public void setMonopoly(boolean monopoly) {
        this.monopoly = monopoly;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    /** The songs of an album. */
    public ArrayList<MediaModel> getSong_list() {
        return song_list;
    }

    public void setStateLog(String stateLog) {
        this.stateLog = stateLog;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(int totalComment) {
        this.totalComment = totalComment;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public void setTotalShare(int totalShare) {
        this.totalShare = totalShare;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
