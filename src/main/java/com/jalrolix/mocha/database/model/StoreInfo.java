package com.jalrolix.mocha.database.model;

import java.util.List;

/**
 * The sticker store's states: the ids of the collections hidden from the store and of those
 * removed from it.
 */
public class StoreInfo {
    private List<Integer> hiddenCollections;
    private List<Integer> removedCollections;

    public List<Integer> getHiddenCollections() {
        return hiddenCollections;
    }

    public List<Integer> getRemovedCollections() {
        return removedCollections;
    }
}
