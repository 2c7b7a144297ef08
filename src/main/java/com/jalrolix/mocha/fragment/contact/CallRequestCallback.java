package com.jalrolix.mocha.fragment.contact;

import android.text.TextUtils;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.natcom.superapp.R;

/**
 * Outcome of registering a free number or a package for the chosen contact (action types 45 and
 * 46). On success the server's text is shown and the contact goes back to the host; on error the
 * picker stays open.
 */
class CallRequestCallback implements AvnoHelper.RequestCallback {
    final ChooseNumberFragment fragment;
    final Contact contact;

    CallRequestCallback(ChooseNumberFragment fragment, Contact contact) {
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
