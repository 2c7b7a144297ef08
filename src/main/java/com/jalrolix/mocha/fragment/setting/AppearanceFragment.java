/*
 * initViews reads the stored night flag into the switch. Every change is written back before the
 * settings activity is told, so the stored value and the screen stay in step. Tapping the whole
 * row toggles the switch, which runs the same listener.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.natcom.superapp.R;

import app.tabvideo.bridge.AppPrefs;

/**
 * Appearance: the night theme switch. The choice is kept under "night_mode" (read by the news
 * reader too) and applied to the settings screen at once.
 */
public class AppearanceFragment extends BaseSettingFragment {
    /**
     * Package-visible key; any other reader of AppPrefs must use the same string.
     */
    static final String KEY_NIGHT_MODE = "night_mode";

    public static AppearanceFragment newInstance() {
        return new AppearanceFragment();
    }

    @Override
    public String createTag() {
        return "AppearanceFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appearance_setting;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.setting_appearance);
        SwitchButton nightToggle = view.findViewById(R.id.setting_night_mode_toggle);
        Boolean night = AppPrefs.getInstance().get(KEY_NIGHT_MODE, Boolean.class);
        // A missing value reads as null and counts as off.
        nightToggle.setChecked(night != null && night);
        nightToggle.setOnCheckedChangeListener((button, isChecked) -> {
            AppPrefs.getInstance().put(KEY_NIGHT_MODE, isChecked);
            if (settingActivity != null) settingActivity.setThemeNight(isChecked);
        });
        view.findViewById(R.id.setting_night_mode).setOnClickListener(v -> nightToggle.toggle());
    }
}
