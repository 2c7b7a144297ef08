/*
 * Fills the about screen once its layout is inflated. initViews sets the toolbar title, writes the
 * installed version into a formatted string, shows or hides the update row from the server config,
 * and wires two clicks. The terms click goes up to the host activity through AboutListener with
 * PAGE_TERMS. WebviewSettingFragment.pageUrl turns that id into the site's terms path.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.natcom.superapp.R;

/**
 * About the app: its version, an update row when the startup config knows a newer version (it
 * opens the app's store page), and the terms of use, shown in the settings web page.
 */
public class AboutFragment extends BaseSettingFragment {
    /**
     * Page id shared with WebviewSettingFragment.pageUrl, where 1 selects site + "/terms".
     */
    public static final int PAGE_TERMS = 1;

    public interface AboutListener {
        void openWebviewSetting(String title, int accountId);
    }

    private AboutListener listener;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only from the host context. If the host does not implement
        // AboutListener, the terms row does nothing.
        listener = context instanceof AboutListener ? (AboutListener) context : null;
    }

    @Override
    public String createTag() {
        return "AboutFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_setting;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.setting_app_info);
        TextView versionView = view.findViewById(R.id.tv_about_version);
        versionView.setText(getString(R.string.about_version, versionName(view.getContext())));
        View updateRow = view.findViewById(R.id.setting_about_update);
        // Without an application controller the row stays hidden instead of reading the config.
        boolean hasUpdate = applicationController != null && applicationController.getServerConfig().hasNewVersion();
        updateRow.setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
        // The store link is built from the running package name, so it follows whatever id the app
        // is installed under.
        updateRow.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + v.getContext().getPackageName()))));
        view.findViewById(R.id.setting_about_terms).setOnClickListener(v -> {
            if (listener != null) listener.openWebviewSetting(getString(R.string.about_terms), PAGE_TERMS);
        });
    }

    /**
     * Reads versionName of the app's own package. On NameNotFoundException it returns an empty
     * string, so the version text shows the format without a number.
     */
    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
