/*
 * Takes the text entered in a dialog and posts it as a stranger confide through the application's
 * stranger music manager, showing a waiting indicator meanwhile. StrangerLoadListener reads these
 * fields to dismiss the indicator, notify the optional listener and, when openStrangerTab is set,
 * open the stranger tab.
 */
package com.jalrolix.mocha.helper;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import app.call.StrangerMusicManager.StrangerPostCallback;

class StrangerTabCallback implements ResultCallback2<String> {


    final DeepLinkHandler handler;
    final BaseSlidingFragmentActivity activity;
    final ApplicationController controller;
    final StrangerPostCallback listener;
    final boolean openStrangerTab;

    StrangerTabCallback(DeepLinkHandler handler,
                        BaseSlidingFragmentActivity activity,
                        ApplicationController controller,
                        StrangerPostCallback listener,
                        boolean openStrangerTab) {
        this.handler = handler;
        this.activity = activity;
        this.controller = controller;
        this.listener = listener;
        this.openStrangerTab = openStrangerTab;
    }

    @Override
    public void onResult(String text) {
        String message = controller.getResources().getString(R.string.waiting);
        activity.showLoading(null, message);
        controller.getStrangerMusicManager().postStrangerConfide(text, new StrangerLoadListener(this));
    }
}
