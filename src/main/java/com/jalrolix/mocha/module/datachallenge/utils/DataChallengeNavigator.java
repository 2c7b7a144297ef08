package com.jalrolix.mocha.module.datachallenge.utils;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.natcom.superapp.R;

/**
 * Opens the data challenge for a Viettel account: its page is the remote-config link
 * "myviettel.data.challenge.link" (beside the "myviettel.data.challenge.rule" text), opened like
 * the other My Viettel links. An empty or "-" link means the feature is off here.
 */
public final class DataChallengeNavigator {

    private DataChallengeNavigator() {
    }

    public static void open(BaseSlidingFragmentActivity activity) {
        if (activity == null || activity.isFinishing()) return;
        String url = ApplicationController.getInstance().getServerConfig()
                .getConfig("myviettel.data.challenge.link");
        if (TextUtils.isEmpty(url) || "-".equals(url)) {
            activity.showToastRes(R.string.e666_not_support_function);
        } else {
            DeepLinkHandler.getInstance().openLink(activity, url, null, null);
        }
    }
}
