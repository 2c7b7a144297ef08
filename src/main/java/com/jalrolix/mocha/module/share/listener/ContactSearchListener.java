package com.jalrolix.mocha.module.share.listener;

import com.jalrolix.mocha.module.search.model.ContactProvisional;

import java.util.ArrayList;

/**
 * Told the share targets matching a search key.
 */
public interface ContactSearchListener {
    void onSearchResult(String key, ArrayList<ContactProvisional> results);
}
