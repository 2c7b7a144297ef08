/*
 * Starts the code-verification flow for one user. When the dialog result arrives, the value passed
 * in is ignored, a loading indicator is shown and the profile for userId is requested.
 * VerifyRequestListener receives that reply and reads these fields, as do CodeInputDialog and its
 * listeners through it.
 */
package com.jalrolix.mocha.helper;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

class ActionCallback implements ResultCallback2<Object> {



    final DeepLinkHandler handler;
    final String userId;
    final ApplicationController controller;
    final BaseSlidingFragmentActivity activity;

    ActionCallback(DeepLinkHandler handler,
                   BaseSlidingFragmentActivity activity,
                   ApplicationController controller,
                   String userId) {
        this.handler = handler;
        this.activity = activity;
        this.controller = controller;
        this.userId = userId;
    }

    @Override
    public void onResult(Object obj) {
        activity.showLoadingWithRes("", R.string.loading);
        VerifyRequestListener callback = new VerifyRequestListener(this);
        AvnoHelper.getInstance(controller).getProfile(String.valueOf(userId), callback);

    }
}
