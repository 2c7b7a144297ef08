package com.jalrolix.mocha.fragment.contact;

import android.text.TextUtils;

import com.jalrolix.mocha.database.model.Contact;
import com.natcom.superapp.R;

import core.shared.app.call.CallSubscriptionHelper;

/**
 * Outcome of choosing the friend who gets the free call-out minutes (action type 41). On success
 * the server's text is shown and the contact goes back to the host; on error the picker stays
 * open.
 */
class CallSubscriptionCallback implements CallSubscriptionHelper.ChooseFriendCallback {
    final ChooseNumberFragment fragment;
    final Contact contact;

    CallSubscriptionCallback(ChooseNumberFragment fragment, Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void onSuccess(String message) {
        if (fragment.activity == null) return;
        fragment.activity.dismissLoadingDialog();
        if (!TextUtils.isEmpty(message)) fragment.activity.showToast(message);
        if (fragment.activity instanceof ChooseNumberFragment.FragmentListener) {
            ((ChooseNumberFragment.FragmentListener) fragment.activity).onContactChosen(contact);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (fragment.activity == null) return;
        fragment.activity.dismissLoadingDialog();
        if (TextUtils.isEmpty(message)) fragment.activity.showToastRes(R.string.e601_error_but_undefined);
        else fragment.activity.showToast(message);
    }
}
