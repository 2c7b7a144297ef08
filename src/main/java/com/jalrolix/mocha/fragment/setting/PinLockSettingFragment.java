/*
 * initViews builds one radio button per language entry at run time. It checks the button whose
 * code matches the stored or fallback value, and each click stores its code at once with apply.
 * The choice is kept only in the shared preferences file named here.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.natcom.superapp.R;

/**
 * The translation language of chat messages (the settings "translate" row). The languages are
 * R.array.setting_language_natcom ("name;code"); the chosen code is kept under
 * "PREF_LANGUAGE_TRANSLATE_SELECTED", which the chat screen reads, and defaults to the account
 * language.
 */
public class PinLockSettingFragment extends BaseSettingFragment {
    static final String KEY_TRANSLATE_LANGUAGE = "PREF_LANGUAGE_TRANSLATE_SELECTED";

    public static PinLockSettingFragment newInstance() {
        return new PinLockSettingFragment();
    }

    @Override
    public String createTag() {
        return "PinLockSettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_translate_setting;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.setting_translate);
        // This file name must match the one the chat screen reads, or the choice does not reach
        // it.
        final SharedPreferences preferences = view.getContext().getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        String fallback = applicationController != null ? applicationController.getAccountManager().getLanguage() : null;
        String selected = preferences.getString(KEY_TRANSLATE_LANGUAGE, fallback);
        RadioGroup group = view.findViewById(R.id.rg_translate_language);
        for (String entry : getResources().getStringArray(R.array.setting_language_natcom)) {
            String[] parts = entry.split(";");
            // An entry without ';' uses its whole text as both name and code. For example,
            // "English;en" shows English and stores en.
            final String code = parts.length > 1 ? parts[1] : parts[0];
            RadioButton button = new RadioButton(view.getContext());
            // Each button gets a fresh id, which RadioGroup needs to keep only one button checked.
            button.setId(View.generateViewId());
            button.setText(parts[0]);
            // If neither the stored value nor the fallback equals a code, no button starts
            // checked; a null selected never matches.
            button.setChecked(code.equals(selected));
            button.setOnClickListener(v -> preferences.edit().putString(KEY_TRANSLATE_LANGUAGE, code).apply());
            group.addView(button);
        }
    }
}
