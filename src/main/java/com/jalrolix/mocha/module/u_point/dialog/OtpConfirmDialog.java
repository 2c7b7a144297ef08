/*
 * A dialog asks for an OTP and forwards Cancel and OK clicks to an OtpListener. Views are found by
 * hand in onCreateView, and listeners are attached in onActivityCreated, which runs after the view
 * exists, so the fields are set by then. The caller must call setListener before the user taps;
 * with no listener, both buttons do nothing. The dialog does not dismiss itself, so the listener
 * decides what happens next.
 */
package com.jalrolix.mocha.module.u_point.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class OtpConfirmDialog extends DialogFragment {

    AppCompatEditText edtOtp;
    RoundTextView btnCancel;
    TextView btnOk;

    private OtpListener listener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The code is trimmed first. A single space enables OK because the watcher
                    // sees non-empty text, but it confirms with "".
                    listener.onConfirm(edtOtp.getText().toString().trim());
                }
            }
        });
        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is enabled only while the field holds text. This watcher runs only on edits,
                // so before the first keystroke the layout sets the button's state.
                btnOk.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform dialog title bar, and the custom theme applies to
        // the content.
        setStyle(STYLE_NO_TITLE, R.style.V5DialogRadioButton);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_otp_upoint, container, false);
        bindViews(view);
        return view;
    }

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    private void bindViews(View view) {
        edtOtp = view.findViewById(R.id.edt_otp);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnOk = view.findViewById(R.id.btn_ok);
    }
}
