package com.jalrolix.mocha.module.livestream.socket.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.mocha.module.livestream.socket.event.SocketMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DestinationFilterTest {

    @Test
    public void frameMatchesOnlyItsOwnDestination() {
        SocketMessage msg = SocketMessage.parse("MESSAGE\ndestination:/topic/live\nsubscription:sub-0\n\n{\"a\":1}\u0000");
        DestinationFilter filter = new DestinationFilter();

        assertTrue(filter.matches("/topic/live", msg));
        assertFalse(filter.matches("/topic/other", msg));
    }

    @Test
    public void frameWithoutDestinationNeverMatches() {
        SocketMessage msg = SocketMessage.parse("MESSAGE\nsubscription:sub-0\n\nbody\u0000");

        assertFalse(new DestinationFilter().matches("/topic/live", msg));
    }
}
