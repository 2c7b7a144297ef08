package com.jalrolix.mocha.ui.view.tab_video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.session.VideoPlayer;

/**
 * A campaign text that runs across the top of a playing video: first at startTime seconds into
 * the video, for durationTime seconds, and again every replayTime seconds after each showing
 * ends (once only when replayTime is 0; to the end when durationTime is 0).
 */
public class CampaignLayout extends FrameLayout {
    private static final long TICK_MS = 1000;
    private final TextView textView;
    private String campaign;
    private VideoPlayer player;
    private int startTime;
    private int durationTime;
    private int replayTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            textView.setVisibility(isDue() ? VISIBLE : GONE);
            postDelayed(this, TICK_MS);
        }
    };

    public CampaignLayout(Context context) {
        this(context, null);
    }

    public CampaignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
        textView.setText(campaign);
        if (TextUtils.isEmpty(campaign)) textView.setVisibility(GONE);
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setStartTime(int seconds) {
        this.startTime = seconds;
    }

    public void setDurationTime(int seconds) {
        this.durationTime = seconds;
    }

    public void setReplayTime(int seconds) {
        this.replayTime = seconds;
    }

    public void start() {
        running = true;
        removeCallbacks(tick);
        post(tick);
    }

    public void release() {
        running = false;
        removeCallbacks(tick);
        textView.setVisibility(GONE);
    }

    /**
     * Whether the text shows at the player's current position.
     */
    boolean isDue() {
        if (TextUtils.isEmpty(campaign) || player == null || player.isPlayingAd()) return false;
        return isDue(player.getCurrentPosition() / 1000, startTime, durationTime, replayTime);
    }

    static boolean isDue(long positionSec, int startTime, int durationTime, int replayTime) {
        if (positionSec < startTime) return false;
        // Without a showing time (no run config) the text stays once it has started.
        if (durationTime <= 0) return true;
        long sinceStart = positionSec - startTime;
        if (replayTime <= 0) return sinceStart < durationTime;
        return sinceStart % (durationTime + replayTime) < durationTime;
    }
}
