package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A song or clip (Keeng music, a shared video): what MediaDao stores and the music screens play.
 */
public class MediaModel implements Serializable {
    private int fromSource;
    private String identify;
    private String image310;
    private String listenNo;
    private String listened;
    private String lyric;
    private String lyricUrl;
    private boolean monopoly;

    public MediaModel() {
    }

    public MediaModel(String id) {
        this.id = id;
    }

    /** The id as a number, or -1 when it isn't one. */
    public long getIdInt() {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return -1;
        }
    }

    /** "Song - Singer", or the name alone when the singer is unknown. */
    public String getSongAndSinger() {
        if (TextUtils.isEmpty(singer)) return name;
        return name + " - " + singer;
    }

    /** A playable item: it has an id and a media link. */
    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(media_url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaModel)) return false;
        return TextUtils.equals(id, ((MediaModel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setImage310(String image310) {
        this.image310 = image310;
    }

    public void setListenNo(String listenNo) {
        this.listenNo = listenNo;
    }

    public void setListened(String listened) {
        this.listened = listened;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setMonopoly(boolean monopoly) {
        this.monopoly = monopoly;
    }
}
