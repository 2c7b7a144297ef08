/*
 * Resolves the thread of the incoming message and shows the thread name and message text in a
 * popup window. It offers send, open chat and close. screenState is shared with the rest of the
 * app: close clears its quick-reply flag, and openChat also dismisses through it before starting
 * the chat.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.call.ScreenStateManager;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * The popup for a message that arrives while the app is in the background or the screen is off
 * ("reengMessage"): it shows the message and lets the user answer at once or open the chat.
 * "bgTranparent" keeps the app visible behind it; "screen_off" turns the screen on over the lock.
 */
public class QuickReplyActivity extends BaseSlidingFragmentActivity {

    private ApplicationController app;
    private ScreenStateManager screenState;
    private ThreadModel thread;
    private EditText replyEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        screenState = app.getScreenStateManager();
        // With no message, or no thread for it, the popup closes at once; closing also clears the
        // quick-reply flag.
        ChatMessage message = (ChatMessage) getIntent().getSerializableExtra("reengMessage");
        thread = message == null ? null : app.getMessageBusiness().findThreadById(message.getThreadId());
        if (thread == null) {
            close();
            return;
        }
        // Lets the popup appear over the lock screen and switch the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_quick_reply);
        // A transparent background shows what is behind the popup; otherwise the content behind is
        // dimmed.
        if (getIntent().getBooleanExtra("bgTranparent", false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        ((TextView) findViewById(R.id.quick_reply_title)).setText(app.getMessageBusiness().resolveThreadName(thread));
        ((TextView) findViewById(R.id.quick_reply_content)).setText(message.getContent());
        replyEdit = findViewById(R.id.quick_reply_input);
        findViewById(R.id.quick_reply_send).setOnClickListener(v -> sendReply());
        findViewById(R.id.quick_reply_open).setOnClickListener(v -> openChat());
        findViewById(R.id.quick_reply_close).setOnClickListener(v -> close());
    }

    private void sendReply() {
        String text = replyEdit.getText().toString().trim();
        // Blank or whitespace-only replies are ignored and the popup stays open.
        if (TextUtils.isEmpty(text)) return;
        app.getMessageBusiness().sendText(this, thread, text, null, null, false);
        close();
    }

    private void openChat() {
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        intent.putExtra("id", thread.getId());
        // The thread type is passed under the group key so the chat screen can open the right kind
        // of thread.
        intent.putExtra("THREAD_IS_GROUP", thread.getThreadType());
        // The chat starts in a fresh task, which replaces whatever task the popup was shown over.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        screenState.dismiss(this, true);
        startActivity(intent);
        close();
    }

    private void close() {
        // The buttons and the early exit in onCreate go through here, so the flag is cleared
        // before finishing.
        screenState.setQuickReplyShown(false);
        finish();
    }
}
