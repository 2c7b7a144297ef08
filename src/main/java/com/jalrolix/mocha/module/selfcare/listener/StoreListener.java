/*
 * Callback that reports the SCStore a user has selected.
 */
package com.jalrolix.mocha.module.selfcare.listener;

import com.jalrolix.mocha.module.selfcare.model.SCStore;

public interface StoreListener {
    void onStoreSelected(SCStore store);
}
