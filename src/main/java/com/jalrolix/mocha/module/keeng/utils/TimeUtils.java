package com.jalrolix.mocha.module.keeng.utils;

import android.content.res.Resources;

import com.natcom.superapp.R;

import java.util.Locale;

/**
 * Durations and relative times as the music and video screens show them.
 */
public final class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeUtils() {
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String formatDuration(long millis) {
        if (millis < 0) millis = 0;
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A count of seconds as "mm:ss".
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * How long ago the time (epoch milliseconds) was: just now, minutes, hours or days ago.
     */
    public static String formatTime(Resources res, long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return res.getString(R.string.time_just_now);
        } else if (diff < HOUR) {
            return res.getString(R.string.time_minutes_ago, diff / MINUTE);
        } else if (diff < DAY) {
            return res.getString(R.string.time_hours_ago, diff / HOUR);
        }
        return res.getString(R.string.time_days_ago, diff / DAY);
    }

    /**
     * The playback position (ms) of a seek bar progress from 0 to 100.
     */
    public static int progressToPosition(int progress, int duration) {
        if (duration <= 0) return 0;
        return (int) ((long) duration * progress / 100);
    }
}
