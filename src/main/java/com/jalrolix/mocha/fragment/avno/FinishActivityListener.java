/*
 * Positive-button handler of the registration success dialog. It ignores its argument and finishes
 * the activity hosting the number list fragment.
 */
package com.jalrolix.mocha.fragment.avno;

import com.jalrolix.mocha.ui.dialog.ResultCallback2;

class FinishActivityListener implements ResultCallback2<Object> {
    final RegisterResultCallback callback;

    FinishActivityListener(RegisterResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object msisdn) {
        callback.dialog.phoneCallback.listener.fragment.activity.finish();
    }
}
