/*
 * Single callback with no arguments, for a back press.
 */
package app.listener;

public interface OnBackPressedListener {
	void onBackPressed();

}
