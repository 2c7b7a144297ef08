/*
 * newInstance stores a title and a page id in the arguments. initViews writes the title into the
 * toolbar text and loads the URL that pageUrl builds from R.string.link_web. Setting a
 * WebViewClient keeps link clicks inside this WebView instead of handing them to a browser.
 */
package com.jalrolix.mocha.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.natcom.superapp.R;

/**
 * A web page of the app's site inside the settings (terms of use, privacy policy). The page id
 * picks the page of the site; the title goes to the toolbar.
 */
public class WebviewSettingFragment extends BaseSettingFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_PAGE = "account_id";

    public static WebviewSettingFragment newInstance(String title, int accountId) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_PAGE, accountId);
        WebviewSettingFragment fragment = new WebviewSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String createTag() {
        return "WebviewSettingFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview_setting;
    }

    @Override
    protected void initViews(View view) {
        // Missing arguments give a null title and page 0, which loads the bare site.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (txtTitle != null) txtTitle.setText(args.getString(ARG_TITLE));
        WebView webView = view.findViewById(R.id.webview_setting);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl(getString(R.string.link_web), args.getInt(ARG_PAGE)));
    }

    /**
     * Maps the page ids of AboutFragment and ProfileSettingFragment to paths. For example, page 2
     * yields site + "/privacy", and any other id, including 0, yields the site itself.
     */
    static String pageUrl(String site, int page) {
        switch (page) {
            case AboutFragment.PAGE_TERMS:
                return site + "/terms";
            case ProfileSettingFragment.PAGE_PRIVACY_POLICY:
                return site + "/privacy";
            default:
                return site;
        }
    }
}
