/*
 * Supplies a fragment for the activity to add into its content frame.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {
    Fragment getFragment();
}
