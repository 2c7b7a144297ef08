package app.listener;

import app.menu.LogSender;

import java.util.HashSet;

public class SwipeAdapterController implements SwipeAdapterCallback {

    public SwipeAdapterController(EmptyObjectCallback listener) {
        new HashSet<>();
        new HashSet<>();
        LogSender mode = LogSender.Single;
        // A null listener makes construction fail with IllegalArgumentException.
        if (listener == null) throw new IllegalArgumentException("SwipeAdapterInterface can not be null");
    }
}
