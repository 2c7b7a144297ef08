/*
 * start packs the number and the video flag into the intent, and onCreate reads them back. The
 * recall button hands them to the call manager and closes the screen.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * Shown when a call ended because the connection carried nothing for too long: it offers to call
 * the same number again, with or without video.
 */
public class RecallActivity extends BaseSlidingFragmentActivity {

    private String phoneNumber;
    private boolean videoCall;

    public static void start(Context context, String phoneNumber, boolean isVideoCall) {
        Intent intent = new Intent(context, RecallActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("is_video_call", isVideoCall);
        // The caller's context may not be an activity, and starting an activity from such a
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recall);
        phoneNumber = getIntent().getStringExtra("phone_number");
        videoCall = getIntent().getBooleanExtra("is_video_call", false);
        TextView message = findViewById(R.id.recall_message);
        message.setText(getString(R.string.recall_message, phoneNumber));
        findViewById(R.id.recall_button).setOnClickListener(v -> {
            ((ApplicationController) getApplicationContext()).getCallManager()
                    .startCallByNumber(this, phoneNumber, videoCall, false);
            finish();
        });
        findViewById(R.id.recall_cancel).setOnClickListener(v -> finish());
    }
}
