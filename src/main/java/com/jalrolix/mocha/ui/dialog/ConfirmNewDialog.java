/*
 * Shows a confirmation dialog with a title, a message and yes/no text buttons, and reports clicks
 * through a ButtonListener. The views are looked up in onCreate and the text setters write
 * straight to them, so the setters work only after the dialog has been shown; called earlier, they
 * hit null fields. Clicks do not dismiss the dialog, so the listener has to close it when needed.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.natcom.superapp.R;

public class ConfirmNewDialog extends Dialog {
    AppCompatTextView titleView, messageView;
    TextView negativeButton, positiveButton;
    private ButtonListener listener;
    /**
     * Uses the full-screen dialog style and sets no cancelable flag, so the Dialog default
     * applies.
     */
    public ConfirmNewDialog(@NonNull Context context) {
        super(context, R.style.DialogFullscreen);
    }

    public void setNegativeText(String negativeText) {
        negativeButton.setText(negativeText);
    }
    public void setPositiveText(String positiveText) {
        positiveButton.setText(positiveText);
    }
    public void setTitle(String title) {
        titleView.setText(title);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_new);
        titleView = findViewById(R.id.txtTitle);
        messageView = findViewById(R.id.tvMessage);
        positiveButton = findViewById(R.id.btn_yes);
        negativeButton = findViewById(R.id.btn_no);
        // Each handler checks the listener when the click happens, so setButtonListener may be
        // called before or after show.
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
    }

    public void setMessage(String messageText) {
        messageView.setText(messageText);
    }
    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }
    public interface ButtonListener {
        void onPositiveClick();
        void onNegativeClick();
    }
}
