/*
 * Handles taps on listed numbers by starting registration. A user with no identity number or
 * identity date is sent to the profile editor. Otherwise an OTP is requested for the tapped
 * number, and RegisterPhoneCallback opens the confirmation dialog. Long clicks do nothing.
 */
package com.jalrolix.mocha.fragment.avno;

import android.text.TextUtils;
import android.view.View;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.avno.AvnoNumber;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.ItemClickListener;

class NumberClickListener implements ItemClickListener {
    final AvnoNumberListFragment fragment;

    NumberClickListener(AvnoNumberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        UserInfo2 userInfo = fragment.app.getAccountManager().getCurrentUser();
        Logger.info(fragment.TAG, "số sim ảo hiện tại : " + userInfo.getVirtualNumber());
        // Both identity fields must be present. An empty or null one shows a prompt whose OK
        // button opens profile editing, and the method stops here.
        if (TextUtils.isEmpty(userInfo.getIdentityNumber()) || TextUtils.isEmpty(userInfo.getIdentityDate())) {
            ConfirmDialog dialog = new ConfirmDialog(fragment.activity, false);
            dialog.setMessage(fragment.resources.getString(R.string.avno_update_cmnd));
            dialog.setPositiveText(fragment.resources.getString(R.string.ok));
            dialog.setNegativeText(fragment.resources.getString(R.string.cancel));
            dialog.setPositiveListener(new EditProfileListener(this));
            dialog.show();
            return;
        }
        AvnoNumber avno = (AvnoNumber) item;
        Logger.info(fragment.TAG, "register AVNO : " + avno);
        // replace swaps every "+84" for "0", so "+84912345678" becomes "0912345678". Numbers
        // without that text pass through unchanged.
        String phone = avno.getNumber().replace("+84", "0");
        AvnoHelper.getInstance(fragment.app).requestOtp(phone, new RegisterPhoneCallback(this, avno));
    }

    @Override
    public void onItemLongClick(View view, int position, Object item) {

    }
}
