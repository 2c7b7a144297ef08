/*
 * Holds one sticker of a collection, filled either from a downloaded collection's info.json, which
 * gives local image and voice paths, or from the server's list, which gives their URLs. Both
 * readers keep a field's current value when its key is absent, so a later call only overwrites
 * what the new JSON carries. Several accessor pairs share one field: local id with id, local path
 * with image path, sound path with voice path, sticker id with item id, and the download flags
 * with the image and voice flags.
 */
package com.jalrolix.mocha.database.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One sticker of a collection: its image and voice files, whether they are downloaded, and when it was last used.
 */
public class StickerItem implements Serializable {
    private int collectionId;
    private boolean downloaded;
    /**
     * The local id, separate from itemId; getLocalId and setLocalId read and write this same
     * field.
     */
    private long id;
    private boolean imageDownloaded;
    private String imagePath;
    private String imageUrl;
    /**
     * The sticker's id as the JSON's "id" key gives it; getStickerId returns this value.
     */
    private int itemId;
    private long recentTime;
    private String type;
    private String url;
    private int version;
    private boolean voiceDownloaded;
    private String voicePath;

    public StickerItem() {
    }

    /**
     * Reads a sticker of a collection's info.json: id, type, image and voice (file names in
     * the collection's folder path).
     */
    public void setDataFromJson(JSONObject json, int collectionId, String path) {
        this.itemId = json.optInt("id", itemId);
        // The collection id comes from the caller, not from the JSON, unlike
        // setDataFromJsonObject.
        this.collectionId = collectionId;
        this.type = json.optString("type", type);
        String image = json.optString("image", "");
        String voice = json.optString("voice", "");
        // A missing or empty name leaves the path null instead of pointing at the folder itself;
        // otherwise the name is joined with a slash, so path "stickers/5" and image "a.png" give
        // "stickers/5/a.png".
        this.imagePath = image.isEmpty() ? null : path + "/" + image;
        this.voicePath = voice.isEmpty() ? null : path + "/" + voice;
        this.version = json.optInt("version", version);
    }

    /** Reads a sticker of the server's list: id, collection, type, image and voice urls. */
    public void setDataFromJsonObject(JSONObject json) {
        this.itemId = json.optInt("id", itemId);
        this.collectionId = json.optInt("collectionId", collectionId);
        this.type = json.optString("type", type);
        this.imageUrl = json.optString("image", imageUrl);
        // The "voice" key lands in url, so getUrl returns the voice URL while the image URL has
        // its own field; neither local path is touched here.
        this.url = json.optString("voice", url);
        this.version = json.optInt("version", version);
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Reads the same flag as isImageDownloaded, and setDownloadImg writes it; the voice pair below
     * works the same way on voiceDownloaded.
     */
    public boolean isDownloadImg() {
        return isImageDownloaded();
    }

    public void setDownloadImg(boolean downloadImg) {
        setImageDownloaded(downloadImg);
    }

    public boolean isDownloadVoice() {
        return isVoiceDownloaded();
    }

    public void setDownloadVoice(boolean downloadVoice) {
        setVoiceDownloaded(downloadVoice);
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isImageDownloaded() {
        return imageDownloaded;
    }

    public void setImageDownloaded(boolean imageDownloaded) {
        this.imageDownloaded = imageDownloaded;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public long getLocalId() {
        return getId();
    }

    public void setLocalId(long localId) {
        setId(localId);
    }

    /**
     * Returns imagePath, so setLocalPath and setImagePath overwrite each other.
     */
    public String getLocalPath() {
        return getImagePath();
    }

    public void setLocalPath(String localPath) {
        setImagePath(localPath);
    }

    public long getRecentTime() {
        return recentTime;
    }

    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }

    public String getSoundPath() {
        return getVoicePath();
    }

    public void setSoundPath(String soundPath) {
        setVoicePath(soundPath);
    }

    public int getStickerId() {
        return getItemId();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public boolean isVoiceDownloaded() {
        return voiceDownloaded;
    }

    public void setVoiceDownloaded(boolean voiceDownloaded) {
        this.voiceDownloaded = voiceDownloaded;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }
}
