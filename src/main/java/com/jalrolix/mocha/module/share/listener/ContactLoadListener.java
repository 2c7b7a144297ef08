package com.jalrolix.mocha.module.share.listener;

import com.jalrolix.mocha.module.search.model.ContactProvisional;

import java.util.ArrayList;

/**
 * Follows the loading of the share targets (recent threads and contacts): it starts, it ends with
 * the list, or it is dropped (cancelled) before ending.
 */
public interface ContactLoadListener {
    void showLoading();

    void onContactsLoaded(ArrayList<ContactProvisional> contacts);

    void onDismissed();
}
