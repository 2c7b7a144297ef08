/*
 * Shows a live game session. launch passes the socket url as an extra; onCreate registers with
 * EventBus and has SocketManager connect. SocketEvent and GameLiveMessage posts then update the
 * status line and append to the message log on the main thread. onDestroy unregisters and
 * disconnects. Without a url no connection is attempted, and the status stays on connecting.
 */
package com.jalrolix.mocha.module.gameLive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.gameLive.model.GameLiveMessage;
import com.jalrolix.mocha.module.gameLive.socket.SocketEvent;
import com.jalrolix.mocha.module.gameLive.socket.SocketManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The live game screen: it connects the game socket to the url it was opened with, shows the
 * connection state and lists the game messages as they come.
 */
public class GameLiveActivity extends BaseSlidingFragmentActivity {
    /**
     * Intent extra key shared by launch and onCreate.
     */
    private static final String EXTRA_URL = "game_live_url";
    private TextView statusView;
    private TextView messagesView;

    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, GameLiveActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_live);
        statusView = findViewById(R.id.game_live_status);
        messagesView = findViewById(R.id.game_live_messages);
        statusView.setText(R.string.game_live_connecting);
        // Registration comes before connect, since EventBus delivers plain posts only to
        // subscribers registered at post time.
        EventBus.getDefault().register(this);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            SocketManager.getInstance().connect(this, url);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops posts from reaching the views of a destroyed screen; the
        // shared SocketManager connection is then closed with the screen.
        EventBus.getDefault().unregister(this);
        SocketManager.getInstance().disconnect();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {
        // State 1 shows connected and state 3 shows closed; any other value, such as 4 for an
        // error, shows the error text.
        if (event.getState() == 1) {
            statusView.setText(R.string.game_live_connected);
        } else if (event.getState() == 3) {
            statusView.setText(R.string.game_live_closed);
        } else {
            statusView.setText(R.string.game_live_error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameMessage(GameLiveMessage message) {
        // Messages without content are skipped, and each other message is appended on its own
        // line, so the log grows for the life of the screen.
        if (!TextUtils.isEmpty(message.getContent())) {
            messagesView.append(message.getContent() + "\n");
        }
    }
}
