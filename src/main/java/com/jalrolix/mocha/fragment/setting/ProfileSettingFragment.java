/*
 * initViews wires three rows. Edit profile launches EditProfileFragment from the settings
 * activity. The privacy policy goes to the host through OnProfileSettingListener with
 * PAGE_PRIVACY_POLICY. Deactivation first shows a ConfirmDialog, and only its positive button
 * reaches OnAccountActionListener. Both listeners come from the host in onAttach, and each is null
 * when the host does not implement it.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.view.View;

import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.natcom.superapp.R;

/**
 * Profile settings: editing the profile, the privacy policy (in the settings web page) and
 * deactivating the account after a confirmation.
 */
public class ProfileSettingFragment extends BaseSettingFragment {
    /**
     * Page id read by WebviewSettingFragment.pageUrl, where 2 selects site + "/privacy".
     */
    public static final int PAGE_PRIVACY_POLICY = 2;

    public interface OnProfileSettingListener {
        void openWebviewSetting(String title, int accountId);
    }

    public interface OnAccountActionListener {
        void onDeactivateConfirmed();
    }

    private OnProfileSettingListener profileListener;
    private OnAccountActionListener accountListener;

    public static ProfileSettingFragment newInstance() {
        return new ProfileSettingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        profileListener = context instanceof OnProfileSettingListener ? (OnProfileSettingListener) context : null;
        accountListener = context instanceof OnAccountActionListener ? (OnAccountActionListener) context : null;
    }

    @Override
    public String createTag() {
        return "ProfileSettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_setting;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.setting_profile);
        view.findViewById(R.id.setting_edit_profile).setOnClickListener(v -> {
            if (settingActivity != null) EditProfileFragment.launch(settingActivity, false);
        });
        view.findViewById(R.id.setting_privacy_policy).setOnClickListener(v -> {
            if (profileListener != null) profileListener.openWebviewSetting(getString(R.string.privacy_policy), PAGE_PRIVACY_POLICY);
        });
        view.findViewById(R.id.setting_deactivate).setOnClickListener(v -> {
            // No dialog is shown without the activity, since the activity is the dialog's context.
            if (settingActivity == null) return;
            ConfirmDialog dialog = new ConfirmDialog(settingActivity, true);
            dialog.setTitle(getString(R.string.warning));
            dialog.setMessage(getString(R.string.msg_deactive_account));
            dialog.setNegativeText(getString(R.string.cancel));
            dialog.setPositiveText(getString(R.string.ok));
            // Only the positive button has a listener. The deactivation request reaches the host
            // only through it, and it is dropped if the host lacks OnAccountActionListener.
            dialog.setPositiveListener(result -> {
                if (accountListener != null) accountListener.onDeactivateConfirmed();
            });
            dialog.show();
        });
    }
}
