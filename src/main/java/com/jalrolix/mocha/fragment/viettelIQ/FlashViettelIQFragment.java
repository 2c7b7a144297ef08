/*
 * onCreateView fills in the start time, the player and viewer counts and a rules link from the
 * arguments and the activity. It then runs a timer whose ticks do nothing and whose only job is
 * its end. The timer ends display time seconds before the start, when the activity shows the
 * countdown screen, and CountFirstQuestionViettelIQFragment counts the rest. onDestroyView cancels
 * the timer, so no hand-over happens after the view is gone.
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
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DomainConfig;
import com.natcom.superapp.R;

/**
 * The waiting screen before a match: when it starts, how many play and watch, and the rules. One
 * display period before the start it hands over to the countdown screen.
 */
public class FlashViettelIQFragment extends Fragment {
    private static final String ARG_START_TIME = "start_time";
    private static final String ARG_PLAYERS = "players";
    private static final String ARG_VIEWERS = "viewers";
    private CountDownTimer timer;

    public static FlashViettelIQFragment newInstance(long startTime, long playerCount, long viewerCount) {
        Bundle args = new Bundle();
        args.putLong(ARG_START_TIME, startTime);
        args.putLong(ARG_PLAYERS, playerCount);
        args.putLong(ARG_VIEWERS, viewerCount);
        FlashViettelIQFragment fragment = new FlashViettelIQFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iq_flash, container, false);
        final ViettelIQActivity activity = (ViettelIQActivity) requireActivity();
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_iq_start_time)).setText(getString(R.string.iq_start_at, activity.getStartTimeText()));
        ((TextView) view.findViewById(R.id.tv_iq_counts)).setText(getString(R.string.iq_player_viewer_count,
                args.getLong(ARG_PLAYERS), args.getLong(ARG_VIEWERS)));
        // The rules page opens through DomainConfig, with the application controller cast from the
        // activity's application.
        view.findViewById(R.id.tv_iq_rules).setOnClickListener(v -> DomainConfig.openWebView((ApplicationController) activity.getApplication(), activity, activity.getRulesUrl()));
        // Display time is in seconds, while start and server times are in milliseconds. For
        // example, start 100000, display 10 and now 60000 give 100000 - 10000 - 60000 = 30000 ms
        // to wait.
        long untilCountdown = args.getLong(ARG_START_TIME) - activity.getDisplayTime() * 1000L - activity.getCurrentServerTime();
        // A negative wait, meaning the display period has already begun, is clamped to 0 so the
        // hand-over follows at once.
        timer = new CountDownTimer(Math.max(untilCountdown, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                activity.showCountdownFragment();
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
