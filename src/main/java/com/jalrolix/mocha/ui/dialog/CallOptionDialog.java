/*
 * Shows a full-screen dialog without a title that offers call choices for a single thread. Each
 * tap is routed to the matching CallOptionListener method with the thread, and then the dialog
 * closes. In onCreate the video option is hidden, so only the free and out choices can be tapped.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.DialogHelper;

public class CallOptionDialog extends Dialog  implements View.OnClickListener  {

    protected ThreadModel thread;
    private LinearLayout freeButton;
    private LinearLayout outButton;
    private LinearLayout videoButton;
    protected DialogHelper.CallOptionListener listener;

    public CallOptionDialog(@NonNull BaseSlidingFragmentActivity activity, @NonNull ThreadModel thread, @NonNull DialogHelper.CallOptionListener listener) {
        super(activity, R.style.DialogFullscreen);
        this.listener = listener;
        this.thread = thread;
        this.setCancelable(true);
    }

    /**
     * The buttons are found in onCreate, so this must run after them; otherwise it would fail on
     * null fields.
     */
    private void setupClickListeners() {
        freeButton.setOnClickListener(this);
        outButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id chooses the callback; a click on any other id calls nothing and only
        // dismisses.
        switch (v.getId()) {
            case R.id.popup_call_option_free:
            {
                listener.onFreeCall(thread);
            }
            break;
            case R.id.popup_call_option_out:
            {
                listener.onOutCall(thread);
            }
            break;
            case R.id.popup_call_option_video:
            {
                listener.onVideoCall(thread);
            }
            break;
        }
        // Each click closes the dialog once its callback has returned.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_fragment_call_option);
        freeButton = (LinearLayout) findViewById(R.id.popup_call_option_free);
        outButton = (LinearLayout) findViewById(R.id.popup_call_option_out);
        videoButton = (LinearLayout) findViewById(R.id.popup_call_option_video);
        // The video button is hidden, so onVideoCall cannot be reached by a tap in this dialog.
        videoButton.setVisibility(View.GONE);
        setupClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
