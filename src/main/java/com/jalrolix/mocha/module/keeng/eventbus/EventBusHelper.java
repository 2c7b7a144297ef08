/*
 * Posts events to the greenrobot EventBus default instance, quietly dropping null events instead
 * of passing them on.
 */
package com.jalrolix.mocha.module.keeng.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static void post(Object event) {
        if (event != null)
            getEventBus().post(event);
    }
}
