/*
 * Drives a press-to-record voice message: a touch down starts a new VoicemailRecorder and a timer,
 * and lifting the finger stops it and then either sends or deletes the file. The recorder, the
 * recording flag and the start time are shared across these steps. bindView must run before any
 * touch or lifecycle call, since those calls use the timer and hint views. An orientation change
 * or destroy while recording stops the recording and deletes it.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.helper.voicemail.VoicemailRecorder;
import com.jalrolix.mocha.ui.KeyboardSettings;
import com.natcom.superapp.R;

import java.io.File;

/**
 * The voice message panel: holding the record button records (VoicemailRecorder); releasing it
 * sends the recording, and sliding off the button cancels it.
 */
public class VoiceRecordView implements View.OnTouchListener {

    public interface OnVoiceRecordListener {
        void onSendVoice(String sendContentPath, int typeMessage, String savePath);
    }

    private final ChatActivity activity;
    private final OnVoiceRecordListener listener;
    private VoicemailRecorder recorder;
    private Chronometer timerView;
    private TextView hintView;
    private boolean recording;
    private long startTime;

    public VoiceRecordView(ChatActivity activity, OnVoiceRecordListener listener, KeyboardSettings settings) {
        this.activity = activity;
        this.listener = listener;
    }

    public void bindView(View container) {
        View recordButton = container.findViewById(R.id.voice_record_button);
        timerView = (Chronometer) container.findViewById(R.id.voice_record_time);
        hintView = (TextView) container.findViewById(R.id.voice_record_hint);
        recordButton.setOnTouchListener(this);
        hintView.setText(R.string.voice_record_hold);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the view receive the later UP or CANCEL of
        // the same gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_UP:
                // Coordinates are relative to the button: with a 200 px wide button, a release at
                // x = 150 sends, while one at x = -5 or x = 230 cancels.
                boolean inside = event.getX() >= 0 && event.getY() >= 0
                        && event.getX() <= v.getWidth() && event.getY() <= v.getHeight();
                if (inside) {
                    stopRecord();
                    sendRecord();
                } else {
                    stopRecord();
                    cancelRecord();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture away, so the recording is dropped, not sent.
                stopRecord();
                cancelRecord();
                return true;
            default:
                return false;
        }
    }

    private void startRecord() {
        recorder = new VoicemailRecorder();
        recorder.startRecording();
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        // A base of now makes the chronometer count from 00:00.
        timerView.setBase(startTime);
        timerView.start();
        hintView.setText(R.string.voice_record_release);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Can run when nothing is recording; it then only stops the timer and resets the hint.
     */
    public void stopRecord() {
        if (recording && recorder != null) {
            recorder.stopRecording();
        }
        recording = false;
        timerView.stop();
        hintView.setText(R.string.voice_record_hold);
    }

    /** A recording under one second, or one that failed, is dropped. */
    private void sendRecord() {
        // This runs after stopRecord, so the duration spans press to release.
        long duration = SystemClock.elapsedRealtime() - startTime;
        File file = recorder == null ? null : recorder.getFile();
        if (file == null || !recorder.isSuccess() || duration < 1000L) {
            cancelRecord();
            activity.showToastRes(R.string.voice_record_too_short);
            return;
        }
        // Sends the path, the length in whole seconds (2600 ms gives 2) and the file name. The
        // recorder is then cleared so a later cancelRecord cannot delete the sent file.
        listener.onSendVoice(file.getAbsolutePath(), (int) (duration / 1000L), file.getName());
        recorder = null;
    }

    public void cancelRecord() {
        // Deletes the file of an unsent recording; clearing the recorder keeps sendRecord from
        // using it again.
        if (recorder != null && recorder.getFile() != null) {
            recorder.getFile().delete();
        }
        recorder = null;
    }

    public void onOrientationChanged(int orientation) {
        if (recording) {
            stopRecord();
            cancelRecord();
        }
    }

    public void onResume() {
        hintView.setText(R.string.voice_record_hold);
    }

    public void onDestroy() {
        if (recording) {
            stopRecord();
            cancelRecord();
        }
    }
}
