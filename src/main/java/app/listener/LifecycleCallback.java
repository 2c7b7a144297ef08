/*
 * Two hooks with no arguments, marking initialization and release.
 */
package app.listener;

public interface LifecycleCallback {
	void onInitialized();

	void onReleased();

}
