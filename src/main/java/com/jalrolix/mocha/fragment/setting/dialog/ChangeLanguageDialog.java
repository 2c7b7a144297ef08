/*
 * Shows a bottom sheet that lists the languages from a string array and marks the one currently
 * saved. When a row is tapped, it applies that language's locale and then either passes the new
 * context to a listener or restarts the app. onCreate binds the views first, then fills the two
 * parallel lists, then builds one row per list entry, then sets up the sheet. The click listener
 * relies on each row's child index in listGroup matching its index in those lists.
 */
package com.jalrolix.mocha.fragment.setting.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.tabvideo.bridge.LocaleHelper;
import app.tabvideo.bridge.ScreenUtils;
import c.g.b.menu.ListUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.login.RegisterFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Custom dialog for language change
 */
public class ChangeLanguageDialog extends BottomSheetDialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.list_group)
    LinearLayout listGroup;

    /**
     * Paired with languageNames by index and filled only through addLanguage. Both stay null when
     * the resource array is empty.
     */
    private ArrayList<String> languageCodes;
    private ArrayList<String> languageNames;
    private Activity activity;
    private View bottomSheetView;
    private RegisterFragment.ChangeLanguageListener languageListener;
    /**
     * Takes the tapped row's child index and clamps it to 0..size-1, so an index of -1 reads entry
     * 0 and 5 with three languages reads entry 2.
     */
    private View.OnClickListener languageClickListener = view -> {
        if (listGroup != null) {
            int position = Math.min(Math.max(listGroup.indexOfChild(view), 0), languageCodes.size() - 1);
            // The context returned for the new locale is what the listener receives.
            Context context = LocaleHelper.setNewLocale(activity, languageCodes.get(position));

            if (languageListener != null) {
                languageListener.onLanguageChanged(context);
            } else {
                // Without a listener, the new locale takes effect through a full process restart.
                restartApp();
            }
        }
        // Dismisses in every case, even when listGroup is null.
        dismiss();
    };

    public ChangeLanguageDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ChangeLanguageDialog(@Nullable Activity activity, RegisterFragment.ChangeLanguageListener listener) {
        super(activity);
        this.activity = activity;
        this.languageListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_language);

        // Stretches the dialog window to the full width and keeps its height to its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must run before showLanguages, which adds rows to listGroup.
        ButterKnife.bind(this);
        // Loading must come first, because showLanguages only reads the lists that this fills.
        loadLanguages();
        showLanguages();
        setupBottomSheet();

    }

    /**
     * Creates each list on first use and appends to both, which keeps their sizes equal.
     */
    private void addLanguage(String language_code, String language_name) {
        if (languageCodes == null) {
            languageCodes = new ArrayList<>();
        }
        if (languageNames == null) {
            languageNames = new ArrayList<>();
        }
        languageCodes.add(language_code);
        languageNames.add(language_name);
    }

    private void loadLanguages() {
        // Each entry is "name;code". Splitting with limit 2 turns "English;en" into name "English"
        // and code "en", and any later ';' stays in the code. An entry without ';' has no index 1,
        // so the indexing throws.
        List<String> languages = Arrays.asList(activity.getResources().getStringArray(R.array.setting_language_natcom));

        if (ListUtils.isNotEmpty(languages)) {
            for (String item : languages) {
                String[] idsVal = item.split(";", 2);
                addLanguage(idsVal[1], idsVal[0]);
            }
        }
    }

    /**
     * Schedules HomeActivity to start 100 ms from now and then ends the process. The alarm must be
     * set before System.exit, or nothing relaunches the app.
     */
    private void restartApp() {
        Intent mStartActivity = new Intent(ApplicationController.getInstance(), HomeActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any pending intent already held under the same request
        // code.
        PendingIntent mPendingIntent = PendingIntent.getActivity(ApplicationController.getInstance(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) ApplicationController.getInstance().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    /**
     * The peek height is set in the show listener because the sheet only has a real width and
     * height once it is shown.
     */
    private void setupBottomSheet() {
        bottomSheetView = findViewById(R.id.design_bottom_sheet);

        // Limit the peek height when the sheet is wider than it is tall
        this.setOnShowListener(dialog -> {
            Resources resources = getContext().getResources();
            // Applies only when the sheet is wider than it is tall. With a screen width of 2000
            // the half is 1000, so a 600-tall sheet peeks 600 and a 1200-tall one peeks 1000.
            if (bottomSheetView != null && resources != null && bottomSheetView.getWidth() > bottomSheetView.getHeight()) {

                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
                int screenWidth = ScreenUtils.getScreenWidth(activity);
                int halfScreen = screenWidth / 2;
                if (behavior != null) {
                    if (halfScreen > bottomSheetView.getHeight()) {
                        behavior.setPeekHeight(bottomSheetView.getHeight());
                    } else {
                        behavior.setPeekHeight(halfScreen);
                    }
                }
            }
        });


    }

    /**
     * Adds rows in list order, so child index i always matches language i.
     */
    private void showLanguages() {
        if (languageCodes != null && languageCodes.size() > 0) {
            String savedLanguage = LocaleHelper.getSavedLanguage(activity);
            for (int i = 0; i < languageCodes.size(); i++) {
                String code_lang = languageCodes.get(i);
                String name_lang = languageNames.get(i);
                // Inflates without a parent, so addView below supplies the match-parent width
                // explicitly.
                View groupItem = LayoutInflater.from(activity).inflate(R.layout.layout_radio_button, null, false);
                groupItem.setOnClickListener(languageClickListener);
                ImageView ivCheck = groupItem.findViewById(R.id.iv_check_box);
                TextView tvName = groupItem.findViewById(R.id.tv_check_box);
                tvName.setText(name_lang);

                // Only the row whose code equals the saved language is highlighted. No row is ever
                // unhighlighted, because the dialog closes on any tap.
                if (savedLanguage.equals(code_lang)) {
                    updateCheckedState(ivCheck, tvName);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listGroup.addView(groupItem, layoutParams);
            }

        }
    }

    private void updateCheckedState(ImageView ivCheck, TextView tvName) {
        ivCheck.setImageResource(R.drawable.ic_checkbox_video);
        tvName.setTextColor(ContextCompat.getColor(activity, R.color.videoColorSelect));
    }
}
