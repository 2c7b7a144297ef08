/*
 * Shows one configured web tab in a WebView, hosted either as a home tab or inside a module
 * screen. onAttach records the host activity and application controller. onCreateView reads the
 * tab id argument, looks up the tab item in the server config, styles the header and configures
 * the WebView. The page then loads immediately for module hosts or early visibility hints, on
 * first visibility, or when a home tab becomes visible. loadUrl and the chrome client share
 * currentUrl, so a refresh reloads the latest page, and the chrome client's custom view callbacks
 * swap the content for full-screen web content and toggle the host's full-screen mode.
 */
package com.jalrolix.mocha.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import home.ui.BaseFragment2;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.core.base.model.home.AppItem;

import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.SwipyRefresh.RefreshDirection;
import com.jalrolix.mocha.ui.view.HeaderFrameLayout;

import java.util.HashMap;
import java.util.Map;

public class WapHomeFragment extends BaseFragment2 {
    /**
     * Points at whichever instance was last resumed or made visible. It is cleared in onPause and
     * when the tab is hidden, so getInstance can return null.
     */
    @SuppressLint("StaticFieldLeak")
    private static WapHomeFragment     instance;
    private static final String TAG                      = WapHomeFragment.class.getSimpleName();
    /**
     * Set on the first SSL error and never reset, so later errors return at once.
     */
    private        boolean             sslErrorShown;
    /**
     * Non-null only while a page shows a full-screen custom view; it is paired with customView and
     * released in onHideCustomView.
     */
    private        WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * A non-null value means a custom view is showing; it blocks a second one and makes
     * hideCustomView return true.
     */
    private        View                customView;
    /**
     * Mirrors setUserVisibleHint; onResume resumes the WebView only when this is true. Non-home
     * hosts set it true in setupHeader.
     */
    private        boolean               userVisible                = false;
    /**
     * Requests a load as soon as onCreateView has the tab URL. It is set for ModuleActivity hosts
     * or when visibility arrives before the view exists, and cleared after that load.
     */
    private        boolean               fromModule                 = false;
    /**
     * Guards the visible-tab load in setUserVisibleHint so it runs at most once per instance.
     */
    boolean urlLoaded;
    private        WapChromeClient       chromeClient               = null;
    private        ApplicationController applicationController;
    private       String    tabId;
    private       AppItem   tabWap;
    /**
     * Starts as the tab's URL and is replaced by the chrome client as pages progress; loadUrl
     * always reads this value.
     */
    private       String    currentUrl;
    Unbinder unbinder;
    private BaseSlidingFragmentActivity baseActivity;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.rlParent)
    RelativeLayout rlParent;
    @BindView(R.id.webview_swipy_layout)
    SwipyRefreshLayout webviewSwipyLayout;
    @BindView(R.id.bg_header)
    View bgHeader;
    @BindView(R.id.headerTop)
    HeaderFrameLayout headerTop;
    @BindView(R.id.statusBarHeight)
    View statusBarHeight;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.home_ab_title)
    TextView homeAbTitle;
    @BindView(R.id.headerController)
    LinearLayout headerController;
    @BindView(R.id.viewDivider)
    View viewDivider;
    @BindView(R.id.radius)
    View radius;
    @BindView(R.id.ivLogo)
    ImageView ivLogo;
    @BindView(R.id.rlContentView)
    RelativeLayout rlContentView;
    @BindView(R.id.custom_view_container)
    FrameLayout customViewContainer;
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.fabForward)
    ImageView fabForward;

    /**
     * Returns null while no instance is resumed or visible, so callers must check.
     */
    public static WapHomeFragment getInstance() {
        return instance;
    }

    /**
     * Called from onCreateView after tabWap is known, because the home branch reads its color.
     * Color.parseColor throws IllegalArgumentException for an unrecognized color string.
     */
    private void setupHeader() {
        headerTop.setVisibility(View.GONE);
        radius.setVisibility(View.GONE);
        viewDivider.setVisibility(View.VISIBLE);
        if (baseActivity instanceof HomeActivity) {
            ivBack.setVisibility(View.GONE);
            ListUtils.setPadding(homeAbTitle, ListUtils.getDimension(R.dimen.v5_spacing_normal, baseActivity.getResources()), homeAbTitle.getTop(), homeAbTitle.getRight(), homeAbTitle.getBottom());
            if (!TextUtils.isEmpty(tabWap.getColor())) {
                homeAbTitle.setTextColor(Color.parseColor(tabWap.getColor()));
            } else {
                homeAbTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.home_tab_more));
            }
        } else {
            // Non-home hosts count as visible straight away, so onResume resumes the WebView.
            userVisible = true;
            ivBack.setVisibility(View.VISIBLE);
            headerTop.setVisibility(View.GONE);
            radius.setVisibility(View.GONE);
            viewDivider.setVisibility(View.VISIBLE);

            ivBack.setVisibility(View.VISIBLE);
            homeAbTitle.setPadding(0, 0, 0, 0);
            homeAbTitle.setAllCaps(false);
            homeAbTitle.setTypeface(homeAbTitle.getTypeface(), Typeface.BOLD);
            homeAbTitle.setTextColor(ContextCompat.getColor(applicationController, R.color.text_ab_title));
            headerController.setBackgroundColor(ContextCompat.getColor(applicationController, R.color.white));
            // This replaces the click listener the binding put on ivBack, so in non-home hosts the
            // back arrow calls the activity's back handling.
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.onBackPressed();
                }
            });
        }
    }

    /**
     * Stores the tab id under key "id", which onCreateView reads back.
     */
    public static Bundle createArguments(String id) {
        return new Bundler().putString("id", id).get();
    }

    /**
     * Sets the id argument; without it onCreateView sees an empty id and shows an error toast.
     */
    public static Fragment newInstance(String id) {
        Fragment fragment = new WapHomeFragment();
        fragment.setArguments(createArguments(id));
        return fragment;
    }

    /**
     * Installs both clients before any load, so URL routing, progress tracking and full-screen
     * video are handled from the first page. Zoom works by pinch with the on-screen buttons
     * hidden.
     */
    private void setupWebView() {
        webview.setWebViewClient(new WapViewClient());
        chromeClient = new WapChromeClient();
        webview.setWebChromeClient(chromeClient);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
    }

    /**
     * Does nothing without an application controller or tab item, or when the user is logged in
     * and the tab is restricted. Pull-to-refresh also comes through here, so it reloads currentUrl, which is the
     * last page reached rather than the tab's start URL.
     */
    private void loadUrl() {
        if (applicationController == null || tabWap == null || (applicationController.getAccountManager().isLogin() && tabWap.isRestricted()))
            return;
        // ListUtils.prepareUrl shapes the URL before loading; the raw currentUrl is logged
        // alongside it for comparison.
        String url = ListUtils.prepareUrl(currentUrl);
        Logger.d(TAG, "currentUrl: " + currentUrl);
        Logger.log(TAG, "WebView.loadUrl: " + url);
        // The binding can be cleared after onDestroyView, so a late refresh must not touch a null
        // WebView.
        if (webview != null)
            webview.loadUrl(url);
    }

    /**
     * The first time the base fragment reports the tab visible, its page loads; loadUrl returns
     * early if onCreateView found no tab item.
     */
    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        loadUrl();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only module hosts log this event, carrying the tab name under "tab_wap_name".
        if (tabWap != null && baseActivity instanceof ModuleActivity) {
            Map<String, Object> data = new HashMap<>();
            data.put("tab_wap_name", tabWap.getName());
            AppEventHelper.logEvent(applicationController, "tab_wap_click", data);
        }
    }

    /**
     * Runs before onCreateView, so baseActivity and applicationController are ready there. The
     * cast throws ClassCastException if the host is not a BaseSlidingFragmentActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = ((BaseSlidingFragmentActivity) getActivity());
        applicationController = (ApplicationController) baseActivity.getApplication();
        if (getActivity() instanceof ModuleActivity)
            fromModule = true;
    }

    /**
     * Binds views first so every bound field is usable, then resolves the tab. A missing id or
     * unknown tab shows an error toast and closes a module screen; the view is still returned with
     * the WebView unconfigured.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_wap, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        // No arguments yields an empty id, which is treated as an error below.
        tabId = bundle != null ? bundle.getString("id") : "";
        Logger.d(TAG, "id: " + tabId);
        if (TextUtils.isEmpty(tabId)) {
            baseActivity.showToastRes(R.string.e601_error_but_undefined);
            if (baseActivity instanceof ModuleActivity)
                baseActivity.finish();
        } else {
            // A null result means the id is not in the server config.
            tabWap = applicationController.getServerConfig().getAppItem(tabId);
            if (tabWap == null) {
                Logger.d(TAG, "tabwap null");
                baseActivity.showToastRes(R.string.e601_error_but_undefined);
                if (baseActivity instanceof ModuleActivity)
                    baseActivity.finish();
            } else {
                if (!TextUtils.isEmpty(tabWap.getColor())) {
                    bgHeader.setBackgroundColor(Color.parseColor(tabWap.getColor()));
                } else {
                    bgHeader.setBackgroundResource(R.color.home_tab_more);
                }
                setupWebView();
                // currentUrl must be set before any loadUrl call, including the immediate module
                // load below.
                currentUrl = tabWap.getUrl();
                Logger.d(TAG, "WebView.loadUrl: " + currentUrl);
                // Module hosts and early visibility hints load at once; clearing the flag keeps
                // this path from loading twice.
                if (fromModule) {
                    loadUrl();
                    fromModule = false;
                    logClickTabWap();
                }
                homeAbTitle.setText(tabWap.getName());
                setupHeader();
                // Pull-to-refresh reloads currentUrl; onPageFinished stops the spinner.
                webviewSwipyLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshDirection direction) {
                        loadUrl();
                    }
                });
            }
        }
        // A restricted tab is handed to the base fragment as disabled.
        if (tabWap != null)
            setTabEnabled(!tabWap.isRestricted());
        initBaseView(inflater, container, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind every bound view field is null, so later callbacks must null-check them.
        unbinder.unbind();
    }

    /**
     * Leaves full-screen first, then pauses the WebView and drops the static instance.
     */
    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        hideCustomView();
        webview.onPause();
        instance = null;
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        instance = this;
        // A hidden pager tab stays paused even though the fragment itself is resumed.
        if (userVisible)
            webview.onResume();
    }

    /**
     * Back and forward move only when history allows. The ivBack case takes no action here.
     */
    @OnClick({R.id.button_back, R.id.button_forward, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                if (webview != null && webview.canGoBack())
                    webview.goBack();
                break;
            case R.id.button_forward:
                if (webview != null && webview.canGoForward())
                    webview.goForward();
                break;
            case R.id.ivBack:
                break;
        }
    }

    /**
     * A pager may call this before attach or view creation, so each step checks what exists. On
     * show it loads once for home hosts, then resumes the WebView and logs a click; on hide it
     * pauses the WebView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.log(TAG, "setUserVisibleHint: " + isVisibleToUser);
        userVisible = isVisibleToUser;
        // With neither view nor activity, it only flags a load for onCreateView.
        if (isVisibleToUser && getView() == null && getActivity() == null) {
            fromModule = true;
            return;
        }
        if (isVisibleToUser && baseActivity instanceof HomeActivity) {
            if (getView() == null) {
                 /*
                if setUserVisibleHint(true) is called before onCreateView(), set fromModule = true to load url when onCreateView() is done
                and avoid NullPointerException.
                 */
                fromModule = true;
            } else {
                // A visible home tab switches the header background to white, replacing the tab
                // color set in onCreateView.
                bgHeader.setBackgroundResource(R.color.white);
                if (!urlLoaded) {
                    /*
                    if setUserVisibleHint(true) called after onCreateView(), handle loadUrl once.
                     */
                    loadUrl();
                    urlLoaded = true;
                }
            }
        }
        // webview is null before binding and after unbind.
        if (webview != null) {
            if (isVisibleToUser) {
                webview.onResume();
                logClickTabWap();
            } else {
                webview.onPause();
            }
        }
        // The visible tab becomes the static instance, and the super call runs last.
        instance = isVisibleToUser ? this : null;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected String getScreenName() {
        return "TabWap";
    }

    /**
     * Returns true when a full-screen view was showing and is now closed, so a caller can treat a
     * back press as handled. The container null check covers calls after unbind.
     */
    public boolean hideCustomView() {
        if (customViewContainer != null && customView != null) {
            Logger.d(TAG, "mCustomViewContainer !null");
            chromeClient.onHideCustomView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tracks the latest page URL and moves full-screen web content into and out of
     * customViewContainer.
     */
    private class WapChromeClient extends WebChromeClient {

        /**
         * Does nothing when no custom view is shown. Otherwise it restores the normal content,
         * releases keep-screen-on and detaches the view, then tells the WebView and the host to
         * leave full-screen.
         */
        @Override
        public void onHideCustomView() {
            if (customView != null) {
                rlContentView.setVisibility(View.VISIBLE);
                customViewContainer.setKeepScreenOn(false);
                customViewContainer.setVisibility(View.GONE);
                customView.setVisibility(View.GONE);
                customViewContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();
                // Clearing customView lets a new custom view be shown and makes hideCustomView
                // return false.
                customView = null;
                if (baseActivity instanceof HomeActivity) {
                    ((HomeActivity) baseActivity).setFullScreen(false);
                } else if (baseActivity instanceof ModuleActivity) {
                    ((ModuleActivity) baseActivity).setFullScreen(false);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // From 80% onward the page URL is cleaned and normalized into currentUrl; below that,
            // or with no URL, the old value stays. For example, progress 50 leaves currentUrl
            // unchanged, while 80 replaces it.
            if (newProgress >= 80 && !TextUtils.isEmpty(view.getUrl())) {
                currentUrl = ListUtils.normalizeUrl(TextHelper.cleanUrl(view.getUrl()));
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; handling is shared with the two-argument
            // variant.
            this.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view can show at a time; a second request is declined at once
            // through its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            Logger.d(TAG, "onshowcustomview");
            customView = view;
            rlContentView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.setKeepScreenOn(true);
            customViewContainer.addView(customView);
            customViewCallback = callback;
            if (baseActivity instanceof HomeActivity) {
                ((HomeActivity) baseActivity).setFullScreen(true);
            } else if (baseActivity instanceof ModuleActivity) {
                ((ModuleActivity) baseActivity).setFullScreen(true);
            }
        }
    }

    /**
     * Stops the refresh spinner, records SSL errors and routes link clicks.
     */
    private class WapViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d(TAG, "onPageFinished currentUrl: " + currentUrl + "\nurl: " + url);
            // The layout may already be unbound when a page finishes late.
            if (webviewSwipyLayout != null && webviewSwipyLayout.isRefreshing()) {
                webviewSwipyLayout.setRefreshing(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d(TAG, "onPageStarted: " + url);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError
                error) {

            if (sslErrorShown) return;
            sslErrorShown = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "shouldOverrideUrlLoading currentUrl: " + currentUrl + "\nurl: " + url);
            if (ListUtils.handleUrl(baseActivity,view,url)) {
                return true;
            }
            return !URLUtil.isNetworkUrl(url);
        }
    }

    /**
     * Reports a tab click by tab id; it is skipped until attach and the tab lookup have succeeded.
     */
    public void logClickTabWap() {
        if (applicationController != null && tabWap != null)
            new WSOnMedia(applicationController).logClickTabWap(tabWap.getId(), null);
    }

}
