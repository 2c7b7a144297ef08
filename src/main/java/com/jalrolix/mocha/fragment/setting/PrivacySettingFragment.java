/*
 * initViews wires two rows. The block list goes up to the host through OnPrivacySettingListener,
 * which onAttach finds. The hidden-conversation row calls onSwitchAccount on the settings
 * activity. Either click is ignored when its receiver is missing.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.view.View;

import com.natcom.superapp.R;

/**
 * Privacy: the blocked numbers (opened by the host) and the PIN of the hidden conversations.
 */
public class PrivacySettingFragment extends BaseSettingFragment {

    public interface OnPrivacySettingListener {
        void showBlockListFragment();
    }

    private OnPrivacySettingListener listener;

    public static PrivacySettingFragment newInstance() {
        return new PrivacySettingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof OnPrivacySettingListener ? (OnPrivacySettingListener) context : null;
    }

    @Override
    public String createTag() {
        return "PrivacySettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_privacy_setting;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.setting_private);
        view.findViewById(R.id.setting_block_list).setOnClickListener(v -> {
            if (listener != null) listener.showBlockListFragment();
        });
        view.findViewById(R.id.setting_hide_thread).setOnClickListener(v -> {
            // What onSwitchAccount opens is decided in the settings activity, not here.
            if (settingActivity != null) settingActivity.onSwitchAccount();
        });
    }
}
