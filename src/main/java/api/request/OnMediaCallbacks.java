package api.request;

/**
 * The OnMedia services of the tab-video module, as the module's dependency graph provides them
 * (AppModule gives the one implementation; the graph only hands it on).
 */
public interface OnMediaCallbacks {
}
