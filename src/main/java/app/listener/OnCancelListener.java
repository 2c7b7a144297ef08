/*
 * Cancellation callbacks, one plain and one with a reason string.
 */
package app.listener;

public interface OnCancelListener {
	void onCancel();

	void onCancelWithReason(String reason);

}
