/*
 * Handles the result of deleting stranger history for NearYouFragment. On failure it closes the
 * loading dialog and shows an error toast. On success it reloads the list, shows a success toast,
 * then calls refreshByButton.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import com.natcom.superapp.R;

import app.call.StrangerMusicManager;

class DeleteStrangerCallback implements StrangerMusicManager.StrangerCancelCallback {

    final NearYouFragment fragment;

    DeleteStrangerCallback(NearYouFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancelFailed(int errorCode) {
        fragment.activity2.dismissLoadingDialog();
        fragment.activity2.showToastRes(R.string.e601_error_but_undefined);
    }

    @Override
    public void onResponse() {
        fragment.refreshList();
        fragment.activity2.showToastRes(R.string.delete_stranger_success);
        fragment.refreshByButton();
    }
}
