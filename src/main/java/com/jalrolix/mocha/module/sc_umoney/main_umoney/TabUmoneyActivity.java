package com.jalrolix.mocha.module.sc_umoney.main_umoney;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.natcom.superapp.R;

/**
 * The Umoney entry of the home tab, opened only for a signed-in Viettel number. The wallet itself
 * is the remote-config link "umoney.link", opened like the other service links; the screen then
 * closes. An empty or "-" link means the wallet is off here.
 */
public class TabUmoneyActivity extends BaseSlidingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = ApplicationController.getInstance().getServerConfig().getConfig("umoney.link");
        if (TextUtils.isEmpty(url) || "-".equals(url)) {
            showToastRes(R.string.e666_not_support_function);
        } else {
            DeepLinkHandler.getInstance().openLink(this, url, null, null);
        }
        finish();
    }
}
