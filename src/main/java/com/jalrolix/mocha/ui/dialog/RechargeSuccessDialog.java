/*
 * Full-screen dialog with a title, message and status image that callers fill in through setters,
 * plus two buttons: one hands the close event to a registered listener, the other dismisses the
 * dialog. The views are looked up only in onCreate, so the setters work only after the dialog has
 * been created, for example by show().
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.natcom.superapp.R;

public class RechargeSuccessDialog extends Dialog {
    AppCompatTextView titleView;
    AppCompatTextView messageView;
    ImageView statusImage;
    private OnCloseListener closeListener;

    public RechargeSuccessDialog(@NonNull Context context) {
        super(context, R.style.DialogFullscreen);
    }

    public void setTitleText(String message) {
        titleView.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_success_recharge);

        titleView = (AppCompatTextView) findViewById(R.id.txtTitle);
        messageView = (AppCompatTextView) findViewById(R.id.tvMessage);
        statusImage = (ImageView) findViewById(R.id.img_status);
        // The close button only notifies the listener and does not dismiss, so closing is left to
        // the listener, and nothing happens if none is set.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        // Unlike the close button, this one dismisses directly without notifying the listener.
        findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setStatusImage(int resource) {
        statusImage.setImageResource(resource);
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
