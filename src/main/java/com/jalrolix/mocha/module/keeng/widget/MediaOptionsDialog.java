/*
 * Builds an AlertDialog titled with the song's name. Its message lists the singer and the listen
 * count, leaving out any line whose value is empty.
 */
package com.jalrolix.mocha.module.keeng.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.model.AllModel;

/**
 * The details of a song from its options sheet: name, singer and how often it was played.
 */
public class MediaOptionsDialog {
    private final AlertDialog dialog;

    public MediaOptionsDialog(Activity activity, AllModel media) {
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(media.getSinger())) {
            message.append(activity.getString(R.string.media_info_singer, media.getSinger()));
        }
        // The newline is added only when the singer line came first. For example, with no singer
        // but a listen count of "120", the message is just the listens line.
        if (!TextUtils.isEmpty(media.getListenNo())) {
            if (message.length() > 0) message.append('\n');
            message.append(activity.getString(R.string.m_listens_no, media.getListenNo()));
        }
        // A null listener on the positive button still closes the dialog when the button is
        // tapped.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(media.getName())
                .setMessage(message.toString())
                .setPositiveButton(R.string.close, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
