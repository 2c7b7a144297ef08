/*
 * Gives BaseListAdapter.BaseViewHolder a protected subclass whose constructor passes null as the
 * view.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.ui.tabvideo.BaseListAdapter;

public class ActivityTabVideoBase extends BaseListAdapter.BaseViewHolder {

    protected ActivityTabVideoBase() {
        super(null);
    }
}
