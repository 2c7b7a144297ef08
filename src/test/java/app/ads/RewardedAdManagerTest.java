/*
 * Checks that show on the rewarded manager, run under a plain Application, reports onAdClosed once
 * and reports neither onAdShown nor a reward.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A screen that offers a rewarded ad goes on without a reward when none is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardedAdManagerTest {

    @Test
    public void callerGoesOnWithoutRewardWhenNoAdIsShown() {
        // Each callback appends its own tag, so the final string shows which callbacks ran and in
        // what order.
        final StringBuilder events = new StringBuilder();
        RewardedAdManager.getInstance().show(new RewardedAdManager.RewardListener() {
            @Override
            public void onAdShown() {
                events.append("shown;");
            }

            @Override
            public void onAdClosed() {
                events.append("closed;");
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                events.append("reward;");
            }
        });
        // "closed;" alone rules out both a shown ad and an earned reward. It is checked without
        // idling the looper after show.
        assertEquals("closed;", events.toString());
    }
}
