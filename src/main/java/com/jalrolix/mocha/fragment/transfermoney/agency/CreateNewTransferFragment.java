package com.jalrolix.mocha.fragment.transfermoney.agency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.AgencyTransferMoneyActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.dialog.OtpDialog;
import com.natcom.superapp.R;

import app.call.PaymentManager;

/**
 * A new money transfer: the receiver (typed, or picked from the contacts with the chooser's
 * action 47), the amount and a note. Sending asks the payment server for an OTP, which the user
 * types in a dialog to confirm the transfer.
 */
public class CreateNewTransferFragment extends Fragment {
    private AgencyTransferMoneyActivity activity;
    private EditText receiverInput;
    private EditText amountInput;
    private EditText contentInput;
    private String pendingReceiver;

    public static CreateNewTransferFragment newInstance() {
        return new CreateNewTransferFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AgencyTransferMoneyActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_new_transfer, container, false);
        receiverInput = view.findViewById(R.id.et_transfer_receiver);
        amountInput = view.findViewById(R.id.et_transfer_amount);
        contentInput = view.findViewById(R.id.et_transfer_content);
        if (pendingReceiver != null) receiverInput.setText(pendingReceiver);
        view.findViewById(R.id.btn_transfer_contact).setOnClickListener(v -> {
            Intent intent = new Intent(activity, ChooseContactActivity.class);
            intent.putExtra("action_type", 47);
            activity.startActivityForResult(intent, 47);
        });
        view.findViewById(R.id.btn_transfer_change_pass).setOnClickListener(v -> activity.showChangePassFragment());
        view.findViewById(R.id.btn_transfer_send).setOnClickListener(v -> send());
        return view;
    }

    /**
     * The number picked in the contact chooser.
     */
    public void setReceiverNumber(String number) {
        pendingReceiver = number;
        if (receiverInput != null) receiverInput.setText(number);
    }

    private void send() {
        final String receiver = receiverInput.getText().toString().trim();
        final String amount = amountInput.getText().toString().trim();
        final String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(receiver) || TextUtils.isEmpty(amount)) {
            activity.showToastRes(R.string.transfer_fill_in);
            return;
        }
        final PaymentManager payment = PaymentManager.getInstance((ApplicationController) activity.getApplication());
        activity.showLoadingWithRes("", R.string.loading);
        payment.requestGenOtp(new PaymentManager.OtpCallback() {
            @Override
            public void onError(String message) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(message, Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(final String requestId) {
                activity.dismissLoadingDialog();
                new OtpDialog(activity) {
                    @Override
                    public void onResend() {
                        dismiss();
                        send();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                    @Override
                    public void onOtpSubmit(String otp) {
                        final OtpDialog dialog = this;
                        payment.confirmPayment(new PaymentManager.TransferCallback() {
                            @Override
                            public void onError(String message) {
                                dialog.clearInput();
                                dialog.showError(message);
                            }

                            @Override
                            public void onSuccess4(String time, String currency) {
                                dialog.dismiss();
                                amountInput.setText("");
                                contentInput.setText("");
                                activity.showToastRes(R.string.transfer_success);
                            }
                        }, requestId, otp);
                    }
                }.show();
            }
        }, receiver, amount, content);
    }
}
