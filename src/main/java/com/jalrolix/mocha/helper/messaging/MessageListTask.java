/*
 * An AsyncTask whose three steps run in order once it is started with execute. onPreExecute shows
 * the activity's loading dialog on the UI thread, and doInBackground passes the thread snapshot to
 * the message business's deleteThreads. onPostExecute then dismisses the dialog and calls
 * notifyUnreadChanged(-1) only when isNotify is set.
 */
package com.jalrolix.mocha.helper.messaging;

import android.os.AsyncTask;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deletes a list of threads off the main thread behind a loading dialog; with the notify flag the
 * thread listeners are told afterwards.
 */
public class MessageListTask extends AsyncTask<Void, Void, Void> {
    private final ApplicationController app;
    private final BaseSlidingFragmentActivity activity;
    private final ArrayList<ThreadModel> threads;
    private final boolean isNotify;

    public MessageListTask(ApplicationController app, BaseSlidingFragmentActivity activity,
                           CopyOnWriteArrayList<ThreadModel> threads, boolean isNotify) {
        this.app = app;
        this.activity = activity;
        // The caller's list is copied here, so later changes to it don't change what gets deleted;
        // a null list becomes an empty one.
        this.threads = threads == null ? new ArrayList<ThreadModel>() : new ArrayList<>(threads);
        this.isNotify = isNotify;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading(activity.getString(R.string.delete), activity.getString(R.string.waiting));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        app.getMessageBusiness().deleteThreads(threads);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.dismissLoadingDialog();
        if (isNotify) {
            app.getMessageBusiness().notifyUnreadChanged(-1);
        }
    }
}
