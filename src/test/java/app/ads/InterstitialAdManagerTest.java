/*
 * Checks that show, run under a plain Application, calls back onAdClosed and never onAdShown.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A screen that asks for an interstitial goes on (onAdClosed) when none is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterstitialAdManagerTest {

    @Test
    public void callerGoesOnWhenNoAdIsShown() {
        // Each callback records itself in order, so one string compares the whole sequence.
        final StringBuilder events = new StringBuilder();
        InterstitialAdManager.getInstance().show(new InterstitialCallback() {
            @Override
            public void onAdShown() {
                events.append("shown;");
            }

            @Override
            public void onAdClosed() {
                events.append("closed;");
            }
        });
        // Read right after show returns, with no looper idling, so the close must already have
        // been delivered, exactly once.
        assertEquals("closed;", events.toString());
    }
}
