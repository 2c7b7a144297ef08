/*
 * Handles the result of posting a stranger confide message started by StrangerTabCallback, reading
 * the activity, controller, optional listener and tab flag from that callback.
 */
package com.jalrolix.mocha.helper;

import android.widget.Toast;

import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.helper.home.HomeTab;

import app.call.StrangerMusicManager.StrangerPostCallback;

import java.util.ArrayList;

class StrangerLoadListener implements StrangerPostCallback {


    final StrangerTabCallback callback;

    StrangerLoadListener(StrangerTabCallback callback){
        this.callback = callback;
    }

    @Override
    public void onPostFailed(int statusCode) {
        // On failure, the stranger music manager turns the status code into a message, which is
        // shown as a long toast.
        callback.activity.dismissLoadingDialog();
        String message = callback.controller.getStrangerMusicManager()
                .getStrangerErrorMessage(statusCode, null, true);
        callback.activity.showToastWithDuration(message, Toast.LENGTH_LONG);

    }

    @Override
    public void onPostSucceeded(ArrayList<StrangerInfo> tempStrangerList, boolean noNetwork) {
        // On success, confide mode is turned on and the outer listener, if any, gets the list with
        // true as its second argument. The stranger tab opens only when openStrangerTab is set.
        callback.activity.dismissLoadingDialog();
        callback.controller.getStrangerMusicManager().setConfideMode(true);
        if (callback.listener != null) {
            callback.listener.onPostSucceeded(tempStrangerList, true);
        }
        if (callback.openStrangerTab) {
            callback.handler.openTab(callback.activity, HomeTab.TabType.tab_stranger, null);
        }
    }
}
