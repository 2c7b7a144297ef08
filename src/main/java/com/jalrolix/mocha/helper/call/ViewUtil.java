package com.jalrolix.mocha.helper.call;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.LoadingTextView;

import app.call.CallManager;

/**
 * The state of the call screen's buttons and header: a button that is on (speaker, mute, own
 * video) is tinted, the switch to video is usable only in a connected audio call, and the header
 * tells of a weak connection (checked at most every UPDATE_INTERVAL ms; the screen resets
 * lastUpdateTime when it opens).
 */
public final class ViewUtil {
    /** Received bitrate (bit/s) under which the connection counts as weak. */
    static final long WEAK_QUALITY = 30000;
    static final long UPDATE_INTERVAL = 3000;

    public static long lastUpdateTime = 0;

    private ViewUtil() {
    }

    public static void updateSpeakerState(CallManager callManager, ImageView image) {
        setActive(image, callManager.isSpeakerOn());
    }

    public static void updateMuteState(CallManager callManager, ImageView image) {
        setActive(image, callManager.isMicMuted());
    }

    public static void updateVideoState(CallManager callManager, ImageView image) {
        setActive(image, callManager.isCallEstablished());
    }

    /** The switch to video: usable in a connected call that is not yet a video call. */
    public static void updateAudioToVideo(CallManager callManager, ApplicationController app, View layout, ImageView image) {
        boolean enabled = callManager.getCallStatusCode() >= CallManager.STATUS_CONNECTED && !callManager.isVideoCallMode();
        layout.setEnabled(enabled);
        image.setAlpha(enabled ? 1f : 0.4f);
    }

    public static void showHeader(View header, View moreAction) {
        showHeader(header, moreAction, true);
    }

    public static void showHeader(View header, View moreAction, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        header.setVisibility(visibility);
        if (moreAction != null) {
            moreAction.setVisibility(visibility);
        }
    }

    /**
     * In a connected call with a weak connection the header shows it; otherwise the note goes
     * away.
     */
    public static void updateCallTimer(View header, LoadingTextView networkState, long quality, boolean connected,
                                       ApplicationController app) {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime < UPDATE_INTERVAL) return;
        lastUpdateTime = now;
        if (connected && quality < WEAK_QUALITY) {
            networkState.setVisibility(View.VISIBLE);
            networkState.setText(app.getString(R.string.call_network_weak), 700);
        } else {
            networkState.stopLoading();
            networkState.setVisibility(View.GONE);
        }
    }

    private static void setActive(ImageView image, boolean active) {
        if (image == null) return;
        image.setSelected(active);
        if (active) {
            image.setColorFilter(ContextCompat.getColor(image.getContext(), R.color.call_button_active));
        } else {
            image.clearColorFilter();
        }
    }
}
