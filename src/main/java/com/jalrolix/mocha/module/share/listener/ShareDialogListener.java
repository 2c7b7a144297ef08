package com.jalrolix.mocha.module.share.listener;

/**
 * Told when a share dialog opens and when all of them have closed.
 */
public interface ShareDialogListener {
    void onShareDialogShown();

    void onShareDialogDismissed(boolean swapDomainEnabled);
}
