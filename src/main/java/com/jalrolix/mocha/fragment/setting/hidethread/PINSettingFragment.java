/*
 * A small state machine drives the screen. mode comes from the arguments, step says which entry is
 * expected, and a TextWatcher feeds each four-digit entry to onPinEntered. Mode 0 starts at the
 * new-PIN step and the other modes start by checking the stored PIN. Mode 1 then moves through new
 * and repeat, while modes 2 and 3 end in finishChecked. The stored PIN is written only after the
 * repeated entry matches, and every step change clears the input.
 */
package com.jalrolix.mocha.fragment.setting.hidethread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.message.ThreadListFragment;
import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.natcom.superapp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The PIN of the hidden conversations (kept under "PREF_PIN_HIDE_THREAD_CHAT"). Modes:
 * 0 set a first PIN, then the conversations waiting in the chat list are hidden;
 * 1 change the PIN (current, new, new again);
 * 2 check the PIN, then the waiting conversations are hidden;
 * 3 check the PIN for one hidden conversation, which is handed back as the activity result.
 * A PIN has four digits; the step moves on as soon as four are typed.
 */
public class PINSettingFragment extends BaseSettingFragment {
    /**
     * Package-visible key in the application controller's preferences. A check compares the typed
     * PIN with the stored text, or with "" when none is stored.
     */
    static final String KEY_PIN = "PREF_PIN_HIDE_THREAD_CHAT";
    private static final int PIN_LENGTH = 4;
    private static final String ARG_MODE = "mode";
    private static final String ARG_THREAD = "thread";

    /**
     * Steps of the entry. The third step is reached only through STEP_NEW and is handled by the
     * default branch of onPinEntered.
     */
    private static final int STEP_CHECK = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_REPEAT = 2;

    private int mode;
    private ThreadModel thread;
    private int step;
    /**
     * The first of the two new entries, kept until the repeated entry is compared with it.
     */
    private String newPin;
    private EditText pinInput;
    private TextView promptView;
    private TextView errorView;

    public static PINSettingFragment newInstance(int mode) {
        return newInstanceWithThread(mode, null);
    }

    public static PINSettingFragment newInstanceWithThread(int mode, ThreadModel thread) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        // A null thread is stored as well, so newInstance creates fragments that carry no thread.
        args.putSerializable(ARG_THREAD, thread);
        PINSettingFragment fragment = new PINSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String createTag() {
        return "PINSettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pin_setting;
    }

    @Override
    protected void initViews(View view) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mode = args.getInt(ARG_MODE);
        thread = (ThreadModel) args.getSerializable(ARG_THREAD);
        setToolbarTitle(mode == 0 ? R.string.set_pin : R.string.hide_thread_chat);
        pinInput = view.findViewById(R.id.et_pin);
        promptView = view.findViewById(R.id.tv_pin_prompt);
        errorView = view.findViewById(R.id.tv_pin_error);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only at exactly four characters. The setText("") in showStep and showError
                // runs this watcher again with length 0, which it ignores.
                if (s.length() == PIN_LENGTH) onPinEntered(s.toString());
            }
        });
        // Mode 0 has no stored PIN to check, so it begins at the new-PIN step.
        showStep(mode == 0 ? STEP_NEW : STEP_CHECK);
    }

    private void showStep(int step) {
        this.step = step;
        promptView.setText(step == STEP_CHECK ? R.string.pin_enter_current
                : step == STEP_NEW ? R.string.pin_enter_new : R.string.pin_enter_again);
        // Clearing the input lets the next four digits fire the watcher again.
        pinInput.setText("");
    }

    private void showError(int message) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
        pinInput.setText("");
    }

    void onPinEntered(String pin) {
        errorView.setVisibility(View.GONE);
        switch (step) {
            case STEP_CHECK:
                // For example, with "1234" stored, typing "1234" passes. Mode 1 then moves to the
                // new-PIN step, and the other modes go to finishChecked.
                if (!pin.equals(applicationController.getPref().getString(KEY_PIN, ""))) {
                    showError(R.string.pin_wrong);
                } else if (mode == 1) {
                    showStep(STEP_NEW);
                } else {
                    finishChecked();
                }
                break;
            case STEP_NEW:
                newPin = pin;
                showStep(STEP_REPEAT);
                break;
            default:
                // A mismatch drops back to the new-PIN step, so both entries must be typed again;
                // the stored PIN is untouched.
                if (!pin.equals(newPin)) {
                    showStep(STEP_NEW);
                    showError(R.string.pin_not_match);
                    return;
                }
                // Only a matching repeat reaches this write; apply stores the value
                // asynchronously.
                applicationController.getPref().edit().putString(KEY_PIN, pin).apply();
                if (mode == 0) {
                    // Mode 0 posts HideThreadEvent(0) and closes the settings activity. Mode 1
                    // shows a toast and goes back instead.
                    EventBus.getDefault().post(new ThreadListFragment.HideThreadEvent(0));
                    settingActivity.finish();
                } else {
                    settingActivity.showToastRes(R.string.pin_changed);
                    settingActivity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Ends a successful check. Mode 3 returns the thread from the arguments as RESULT_OK, and
     * every other mode that reaches here posts HideThreadEvent(2). The activity is finished in
     * both cases.
     */
    private void finishChecked() {
        if (mode == 3) {
            Intent result = new Intent();
            result.putExtra(ARG_THREAD, thread);
            settingActivity.setResult(Activity.RESULT_OK, result);
        } else {
            EventBus.getDefault().post(new ThreadListFragment.HideThreadEvent(2));
        }
        settingActivity.finish();
    }
}
