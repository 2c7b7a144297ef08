/*
 * A six-character PIN dialog whose views are bound only in onCreate, so its view fields stay null
 * until the dialog is first shown. The ok button either shows the error line, for input shorter
 * than six characters, or hands the text to the listener. The close button only notifies the
 * listener. Neither button closes the dialog; the caller does that through dismissDialog.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.view.PinEntryEditText;

public class OtpIshareDialog extends Dialog {
    private OtpIshareListener listener;
    TextView okButton;
    TextView closeButton;
    TextView errorView;
    PinEntryEditText pinInput;

    public OtpIshareDialog(@NonNull Context context) {
        super(context, R.style.DialogFullscreen);
    }

    public void showError() {
        // Nothing in this class hides the error line again once shown.
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp_ishare);
        pinInput = findViewById(R.id.edtOtp);
        closeButton = findViewById(R.id.btn_close);
        okButton = findViewById(R.id.btn_ok);
        errorView = findViewById(R.id.txt_error);
        // Focus goes straight to the PIN field when the dialog opens.
        pinInput.requestFocus();
        // set the action for the buttons
        pinInput.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the listener, for example by calling dismissDialog.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than six characters, including empty input, shows the error and skips the
                // listener.
                if(pinInput.getText().length() < 6){
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    if (listener != null) {
                        listener.onSubmit(pinInput.getText().toString());
                    }
                }
            }
        });
    }

    public void dismissDialog() {
        dismiss();
    }

    public void setListener(OtpIshareListener listener) {
        this.listener = listener;
    }

    public interface OtpIshareListener {
        void onSubmit(String otp);

        void onClose();
    }
}
