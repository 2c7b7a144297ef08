/*
 * Accepts a message only when its destination header equals the requested destination exactly; a
 * message without that header never matches.
 */
package com.jalrolix.mocha.module.livestream.socket.filter;

import com.jalrolix.mocha.module.livestream.socket.event.SocketMessage;

public class DestinationFilter implements MessageFilter {

    @Override
    public boolean matches(String destination, SocketMessage msg) {

        String actualDestination = msg.findHeader("destination");
        if (actualDestination != null) {
            return destination.equals(actualDestination);
        } else
            return false;
    }
}
