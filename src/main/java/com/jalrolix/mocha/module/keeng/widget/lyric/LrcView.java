/*
 * Parses LRC text into times and lines, two lists kept in step and sorted by time. The colour
 * setters and updateTime change what is shown and call invalidate. onDraw then puts the current
 * line at the centre of the view and the other lines at fixed row spacing above and below it.
 * updateTime and setCurrentTime only highlight something after loadLrc has filled the lists; with
 * no lines the view draws nothing.
 */
package com.jalrolix.mocha.module.keeng.widget.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Timed lyrics (LRC: "[mm:ss.xx] line"): the line being sung is drawn in the current colour in
 * the middle of the view, the others in the timeline colour above and below it.
 */
public class LrcView extends View {
    /**
     * Minutes and seconds take one or two digits each; an optional fraction of one to three digits
     * follows a '.' or ':'. Letter tags such as "[ar:...]" never match.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    /**
     * Times and lines are kept at the same indexes and sorted by ascending time (ms); loadLrc is
     * the only method that writes them.
     */
    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentColor = Color.WHITE;
    private int timelineTextColor = Color.GRAY;
    private int currentLine;
    /**
     * Each row is twice the text size, so one row of gap is left between lines.
     */
    private final float lineHeight;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        lineHeight = textSize * 2;
    }

    /**
     * Reads LRC text; false when it holds no timed line.
     */
    public boolean loadLrc(String lrc) {
        times.clear();
        lines.clear();
        if (lrc != null) {
            for (String raw : lrc.split("\\r?\\n")) {
                Matcher m = TIME.matcher(raw);
                List<Long> lineTimes = new ArrayList<>();
                int end = 0;
                // One raw line can carry several tags, as in "[00:10][00:40]chorus", and gives one
                // entry per tag with the same text; end ends up after the last tag matched.
                while (m.find()) {
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                    if (m.group(3) != null) {
                        // The fraction is padded to three digits, so "[01:02.5]" gives 60000 +
                        // 2000 + 500 = 62500 ms and "[01:02.05]" gives 62000 + 50 = 62050 ms.
                        String frac = (m.group(3) + "00").substring(0, 3);
                        ms += Long.parseLong(frac);
                    }
                    lineTimes.add(ms);
                    end = m.end();
                }
                // A raw line with no matching tag leaves lineTimes empty and adds nothing.
                String text = raw.substring(end).trim();
                for (Long t : lineTimes) {
                    int i = 0;
                    while (i < times.size() && times.get(i) <= t) i++;
                    times.add(i, t);
                    lines.add(i, text);
                }
            }
        }
        // Each load starts again from the first line.
        currentLine = 0;
        invalidate();
        return !lines.isEmpty();
    }

    public void setCurrentColor(int color) {
        currentColor = color;
        invalidate();
    }

    public void setTimelineTextColor(int color) {
        timelineTextColor = color;
        invalidate();
    }

    /**
     * Moves to the line sung at the given playback time (ms).
     */
    public void updateTime(long time) {
        int line = 0;
        // Because times are sorted, line ends as the last index whose time is at or before the
        // given time. For example, with times [0, 5000, 9000] and time 6000 it ends at 1. Before
        // the first time it stays at 0.
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= time) line = i;
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    /**
     * Jumps to the given time at once (0 goes back to the first line).
     */
    public void setCurrentTime(long time) {
        // The invalidate below forces a redraw even when updateTime finds the line unchanged.
        currentLine = 0;
        updateTime(time);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < lines.size(); i++) {
            float y = centerY + (i - currentLine) * lineHeight;
            // Rows more than one row beyond the top or bottom edge are skipped.
            if (y < -lineHeight || y > getHeight() + lineHeight) continue;
            paint.setColor(i == currentLine ? currentColor : timelineTextColor);
            canvas.drawText(lines.get(i), centerX, y, paint);
        }
    }
}
