package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload;

import androidx.fragment.app.Fragment;

/**
 * Supplies the fragment of the upload-revenue ranking.
 */
public interface TopMoneyUploadProvider {

    Fragment getFragment();
}
