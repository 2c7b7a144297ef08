/*
 * Builds the account screen in initViews from one label and three clicks. Profile and logout are
 * passed to the host activity through OnAccountSettingsListener, which onAttach takes from the
 * context. Changing the number starts ChangeNumberActivity directly from this fragment.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.natcom.superapp.R;

/**
 * The account: its number, the profile settings, changing the number and logging out (the host
 * opens the lock screen).
 */
public class AccountSettingFragment extends BaseSettingFragment {

    public interface OnAccountSettingsListener {
        void openProfileSetting();

        void onLogout();
    }

    private OnAccountSettingsListener listener;

    public static AccountSettingFragment newInstance() {
        return new AccountSettingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement the interface, the profile and logout clicks do
        // nothing.
        listener = context instanceof OnAccountSettingsListener ? (OnAccountSettingsListener) context : null;
    }

    @Override
    public String createTag() {
        return "AccountSettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_setting;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.setting_account);
        // Without an application controller the number label keeps its layout text.
        if (applicationController != null) {
            ((TextView) view.findViewById(R.id.tv_account_number)).setText(applicationController.getAccountManager().getPhoneNumber());
        }
        view.findViewById(R.id.setting_account_profile).setOnClickListener(v -> {
            if (listener != null) listener.openProfileSetting();
        });
        view.findViewById(R.id.setting_change_number).setOnClickListener(v ->
                startActivity(new Intent(v.getContext(), ChangeNumberActivity.class)));
        // The fragment only reports the request; what a logout does is left to the host.
        view.findViewById(R.id.setting_logout).setOnClickListener(v -> {
            if (listener != null) listener.onLogout();
        });
    }
}
