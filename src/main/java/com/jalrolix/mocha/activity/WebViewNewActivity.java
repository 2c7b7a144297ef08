/*
 * Shows a web page inside the app and adds optional social, sponsor and payment controls around
 * it. onCreate reads the launch options from saved state or the launching intent, binds the views,
 * looks up a matching feed item, sets up the WebView clients and listeners, and then arranges the
 * screen. The screen is either a fullscreen layout with configurable close and expand controls, or
 * a toolbar layout with an optional comment box and sponsor countdown. The page loads at once, or
 * after a data-usage notice is confirmed. After loading, the open is reported and like and ad data
 * for the page are fetched. actionUrl stays the launched address while currentUrl follows the
 * WebView. Comments and feed likes attach to the feed item only while the two are equal.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.call.FeedManager;
import app.listener.FeedModelListener;
import app.listener.ThrottledClickListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.bridge.ShareHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.ui.tokenautocomplete.BaseTagAdapter;
import com.jalrolix.mocha.adapter.menu.MenuAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedAction;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import app.tabvideo.bridge.ScreenUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.SpointManager;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.module.newdetails.utils.DetailsUtils;
import com.jalrolix.mocha.module.share.OptionDialog;
import com.jalrolix.mocha.module.share.ShareContentBusiness;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.SwipyRefresh.RefreshDirection;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Helpers such as showLoadingDialog, showToastRes, logSelectContent, showLoginPopup and
 * startIntentForResult are called without a qualifier and are not defined here, so they are
 * inherited from BaseSlidingFragmentActivity or its ancestors.
 */
public class WebViewNewActivity extends BaseSlidingFragmentActivity {

    private static final String TAG = WebViewNewActivity.class.getSimpleName();

    /**
     * The normal page area. It is hidden while a page element is shown fullscreen in
     * customViewContainer, and restored when that element is hidden.
     */
    private RelativeLayout contentLayout;
    private FrameLayout customViewContainer;
    private View paymentLayout;
    private View closePaymentButton;
    private View toolbarLayout;
    private ImageView closeButton, backButton, forwardButton;
    private RoundTextView shareTextView, copyTextView;
    private TextView titleTextView;
    private View optionButton;
    private ProgressBar progressBar;
    private ImageView closeTopLeftButton, closeTopRightButton;
    private View expandTopLayout, expandLeftLayout, expandRightLayout;
    private SwipyRefreshLayout refreshLayout;
    private WebView webView;
    private View topAdsLayout, bottomAdsLayout;
    private View topAdsCloseButton, bottomAdsCloseButton;
    private ImageView bottomAdImage;
    private LinearLayout sponsorLayout;
    private TextView sponsorTimeoutText;
    private Button sponsorButton;
    private View commentBoxLayout;
    private TagsCompletionView commentEditText;
    private View sendCommentButton;
    private View openCommentButton;
    private ImageView likeButton;
    private View shareButton;

    /**
     * When true, the toolbar, comment box and sponsor strip are hidden, and closeMode and
     * expandMode decide which overlay controls appear.
     */
    private boolean fullscreen;
    /**
     * Only read in fullscreen. It keeps the payment layout and its close button visible and leaves
     * the window out of system fullscreen.
     */
    private boolean paymentMode;
    /**
     * String codes: closeMode "1" to "4" and expandMode "1" to "3" select a button or strip. Any
     * other value, including null, hides them all.
     */
    private String closeMode, expandMode;

    private Resources resources;

    /**
     * Supplied by the WebView with customView and told when the custom view is hidden, so the page
     * can leave its fullscreen state.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null only while a page element is shown in customViewContainer. onBackPressed checks
     * this first, so Back closes that view before navigating history.
     */
    private View customView;
    /**
     * actionUrl is the launched address, replaced by a feed's open link for "total" items.
     * currentUrl starts equal to it and is then overwritten from the WebView as pages load.
     */
    private String actionUrl, currentUrl;
    private UserInfo2 currentUserInfo;
    /**
     * When true, tapping the title opens the list of users who liked the page. It is set only in
     * the toolbar layout with on-media mode on.
     */
    private boolean showTitleList;
    /**
     * When true, the page start and finish callbacks replace the title with the page's domain. It
     * starts true only when no title was passed in.
     */
    private boolean titleFromPage;

    // fullscreen
    private CustomWebChromeClient chromeClient = null;

    // onmedia
    private boolean onMediaMode;
    /**
     * Title passed in by the caller. If empty, the title falls back to the domain of currentUrl.
     */
    private String webTitle = "";
    private FeedManager feedProvider;
    private ApplicationController appController;
    private WSOnMedia onMediaService;
    /**
     * Feed item matching this page, or null when none is found. Like and comment calls use it only
     * while currentUrl equals actionUrl.
     */
    private FeedModelOnMedia feedModel;
    protected BaseTagAdapter commentAdapter;
    /**
     * Menu entries for the option dialog. They are built once on first use and reused for later
     * dialogs.
     */
    private ArrayList<ListItem> shareItems;
    /**
     * URL-level like state from the server, used when the like is not tied to the feed item.
     */
    private boolean isLiked = false;
    /**
     * Short list of users who liked the page, kept to at most two entries after a successful like.
     */
    private ArrayList<UserInfo> userLikes = new ArrayList<>();
    /**
     * Normalized URL of the last like/title request. fetchLikeTitle skips a request for the same
     * URL, so repeated page-finished events do not refetch.
     */
    private String lastLikeUrl = "";
    /**
     * Chooses where the feed item comes from in onCreate: 2 takes the feed manager's current feed,
     * 1 looks in its cache by URL, and any other value searches feeds by URL.
     */
    private int feedType;
    /**
     * String resource ids passed as the analytics category and action for every logSelectContent
     * call in this screen.
     */
    private int gaCategory;
    private int gaAction;
    private OptionDialog optionDialog;

    // ads
    private String adsUrl = "";
    /**
     * Ad image and target URLs from the like/title response. They are only overwritten by non-null
     * values, and the image is shown only when its URL is non-empty.
     */
    private String adsImageUrl = "";
    /**
     * Page-level like total from the server. updateLikeUi moves it up or down by one.
     */
    private long totalLike;
    /**
     * Shared by the SSL warning and the blacklist warning so that only one of these blocking
     * dialogs is shown at a time. Each dialog's button clears it.
     */
    private boolean sslDialogShowing = false;

    // sponsor
    private boolean sponsorEnabled;
    /**
     * Sponsor id sent when the user claims the reward.
     */
    private String sponsorId;
    /**
     * Seconds left before the sponsor reward can be claimed. The timer thread counts it down to
     * zero, and the saved state stores the remaining value.
     */
    private int sponsorTimeoutSeconds;
    /**
     * Reward amount, formatted into both the countdown text and the button label.
     */
    private int sponsorAmount;
    private Timer timeoutTimer;
    /**
     * Set after a successful claim. It keeps the claim button disabled from then on.
     */
    private boolean sponsorComplete = false;

    /**
     * When true, leaving the last page asks for confirmation through the exit survey dialog
     * instead of closing at once.
     */
    private boolean confirmBack;
    /**
     * Pending WebView file-chooser callback. onShowFileChooser stores it, and onActivityResult
     * answers it for request 123 and then clears it.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here are the same keys readArguments reads back from saved state, so a
        // recreated activity restores the same mode. If a key is renamed in only one place, that
        // option silently falls back to its default.
        outState.putString("data", actionUrl);
        outState.putInt("feed_type", feedType);
        outState.putBoolean("webview_fullscreen", fullscreen);
        outState.putBoolean("webview_sponsor", sponsorEnabled);
        outState.putString("sponsor_id", sponsorId);
        // Stores the remaining countdown, not the launch value. For example, a 30-second timeout
        // with 12 seconds elapsed is saved as 18, so the countdown resumes rather than restarts.
        outState.putInt("sponsor_time_out", sponsorTimeoutSeconds);
        outState.putInt("sponsor_amount", sponsorAmount);
        outState.putBoolean("webview_payment", paymentMode);
        outState.putBoolean("webview_confirm_back", confirmBack);
        // The requested orientation is saved as "1" for portrait, "2" for landscape and "0" for
        // anything else. readArguments maps these back, and "0" leaves the orientation unchanged.
        outState.putString("webview_orientation", getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "1"
                : getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "2" : "0");
        outState.putBoolean("webview_on_media", onMediaMode);
        outState.putString("webview_title", webTitle);
        outState.putString("webview_close", closeMode);
        outState.putString("webview_expand", expandMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView and bindViews. It fills every mode flag the later setup
        // reads and requests the screen orientation before the layout is inflated.
        readArguments(savedInstanceState);

        setContentView(R.layout.activity_webview_new);

        setStatusBarTheme(true);
        // bindViews must come before setupWebView, setupListeners and applyLayoutMode, because all
        // three use the view fields it assigns.
        bindViews();

        appController = (ApplicationController) getApplication();

        resources = getResources();

        feedProvider = appController.getFeedManager();
        currentUserInfo = appController.getAccountManager().getCurrentAccount();
        onMediaService = new WSOnMedia(appController);

        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_web;

        // Falls back to a fixed default address when no URL was passed in or restored.
        if (TextUtils.isEmpty(actionUrl)) actionUrl = "http://home.example";

        // Finds the feed item for this page in one of three ways, chosen by feedType. The result
        // can be null, and later steps check for that.
        if (feedType == 2) {
            feedModel = feedProvider.getCurrentFeed();
        } else if (feedType == 1) {
            feedModel = feedProvider.getFeedFromCache(actionUrl);
        } else {
            feedModel = feedProvider.findFeedByUrl(actionUrl);
        }
        // For "total" feed items, the feed's open link is loaded instead of the passed address.
        // This also changes which URL is reported and compared for likes and comments.
        if (feedModel != null && feedModel.getFeedContent().getItemType().equals("total")) {
            actionUrl = feedModel.getFeedContent().getOpenLink();
        }

        // currentUrl has to start equal to actionUrl. Until the page reports progress, comments
        // and feed likes treat the user as being on the launched page.
        currentUrl = actionUrl;

        // Order matters here. The WebView clients exist before any load, the listeners set the
        // initial title, and applyLayoutMode can then override titleFromPage and showTitleList for
        // on-media mode.
        setupWebView();
        setupListeners();
        applyLayoutMode();

        // When a data-usage notice is needed, nothing is loaded yet. showFeeDataDialog's Continue
        // button repeats the load, report, like fetch and comment-enable steps of the first
        // branch.
        boolean canLoad = canLoadWithoutNotice(actionUrl);
        if (canLoad) {
            loadCurrentUrl();
            logOpenWebview();

            fetchLikeTitle(actionUrl);

            // Re-enables sending, which showFeeDataDialog turns off while its notice is pending.
            sendCommentButton.setClickable(true);
        } else {
            showFeeDataDialog();
        }

        logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_click_news);
    }

    /**
     * Each ad layout has its own close button with the id ic_close, so the lookup is scoped to
     * that layout to get the right one. Both ad layouts start hidden, and loadAdsImage may show
     * the bottom one later.
     */
    private void bindViews() {
        contentLayout = findViewById(R.id.layout_content);
        customViewContainer = findViewById(R.id.layout_container);
        paymentLayout = findViewById(R.id.layout_payment);
        closePaymentButton = findViewById(R.id.button_close_payment);
        toolbarLayout = findViewById(R.id.layout_toolbar);
        closeButton = findViewById(R.id.button_close);
        backButton = findViewById(R.id.button_back);
        forwardButton = findViewById(R.id.button_forward);
        copyTextView = findViewById(R.id.tvCopy);
        shareTextView = findViewById(R.id.tvShare);
        titleTextView = findViewById(R.id.tv_title);
        optionButton = findViewById(R.id.button_option);
        progressBar = findViewById(R.id.progress_loading);
        closeTopLeftButton = findViewById(R.id.button_close_top_left);
        closeTopRightButton = findViewById(R.id.button_close_top_right);
        expandTopLayout = findViewById(R.id.layout_expand_top);
        expandLeftLayout = findViewById(R.id.layout_expand_left);
        expandRightLayout = findViewById(R.id.layout_expand_right);
        refreshLayout = findViewById(R.id.refresh_layout);
        webView = findViewById(R.id.web_view);
        topAdsLayout = findViewById(R.id.layout_top_ads);
        topAdsLayout.setVisibility(View.GONE);
        topAdsCloseButton = topAdsLayout.findViewById(R.id.ic_close);
        bottomAdsLayout = findViewById(R.id.layout_bottom_ads);
        bottomAdsLayout.setVisibility(View.GONE);
        bottomAdsCloseButton = bottomAdsLayout.findViewById(R.id.ic_close);
        bottomAdImage = bottomAdsLayout.findViewById(R.id.img_ad);

        sponsorLayout = findViewById(R.id.layout_sponsor);
        sponsorTimeoutText = findViewById(R.id.tv_sponsor_timeout);
        sponsorButton = findViewById(R.id.button_sponsor);

        commentBoxLayout = findViewById(R.id.layout_box_comment);
        commentEditText = findViewById(R.id.edit_comment);
        sendCommentButton = findViewById(R.id.button_send_comment);
        openCommentButton = findViewById(R.id.button_open_comment);
        likeButton = findViewById(R.id.button_like_content);
        shareButton = findViewById(R.id.button_share_content);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // The clients are set before any URL is loaded so that title, progress, custom-view and
        // navigation handling apply from the first page. chromeClient is kept in a field because
        // onBackPressed calls its onHideCustomView directly.
        webView.setWebViewClient(new CustomWebViewClient());
        chromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // JavaScript and DOM storage are on, while file and content URL access from pages is off.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDisplayZoomControls(false);

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies can only be enabled per WebView from Lollipop on, so older
            // versions skip this step.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Downloads are not handled in the WebView. The URL goes to an ACTION_VIEW intent for
        // another app, and any failure, such as no app handling the URL, is caught and printed, so
        // nothing visible happens.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                Logger.i(TAG, "onDownloadStart url: " + url + "\nuserAgent: " + userAgent
                        + "\ncontentDisposition: " + contentDisposition
                        + "\nmimetype: " + mimetype + "\ncontentLength: " + contentLength);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets up the screen for one of two layouts. Fullscreen hides the toolbar and comment box and
     * shows the overlay controls chosen by closeMode and expandMode. The toolbar layout hides all
     * overlay controls and shows the comment box or sponsor strip depending on the mode flags.
     */
    private void applyLayoutMode() {
        if (fullscreen) {
            toolbarLayout.setVisibility(View.GONE);
            commentBoxLayout.setVisibility(View.GONE);
            refreshLayout.setCanTouch(false);
            sponsorLayout.setVisibility(View.GONE);
            // Example: closeMode "3" shows only the top-left button with the webview_ic_close
            // icon, while "1" shows the same corner with webview_icon_close. "2" and "4" do the
            // same for the top-right corner.
            if ("1".equals(closeMode)) {
                closeTopLeftButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setVisibility(View.GONE);
                closeTopLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_icon_close));
            } else if ("2".equals(closeMode)) {
                closeTopLeftButton.setVisibility(View.GONE);
                closeTopRightButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_icon_close));
            } else if ("3".equals(closeMode)) {
                closeTopLeftButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setVisibility(View.GONE);
                closeTopLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_ic_close));
            } else if ("4".equals(closeMode)) {
                closeTopLeftButton.setVisibility(View.GONE);
                closeTopRightButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_ic_close));
            } else {
                closeTopLeftButton.setVisibility(View.GONE);
                closeTopRightButton.setVisibility(View.GONE);
            }
            // In payment mode the window keeps its system bars and the payment close button leads
            // to the exit survey. Otherwise the window is switched to system fullscreen.
            if (paymentMode) {
                paymentLayout.setVisibility(View.VISIBLE);
            } else {
                paymentLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if ("1".equals(expandMode)) {
                expandTopLayout.setVisibility(View.VISIBLE);
                expandLeftLayout.setVisibility(View.GONE);
                expandRightLayout.setVisibility(View.GONE);
            } else if ("2".equals(expandMode)) {
                expandTopLayout.setVisibility(View.GONE);
                expandLeftLayout.setVisibility(View.VISIBLE);
                expandRightLayout.setVisibility(View.GONE);
            } else if ("3".equals(expandMode)) {
                expandTopLayout.setVisibility(View.GONE);
                expandLeftLayout.setVisibility(View.GONE);
                expandRightLayout.setVisibility(View.VISIBLE);
            } else {
                expandTopLayout.setVisibility(View.GONE);
                expandLeftLayout.setVisibility(View.GONE);
                expandRightLayout.setVisibility(View.GONE);
            }
            // The loading dialog shown for fullscreen pages is dismissed in onPageFinished.
            showLoadingDialog("", resources.getString(R.string.loading), true);
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            refreshLayout.setCanTouch(true);
            paymentLayout.setVisibility(View.GONE);
            closeTopLeftButton.setVisibility(View.GONE);
            closeTopRightButton.setVisibility(View.GONE);
            expandTopLayout.setVisibility(View.GONE);
            expandLeftLayout.setVisibility(View.GONE);
            expandRightLayout.setVisibility(View.GONE);
            // On-media pages keep the caller's or domain title fixed instead of following page
            // loads. They allow taps on the title to open the like list and show the comment box.
            if (onMediaMode) {
                titleFromPage = false;
                showTitleList = true;
                optionButton.setVisibility(View.GONE);
                commentBoxLayout.setVisibility(View.VISIBLE);
                titleTextView.setMaxLines(3);
            } else {
                showTitleList = false;
                optionButton.setVisibility(View.GONE);
                commentBoxLayout.setVisibility(View.GONE);
                titleTextView.setMaxLines(1);
            }
            titleTextView.setSelected(true);
            // A sponsored page replaces the comment box with the sponsor strip and starts the
            // countdown, even in on-media mode.
            if (sponsorEnabled) {
                sponsorLayout.setVisibility(View.VISIBLE);
                commentBoxLayout.setVisibility(View.GONE);
                startTimeoutTimer();
            } else {
                sponsorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for the first load, for the Continue button of the data notice and for pull-to-refresh.
     * Because it loads currentUrl, a refresh reloads the last page recorded by onProgressChanged
     * rather than the launched address. The null check covers calls after onDestroy has released
     * the WebView.
     */
    private void loadCurrentUrl() {
        String url = ListUtils.prepareLoadUrl(currentUrl);
        Logger.d(TAG, "currentUrl: " + currentUrl);
        Logger.i(TAG, "WebView.loadUrl: " + url);
        if (webView != null) webView.loadUrl(url);
    }

    /**
     * Reports the launched address as opened in the web view, along with the current source name.
     * Responses and errors are only logged.
     */
    private void logOpenWebview() {
        onMediaService.logClickLink(actionUrl, "wapview", DetailsUtils.getInstance().getSourceName(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "logOpenWebview response: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "VolleyError", error);
            }
        });
    }

    private void setupListeners() {
        // Sets the initial like icon from the feed item. fetchLikeTitle may replace it later with
        // the URL-level state from the server.
        if (feedModel != null) {
            if (feedModel.getIsLike() == 1) {
                likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
            } else {
                likeButton.setImageResource(R.drawable.ic_onmedia_like);
            }
        }

        // Landscape keeps the keyboard from switching to its fullscreen editor, so the page stays
        // visible while typing a comment.
        if (ScreenUtils.isLandscape(WebViewNewActivity.this)) {
            commentEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        } else {
            commentEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }

        // The phone book contacts feed the tag suggestions in the comment box. A null list is
        // replaced by an empty one so the adapter always gets a list.
        ArrayList<Contact> phoneNumbers = appController.getPhoneBook().getListPhoneNumber();
        if (phoneNumbers == null) phoneNumbers = new ArrayList<>();
        commentAdapter = new BaseTagAdapter(appController, phoneNumbers, commentEditText);
        commentEditText.setAdapter(commentAdapter);
        commentEditText.setHint(R.string.onmedia_hint_enter_comment);
        commentEditText.setThreshold(0);
        // Caps the suggestion drop-down once the index reported by the adapter passes 2. For
        // example, index 5 uses the fixed maximum height, while index 2 lets it wrap its content.
        commentAdapter.setOnChangeItemListener(index -> {
            Logger.d(TAG, "onChangeItem: " + index);
            if (index > 2) {
                int maxDropDownHeight = resources.getDimensionPixelOffset(R.dimen.max_height_drop_down_tag);
                commentEditText.setDropDownHeight(maxDropDownHeight);
            } else {
                commentEditText.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        closeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                closeActivity();
            }
        });

        // Delegates to onBackPressed so the toolbar button follows the same order: close the
        // custom view, then go back in history, then confirm or close.
        backButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onBackPressed();
            }
        });

        forwardButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        shareTextView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Shares and copies currentUrl, the page the user is on now, not the launched
                // address.
                ShareHelper.shareLink(WebViewNewActivity.this, currentUrl, "");
            }
        });

        copyTextView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                TextHelper.copyToClipboard(WebViewNewActivity.this, currentUrl);
                showToastRes(R.string.copy_to_clipboard);
                logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_opt_copy);
            }
        });

        optionButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showOptionDialog();
            }
        });

        // Sets the initial title: the caller's title if given, otherwise the domain of the start
        // URL.
        if (TextUtils.isEmpty(webTitle)) {
            titleTextView.setText(TextHelper.getDomain(currentUrl));
        } else {
            titleTextView.setText(webTitle);
        }

        // Tapping the title only works in on-media mode, and showTitleList must also be true at
        // tap time.
        if (onMediaMode) {
            titleTextView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (showTitleList) openLikeList();
                }
            });
        }

        // Closing a payment page always goes through the exit survey confirmation.
        closePaymentButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showExitSurveyDialog();
            }
        });

        bottomAdsCloseButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (bottomAdsLayout != null) {
                    bottomAdsLayout.setVisibility(View.GONE);
                }
            }
        });

        topAdsCloseButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (topAdsLayout != null) {
                    topAdsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Pull-to-refresh reloads currentUrl. onPageFinished stops the refresh indicator.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection direction) {
                loadCurrentUrl();
            }
        });

        // Switches the comment bar between two states. Empty text shows the open-comment and share
        // buttons, and any text replaces both with the send button.
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.d(TAG, "link: " + charSequence.toString());
                if (TextUtils.isEmpty(charSequence.toString())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCommentButton.setVisibility(View.GONE);
                            openCommentButton.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCommentButton.setVisibility(View.VISIBLE);
                            openCommentButton.setVisibility(View.GONE);
                            shareButton.setVisibility(View.GONE);
                            sendCommentButton.setClickable(true);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Anonymous users get the login prompt instead of sending. The same check guards opening
        // comments, liking and sharing.
        sendCommentButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (appController.getAccountManager().isAnonymousLogin()) {
                    showLoginPopup();
                } else {
                    sendComment();
                }
            }
        });

        // Opens the comment screen through an in-app deep link that carries currentUrl, encoded by
        // SecurityHelper, as its ref parameter.
        openCommentButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                if (appController.getAccountManager().isAnonymousLogin()) {
                    showLoginPopup();
                } else {
                    Logger.e(TAG, "open comment");
                    String openLink = "appscheme://onmedia?ref=" + SecurityHelper.encode(currentUrl);
                    DeepLinkHandler.getInstance().handleDeepLink(WebViewNewActivity.this, openLink);
                }
            }
        });

        // Every tap is logged before the login check. A tap by a logged-in user then either
        // toggles a URL-level like or a feed like.
        likeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_click_like);
                if (appController.getAccountManager().isAnonymousLogin()) {
                    showLoginPopup();
                } else {
                    // Uses the URL-level like when there is no feed item, when the user has
                    // navigated away from the launched page, or when the item is a "total" item.
                    // For example, with a feed item but currentUrl different from actionUrl,
                    // likeUrl(isLiked) is called and the feed counts stay unchanged.
                    if (feedModel == null || !currentUrl.equals(actionUrl) || feedModel.getFeedContent().getItemType().equals("total")) {
                        likeUrl(isLiked);
                    } else {
                        likeFeed(feedModel);
                    }
                }
            }
        });

        shareButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_click_share);
                if (appController.getAccountManager().isAnonymousLogin()) {
                    showLoginPopup();
                } else {
                    ShareContentBusiness shareContentBusiness = new ShareContentBusiness(WebViewNewActivity.this, currentUrl);
                    shareContentBusiness.setSource(1);
                    shareContentBusiness.showShareContentPopup();
                }
            }
        });

        sponsorButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                completeSponsor();
            }
        });

        closeTopLeftButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                closeActivity();
            }
        });

        closeTopRightButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                closeActivity();
            }
        });
    }

    /**
     * The keyboard hide is posted to the UI thread, and finish then runs with a slide-out-to-right
     * transition.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardHelper.hideKeyboard(WebViewNewActivity.this);
            }
        });
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Opens the like/share list for currentUrl and logs the tap.
     */
    private void openLikeList() {
        ActivityNavigator.openOnMediaLikeShare(this, currentUrl, true);
        logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_click_list_like);
    }

    /**
     * Builds a fresh option dialog each time, with back, reload and forward buttons plus the share
     * menu. Any dialog still showing is dismissed first, so only one is open at a time.
     */
    private void showOptionDialog() {
        // The navigation state is read once when the dialog opens. Each button's click handler
        // then re-reads it, so the enabled state and alpha follow the history as the user moves
        // through it.
        boolean canBack = false;
        boolean canForward = false;
        if (webView != null) {
            canBack = webView.canGoBack();
            canForward = webView.canGoForward();
        }

        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
            optionDialog = null;
        }

        optionDialog = new OptionDialog(this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View contentView = inflater.inflate(R.layout.dialog_option_web_view, null, false);

        final View backView = contentView.findViewById(R.id.button_back);
        View reloadView = contentView.findViewById(R.id.button_reload);
        final View forwardView = contentView.findViewById(R.id.button_forward);

        if (backView != null) {
            backView.setEnabled(canBack);
            // Disabled navigation buttons are drawn at half opacity as well as being disabled.
            backView.setAlpha(canBack ? 1.0f : 0.5f);
            backView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        if (backView != null) {
                            boolean canBack = webView.canGoBack();
                            backView.setEnabled(canBack);
                            backView.setAlpha(canBack ? 1.0f : 0.5f);
                        }
                        if (forwardView != null) {
                            boolean canForward = webView.canGoForward();
                            forwardView.setEnabled(canForward);
                            forwardView.setAlpha(canForward ? 1.0f : 0.5f);
                        }
                    }
                }
            });
        }

        if (reloadView != null) {
            reloadView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (webView != null) {
                        webView.reload();
                        if (backView != null) {
                            boolean canBack = webView.canGoBack();
                            backView.setEnabled(canBack);
                            backView.setAlpha(canBack ? 1.0f : 0.5f);
                        }
                        if (forwardView != null) {
                            boolean canForward = webView.canGoForward();
                            forwardView.setEnabled(canForward);
                            forwardView.setAlpha(canForward ? 1.0f : 0.5f);
                        }
                    }
                }
            });
        }

        if (forwardView != null) {
            forwardView.setEnabled(canForward);
            forwardView.setAlpha(canForward ? 1.0f : 0.5f);
            forwardView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                        if (backView != null) {
                            boolean canBack = webView.canGoBack();
                            backView.setEnabled(canBack);
                            backView.setAlpha(canBack ? 1.0f : 0.5f);
                        }
                        if (forwardView != null) {
                            boolean canForward = webView.canGoForward();
                            forwardView.setEnabled(canForward);
                            forwardView.setAlpha(canForward ? 1.0f : 0.5f);
                        }
                    }
                }
            });
        }

        RecyclerView rvMenu = contentView.findViewById(R.id.recycler_view);

        // The menu list is built only on first use, so its entries keep the feedModel value
        // captured at that time.
        if (shareItems == null) {
            initShareItems();
        }

        MenuAdapter menuAdapter = new MenuAdapter(shareItems);
        menuAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // The item types come from initShareItems: 192 shares the page, 102 copies
                // currentUrl and 240 opens currentUrl outside the app. Any other type does
                // nothing.
                if (item instanceof ListItem) {
                    int type = ((ListItem) item).getType();
                    switch (type) {
                        case 192:
                            logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_click_share);
                            if (appController.getAccountManager().isAnonymousLogin()) {
                                showLoginPopup();
                            } else {
                                ShareContentBusiness shareContentBusiness = new ShareContentBusiness(WebViewNewActivity.this, currentUrl);
                                shareContentBusiness.setSource(1);
                                shareContentBusiness.showShareContentPopup();
                            }
                            break;
                        case 102:
                            TextHelper.copyToClipboard(WebViewNewActivity.this, currentUrl);
                            showToastRes(R.string.copy_to_clipboard);
                            logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_opt_copy);
                            break;
                        case 240:
                            if (!TextUtils.isEmpty(currentUrl)) {
                                ActivityNavigator.openUri(WebViewNewActivity.this, Uri.parse(currentUrl));
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The dialog closes after any item click, including items that are not ListItem
                // instances or have an unknown type.
                optionDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }
        });

        BaseRecyclerAdapter.setupRecyclerView(this, rvMenu, null, menuAdapter, false);

        optionDialog.setContentView(contentView);
        optionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        optionDialog.show();
    }

    /**
     * Creates the three menu entries in display order. Each entry carries its type code, which
     * showOptionDialog switches on.
     */
    private void initShareItems() {
        shareItems = new ArrayList<>();
        shareItems.add(new ListItem(resources.getString(R.string.share), R.drawable.ic_bottom_list_share, feedModel, 192));
        shareItems.add(new ListItem(resources.getString(R.string.dialog_copy_content), R.drawable.ic_bottom_copy_link, feedModel, 102));
        shareItems.add(new ListItem(resources.getString(R.string.onmedia_open_url_by_browser), R.drawable.ic_bottom_open_in_browser, feedModel, 240));
    }

    private void sendComment() {
        // Empty input returns before anything changes. Without a connection, the user sees a toast
        // and the text is kept.
        if (commentEditText.getText().toString().length() == 0) {
            return;
        }
        if (!NetworkUtils.isConnected(WebViewNewActivity.this)) {
            showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        Logger.d(TAG, "send text: " + commentEditText.getText().toString());

        // Tagged users and the tag text are read before clearAll, which would otherwise empty
        // both.
        String contentCommentJson = FeedManager.tagsToJson(FeedManager.toTagMochas(commentEditText.getUserInfo()));

        // The comment text is read with its tags and reduced to raw text, which is then sent
        // alongside the separate tag JSON.
        String text = commentEditText.getTextTag();
        text = TextHelper.getRawText(text);

        commentEditText.clearAll();
        Logger.d(TAG, "text after getRaw: " + text);

        // The comment count is raised locally before the request is sent, and a failed request
        // does not lower it again.
        incrementCommentCount();

        // The comment is attached to the feed item only while the user is still on the launched
        // page. Otherwise it is sent for currentUrl with an empty action id and no feed content.
        String actionId = "";
        FeedContent feedContent = null;
        if (feedModel != null && currentUrl.equals(actionUrl)) {
            actionId = feedModel.getBase64RowId();
            feedContent = feedModel.getFeedContent();
        }
        onMediaService.logAppV6(currentUrl, "", feedContent, FeedModelOnMedia.ActionLogApp.COMMENT, text, actionId, contentCommentJson, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "actionComment: onresponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a parsed "code" of 200 counts as success. Any other code, a missing
                    // code, or unparsable JSON shows the generic error toast.
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            showToastRes(R.string.comment_success);
                        } else {
                            showToastRes(R.string.e601_error_but_undefined);
                        }
                    } else {
                        showToastRes(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d(TAG, "Response error" + volleyError.getMessage());
                showToastRes(R.string.e601_error_but_undefined);
            }
        });

        logSelectContent(gaCategory, gaAction, R.string.ga_onmedia_label_comment);
    }

    /**
     * Claims the sponsor reward and shows a waiting dialog that is dismissed on either outcome. On
     * success sponsorComplete is set, so the refreshed UI shows the claim button disabled.
     */
    private void completeSponsor() {
        Logger.i(TAG, "handleSponsorComplete: ");
        showLoadingWithRes(null, R.string.waiting);
        SpointManager.getInstance(appController).completeSponsor(sponsorId, new SpointManager.ResultListener() {
            @Override
            public void onFailed(int code, String message) {
                dismissLoadingDialog();
                showToastWithDuration(message, Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(String msg) {
                dismissLoadingDialog();
                showToastWithDuration(msg, Toast.LENGTH_LONG);
                sponsorComplete = true;
                updateSponsorUi();
            }
        });
    }

    /**
     * Only the positive button has a listener, and it finishes the activity. Cancel just closes
     * the dialog and keeps the page open.
     */
    private void showExitSurveyDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
        confirmDialog.setTitle(R.string.note_title);
        confirmDialog.setMessage(resources.getString(R.string.msg_exit_survey));
        confirmDialog.setPositiveText(resources.getString(R.string.ok));
        confirmDialog.setNegativeText(resources.getString(R.string.cancel));
        confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object message) {
                finish();
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows the data-usage notice before anything is loaded. Skip finishes the activity, and
     * Continue runs the same load, report, like fetch and comment-enable steps as onCreate's
     * direct branch.
     */
    private void showFeeDataDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, false);
        confirmDialog.setTitle(resources.getString(R.string.note_title));
        confirmDialog.setMessage(resources.getString(R.string.notification_fee_data));
        confirmDialog.setNegativeText(resources.getString(R.string.skip));
        confirmDialog.setPositiveText(resources.getString(R.string.cont));
        confirmDialog.setNegativeListener(new ResultCallback<Object>() {
            @Override
            public void onResult(Object object) {
                finish();
            }
        });
        confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object message) {
                loadCurrentUrl();
                logOpenWebview();

                fetchLikeTitle(actionUrl);

                sendCommentButton.setClickable(true);
            }
        });
        confirmDialog.show();
        // Sending stays disabled until the user continues, because no page has been loaded yet.
        sendCommentButton.setClickable(false);

        // Records when the notice was shown and how many times it has been shown;
        // canLoadWithoutNotice reads both. For example, a stored count of 3 becomes 4, and from
        // then on the count check there no longer passes, so no further notice is shown.
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.put("PREF_LAST_TIME_SHOW_DIALOG_WEB", System.currentTimeMillis());

        int count = prefs.get("PREF_COUNT_SHOW_DIALOG_WEB", Integer.class, 0);
        prefs.put("PREF_COUNT_SHOW_DIALOG_WEB", count + 1);
    }

    /**
     * Any running timer is cancelled first, so repeated calls never run two countdowns. The UI is
     * painted once immediately. With a timeout of zero or less, no timer is started and the claim
     * button shows at once.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        updateSponsorUi();
        if (sponsorTimeoutSeconds > 0) {
            timeoutTimer = new Timer();
            TimerTask mTimeoutTimerTask;
            mTimeoutTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread once per second after a one-second
                    // delay. Example: starting at 3, the ticks give 2, 1 and then 0, which cancels
                    // the timer and switches the UI to the claim button.
                    sponsorTimeoutSeconds--;
                    Logger.i(TAG, "mTimeoutTimerTask run: " + sponsorTimeoutSeconds);
                    if (sponsorTimeoutSeconds <= 0) {
                        cancelTimeoutTimer();
                    }
                    // All view changes go through updateSponsorUi, which moves them to the UI
                    // thread.
                    updateSponsorUi();
                }
            };
            timeoutTimer.schedule(mTimeoutTimerTask, 1000, 1000);
        }
    }

    /**
     * Safe to call repeatedly: it does nothing when no timer is set, and it clears the field so a
     * later start creates a new Timer.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * A TimerTask is used here only as a Runnable for runOnUiThread. While seconds remain, the
     * countdown text is shown with the seconds and amount. At zero or below, the claim button
     * shows the amount and stays disabled once sponsorComplete is set.
     */
    private void updateSponsorUi() {
        WebViewNewActivity.this.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                if (sponsorTimeoutSeconds > 0) {
                    if (sponsorTimeoutText != null) {
                        sponsorTimeoutText.setVisibility(View.VISIBLE);
                        sponsorTimeoutText.setText(String.format(resources.getString(R.string.sponsor_timeout), sponsorTimeoutSeconds, sponsorAmount));
                    }
                    if (sponsorButton != null) {
                        sponsorButton.setVisibility(View.GONE);
                    }
                } else {
                    if (sponsorTimeoutText != null) {
                        sponsorTimeoutText.setVisibility(View.GONE);
                    }
                    if (sponsorButton != null) {
                        sponsorButton.setVisibility(View.VISIBLE);
                        sponsorButton.setEnabled(!sponsorComplete);
                        sponsorButton.setText(String.format(resources.getString(R.string.sponsor_button), sponsorAmount));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These three request codes carry a chat thread id on success. The id defaults to -1 when
        // the extra is missing, and this screen finishes after opening the chat.
        if (requestCode == 21 || requestCode == 31 || requestCode == 39) {
            if (resultCode == RESULT_OK && data != null) {
                int threadId = data.getIntExtra("thread_id", -1);
                ActivityNavigator.openChatDetail(this, threadId, 1);
                finish();
            }
        } else if (requestCode == 123) {
            // With no pending callback nothing is delivered. With no result data the WebView gets
            // null.
            if (fileChooserCallback == null) return;
            if (data == null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
                return;
            }
            try {
                Uri[] result = null;
                Uri uri = data.getData();
                // A single picked Uri is passed on as a one-element array. A result without data
                // is answered with an empty array rather than null.
                if (uri != null) {
                    Logger.w(TAG, TAG + " # result.getPath()=" + uri.getPath());
                    result = new Uri[]{uri};
                    fileChooserCallback.onReceiveValue(result);
                } else {
                    fileChooserCallback.onReceiveValue(new Uri[0]);
                }

                // Cleared after answering. If the callback throws, it is only logged and the
                // callback stays stored.
                fileChooserCallback = null;
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Back is handled in this order: a shown custom view is closed first, then the WebView goes
     * back in history, and only on the first page does the activity confirm or close.
     */
    @Override
    public void onBackPressed() {
        if (customViewContainer != null && customView != null) {
            Logger.d(TAG, "mCustomViewContainer !null");
            chromeClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (confirmBack) {
                showExitSurveyDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and its field nulled, so code that checks webView for null
        // skips it afterwards. The sponsor timer is also cancelled so no tick runs after the
        // activity is gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        cancelTimeoutTimer();
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        // The WebView's pause and resume follow the activity's, so page timers and media pause
        // with the screen.
        super.onPause();
        webView.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    /**
     * Saved state takes priority over the intent, so a recreated activity keeps what it had,
     * including the remaining sponsor countdown. Missing values get defaults: false for flags, 0
     * for the feed type and the sponsor amount, and 1 for the sponsor timeout.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void readArguments(Bundle savedInstanceState) {
        String orientation = "0";

        if (savedInstanceState != null) {
            actionUrl = savedInstanceState.getString("data");
            feedType = savedInstanceState.getInt("feed_type", 0);

            fullscreen = savedInstanceState.getBoolean("webview_fullscreen", false);
            paymentMode = savedInstanceState.getBoolean("webview_payment", false);
            sponsorEnabled = savedInstanceState.getBoolean("webview_sponsor", false);
            sponsorId = savedInstanceState.getString("sponsor_id");
            sponsorTimeoutSeconds = savedInstanceState.getInt("sponsor_time_out", 1);
            sponsorAmount = savedInstanceState.getInt("sponsor_amount", 0);
            confirmBack = savedInstanceState.getBoolean("webview_confirm_back", false);
            orientation = savedInstanceState.getString("webview_orientation", "0");
            onMediaMode = savedInstanceState.getBoolean("webview_on_media", false);
            webTitle = savedInstanceState.getString("webview_title", "");

            closeMode = savedInstanceState.getString("webview_close", "");
            expandMode = savedInstanceState.getString("webview_expand", "");
        } else if (getIntent() != null) {
            actionUrl = getIntent().getStringExtra("data");
            feedType = getIntent().getIntExtra("feed_type", 0);

            fullscreen = getIntent().getBooleanExtra("webview_fullscreen", false);
            paymentMode = getIntent().getBooleanExtra("webview_payment", false);
            sponsorEnabled = getIntent().getBooleanExtra("webview_sponsor", false);
            sponsorId = getIntent().getStringExtra("sponsor_id");
            sponsorTimeoutSeconds = getIntent().getIntExtra("sponsor_time_out", 1);
            sponsorAmount = getIntent().getIntExtra("sponsor_amount", 0);
            confirmBack = getIntent().getBooleanExtra("webview_confirm_back", false);
            // Intent string extras can be null. Orientation is normalized to "0" below, and the
            // mode and title checks later use null-tolerant comparisons.
            orientation = getIntent().getStringExtra("webview_orientation");
            onMediaMode = getIntent().getBooleanExtra("webview_on_media", false);
            webTitle = getIntent().getStringExtra("webview_title");

            closeMode = getIntent().getStringExtra("webview_close");
            expandMode = getIntent().getStringExtra("webview_expand");
        }

        if (TextUtils.isEmpty(orientation)) {
            orientation = "0";
        }

        // When no title is passed, page loads set the title. applyLayoutMode turns this off again
        // in on-media mode.
        titleFromPage = TextUtils.isEmpty(webTitle);

        // "1" locks portrait and "2" locks landscape. Any other value leaves the orientation
        // unchanged.
        if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("2".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onStop() {
        // Tells the feed manager to refresh its feeds when the screen stops, so like and comment
        // counts changed here can show elsewhere.
        feedProvider.notifyFeedUpdate(true, false);
        super.onStop();
    }

    /**
     * Returns false only when the data notice should be shown. Free-data domains never need it.
     * Otherwise it is considered only for mobile subscribers on connection type 0 whose notice
     * count is 3 or less. Among those, it is shown when TimeHelper.isExpired reports the last
     * notice time as expired. Every other case loads directly.
     */
    private boolean canLoadWithoutNotice(String originalUrl) {
        if (isFreeDataDomain(originalUrl)) {
            return true;
        }

        int lastInput = AppPrefs.getInstance().get("PREF_COUNT_SHOW_DIALOG_WEB", Integer.class, 0);
        if (appController.getAccountManager().isMobileSubscriber() && NetworkUtils.getConnectionType(this) == 0 && lastInput <= 3) {
            return !TimeHelper.isExpired(AppPrefs.getInstance().get("PREF_LAST_TIME_SHOW_DIALOG_WEB",
                    Long.class, 0L));
        }
        return true;
    }

    /**
     * Skipped outside on-media mode and in fullscreen or payment mode. The URL is normalized
     * before the duplicate check, so two spellings of the same page that normalize alike trigger
     * only one request.
     */
    private void fetchLikeTitle(String url) {
        if (!onMediaMode || fullscreen || paymentMode) {
            return;
        }

        String finalUrl = TextHelper.normalizeUrl(url);
        if (!TextUtils.isEmpty(lastLikeUrl) && finalUrl.equals(lastLikeUrl)) {
            return;
        }
        lastLikeUrl = finalUrl;

        onMediaService.getLikeTitle(finalUrl, new FeedModelListener.ActionLoadCallback() {
                    @Override
                    public void onActionLoaded(RestAllFeedAction action) {
                        // Non-200 responses are ignored. A blacklisted page gets a non-cancelable
                        // warning whose only button closes the screen. Otherwise the like state,
                        // like users, ad links and like total are taken from the response.
                        if (action.getCode() == 200) {
                            if (action.getIsBlackList() == 1) {
                                // An SSL or blacklist dialog already showing blocks a second one,
                                // so the two never stack.
                                if (sslDialogShowing) {
                                    return;
                                }

                                new AlertDialog.Builder(new ContextThemeWrapper(WebViewNewActivity.this, R.style.DialogWebView))
                                        .setTitle(resources.getString(R.string.warning))
                                        .setCancelable(false)
                                        .setMessage(R.string.content_fishing_wap)
                                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                sslDialogShowing = false;
                                                finish();
                                            }
                                        }).show();
                                sslDialogShowing = true;
                            } else {
                                isLiked = action.getIsLike() != 0;
                                userLikes = action.getUserLikes();

                                if (isLiked) {
                                    likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
                                } else {
                                    likeButton.setImageResource(R.drawable.ic_onmedia_like);
                                }

                                // Ad fields keep their previous values when the response leaves
                                // them null.
                                if (action.getAdsImageUrl() != null) {
                                    Logger.i(TAG, action.getAdsImageUrl());
                                    adsImageUrl = action.getAdsImageUrl();
                                }
                                if (action.getAdsUrl() != null) {
                                    Logger.i(TAG, action.getAdsUrl());
                                    adsUrl = action.getAdsUrl();
                                }
                                totalLike = action.getTotalLike();

                                loadAdsImage();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.d(TAG, "getTitleLike onErrorResponse: " + volleyError.toString());
                    }
                });
    }

    /**
     * Passes the ad layout, image view, WebView and click URL to the image loader. Nothing is
     * loaded while the ad image URL is empty.
     */
    private void loadAdsImage() {
        if (!TextUtils.isEmpty(adsImageUrl)) {
            ImageLoader.getInstance(appController.getApplicationContext()).displayWebViewImage(bottomAdsLayout, bottomAdImage, webView, adsImageUrl, adsUrl);
        }
    }

    private boolean isFreeDataDomain(String originalUrl) {
        try {
            String host = Uri.parse(originalUrl).getHost();
            Logger.i(TAG, "isFreeDataDomain: " + host);
            String domainConfig = appController.getServerConfig().getConfig("domain.free.data");
            String[] domains = domainConfig.split(";");
            for (String domain : domains) {
                if (host.equals(domain)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        return false;
    }

    /**
     * Handles fullscreen page elements such as video, page progress and file picking.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view is refused at once by reporting it hidden, so only one view is
            // ever in the container.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            Logger.d(TAG, "onShowCustomView");
            customView = view;
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
            }
            customViewCallback = callback;
        }

        /**
         * The requested orientation is ignored, and the view is shown the same way as in the
         * two-argument overload.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Undoes onShowCustomView: shows the page again, removes the view from the container
            // and tells the WebView it is hidden. Nulling customView lets Back return to normal
            // navigation.
            if (customView != null) {
                customView.setVisibility(View.GONE);
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (customViewContainer != null) {
                    customViewContainer.setVisibility(View.GONE);
                    customViewContainer.removeView(customView);
                }
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                customView = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress below 20 is shown as 20, so the bar never looks empty while loading.
            if (newProgress < 20) {
                newProgress = 20;
            }

            // From 80 percent on, currentUrl follows the WebView's URL after normalizing and
            // cleaning it. Share, copy, likes and refresh all use this value, so it may lag until
            // a page is mostly loaded.
            if (newProgress >= 80 && !TextUtils.isEmpty(view.getUrl())) {
                currentUrl = TextHelper.normalizeUrl(view.getUrl());
                currentUrl = ListUtils.cleanUrl(currentUrl);
            }

            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // Example: progress 5 shows as 20 and stays visible, 85 also records the URL, and
                // 95 hides the bar.
                progressBar.setVisibility(newProgress >= 90 ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            try {
                // Only images can be picked, through a system chooser under request code 123,
                // which onActivityResult answers. Returning true keeps the WebView waiting for
                // that answer. On an exception it returns false, so the WebView treats the chooser
                // as not shown.
                fileChooserCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startIntentForResult(Intent.createChooser(i, "Image Browser"), 123, false);
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
                return false;
            }
        }
    }

    /**
     * Keeps the title, refresh indicator and loading dialog in step with page loads, and decides
     * which URLs the WebView may open itself.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String paramString,
                                  Bitmap paramBitmap) {
            super.onPageStarted(webView, paramString, paramBitmap);
            Logger.d(TAG, "onPageStarted: " + paramString);

            // With titleFromPage on, the title shows the domain as soon as a load starts and again
            // when it finishes, which covers redirects to another domain.
            if (titleFromPage && titleTextView != null) {
                titleTextView.setText(TextHelper.getDomain(paramString));
            }
        }

        @Override
        public void onPageFinished(WebView webView, String paramString) {
            Logger.d(TAG, "onPageFinished currentUrl: " + currentUrl + "\nactionUrl: " + actionUrl + "\nurl: " + paramString);
            // Passes currentUrl as last recorded by onProgressChanged, not the finished page's own
            // URL argument.
            fetchLikeTitle(currentUrl);

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            // Closes the loading dialog that applyLayoutMode opened for fullscreen pages.
            if (fullscreen) {
                dismissLoadingDialog();
            }

            if (titleFromPage && titleTextView != null) {
                titleTextView.setText(TextHelper.getDomain(paramString));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.d(TAG, "shouldOverrideUrlLoading currentUrl: " + currentUrl + "\nurl: " + url);
            // Returning true stops the WebView from loading the URL. URLs handled by
            // ListUtils.handleUrl and any non-network scheme are stopped, and http and https links
            // load in the WebView.
            if (ListUtils.handleUrl(WebViewNewActivity.this, webView, url)) {
                return true;
            }
            return !URLUtil.isNetworkUrl(url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            if (sslDialogShowing) {
                return;
            }

            new AlertDialog.Builder(new ContextThemeWrapper(WebViewNewActivity.this, R.style.DialogWebView))
                    .setTitle(resources.getString(R.string.warning))
                    .setCancelable(false)
                    .setMessage(resources.getString(R.string.notification_error_ssl_cert_invalid))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sslDialogShowing = false;
                            handler.proceed();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sslDialogShowing = false;
                            handler.cancel();
                            onBackPressed();
                        }
                    })
                    .show();
            sslDialogShowing = true;
        }
    }

    /**
     * Sets the feed item's like flag and icon and moves its like count by one. Calling it with the
     * opposite value undoes a change. For example, a count of 10 becomes 11 on a like and returns
     * to 10 on rollback.
     */
    private void updateLikeState(FeedModelOnMedia entry, boolean value) {
        if (value) {
            entry.setIsLike(1);
            likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
        } else {
            entry.setIsLike(0);
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
        }
        int newLikeCount = entry.getFeedContent().getCountLike() + (value ? 1 : -1);
        entry.getFeedContent().setCountLike(newLikeCount);
    }

    // neu dang o trang chu wapsite
    private void incrementCommentCount() {
        // Only comments made on the launched page count toward the feed item, and the change is
        // local to the model.
        if (currentUrl.equals(actionUrl) && feedModel != null) {
            int count = feedModel.getFeedContent().getCountComment();
            feedModel.getFeedContent().setCountComment(count + 1);
        }
    }

    /**
     * Applies the like toggle to the feed item immediately and then reports it. If the request
     * fails or returns no code 200, the toggle is rolled back and an error toast is shown.
     */
    public void likeFeed(FeedModelOnMedia entry) {
        if (!NetworkUtils.isConnected(this)) {
            showToastRes(R.string.no_connectivity_check_again);
            return;
        }

        // Holds the state before the toggle, so the callbacks know whether a like or an unlike was
        // sent and how to roll it back.
        boolean isLike = entry.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp type = isLike ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;
        updateLikeState(entry, !isLike);

        onMediaService.logAppV6(entry.getFeedContent().getUrl(), "", entry.getFeedContent(), type, "", entry.getBase64RowId(), "", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "actionLike: onresponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // After a like, the current user is put first and the list is cut to
                            // two entries. For example, [A, B] becomes [me, A, B] and then [me,
                            // A].
                            if (!isLike) {
                                userLikes.add(0, new UserInfo(currentUserInfo.getMsisdn(), currentUserInfo.getName()));
                                if (userLikes.size() > 2) {
                                    ArrayList<UserInfo> newList = new ArrayList<>();
                                    newList.add(0, userLikes.get(0));
                                    newList.add(1, userLikes.get(1));
                                    userLikes = newList;
                                }
                            } else {
                                // After an unlike, a single entry is cleared whoever it is, and
                                // with two entries only the current user's entry is removed. Any
                                // other size is just logged.
                                if (userLikes.size() == 0) {
                                    Logger.d(TAG, "Loi roi, size phai khac 0");
                                } else if (userLikes.size() == 1) {
                                    userLikes.clear();
                                } else if (userLikes.size() == 2) {
                                    int index = -1;
                                    for (int i = 0; i < userLikes.size(); i++) {
                                        if (userLikes.get(i).getMsisdn().equals(currentUserInfo.getMsisdn())) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (index != -1) {
                                        userLikes.remove(index);
                                    }
                                } else {
                                    Logger.d(TAG, "Loi roi, size phai < 3");
                                }
                            }
                        } else {
                            updateLikeState(entry, isLike);
                            showToastRes(R.string.e601_error_but_undefined);
                        }
                    } else {
                        updateLikeState(entry, isLike);
                        showToastRes(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    updateLikeState(entry, isLike);
                    showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                updateLikeState(entry, isLike);
                showToastRes(R.string.e601_error_but_undefined);
            }
        });
    }

    /**
     * The page-level version of updateLikeState. It changes isLiked, the icon and totalLike, and
     * leaves any feed item untouched.
     */
    private void updateLikeUi(boolean value) {
        if (value) {
            likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
            isLiked = true;
        } else {
            isLiked = false;
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
        }
        totalLike += value ? 1 : -1;
    }

    /**
     * value is the current like state. true sends an unlike and false sends a like, and the UI is
     * switched to the new state before the request. This is logged against currentUrl with no feed
     * content or row id.
     */
    public void likeUrl(boolean value) {
        if (!NetworkUtils.isConnected(this)) {
            showToastRes(R.string.no_connectivity_check_again);
            return;
        }

        FeedModelOnMedia.ActionLogApp type = value ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;
        updateLikeUi(!value);

        onMediaService.logAppV6(currentUrl, "", null, type, "", "", "", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "actionLike: onresponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            if (!value) {
                                userLikes.add(0, new UserInfo(currentUserInfo.getMsisdn(), currentUserInfo.getName()));
                                if (userLikes.size() > 2) {
                                    ArrayList<UserInfo> newList = new ArrayList<>();
                                    newList.add(0, userLikes.get(0));
                                    newList.add(1, userLikes.get(1));
                                    userLikes = newList;
                                }
                            } else {
                                if (userLikes.size() == 0) {
                                    Logger.d(TAG, "Loi roi, size phai khac 0");
                                } else if (userLikes.size() == 1) {
                                    userLikes.clear();
                                } else if (userLikes.size() == 2) {
                                    int index = -1;
                                    for (int i = 0; i < userLikes.size(); i++) {
                                        if (userLikes.get(i).getMsisdn().equals(currentUserInfo.getMsisdn())) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (index != -1) {
                                        userLikes.remove(index);
                                    }
                                } else {
                                    Logger.d(TAG, "Loi roi, size phai < 3");
                                }
                            }
                        } else {
                            // Calling updateLikeUi with the original value restores the state from
                            // before the tap.
                            updateLikeUi(value);
                            showToastRes(R.string.e601_error_but_undefined);
                        }
                    } else {
                        updateLikeUi(value);
                        showToastRes(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    updateLikeUi(value);
                    showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                updateLikeUi(value);
                showToastRes(R.string.e601_error_but_undefined);
            }
        });
    }
}
