/*
 * Reads the typed text, rejects it with a toast when blank, and otherwise sends it as a text
 * message to the official thread from the message business, closing only when sending reports
 * success.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * Sends the user's feedback as a message to the app's official account.
 */
public class FeedbackActivity extends BaseSlidingFragmentActivity {

    private EditText contentEdit;

    /**
     * Entry point for other screens; it goes through the caller's startIntent rather than a plain
     * startActivity.
     */
    public static void start(BaseSlidingFragmentActivity activity) {
        activity.startIntent(new Intent(activity, FeedbackActivity.class), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEdit = findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.feedback_send).setOnClickListener(v -> sendFeedback());
    }

    private void sendFeedback() {
        // Trimming makes whitespace-only input count as empty, so "   " gets the empty toast
        // instead of being sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToastRes(R.string.feedback_empty);
            return;
        }
        ApplicationController app = (ApplicationController) getApplicationContext();
        ThreadModel officialThread = app.getMessageBusiness().getOfficialThread();
        // With no official thread the && short-circuits, so sendText is never called and the error
        // toast shows; the screen stays open on any failure, keeping the typed text.
        if (officialThread != null && app.getMessageBusiness().sendText(this, officialThread, content, null, null, false)) {
            showToastRes(R.string.feedback_sent);
            finish();
        } else {
            showToastRes(R.string.e601_error_but_undefined);
        }
    }
}
