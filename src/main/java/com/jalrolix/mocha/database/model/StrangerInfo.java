/*
 * Holds one stranger room as the server lists it, either a listen-together room carrying a song or
 * a confide room carrying a text, with the poster, the acceptor, the session and room ids and a
 * status. parseFromJson fills it, keeping each field's current value when its key is absent, so
 * parsing a partial object only updates what that object holds. getMusicTitle then builds the
 * room's title from the song, the confide text or the poster.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A "listen together" or confide room of a stranger: the poster and the one who accepted, the song, the session, the room and its state (StrangerMusicManager).
 */
public class StrangerInfo implements Serializable {
    private String acceptorAvatar;
    private String acceptorBirthday;
    private int acceptorGender;
    private String acceptorJid;
    private String acceptorLastAvatar;
    private String acceptorName;
    private String acceptorNumber;
    private int acceptorState;
    private String acceptorStatus;
    private String age;
    private String avatar;
    private String confideText;
    private String contactId;
    /**
     * Set only through setContent; the JSON's "content" key goes to confideText instead, so this
     * field plays no part in getMusicTitle.
     */
    private String content;
    private long createdTime;
    private String distance;
    private boolean friend;
    private String id;
    private String lastMessage;
    /**
     * The room's song; null until a parsed object carries songId or setMedia is called, and only
     * non-confide parsing fills it.
     */
    private MediaModel media;
    private String name;
    private String phoneNumber;
    private String posterAvatar;
    private String posterBirthday;
    private int posterGender;
    private String posterJid;
    private String posterLastAvatar;
    private String posterName;
    private String posterNumber;
    private String posterStatus;
    private long roomId;
    private String roomName;
    /**
     * 1 marks a confide room; parseFromJson sets it only in the confide branch, so for a music
     * room it keeps whatever it held before.
     */
    private int roomType;
    private String sessionId;
    private boolean starRoom;
    private int state;
    private int status;
    private int type;

    public StrangerInfo() {
    }

    /**
     * Reads a room of the server's list: sessionId, roomId, roomName, status, createdTime, the
     * poster (posterNumber, posterName, posterLastAvatar, posterGender, posterBirthday) and the
     * acceptor (acceptorNumber, acceptorName, acceptorLastAvatar, acceptorGender,
     * acceptorBirthday), the song (songId, songName, singer, songImage, mediaUrl) for music rooms,
     * or the text (content) for confide rooms.
     */
    public void parseFromJson(JSONObject json, boolean isConfide) {
        // Each fallback is the field's own current value, so a key missing from the JSON leaves
        // that field unchanged rather than resetting it to zero or null.
        sessionId = json.optString("sessionId", sessionId);
        roomId = json.optLong("roomId", roomId);
        roomName = json.optString("roomName", roomName);
        status = json.optInt("status", status);
        createdTime = json.optLong("createdTime", createdTime);
        posterNumber = json.optString("posterNumber", posterNumber);
        posterName = json.optString("posterName", posterName);
        posterLastAvatar = json.optString("posterLastAvatar", posterLastAvatar);
        posterGender = json.optInt("posterGender", posterGender);
        posterBirthday = json.optString("posterBirthday", posterBirthday);
        acceptorNumber = json.optString("acceptorNumber", acceptorNumber);
        acceptorName = json.optString("acceptorName", acceptorName);
        acceptorLastAvatar = json.optString("acceptorLastAvatar", acceptorLastAvatar);
        acceptorGender = json.optInt("acceptorGender", acceptorGender);
        acceptorBirthday = json.optString("acceptorBirthday", acceptorBirthday);
        // The caller decides the room kind: isConfide takes the text path even when the object
        // also holds songId, and then no song is read.
        if (isConfide) {
            roomType = 1;
            confideText = json.optString("content", confideText);
        } else if (json.has("songId")) {
            MediaModel song = new MediaModel(json.optString("songId"));
            // These reads have no fallback, so a missing key gives an empty string from org.json's
            // optString, not a value of any earlier song.
            song.setName(json.optString("songName"));
            song.setSinger(json.optString("singer"));
            song.setImage(json.optString("songImage"));
            song.setMedia_url(json.optString("mediaUrl"));
            media = song;
        }
    }

    /** The room's title: the song, or the confide text; "me" when I posted it. */
    public String getMusicTitle(String myName) {
        // The poster's name is preferred; a null or empty name falls back to the poster's number.
        String who = TextUtils.isEmpty(posterName) ? posterNumber : posterName;
        if (!TextUtils.isEmpty(myName) && myName.equals(who)) who = myName;
        // A song wins when it has a name: name "Hello" and singer "Adele" give "Hello - Adele",
        // and an empty singer gives just "Hello".
        if (media != null && !TextUtils.isEmpty(media.getName())) {
            return TextUtils.isEmpty(media.getSinger()) ? media.getName() : media.getName() + " - " + media.getSinger();
        }
        // Without a named song, a non-empty confide text is the title, else the poster's name or
        // number worked out above.
        return TextUtils.isEmpty(confideText) ? who : confideText;
    }

    public String getAcceptorAvatar() {
        return acceptorAvatar;
    }

    public void setAcceptorAvatar(String acceptorAvatar) {
        this.acceptorAvatar = acceptorAvatar;
    }

    public String getAcceptorBirthday() {
        return acceptorBirthday;
    }

    public void setAcceptorBirthday(String acceptorBirthday) {
        this.acceptorBirthday = acceptorBirthday;
    }

    public int getAcceptorGender() {
        return acceptorGender;
    }

    public void setAcceptorGender(int acceptorGender) {
        this.acceptorGender = acceptorGender;
    }

    public String getAcceptorJid() {
        return acceptorJid;
    }

    public String getAcceptorLastAvatar() {
        return acceptorLastAvatar;
    }

    public String getAcceptorName() {
        return acceptorName;
    }

    public void setAcceptorName(String acceptorName) {
        this.acceptorName = acceptorName;
    }

    public String getAcceptorNumber() {
        return acceptorNumber;
    }

    public void setAcceptorNumber(String acceptorNumber) {
        this.acceptorNumber = acceptorNumber;
    }

    public int getAcceptorState() {
        return acceptorState;
    }

    public String getAcceptorStatus() {
        return acceptorStatus;
    }

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getConfideText() {
        return confideText;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isFriend() {
        return friend;
    }

    public String getId() {
        return id;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public MediaModel getMedia() {
        return media;
    }

    public void setMedia(MediaModel media) {
        this.media = media;
    }

    /**
     * Returns the same field as getMedia.
     */
    public MediaModel getMediaModel() {
        return getMedia();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPosterAvatar() {
        return posterAvatar;
    }

    public String getPosterBirthday() {
        return posterBirthday;
    }

    public int getPosterGender() {
        return posterGender;
    }

    public String getPosterJid() {
        return posterJid;
    }

    public String getPosterLastAvatar() {
        return posterLastAvatar;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getPosterNumber() {
        return posterNumber;
    }

    public void setPosterNumber(String posterNumber) {
        this.posterNumber = posterNumber;
    }

    public String getPosterStatus() {
        return posterStatus;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isStarRoom() {
        return starRoom;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
