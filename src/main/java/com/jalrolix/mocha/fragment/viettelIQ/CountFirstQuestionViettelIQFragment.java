/*
 * onCreateView starts a one-second CountDownTimer for the time left until the start time, measured
 * against the activity's server clock. When the timer ends, it asks ViettelIQActivity to show the
 * question screen. onDestroyView cancels the timer, so no callback reaches a removed view.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.natcom.superapp.R;

/**
 * The last seconds before the first question (server time); at zero the question opens.
 */
public class CountFirstQuestionViettelIQFragment extends Fragment {
    private static final String ARG_START_TIME = "start_time";
    private CountDownTimer timer;

    public static CountFirstQuestionViettelIQFragment newInstance(long startTime) {
        Bundle args = new Bundle();
        args.putLong(ARG_START_TIME, startTime);
        CountFirstQuestionViettelIQFragment fragment = new CountFirstQuestionViettelIQFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iq_count_first, container, false);
        final TextView countView = view.findViewById(R.id.tv_iq_countdown);
        final ViettelIQActivity activity = (ViettelIQActivity) requireActivity();
        // Both times are in milliseconds. A start time already passed gives a negative value,
        // clamped to 0 so onFinish fires almost at once.
        long left = requireArguments().getLong(ARG_START_TIME) - activity.getCurrentServerTime();
        timer = new CountDownTimer(Math.max(left, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2400 ms left shows 3 and 1 ms shows 1, so 0 appears
                // only in onFinish.
                countView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                countView.setText("0");
                activity.showQuestionFragment();
            }
        }.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        timer.cancel();
        super.onDestroyView();
    }
}
