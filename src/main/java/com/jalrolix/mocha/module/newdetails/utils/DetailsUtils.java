package com.jalrolix.mocha.module.newdetails.utils;

/**
 * State shared by the news screens while the app runs: the count of new articles shown on the news
 * home badge, whether the home list or the category pages must reload, how deep the article
 * screens are stacked, and the campaign a push or deep link came from (sent with link-click logs).
 */
public class DetailsUtils {
    /**
     * Article screens stacked in NetNews: the close button shows above 1.
     */
    public static int detailDepth = 1;
    /**
     * Article screens opened in the current NewsDetailActivity.
     */
    public static int openedDetailCount = 1;

    private static DetailsUtils instance;

    private int newsCount;
    private boolean pendingRefresh;
    private boolean needReload;
    private String sourceName = "";

    public static synchronized DetailsUtils getInstance() {
        if (instance == null) instance = new DetailsUtils();
        return instance;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Set when the favourite categories or the location change: the news home and its pages must
     * be loaded again. Reading it does not clear it.
     */
    public boolean isNeedReload() {
        return needReload;
    }

    /**
     * Setting it also marks the home list for a refresh on its next start.
     */
    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
        if (needReload) pendingRefresh = true;
    }

    /**
     * Remembers the campaign id of the push that opened the app; later link clicks are logged with
     * it as their source.
     */
    public void trackCampaign(String campaignId) {
        sourceName = campaignId == null ? "" : campaignId;
    }

    public String getSourceName() {
        return sourceName;
    }
}
