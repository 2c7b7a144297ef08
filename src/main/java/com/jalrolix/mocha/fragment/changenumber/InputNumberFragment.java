package com.jalrolix.mocha.fragment.changenumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.superapp.R;

/**
 * Second step of changing the number: the new number and its region (two letters, the account's
 * region at first). The host reads both when its continue button is pressed.
 */
public class InputNumberFragment extends Fragment {
    private EditText numberInput;
    private EditText regionInput;

    public static InputNumberFragment newInstance() {
        return new InputNumberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_change_number, container, false);
        numberInput = view.findViewById(R.id.et_new_number);
        regionInput = view.findViewById(R.id.et_new_region);
        ApplicationController app = (ApplicationController) inflater.getContext().getApplicationContext();
        regionInput.setText(app.getAccountManager().getRegionCode());
        return view;
    }

    public String getPhoneNumber() {
        return numberInput != null ? numberInput.getText().toString().trim() : "";
    }

    public String getRegionCode() {
        return regionInput != null ? regionInput.getText().toString().trim().toUpperCase() : "";
    }
}
