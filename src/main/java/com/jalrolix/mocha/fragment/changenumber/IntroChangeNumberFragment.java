/*
 * Shows one static screen: onCreateView inflates the layout and puts the account's current number
 * into the formatted current-number string. No state is kept and no buttons are wired here.
 */
package com.jalrolix.mocha.fragment.changenumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.superapp.R;

/**
 * First step of changing the number: what the change does, with the current number. The host's
 * continue button moves on.
 */
public class IntroChangeNumberFragment extends Fragment {

    public static IntroChangeNumberFragment newInstance() {
        return new IntroChangeNumberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_change_number, container, false);
        // The application context is cast to ApplicationController, so the app must run with that
        // application class for the account manager to be reached.
        ApplicationController app = (ApplicationController) inflater.getContext().getApplicationContext();
        ((TextView) view.findViewById(R.id.tv_change_number_current))
                .setText(getString(R.string.change_number_current, app.getAccountManager().getPhoneNumber()));
        return view;
    }
}
