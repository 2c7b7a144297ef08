/*
 * Single callback with no arguments that requests a forced refresh.
 */
package app.listener;

public interface ForceRefreshListener {
	void onForceRefresh();

}
