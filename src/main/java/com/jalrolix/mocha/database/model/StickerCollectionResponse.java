package com.jalrolix.mocha.database.model;

import java.util.List;

/**
 * The sticker store's answer: its code, the collections on the server and the store's states.
 */
public class StickerCollectionResponse {
    private int code;
    private List<StickerCollection> stickerCollection;
    private StoreInfo storeInfo;

    public int getCode() {
        return code;
    }

    public List<StickerCollection> getStickerCollection() {
        return stickerCollection;
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }
}
