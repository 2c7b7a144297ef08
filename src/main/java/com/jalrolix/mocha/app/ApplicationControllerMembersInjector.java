package com.jalrolix.mocha.app;

import api.request.EventLogger;
import app.tabvideo.listener.TabVideoEventDispatcher;

/**
 * Fills ApplicationController's @Inject fields for the tab-video dependency graph
 * (AppComponentImpl calls it while the application starts).
 */
public final class ApplicationControllerMembersInjector {

    private ApplicationControllerMembersInjector() {
    }

    public static void injectEventDispatcher(ApplicationController instance, TabVideoEventDispatcher dispatcher) {
        instance.tabVideoEventDispatcher = dispatcher;
    }

    public static void injectLogApi(ApplicationController instance, EventLogger logApi) {
        instance.logApi = logApi;
    }
}
