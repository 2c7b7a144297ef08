/*
 * Positive-button handler for the missing-identity prompt in NumberClickListener. It ignores its
 * argument and opens EditProfileFragment from the fragment's activity.
 */
package com.jalrolix.mocha.fragment.avno;

import com.jalrolix.mocha.fragment.setting.EditProfileFragment;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

class EditProfileListener implements ResultCallback2<Object> {
    final NumberClickListener listener;

    EditProfileListener(NumberClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object msisdn) {
        EditProfileFragment.launch(listener.fragment.activity, true);
    }
}
