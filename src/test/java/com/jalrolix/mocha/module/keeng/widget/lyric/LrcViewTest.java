/*
 * Checks that LrcView.loadLrc returns true only for text that has timed lines.
 */
package com.jalrolix.mocha.module.keeng.widget.lyric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LrcViewTest {

    /**
     * LyricLoadTask shows the timed view only when loadLrc finds timed lines, else the text.
     */
    @Test
    public void onlyTimedLinesCountAsTimedLyric() {
        LrcView view = new LrcView(RuntimeEnvironment.getApplication());
        assertFalse(view.loadLrc("just words\nno times"));
        assertFalse(view.loadLrc(null));
        // Tags with and without hundredths, two tags on one line, and times out of order together
        // still count as timed.
        assertTrue(view.loadLrc("[00:05.50]second\n[00:01]first\n[01:02.3][01:10]chorus"));
    }
}
