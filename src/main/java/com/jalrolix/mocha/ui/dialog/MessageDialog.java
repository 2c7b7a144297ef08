/*
 * Shows a popup whose title and message are stored by the setters and put into the layout when the
 * dialog first creates its views, so they must be set before show.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.natcom.superapp.R;

/** An information popup: a title, a message and a close button. */
public class MessageDialog extends Dialog {
    /** The close button was tapped. */
    public interface DismissListener {
        void onDismiss();
    }

    private String title;
    private String message;
    private DismissListener dismissListener;

    public MessageDialog(Context context) {
        super(context, R.style.DialogFullscreen);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which the platform requires; the layout's own title
        // view stands in for the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_info);
        TextView titleView = findViewById(R.id.dialog_message_info_title);
        // A null or empty title hides the title view entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        ((TextView) findViewById(R.id.dialog_message_info_text)).setText(message);
        findViewById(R.id.dialog_message_info_close).setOnClickListener(v -> {
            // The listener runs before dismiss, and only for the close button, not when the dialog
            // is closed by back or an outside tap.
            if (dismissListener != null) dismissListener.onDismiss();
            dismiss();
        });
    }
}
