/*
 * Covers two parts of a custom keyboard panel. One is a settings object that keeps a measured top
 * offset separately for portrait and landscape and hands both to later instances. The other is the
 * drawer widget, which animates open and closed and tells its listeners. The main looper is
 * advanced by hand so the animations finish before state is checked.
 */
package com.jalrolix.mocha.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyboardSettingsTest {

    @Test
    public void measuredOffsetIsKeptPerOrientationForTheNextChatScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardSettings settings = new KeyboardSettings(activity, activity);
        // Stored for the starting orientation, since no orientation update has been made yet.
        settings.setTopOffset(activity, 700, true);
        settings.updateOrientation(activity, Configuration.ORIENTATION_LANDSCAPE, true);
        // After the switch to landscape, 300 goes to the landscape value and leaves the earlier
        // 700 in place.
        settings.setTopOffset(activity, 300, true);

        // A fresh instance starts with 700 and only shows 300 after updateOrientation switches it
        // to landscape, so both values were kept past the first object.
        KeyboardSettings next = new KeyboardSettings(activity, activity);
        assertEquals(700, next.getTopOffset());
        next.updateOrientation(activity, Configuration.ORIENTATION_LANDSCAPE, true);
        assertEquals(300, next.getTopOffset());
    }

    @Test
    public void panelTellsItsListenersWhenItHasOpenedAndClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        CusKeyboardWidget widget = new CusKeyboardWidget(activity);
        parent.addView(widget);
        StringBuilder events = new StringBuilder();
        widget.setOnDrawerOpenListener(tag -> events.append("open "));
        widget.setOnDrawerCloseListener(() -> events.append("close "));
        // The open panel's top sits at this offset: getY is checked against 400 within half a
        // pixel.
        widget.setTopOffset(400);

        widget.open();
        // One second of looper time lets the open animation and any posted callbacks run to the
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(true, widget.isOpened());
        assertEquals(400f, widget.getY(), 0.5f);
        widget.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Each listener fired exactly once, with open before close.
        assertEquals("open close ", events.toString());
        assertEquals(false, widget.isOpened());
    }
}
