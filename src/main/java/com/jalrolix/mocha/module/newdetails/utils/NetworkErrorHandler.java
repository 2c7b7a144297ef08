package com.jalrolix.mocha.module.newdetails.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.activity.NewsDetailActivity;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinDetailActivity;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;

import java.nio.charset.StandardCharsets;

/**
 * Network checks of the news screens and the one way an article is opened from a list.
 */
public final class NetworkErrorHandler {
    /**
     * Site that relative article links of the news service belong to.
     */
    public static final String NEWS_SITE = "http://netnews.example/";

    private NetworkErrorHandler() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtils.isConnected(context);
    }

    /**
     * Tells the user the connection is gone.
     */
    public static void showNetworkError(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        ToastUtils.showToast(activity, R.string.no_connectivity_check_again);
    }

    /**
     * The url as URL-safe text for a path or query value: Base64 of its UTF-8 bytes, on one line.
     * Null for an empty url.
     */
    public static String encode(String url) {
        if (TextUtils.isEmpty(url)) return null;
        return Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Opens an article from a list. A Tiin article opens the Tiin detail screen. A news article
     * whose status is 444 or whose type is 151 or 0 is only a link and opens in the web view; type
     * 135 plays as a video; any other opens the news detail screen (fullData: the item already
     * holds its body).
     */
    public static void openDetail(BaseSlidingFragmentActivity activity, NewsItem item, boolean fullData) {
        if (activity == null || item == null) return;
        if (item instanceof TiinModel) {
            Intent intent = new Intent(activity, TiinDetailActivity.class);
            intent.putExtra("module", item);
            intent.putExtra("fromTiin", fullData);
            activity.startActivity(intent);
        } else if (item.getStatus() == 444 || item.getType() == 151 || item.getType() == 0) {
            String url = item.getUrl();
            if (TextUtils.isEmpty(url)) return;
            if (!url.contains(NEWS_SITE) && !url.startsWith("http://") && !url.startsWith("https://"))
                url = NEWS_SITE + url;
            DomainConfig.openWebViewWithFlag(ApplicationController.getInstance(), activity, url);
        } else if (item.getType() == 135) {
            ApplicationController.getInstance().getAppComponent().settings()
                    .openVideo(activity, MediaListUtils.toVideo(item));
        } else {
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("KEY_NEWS_ITEM_SELECT", item);
            intent.putExtra("full_data", fullData);
            activity.startActivity(intent);
        }
    }
}
