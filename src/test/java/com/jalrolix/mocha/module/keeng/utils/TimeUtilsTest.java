package com.jalrolix.mocha.module.keeng.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilsTest {

    @Test
    public void playerSeekBarAndClockOfALongSong() {
        // Hours appear only from one hour up; a negative position shows as zero.
        assertEquals("1:02:05", TimeUtils.formatDuration(3_725_000L));
        assertEquals("59:59", TimeUtils.formatDuration(3_599_999L));
        assertEquals("0:00", TimeUtils.formatDuration(-5L));
        // Half of a 30-hour stream: duration * progress exceeds an int.
        assertEquals(54_000_000, TimeUtils.progressToPosition(50, 108_000_000));
        assertEquals(0, TimeUtils.progressToPosition(50, 0));
    }
}
