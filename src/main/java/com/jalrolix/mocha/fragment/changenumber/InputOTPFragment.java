package com.jalrolix.mocha.fragment.changenumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.natcom.superapp.R;

/**
 * Last step of changing the number: the code sent by SMS to the new number, and a link that asks
 * for a new code. The host reads the code when its continue button is pressed.
 */
public class InputOTPFragment extends Fragment {
    private EditText otpInput;

    public static InputOTPFragment newInstance() {
        return new InputOTPFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_otp_change_number, container, false);
        otpInput = view.findViewById(R.id.et_otp);
        final ChangeNumberActivity activity = (ChangeNumberActivity) requireActivity();
        ((TextView) view.findViewById(R.id.tv_otp_sent_to)).setText(getString(R.string.change_number_otp_sent, activity.getPhoneNumber()));
        view.findViewById(R.id.tv_otp_resend).setOnClickListener(v -> activity.requestOtp(false));
        return view;
    }

    public String getOtp() {
        return otpInput != null ? otpInput.getText().toString().trim() : "";
    }
}
