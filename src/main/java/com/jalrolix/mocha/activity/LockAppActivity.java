/*
 * A two-state confirm screen. mode holds 6 or another value, and showMode turns it into the
 * message and button text. The confirm tap either runs LogoutTask (6) or re-checks the connection.
 * LogoutTask signs out and removes the account off the main thread. onPostExecute then either
 * tears down local state and restarts at the login screen, or restores the button and asks the
 * chat connection to reconnect.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * Signing out of the account, opened from the account settings. "fragment" 6 means the chat
 * connection is up: the user confirms and the app signs out of the chat server, removes the
 * account and returns to the login screen. 1 means it is down: signing out must wait for it
 * (the button checks again).
 */
public class LockAppActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = LockAppActivity.class.getSimpleName();

    private ApplicationController app;
    private TextView messageText;
    private Button confirmButton;
    /**
     * 6 while the chat connection is up and sign-out can start; any other value (1 by default)
     * while it is down.
     */
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_lock_app);
        messageText = findViewById(R.id.lock_app_message);
        confirmButton = findViewById(R.id.lock_app_confirm);
        findViewById(R.id.lock_app_cancel).setOnClickListener(v -> finish());
        mode = getIntent().getIntExtra("fragment", 1);
        confirmButton.setOnClickListener(v -> {
            if (mode == 6) {
                new LogoutTask().execute();
            } else {
                // Retry re-reads the connection state; if the connection is active now, the next
                // tap signs out.
                mode = app.getConnectionHelper().isActive() ? 6 : 1;
                showMode();
            }
        });
        showMode();
    }

    private void showMode() {
        if (mode == 6) {
            messageText.setText(R.string.logout_confirm);
            confirmButton.setText(R.string.logout);
        } else {
            messageText.setText(R.string.logout_need_connection);
            confirmButton.setText(R.string.retry);
        }
    }

    private class LogoutTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showLoadingWithRes("", R.string.msg_waiting);
            // INVISIBLE rather than GONE keeps the layout in place while the task runs, and the
            // hidden button cannot be tapped a second time.
            confirmButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Server sign-out comes before the account is removed. An exception in either step
                // gives false, even if the sign-out already went through.
                app.getXmppManager().logout();
                app.getAccountManager().removeAccount(getApplicationContext());
                return true;
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            dismissLoadingDialog();
            if (done) {
                // The connection is torn down, and the badge and music data cleared, only after
                // success. The login screen then starts in a fresh task, so back cannot return
                // here.
                app.getXmppManager().destroyConnection();
                app.clearBadge();
                app.getStrangerMusicManager().clearData();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // On failure the button comes back so the user can try again, and the chat
                // connection is asked to reconnect.
                confirmButton.setVisibility(View.VISIBLE);
                showToastRes(R.string.e604_error_connect_server);
                app.getXmppManager().reconnect();
            }
        }
    }
}
