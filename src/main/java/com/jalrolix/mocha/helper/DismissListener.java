package com.jalrolix.mocha.helper;

import android.content.DialogInterface;

/** Gives the activity back the orientation it had before the intro popup forced portrait. */
class DismissListener implements DialogInterface.OnDismissListener {
    final IntroPopupCallback callback;
    final int orientation;

    DismissListener(IntroPopupCallback callback, int orientation) {
        this.callback = callback;
        this.orientation = orientation;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.activity.setRequestedOrientation(orientation);
    }
}
