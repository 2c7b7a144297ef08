/*
 * Registers a plain subscriber on the shared bus from EventBusHelper and posts through the helper.
 * The subscriber is unregistered in finally so it does not stay on the shared bus for later tests.
 */
package com.jalrolix.mocha.module.keeng.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusHelperTest {

    public static class PlayerScreen {
        /**
         * Records each like flag in the order the events arrive.
         */
        final List<Boolean> likes = new ArrayList<>();

        @Subscribe
        public void onEvent(LikeChangedEvent event) {
            likes.add(event.isLike());
        }
    }

    @Test
    public void likeChangeReachesTheRegisteredPlayer() {
        PlayerScreen screen = new PlayerScreen();
        EventBusHelper.getEventBus().register(screen);
        try {
            EventBusHelper.post(new LikeChangedEvent(true));
            // A null post must reach no subscriber, since the list still holds exactly one entry
            // afterwards.
            EventBusHelper.post(null);
            assertEquals(1, screen.likes.size());
            assertTrue(screen.likes.get(0));
        } finally {
            EventBusHelper.getEventBus().unregister(screen);
        }
    }
}
