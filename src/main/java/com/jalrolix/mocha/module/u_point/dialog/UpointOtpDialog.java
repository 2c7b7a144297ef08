/*
 * Shows a summary of a point transfer from a chat message, with sender, receiver, amount and note,
 * plus an OTP field, and reports the user's choice through an OtpListener. The caller supplies the
 * message, the receiver's display name and the listener through setters before the dialog's views
 * are created. onCreateView binds the views and onActivityCreated fills them and attaches the
 * click and text handlers. The sender's name comes from the current account rather than from the
 * message, while both phone numbers come from the message.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.jalrolix.mocha.helper.TextHelper;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class UpointOtpDialog extends DialogFragment {

    AppCompatEditText edtOtp;
    RoundTextView btnCancel;
    TextView btnOk;
    AppCompatTextView tvNameSender;
    AppCompatTextView tvNameReceived;
    AppCompatTextView tvPhoneSender;
    AppCompatTextView tvPhoneReceived;
    AppCompatTextView tvNote;
    AppCompatTextView tvAmount;
    private OtpListener listener;
    private ChatMessage upointUser;
    /**
     * Defaults to empty, so the receiver name label is blank unless setReceiverName was called.
     */
    private String receiverName = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a message the summary labels keep their layout defaults, but the buttons and OTP
        // field still work.
        if (upointUser != null) {
            tvNameSender.setText(ApplicationController.getInstance().getAccountManager().getName());
            tvPhoneSender.setText(TextHelper.formatPhoneNumber(upointUser.getSenderNumber()));
            tvPhoneReceived.setText(TextHelper.formatPhoneNumber(upointUser.getReceiverNumber()));
            tvNameReceived.setText(receiverName);
            // Amount and unit are joined with one space: amount "100" and unit "pts" show as "100
            // pts".
            tvAmount.setText(upointUser.getAmount() + " " + upointUser.getUnit());
            tvNote.setText(upointUser.getNote());
        }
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
                // As in the confirm dialog, the trimmed OTP goes to the listener, and the dialog
                // stays open until the caller dismisses it.
                if (listener != null) {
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
                // OK tracks whether the OTP field is empty, and this runs only after the first
                // edit.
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
        setStyle(STYLE_NO_TITLE, R.style.V5DialogRadioButton);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otp_upoint, container, false);
        bindViews(view);
        return view;
    }

    public void setReceiverName(String receiverName){
        this.receiverName=receiverName;
    }

    /**
     * This must be set before onActivityCreated runs, since the summary is filled only once, at
     * that point.
     */
    public void setUpointUser(ChatMessage upointUser) {
        this.upointUser = upointUser;
    }

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    private void bindViews(View view) {
        edtOtp = view.findViewById(R.id.edt_otp);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnOk = view.findViewById(R.id.btn_ok);
        tvNameSender = view.findViewById(R.id.tv_name_sender);
        tvNameReceived = view.findViewById(R.id.tv_name_received);
        tvPhoneSender = view.findViewById(R.id.tv_phone_sender);
        tvPhoneReceived = view.findViewById(R.id.tv_phone_received);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvNote = view.findViewById(R.id.tv_note);
    }
}
