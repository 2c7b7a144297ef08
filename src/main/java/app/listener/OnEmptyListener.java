/*
 * Single callback with no arguments, signalling an empty state.
 */
package app.listener;

public interface OnEmptyListener {
	void onEmpty();

}
