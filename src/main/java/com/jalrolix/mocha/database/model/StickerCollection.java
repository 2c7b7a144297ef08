/*
 * Holds one sticker collection, combining values read from server JSON with state kept on the
 * device. setDataFromJsonObject overwrites only the fields whose keys are present, falling back to
 * each current value, so it can refresh an existing object without wiping what it already holds.
 * It never touches downloaded, isDownloading, collectionState, localId, lastSticky,
 * lastLocalUpdate, lastInfoUpdate, stickerStore or updateCollection. Flags read from JSON are kept
 * as ints (isDefault, isSticky), except isNew, which is turned into a boolean. Equality and
 * hashing use serverId only.
 */
package com.jalrolix.mocha.database.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A sticker collection: its server id, name, icon and preview, how many stickers, whether it is downloaded, default, new or sticky, and its update times.
 */
public class StickerCollection implements Serializable {
    private String collectionIconPath;
    private String collectionName;
    private String collectionPrefix;
    private String collectionPreviewPath;
    private int collectionState;
    private int collectionType;
    private boolean downloaded;
    private int isDefault;
    private boolean isDownloading;
    private boolean isNew;
    private int isSticky;
    private long lastInfoUpdate;
    private long lastLocalUpdate;
    private long lastServerUpdate;
    private int numberSticker;
    private int order;
    private int serverId;
    private boolean stickerStore;
    private boolean updateCollection;

    /**
     * Neither lastSticky nor localId comes from JSON; they change only through their setters.
     */
    private long lastSticky;
    private long localId;

    public StickerCollection() {
    }

    /**
     * Reads a collection of the server's list or of an info.json: id, name, type, number, prefix,
     * order, icon, preview, isDefault, isSticky, isNew and lastUpdate.
     */
    public void setDataFromJsonObject(JSONObject json) {
        // Each opt call passes the current field as its fallback, so a missing key keeps the old
        // value: reading {"name":"Cats"} into a collection with serverId 5 changes only the name
        // and leaves serverId at 5.
        this.serverId = json.optInt("id", serverId);
        this.collectionName = json.optString("name", collectionName);
        this.collectionType = json.optInt("type", collectionType);
        this.numberSticker = json.optInt("number", numberSticker);
        this.collectionPrefix = json.optString("prefix", collectionPrefix);
        this.order = json.optInt("order", order);
        this.collectionIconPath = json.optString("icon", collectionIconPath);
        this.collectionPreviewPath = json.optString("preview", collectionPreviewPath);
        this.isDefault = json.optInt("isDefault", isDefault);
        this.isSticky = json.optInt("isSticky", isSticky);
        // The current boolean is mapped to 1 or 0 as the fallback, so a missing key keeps it, and
        // only a value of exactly 1 gives true: "isNew":1 sets true, while "isNew":2 or 0 sets
        // false.
        this.isNew = json.optInt("isNew", isNew ? 1 : 0) == 1;
        // lastUpdate lands in lastServerUpdate only; lastLocalUpdate and lastInfoUpdate stay as
        // they were.
        this.lastServerUpdate = json.optLong("lastUpdate", lastServerUpdate);
    }

    public long getLastSticky() {
        return lastSticky;
    }

    public void setLastSticky(long lastSticky) {
        this.lastSticky = lastSticky;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getCollectionIconPath() {
        return collectionIconPath;
    }

    public void setCollectionIconPath(String collectionIconPath) {
        this.collectionIconPath = collectionIconPath;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getCollectionPrefix() {
        return collectionPrefix;
    }

    public void setCollectionPrefix(String collectionPrefix) {
        this.collectionPrefix = collectionPrefix;
    }

    public String getCollectionPreviewPath() {
        return collectionPreviewPath;
    }

    public void setCollectionPreviewPath(String collectionPreviewPath) {
        this.collectionPreviewPath = collectionPreviewPath;
    }

    public int getCollectionState() {
        return collectionState;
    }

    public void setCollectionState(int collectionState) {
        this.collectionState = collectionState;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    /**
     * Returns the int of getIsDefault despite the is-prefix, so callers compare it with a number
     * rather than test it as a boolean.
     */
    public int isDefault() {
        return getIsDefault();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getIsSticky() {
        return isSticky;
    }

    public void setIsSticky(int isSticky) {
        this.isSticky = isSticky;
    }

    public long getLastInfoUpdate() {
        return lastInfoUpdate;
    }

    public void setLastInfoUpdate(long lastInfoUpdate) {
        this.lastInfoUpdate = lastInfoUpdate;
    }

    public long getLastLocalUpdate() {
        return lastLocalUpdate;
    }

    public void setLastLocalUpdate(long lastLocalUpdate) {
        this.lastLocalUpdate = lastLocalUpdate;
    }

    public long getLastServerUpdate() {
        return lastServerUpdate;
    }

    public void setLastServerUpdate(long lastServerUpdate) {
        this.lastServerUpdate = lastServerUpdate;
    }

    /**
     * Unlike isDefault and isSticky, this one returns the boolean isNew.
     */
    public boolean isNew() {
        return getIsNew();
    }

    public int getNumberSticker() {
        return numberSticker;
    }

    public void setNumberSticker(int numberSticker) {
        this.numberSticker = numberSticker;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public boolean isStickerStore() {
        return stickerStore;
    }

    public void setStickerStore(boolean stickerStore) {
        this.stickerStore = stickerStore;
    }

    /**
     * Returns the same int as getIsSticky, not a boolean.
     */
    public int isSticky() {
        return getIsSticky();
    }

    public boolean isUpdateCollection() {
        return updateCollection;
    }

    /** One collection of the server's list: the same server id (StickerManager.mergeCollections). */
    @Override
    public boolean equals(Object other) {
        // Only serverId is compared, so a null or non-StickerCollection argument gives false, and
        // two collections never given an id both hold 0 and count as equal.
        return other instanceof StickerCollection && ((StickerCollection) other).serverId == serverId;
    }

    @Override
    public int hashCode() {
        // Returns serverId itself, matching equals; changing the id through setServerId or
        // setDataFromJsonObject while the object is in a hash collection leaves it under the old
        // hash.
        return serverId;
    }
}
