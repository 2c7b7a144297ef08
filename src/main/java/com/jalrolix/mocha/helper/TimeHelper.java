package com.jalrolix.mocha.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.natcom.superapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Clock, date formatting and date arithmetic used by the lists, profiles and caches. */
public final class TimeHelper {
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String[] PARSE_FORMATS = {DATE_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy"};

    private TimeHelper() {
    }

    /** The device clock in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isToday(long time) {
        return isSameDay(time, getCurrentTime());
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** True once {@code expireTime} has passed. */
    public static boolean isExpired(long expireTime) {
        return getCurrentTime() > expireTime;
    }

    /** True when more than {@code duration} ms have passed since {@code time}. */
    public static boolean isExpired(long time, long duration) {
        return getCurrentTime() - time > duration;
    }

    /** Clock time of day, "HH:mm". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Time of a feed item or comment, relative to the server clock ({@code delta} = server - device). */
    public static String formatTime(Context context, long time, long delta) {
        return formatRelativeTime(getCurrentTime() + delta, time, context.getResources());
    }

    /** "just now", "5 minutes ago", "3 hours ago", then "HH:mm dd/MM/yyyy". */
    public static String formatRelativeTime(long now, long time, Resources res) {
        long diff = Math.max(0, now - time);
        if (diff < MINUTE) {
            return res.getString(R.string.time_just_now);
        } else if (diff < HOUR) {
            return res.getString(R.string.time_minutes_ago, diff / MINUTE);
        } else if (diff < DAY) {
            return res.getString(R.string.time_hours_ago, diff / HOUR);
        } else if (diff < 2 * DAY) {
            return res.getString(R.string.time_yesterday);
        }
        return new SimpleDateFormat("HH:mm " + DATE_FORMAT, Locale.getDefault()).format(new Date(time));
    }

    /** "dd/MM/yyyy". */
    public static String formatDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(time));
    }

    /** Section header of a day: "Today", "Yesterday" or the date. */
    public static String formatDate(Resources res, long time) {
        long now = getCurrentTime();
        if (isSameDay(time, now)) return res.getString(R.string.time_today);
        if (isSameDay(time, now - DAY)) return res.getString(R.string.time_yesterday);
        return formatDate(time);
    }

    /** Player position or length, "mm:ss" or "h:mm:ss". */
    public static String formatDuration(long durationMs) {
        long seconds = Math.max(0, durationMs) / 1000;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A wait in seconds, in words ("2 h 5 min 10 s"). */
    public static String formatDuration(long seconds, Resources res) {
        seconds = Math.max(0, seconds);
        long h = TimeUnit.SECONDS.toHours(seconds);
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(res.getString(R.string.time_duration_hours, h)).append(' ');
        if (m > 0) sb.append(res.getString(R.string.time_duration_minutes, m)).append(' ');
        if (s > 0 || sb.length() == 0) sb.append(res.getString(R.string.time_duration_seconds, s));
        return sb.toString().trim();
    }

    /** Parses a date ("dd/MM/yyyy", ISO forms, or a millisecond number); -1 when unreadable. */
    public static long parseDate(String text) {
        if (TextUtils.isEmpty(text)) return -1;
        String value = text.trim();
        if (TextUtils.isDigitsOnly(value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        for (String format : PARSE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                return parser.parse(value).getTime();
            } catch (ParseException ignored) {
                // next format
            }
        }
        return -1;
    }

    /** A Facebook birthday ("MM/dd/yyyy") in the app's form "dd/MM/yyyy"; other text unchanged. */
    public static String formatBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) return birthday;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            parser.setLenient(false);
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(parser.parse(birthday));
        } catch (ParseException e) {
            return birthday;
        }
    }

    /** The birthday moved to the start of its day, as it is stored. */
    public static long normalizeBirthday(long birthday) {
        if (birthday < 0) return birthday;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(birthday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Full years between a birthday and today; 0 for an unknown or future date. */
    public static int getAge(long birthday) {
        if (birthday <= 0) return 0;
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        return Math.max(age, 0);
    }

    /** A server timestamp in milliseconds (the server may send seconds). */
    public static long convertTimestamp(long timestamp) {
        return timestamp > 0 && timestamp < 100000000000L ? timestamp * 1000 : timestamp;
    }

    /** Position as a percentage of the duration, 0 when the duration is unknown. */
    public static int getPercent(long position, long duration) {
        if (duration <= 0) return 0;
        return (int) Math.min(100, Math.max(0, position * 100 / duration));
    }
}
