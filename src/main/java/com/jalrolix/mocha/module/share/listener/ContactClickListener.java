package com.jalrolix.mocha.module.share.listener;

import com.jalrolix.mocha.module.search.model.ContactProvisional;

/**
 * Told which share target row was tapped.
 */
public interface ContactClickListener {
    void onContactClick(ContactProvisional contact, int position);
}
