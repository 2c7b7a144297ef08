/*
 * Callback invoked once a dialog has been dismissed; it carries no result.
 */
package com.jalrolix.mocha.ui.dialog;

public interface DismissListener {
    void onDismiss();
}
