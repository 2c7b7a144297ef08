package app.tabvideo.data.remote;

import api.request.EventLogger;

/**
 * The app's event log on the server: content clicks, banner clicks and deep-link buttons. The
 * application holds it (getLogApi) after AppComponent.inject.
 */
public interface ILogApi extends EventLogger {
}
