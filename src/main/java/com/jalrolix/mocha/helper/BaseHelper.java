package com.jalrolix.mocha.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.OnMediaViewImageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.restful.WSOnMedia;

import org.json.JSONObject;

import java.util.ArrayList;

import app.call.FeedManager;
import app.listener.FeedModelListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

/**
 * The actions on an OnMedia feed that every screen showing feeds shares: the option, share and
 * copy menus (the chosen item id goes back to the screen's OnViewObjectListener), opening a
 * feed's content (through the screen's FeedModelListener), its images, its links, the author's
 * profile, and the composer that shares a feed or a link with a status.
 * <p>
 * Menu ids: 135 share on OnMedia (then open), 153 share on Facebook; 192 share now, 193 share
 * with a status, 635 send to a friend, 644 share to other apps, 215 who shared it; 101 edit,
 * 100 delete, 102 copy link, 226 copy text, 205 unfollow, 206 report.
 */
public class BaseHelper {
    private static final String TAG = BaseHelper.class.getSimpleName();

    private final BaseSlidingFragmentActivity activity;
    private final ApplicationController app;

    public BaseHelper(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        this.app = (ApplicationController) activity.getApplicationContext();
    }

    // ---- content

    /**
     * A tap on a feed's media, logged as a tap on the media of the screen's GA category.
     */
    public void handleClickMedia(FeedModelOnMedia feed, int gaCategory, int gaAction,
                                 FeedModelListener listener, OnViewObjectListener menuListener) {
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_news));
        showOptionsMenu(feed, listener, menuListener);
    }

    /**
     * With feed sharing switched on (remote config) a song or video first offers to be shared:
     * "share on OnMedia" (135, the screen then calls processFeed) or "share on Facebook" (153).
     * Anything else opens at once.
     */
    public void showOptionsMenu(FeedModelOnMedia feed, FeedModelListener listener, OnViewObjectListener menuListener) {
        if (feed == null || feed.getFeedContent() == null) return;
        boolean media = FeedContentUtils.isAudioMedia(feed) || FeedContentUtils.isVideoMedia(feed)
                || FeedContentUtils.isFilmMedia(feed);
        // With no listener the caller opens the content from the menu's choice, so it is shown.
        if (media && (listener == null || feed.getIsShare() != 1 && app.getStrangerMusicManager().isFeedShareEnabled())) {
            ArrayList<ListItem> items = new ArrayList<>();
            items.add(new ListItem(activity.getString(R.string.feed_opt_share_onmedia), -1, feed, 135));
            items.add(new ListItem(activity.getString(R.string.feed_opt_share_facebook), -1, feed, 153));
            DialogHelper.getInstance().showContextMenu(activity, null, items, menuListener);
        } else {
            openContent(feed, listener);
        }
    }

    /**
     * Shares the feed on the user's OnMedia wall (unless it was shared already), then opens its
     * content through the listener (null: the caller opens it).
     */
    public void processFeed(final FeedModelOnMedia feed, final FeedModelListener listener) {
        if (feed == null || feed.getFeedContent() == null) return;
        if (feed.getIsShare() != 1 && NetworkUtils.isConnected(activity)) {
            new WSOnMedia(app).logAppV6(feed.getFeedContent().getUrl(), "", feed.getFeedContent(),
                    FeedModelOnMedia.ActionLogApp.SHARE, "", feed.getBase64RowId(), "", FeedModelOnMedia.ActionFrom.onmedia,
                    response -> {
                        try {
                            if (new JSONObject(response).optInt("code") == 200) {
                                feed.setIsShare(1);
                                feed.getFeedContent().setCountShare(feed.getFeedContent().getCountShare() + 1);
                                activity.showToastRes(R.string.onmedia_share_success);
                            } else {
                                activity.showToastRes(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                        }
                    }, error -> Logger.error(TAG, "share feed", error));
        }
        openContent(feed, listener);
    }

    /**
     * Songs and albums go to onFeedPublished, videos and films to onFeedUpdated, other items
     * with a link to onFeedLoaded, the rest to onFeedRefreshed (the content screen).
     */
    private void openContent(FeedModelOnMedia feed, FeedModelListener listener) {
        if (listener == null) return;
        if (FeedContentUtils.isDeeplinkFeed(feed)) {
            DeepLinkHandler.getInstance().handleDeepLink(activity, feed.getFeedContent().getLink());
        } else if (FeedContentUtils.isAudioMedia(feed)) {
            listener.onFeedPublished(feed);
        } else if (FeedContentUtils.isVideoMedia(feed) || FeedContentUtils.isFilmMedia(feed)) {
            listener.onFeedUpdated(feed);
        } else if (FeedContentUtils.isLinkValid(feed)) {
            listener.onFeedLoaded(feed);
        } else {
            listener.onFeedRefreshed(feed);
        }
    }

    /** A link in the feed: an app deep link opens its screen, a web link the browser screen. */
    public void handleDeepLink(FeedModelOnMedia feed, String link) {
        if (TextUtils.isEmpty(link)) return;
        if (!DeepLinkHandler.getInstance().handleDeepLink(activity, link, false)) {
            ListUtils.openUrl(app, activity, link);
        }
    }

    /**
     * A tap on a feed's action view: the feed's comment screen.
     */
    public void handleClickAction(View view, FeedModelOnMedia feed, int gaCategory, int gaAction) {
        if (feed == null || feed.getFeedContent() == null) return;
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_comment));
        ActivityNavigator.openOnMediaWithFeed(activity, feed.getFeedContent().getUrl(), 9,
                app.getFeedManager().canCopy(feed), feed, 0);
    }

    // ---- menus

    /** The share button: share now, with a status, to a friend, to other apps, who shared it. */
    public void showShareOptions(FeedModelOnMedia feed, OnViewObjectListener listener) {
        if (feed == null || feed.getFeedContent() == null) return;
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.feed_opt_share_now), -1, feed, 192));
        items.add(new ListItem(activity.getString(R.string.feed_opt_write_status), -1, feed, 193));
        items.add(new ListItem(activity.getString(R.string.feed_opt_send_friend), -1, feed, 635));
        items.add(new ListItem(activity.getString(R.string.feed_opt_share_other), -1, feed, 644));
        if (feed.getFeedContent().getCountShare() > 0) {
            items.add(new ListItem(activity.getString(R.string.onmedia_title_user_share), -1, feed, 215));
        }
        DialogHelper.getInstance().showContextMenu(activity, null, items, listener);
    }

    /**
     * The more button. The author may edit a feed that has a row id and delete it; others may
     * unfollow its author and report it. A link is offered for copying, a status text too.
     */
    public void showFeedOptions(FeedModelOnMedia feed, OnViewObjectListener listener) {
        if (feed == null || feed.getFeedContent() == null) return;
        FeedManager feedManager = app.getFeedManager();
        ArrayList<ListItem> items = new ArrayList<>();
        if (feedManager.isFeedOfMine(feed)) {
            if (!TextUtils.isEmpty(feed.getBase64RowId())) {
                items.add(new ListItem(activity.getString(R.string.edit), -1, feed, 101));
            }
            items.add(new ListItem(activity.getString(R.string.delete), -1, feed, 100));
        }
        if (!TextUtils.isEmpty(feed.getFeedContent().getLink())) {
            items.add(new ListItem(activity.getString(R.string.dialog_copy_content), -1, feed, 102));
        }
        if (feedManager.canCopy(feed)) {
            items.add(new ListItem(activity.getString(R.string.onmedia_copy_text), -1, feed, 226));
        }
        if (!feedManager.isFeedOfMine(feed) && feed.getUserInfo() != null) {
            items.add(new ListItem(activity.getString(R.string.feed_opt_unfollow), -1, feed, 205));
            items.add(new ListItem(activity.getString(R.string.onmedia_setting_report), -1, feed, 206));
        }
        DialogHelper.getInstance().showContextMenu(activity, null, items, listener);
    }

    /** A long press on a feed's status text: copy the text (226). */
    public void showCopyTextMenu(FeedModelOnMedia feed, OnViewObjectListener listener) {
        if (feed == null) return;
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.onmedia_copy_text), -1, feed, 226));
        DialogHelper.getInstance().showContextMenu(activity, null, items, listener);
    }

    // ---- composer

    /**
     * The composer with the feed's content: a share with a status, or (isEdit) the author's own
     * post with its status and row id. Posts from the video tab use the same composer.
     */
    public void openWriteStatus(BaseSlidingFragmentActivity activity, FeedContent content, String status,
                                String rowId, boolean isEdit, FeedModelOnMedia.ActionFrom from) {
        Intent intent = new Intent(activity, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 10);
        intent.putExtra("content_data", content);
        intent.putExtra("data", status);
        intent.putExtra("row_id", rowId);
        if (isEdit) {
            FeedModelOnMedia feed = new FeedModelOnMedia();
            feed.setFeedContent(content);
            feed.setUserStatus(status);
            feed.setBase64RowId(rowId);
            intent.putExtra("edit_feed", true);
            intent.putExtra("feeds_data", feed);
        }
        activity.startIntent(intent, true);
    }

    /** Posts a link (from a chat message) on OnMedia: the composer fetches its preview. */
    public void logOnMedia(String url, int gaCategory, int gaAction, FeedModelOnMedia.ActionFrom from) {
        if (TextUtils.isEmpty(url)) return;
        activity.logSelect(gaCategory, gaAction, url);
        Intent intent = new Intent(activity, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 10);
        intent.putExtra("action_type", 2);
        intent.putExtra("data", url);
        activity.startIntent(intent, true);
    }

    // ---- people and images

    /**
     * The profile of a feed's user: the own profile, a saved contact, a stranger; accounts other
     * than app users (user type not 0) open as official accounts.
     */
    public void openUserProfile(UserInfo user) {
        if (user == null || TextUtils.isEmpty(user.getMsisdn())) return;
        String number = user.getMsisdn();
        if (user.getUser_type() != 0) {
            ActivityNavigator.openOfficialDetail(activity, number, user.getName(), user.getAvatar());
            return;
        }
        String myNumber = app.getAccountManager().getJidNumber();
        if (number.equals(myNumber)) {
            ActivityNavigator.openProfile(activity);
            return;
        }
        ActivityNavigator.openContactByNumber(app, activity, number, user.getName(), user.getAvatar(), null, -1);
    }

    /** The images of a feed, opened at the one tapped. */
    public void handleClickImage(FeedModelOnMedia feed, int position, int feedFrom) {
        if (feed == null || feed.getFeedContent() == null || feed.getFeedContent().getListImage() == null) return;
        ArrayList<ImageProfile> images = new ArrayList<>();
        for (FeedContent.ImageContent image : feed.getFeedContent().getListImage()) {
            ImageProfile profile = new ImageProfile();
            profile.setIdServerString(image.getIdImage());
            profile.setImageUrl(image.getImageUrl());
            images.add(profile);
        }
        UserInfo owner = feed.getUserInfo();
        showProfileImages(activity, owner != null ? owner.getName() : null, owner != null ? owner.getMsisdn() : null,
                images, position, feed.getFeedContent().getItemType(), feedFrom, false);
    }

    /** A user's album (the images of the profile), opened at position. */
    public void openAlbum(String name, String msisdn, ArrayList<ImageProfile> images, int position,
                          String itemType, int feedFrom) {
        showProfileImages(activity, name, msisdn, images, position, itemType, feedFrom, false);
    }

    /**
     * The image viewer; images may be null (the viewer loads the user's album). openProfile: opened
     * from a profile's avatar.
     */
    public static void showProfileImages(Context context, String name, String msisdn, ArrayList<ImageProfile> images,
                                         int position, String itemType, int feedFrom, boolean openProfile) {
        Intent intent = new Intent(context, OnMediaViewImageActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("msisdn", msisdn);
        intent.putExtra("list_image", images);
        intent.putExtra("position", position);
        intent.putExtra("item_type", itemType);
        intent.putExtra("feed_from", feedFrom);
        intent.putExtra("isOpenProfile", openProfile);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
