/*
 * Builds and drives the share sheets that send one piece of content to chat contacts, post it to
 * the in-app social feed, copy it, or hand it to other apps. Each constructor turns its input into
 * shareLink, shareName and, for pictures, imageContents. The input is a string, media model, news
 * item, chat message, feed item or a list of chat messages. A public show method then inflates an
 * OptionDialog whose contact list is filled by LoadContactsTask and narrowed by a debounced
 * SearchContactsTask. Tapping a contact moves it through integer states kept in selectedMessages:
 * pending behind an undo snackbar, sending, then failed and retryable, with the actual send done
 * by sendShareItem through MessageBusiness. Feed posts go through an optional metadata fetch or
 * image upload and end in a WSOnMedia call, and every dialog show cancels while every dismiss
 * schedules notifyListenerTask 250 ms later, so the ShareDialogListener hears one dismissal after
 * a chain of dialogs closes.
 */
package com.jalrolix.mocha.module.share;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.call.ServerConfig;
import app.call.FeedManager;
import app.call.FileTransferManager;
import app.call.MessageBusiness;
import app.model.message.MessageConstants.FileType;
import app.model.message.MessageConstants.MessageDirection;
import app.model.message.MessageConstants.MessageType;
import app.listener.ThrottledClickListener;
import app.movie.model.LastViewed;
import app.movie.model.Movie;
import app.tabvideo.bridge.ScreenUtils;
import app.tabvideo.bridge.ShareHelper;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.article.data.model.ArticleItem;
import com.jalrolix.mocha.module.movie.model.MovieItem;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.module.share.adapter.ShareContactAdapter;
import com.jalrolix.mocha.module.share.adapter.ShareImageAdapter;
import com.jalrolix.mocha.module.share.listener.ContactClickListener;
import com.jalrolix.mocha.module.share.listener.ContactLoadListener;
import com.jalrolix.mocha.module.share.listener.ContactSearchListener;
import com.jalrolix.mocha.module.share.listener.ShareDialogListener;
import com.jalrolix.mocha.module.share.listener.ShareListener;
import com.jalrolix.mocha.module.share.listener.UriListListener;
import com.jalrolix.mocha.module.share.task.LoadContactsTask;
import com.jalrolix.mocha.module.share.task.SearchContactsTask;
import com.jalrolix.mocha.module.share.task.ShareBitmapTask;
import com.jalrolix.mocha.module.share.task.ShareUriTask;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.snackbar.CustomSnackBar;
import com.jalrolix.mocha.ui.snackbar.SnackBarPosition;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Implements callback interfaces so background work can report back into this object: contact
 * loading (showLoading, onContactsLoaded), row taps from ShareContactAdapter (onContactClick),
 * search results (onSearchResult) and social image uploads (onSocialImagesUploaded), with onFailed
 * restoring the post button. All UI state lives in instance fields that each show method
 * overwrites, and every show method begins by closing the current contact sheet.
 */
public final class ShareContentBusiness implements ContactLoadListener, ContactClickListener, FileTransferManager.SocialImageListener, ContactSearchListener {
    private static final String TAG = "ShareContentBusiness";

    /**
     * True once the current bottom sheet is fully expanded; setupBottomSheet resets it on every
     * show. While it is false, the keyboard listener and onContactClick may still expand the
     * sheet, and the sheet callback reveals the toolbar on the first expansion.
     */
    private boolean sheetExpanded;
    /**
     * Mirrors focus of the search box. Only the showShareContentPopup sheet registers the focus
     * listener that sets it, and that sheet's dismiss listener clears it; the keyboard listener
     * expands the sheet only while it is true.
     */
    private boolean searchFocused;
    /**
     * Hides the soft keyboard from the search box, the status editor and the activity window in
     * turn. hideKeyboard posts it through the main-looper handler, so it runs after the current
     * click or touch event has finished.
     */
    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "Runnable hideKeyboard");
            KeyboardHelper.hideKeyboard(searchView, activity);
            KeyboardHelper.hideKeyboard(statusEdit, activity);
            KeyboardHelper.hideKeyboard(activity);
        }
    };
    // Expands the contact sheet when the keyboard opens for the focused search box
    private KeyboardVisibilityEventListener keyboardListener = new KeyboardVisibilityEventListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            Logger.i(TAG, "KeyboardVisibilityEvent isOpen: " + visible);
            // Expands only on the first keyboard opening while the search box has focus and the
            // contact sheet is still showing; setting sheetExpanded below stops repeated
            // expansions when the keyboard is toggled again later.
            if (visible && searchFocused && !sheetExpanded
                    && chooseContactDialog != null && chooseContactDialog.isShowing()) {
                BottomSheetBehavior behavior = chooseContactDialog.getBehavior();
                if (behavior != null) {
                    if (toolbarLayout != null) {
                        toolbarLayout.setVisibility(View.VISIBLE);
                        // Clearing toolbarLayout after showing it makes the reveal a one-time
                        // step: the collapsed-state branch in setupBottomSheet checks it for null
                        // and no longer hides the toolbar afterwards.
                        toolbarLayout = null;
                    }
                    // Peek height becomes the larger of the two stored screen dimensions, so in
                    // either orientation the sheet can rise to the full screen length.
                    behavior.setPeekHeight(Math.max(heightMax, heightMin));
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                sheetExpanded = true;
            }
        }
    };

    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;
    /**
     * Main-looper handler shared by every delayed step: keyboard hide and show, the 300 ms search
     * debounce and the 250 ms dismissal notice. initHandlerAndLayout creates it, and both
     * constructors call that.
     */
    private Handler handler;
    /**
     * Type of a shared ChatMessage, set only by the object constructor. It stays null with the
     * message-list constructor, which makes showForwardMessagePopup return early.
     */
    private MessageType messageType;
    /**
     * Whether showMessagesPopup shows its post-on-social row; only the message-list constructor
     * sets it.
     */
    private boolean hasSocialOption;
    /**
     * Full contact list from the last LoadContactsTask result; it is the input to
     * SearchContactsTask and the source the visible list is restored from when the search key
     * becomes empty.
     */
    private ArrayList<ContactProvisional> contacts;
    /**
     * The list object handed once to contactAdapter in initHandlerAndLayout and afterwards only
     * cleared and refilled, never replaced, so the adapter keeps reading the same instance.
     */
    private ArrayList<ContactProvisional> filteredContacts;
    /**
     * One adapter per instance; each contact sheet binds it to its own freshly inflated
     * RecyclerView, and its rows report taps to onContactClick.
     */
    private ShareContactAdapter contactAdapter;
    /**
     * Contact-picking sheet used by the three public show methods; its dismiss listener sends
     * every contact still waiting in its undo window.
     */
    private OptionDialog chooseContactDialog;
    /**
     * Last undo snackbar shown, kept so a tap on another contact can close the previous one before
     * showing a new one.
     */
    private CustomSnackBar snackBar;
    private View loadingView;
    private ReengSearchView searchView;
    private View previewLayout;
    private TextView titleContent;
    private ImageView coverImage;
    /**
     * Status editor of the post-on-social dialog; postStatusOnMocha reads the tagged users and the
     * raw text from it.
     */
    private TagsCompletionView statusEdit;
    /**
     * Root view of whichever dialog was inflated last; the undo snackbar attaches to it, and
     * setupTouchDismiss walks it.
     */
    private View dialogView;
    /**
     * Toolbar of the current sheet, revealed on full expansion and hidden on collapse. It is set
     * to null after the first reveal, so later collapses leave it visible.
     */
    private View toolbarLayout;
    /**
     * Read only when the dismissal notice runs, where it is passed to onShareDialogDismissed.
     */
    private boolean swapDomainEnabled;

    private View postButton;
    private TextView titleView;

    /**
     * Contacts the user has tapped, keyed by contact id and holding the state their rows should
     * show. A second entry for the same id replaces the first, and updateSelectedStates copies
     * these states onto the list rows.
     */
    private HashMap<String, ContactProvisional> selectedMessages = new HashMap<>();
    /**
     * Current trimmed search text, written by the active TextWatcher and read by its delayed
     * runnable when it fires, so a search always uses the latest text rather than the text from
     * when it was queued.
     */
    private String keySearch;
    /**
     * Running search task, kept so a new key or a closing sheet can detach and cancel it.
     */
    private SearchContactsTask searchTask;
    /**
     * Text or URL to share, derived in the constructor; for image shares it can hold a local file
     * path or an image URL instead.
     */
    private String shareLink;
    /**
     * Chooses the layout variant, the copy-toast wording, and whether the post dialog fetches link
     * metadata or pastes the text into the status editor.
     */
    private boolean isNetworkLink;
    /**
     * The object given to the single-object constructor; sendShareItem, forwardToContacts and the
     * popups test its runtime type to choose how to send.
     */
    private Object shareObject;
    /**
     * Messages given to the message-list constructor; when non-empty they take priority over every
     * other source in forwarding, sending and postContent.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * Images of an image share; the constructor fills it for picture chat messages and feed items,
     * and showMessagesPopup rebuilds it from the messages' file paths.
     */
    private ArrayList<FeedContent.ImageContent> imageContents;
    /**
     * imageMode routes share actions to the image paths (bitmaps, URIs, image messages); landscape
     * picks the _land layouts and the shorter peek height.
     */
    private boolean imageMode, landscape;
    /**
     * shareName feeds the formatted title used by the facebookView and other-app actions;
     * shareType is only assigned, for videos.
     */
    private String shareName, shareType;
    /**
     * heightMax is set from the screen width and heightMin from the screen height in
     * initHandlerAndLayout; shareSource picks the analytics label group, 1 to 5, and 0 logs
     * nothing.
     */
    private int heightMax, heightMin, shareSource = 0;
    /**
     * Comparators from SearchUtils, refreshed by loadComparators on every loadContacts and passed
     * to both contact tasks.
     */
    private Comparator reverseStringComparator2, reverseStringComparator, titleComparator, idComparator;
    /**
     * Running contact load, kept so a new load or a closing sheet can detach and cancel it.
     */
    private LoadContactsTask loadContactsTask;
    /**
     * Post-on-social dialog, separate from chooseContactDialog; dismissShareDialog closes only
     * this one.
     */
    private OptionDialog shareDialog;
    private String shareTitle;
    /**
     * Title given through setTitleText; initHandlerAndLayout applies it only when titleView is
     * already set.
     */
    private String titleText;
    /**
     * Receives onShareDialogShown from every show listener and, through notifyListenerTask,
     * onShareDialogDismissed.
     */
    private ShareDialogListener listener;
    /**
     * Feed item to post: a metadata result, a fresh social_image item, or a social_status item
     * that postStatusOnMocha builds when none exists. Uploaded image results are written into its
     * image list.
     */
    private FeedContent feedContent;
    /**
     * False while a metadata request is in flight; onPostClick skips posting until the response or
     * error handler sets it back to true.
     */
    private boolean canLoadMetaData = true;
    // Notifies the listener once the share dialogs are closed
    private Runnable notifyListenerTask = () -> {
        if (listener != null) listener.onShareDialogDismissed(swapDomainEnabled);
    };

    /**
     * Resolves the shared object into shareLink, shareName, shareTitle and, for pictures,
     * imageContents by testing its runtime type in order; the first matching instanceof branch
     * wins, and an unmatched type leaves shareLink null. Music-style links pass through
     * swapMusicDomain and movie links through swapMovieDomain. With a null shareLink and imageMode
     * off, showShareContentPopup shows nothing.
     */
    public ShareContentBusiness(BaseSlidingFragmentActivity activity, Object item) {
        Logger.w(TAG, "ShareContentBusiness object: " + item);
        this.app = ApplicationController.getInstance();
        this.activity = activity;
        this.shareObject = item;
        // Resets the share fields to defaults so branches that find nothing leave a null link, no
        // name and the generic share title.
        shareLink = null;
        shareType = null;
        imageMode = false;
        shareTitle = activity.getResources().getString(R.string.share);
        shareName = null;
        if (shareObject instanceof String) {
            this.shareLink = (String) item;
        } else if (shareObject instanceof Video) {
            Video video = (Video) shareObject;
            shareLink = video.getLink();
            shareName = video.getTitle();
            // A Video picks the movie or the music domain swap depending on isMovie; each reads
            // its own original and replacement domains from server config.
            if (video.isMovie()) {
                shareLink = swapMovieDomain(app, shareLink);
            } else {
                shareLink = swapMusicDomain(app, shareLink);
            }
            shareTitle = activity.getResources().getString(R.string.title_share_video_other);
            shareType = "video";
        } else if (shareObject instanceof PlayListModel) {
            shareLink = ((PlayListModel) shareObject).getUrl();
            shareLink = swapMusicDomain(app, shareLink);
        } else if (shareObject instanceof AllModel) {
            AllModel allModel = (AllModel) shareObject;
            shareLink = allModel.getUrl();
            shareLink = swapMusicDomain(app, shareLink);
            shareName = allModel.getName();
        } else if (shareObject instanceof Movie) {
            shareLink = ((Movie) shareObject).getShareLink();
            shareLink = swapMovieDomain(app, shareLink);
        } else if (shareObject instanceof LastViewed) {
            shareLink = ((LastViewed) shareObject).getShareLink();
            shareLink = swapMovieDomain(app, shareLink);
        } else if (shareObject instanceof NewsItem) {
            NewsItem newsItem = (NewsItem) shareObject;
            shareLink = ShareHelper.getArticleUrl(newsItem);
        } else if (shareObject instanceof ArticleItem) {
            ArticleItem sharedContent = (ArticleItem) shareObject;
            shareLink = ShareHelper.getNewsItemUrl(sharedContent);
        } else if (shareObject instanceof MediaModel) {
            shareLink = ((MediaModel) shareObject).getUrl();
            shareLink = swapMusicDomain(app, shareLink);
        } else if (shareObject instanceof ChatMessage) {
            // For chat messages the link depends on the message type; any type not handled below
            // leaves shareLink null, so the content popup will not open for it.
            ChatMessage cm = (ChatMessage) shareObject;
            messageType = cm.getMessageType();
            if (messageType == MessageType.text) {
                shareLink = cm.getContent();
            } else if (messageType == MessageType.image) {
                imageMode = true;
                // Ratio defaults to 1 when the message ratio is missing or not a number; the parse
                // exception is swallowed so a bad ratio never stops the share.
                float ratio = 1f;
                try {
                    ratio = Float.parseFloat(cm.getRatio());
                } catch (Exception e) {
                }
                FeedContent.ImageContent imageContent =
                        new FeedContent.ImageContent(cm.getImageId(), cm.getDirectLink(), cm.getDirectLink(), ratio);
                imageContent.setFilePath(cm.getFilePath());
                imageContents = new ArrayList<>();
                imageContents.add(imageContent);
                // Image shares use the local file path as shareLink; copy and the forward sheet's
                // other-app image share receive it, and postContent checks it for emptiness.
                shareLink = cm.getFilePath();
            } else if (messageType == MessageType.shareContact) {
                // A shared contact becomes its content, a space, then its file name: content X and
                // file name Y give "X Y".
                shareLink = cm.getContent() + " " + cm.getFileName();
            } else if (messageType == MessageType.shareLocation) {
                // The location link comes from a server-config template: latitude_param is
                // replaced with the message's file path field and longitude_param with its
                // longitude. With no template text, the raw message content is shared.
                String urlShare = app.getServerConfig().getConfigValue("location.google.map.url");
                if (ListUtils.hasText(urlShare)) {
                    shareLink = urlShare.replace("latitude_param", cm.getFilePath());
                    shareLink = shareLink.replace("longitude_param", cm.getLongitude());
                } else {
                    shareLink = cm.getContent();
                }
            } else if (messageType == MessageType.inviteShareMusic) {
                // Music invites and watch-video messages share the URL of the media model resolved
                // through the stranger music manager; a null model leaves shareLink null.
                MediaModel mediaModel = cm.getMediaModel(app.getStrangerMusicManager());
                if (mediaModel != null) {
                    shareLink = mediaModel.getUrl();
                }
            } else if (messageType == MessageType.watch_video) {
                MediaModel video = cm.getMediaModel(app.getStrangerMusicManager());
                if (video != null) {
                    shareLink = video.getUrl();
                }
            }
        } else if (shareObject instanceof FeedModelOnMedia) {
            FeedModelOnMedia feedModelOnMedia = (FeedModelOnMedia) shareObject;
            FeedContent feedContent = feedModelOnMedia.getFeedContent();
            if (feedContent != null) {
                String itemType = feedContent.getItemType();
                String itemSubType = feedContent.getItemSubType();
                if ("song".equals(itemType) || "album".equals(itemType) || "video".equals(itemType) || "news".equals(itemType)
                        || "audio".equals(itemType) || "film".equals(itemType)) {
                    shareLink = feedContent.getLink();
                } else if ("image".equals(itemType)) {
                    shareLink = feedContent.getUrl();
                } else if ("total".equals(itemType)) {
                    shareLink = feedContent.getOpenLink();
                } else if ("banner".equals(itemType)) {
                    shareLink = feedContent.getUrl();
                } else if ("profile_avatar".equals(itemType)) {
                    // Avatar, cover, album and social_image items share alike: imageMode turns on
                    // only when the image list has entries, and a null first entry keeps shareLink
                    // null even though images exist.
                    if (ListUtils.isNotEmpty(feedContent.getListImage())) {
                        imageMode = true;
                        imageContents = feedContent.getListImage();
                        FeedContent.ImageContent imageContent = imageContents.get(0);
                        if (imageContent != null) shareLink = imageContent.getImageUrl();
                    }
                } else if ("profile_cover".equals(itemType)) {
                    if (ListUtils.isNotEmpty(feedContent.getListImage())) {
                        imageMode = true;
                        imageContents = feedContent.getListImage();
                        FeedContent.ImageContent imageContent = imageContents.get(0);
                        if (imageContent != null) shareLink = imageContent.getImageUrl();
                    }
                } else if ("profile_album".equals(itemType)) {
                    if (ListUtils.isNotEmpty(feedContent.getListImage())) {
                        imageMode = true;
                        imageContents = feedContent.getListImage();
                        FeedContent.ImageContent imageContent = imageContents.get(0);
                        if (imageContent != null) shareLink = imageContent.getImageUrl();
                    }
                } else if ("profile_status".equals(itemType)) {
                    shareLink = feedContent.getDescription();
                } else if ("social".equals(itemType)) {
                    // Most social sub types share contentUrl, social_status shares the status text
                    // and social_image switches to imageMode; an unknown sub type leaves shareLink
                    // null.
                    if ("social_audio".equals(itemSubType)) {
                        shareLink = feedContent.getContentUrl();
                    } else if ("social_video".equals(itemSubType)) {
                        shareLink = feedContent.getContentUrl();
                    } else if ("social_channel".equals(itemSubType)) {
                        shareLink = feedContent.getContentUrl();
                    } else if ("social_film".equals(itemSubType)) {
                        shareLink = feedContent.getContentUrl();
                    } else if ("social_link".equals(itemSubType)) {
                        shareLink = feedContent.getContentUrl();
                    } else if ("social_status".equals(itemSubType)) {
                        shareLink = feedContent.getContentStatus();
                    } else if ("social_publish_video".equals(itemSubType)) {
                        shareLink = feedContent.getContentUrl();
                    } else if ("social_image".equals(itemSubType)) {
                        if (ListUtils.isNotEmpty(feedContent.getListImage())) {
                            imageMode = true;
                            imageContents = feedContent.getListImage();
                            FeedContent.ImageContent imageContent = imageContents.get(0);
                            if (imageContent != null) shareLink = imageContent.getImageUrl();
                        }
                    }
                }
            }
        } else if (shareObject instanceof MovieItem) {
            MovieItem movieItem = (MovieItem) shareObject;
            Object obj = movieItem.getObject();
            if (obj instanceof Movie) {
                shareLink = ((Movie) obj).getShareLink();
                shareLink = swapMovieDomain(app, shareLink);
            }
        }
        // URLUtil.isNetworkUrl is false for null and for anything not starting with http or https,
        // so plain text, file paths and missing links all take the non-network layouts.
        isNetworkLink = URLUtil.isNetworkUrl(shareLink);
        initHandlerAndLayout();
    }

    /**
     * Variant for sharing several chat messages at once, used with showMessagesPopup. messageType,
     * shareObject and shareLink stay null, so the single-object popups have nothing to show from
     * this instance.
     */
    public ShareContentBusiness(BaseSlidingFragmentActivity activity, ArrayList<ChatMessage> messages, boolean hasSocialOption) {
        Logger.w(TAG, "ShareContentBusiness listMsg: " + messages);
        this.app = ApplicationController.getInstance();
        this.activity = activity;
        this.messages = messages;
        this.hasSocialOption = hasSocialOption;
        initHandlerAndLayout();
    }

    /**
     * Logs the copy action under the dialog label chosen by shareSource; the action label tells
     * copying a network link apart from copying plain text. Sources outside 1 to 5 log nothing.
     */
    private void logCopyLinkClick() {
        if (activity != null) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(isNetworkLink ? R.string.ga_share_content_click_copy_link
                                : R.string.ga_share_content_click_copy), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(isNetworkLink ? R.string.ga_share_content_click_copy_link
                                : R.string.ga_share_content_click_copy), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(isNetworkLink ? R.string.ga_share_content_click_copy_link
                                : R.string.ga_share_content_click_copy), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(isNetworkLink ? R.string.ga_share_content_click_copy_link
                                : R.string.ga_share_content_click_copy), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(isNetworkLink ? R.string.ga_share_content_click_copy_link
                                : R.string.ga_share_content_click_copy), "");
            }
        }
    }

    /**
     * Logs the facebookView click with the same source-to-label mapping as the copy log.
     */
    private void logFacebookClick() {
        if (activity != null) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(R.string.ga_share_content_click_facebook), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(R.string.ga_share_content_click_facebook), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(R.string.ga_share_content_click_facebook), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(R.string.ga_share_content_click_facebook), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(R.string.ga_share_content_click_facebook), "");
            }
        }
    }

    /**
     * Logs the share-to-other-app click under the label group for shareSource; both the forward
     * sheet and the main share sheet call it.
     */
    private void logOtherAppClick() {
        if (activity != null) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(R.string.ga_share_content_click_other_app), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(R.string.ga_share_content_click_other_app), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(R.string.ga_share_content_click_other_app), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(R.string.ga_share_content_click_other_app), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(R.string.ga_share_content_click_other_app), "");
            }
        }
    }

    /**
     * Logs that a contact sheet was displayed; each contact sheet's show listener calls it.
     */
    private void logDisplayClick() {
        if (activity != null) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(R.string.ga_share_content_display), "");
            }
        }
    }

    /**
     * Display log for the two post dialogs, which use their own post_on_social label per source;
     * both social show listeners call it.
     */
    private void logPostSocialDisplay() {
        if (activity != null) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social1),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social2),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social3),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social4),
                        resolveString(R.string.ga_share_content_display), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social5),
                        resolveString(R.string.ga_share_content_display), "");
            }
        }
    }

    /**
     * Logs the post click, then posts only when no metadata request is running; a click during
     * loading is logged but otherwise dropped, and the user must tap again after the preview
     * arrives.
     */
    private void onPostClick() {
        if (activity != null && !activity.isFinishing()) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social1),
                        resolveString(R.string.ga_share_content_click_post), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social2),
                        resolveString(R.string.ga_share_content_click_post), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social3),
                        resolveString(R.string.ga_share_content_click_post), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social4),
                        resolveString(R.string.ga_share_content_click_post), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social5),
                        resolveString(R.string.ga_share_content_click_post), "");
            }
            if (canLoadMetaData) {
                postStatusOnMocha();
            }
        }
    }

    /**
     * Sends feedContent to the server as a new post. Tags and raw text come from statusEdit, a
     * fresh social id from the feed manager becomes the post URL, and the response decides between
     * onPostSucceeded and onPostFailed. The post button stays disabled until one of those
     * re-enables it.
     */
    private void postStatusOnMocha() {
        if (activity != null && !activity.isFinishing()) {
            hideKeyboard();
            if (!NetworkUtils.isConnected(activity)) {
                // The loading dialog is dismissed here because the upload path reaches this method
                // with it already shown.
                activity.showToastRes(R.string.no_connectivity_check_again);
                activity.dismissLoadingDialog();
                return;
            }
            if (postButton != null) postButton.setEnabled(false);
            FeedManager feedManager = app.getFeedManager();
            // Users tagged in the editor are converted to TagMocha entries attached to the post.
            ArrayList<TagMocha> userInfos = FeedManager.toTagMochas(statusEdit.getUserInfo());
            String textPost = TextHelper.getRawText(statusEdit.getTextTag());
            // With no metadata or uploaded images the post becomes a plain status item; an
            // existing metadata or image item keeps its type and only receives the status text,
            // tags and URL.
            if (feedContent == null) {
                feedContent = new FeedContent();
                feedContent.setItemType("social");
                feedContent.setItemSubType("social_status");
            }
            String urlPost = feedManager.generateSocialId();
            FeedModelOnMedia.ActionLogApp type = FeedModelOnMedia.ActionLogApp.POST;
            feedContent.setContentStatus(textPost);
            feedContent.setContentListTag(userInfos);
            feedContent.setUrl(urlPost);
            activity.showLoadingWithRes("", R.string.processing);
            new WSOnMedia(app).logAppV6(urlPost, "",
                    feedContent, type, "", "", "",
                    null, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.d(TAG, "logAppV6: " + response);
                    boolean isSuccess = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success needs a JSON body with code 200; a non-JSON body throws, is
                        // logged and counts as a failure, as does any other code.
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                            isSuccess = true;
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                    if (isSuccess) {
                        onPostSucceeded();
                    } else {
                        onPostFailed();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors take the same failure path as an unexpected response code.
                    Logger.d(TAG, "Response error" + error.getMessage());
                    onPostFailed();
                }
            });
        }
    }

    /**
     * Opens the post dialog for text or link content. It first closes the contact sheet and any
     * earlier post dialog, builds a fresh OptionDialog, wires the avatar, post and close controls,
     * and finally fills the content: network links fetch metadata, other text is parsed as HTML
     * into the status editor.
     */
    private void showShareContentOnSocial() {
        dismissPopups();
        dismissShareDialog();
        if (activity == null || activity.isFinishing()) return;
        // Closing the contact sheet just scheduled the dismissal notice; removing it keeps the
        // listener from hearing a dismissal while the share flow continues in the new dialog.
        if (handler != null && notifyListenerTask != null) {
            handler.removeCallbacks(notifyListenerTask);
        }
        shareDialog = new OptionDialog(activity);
        shareDialog.setKeyboardListener(keyboardListener);
        // The layout variant follows the orientation measured at construction, not the current
        // one.
        dialogView = activity.getLayoutInflater().inflate(landscape ? R.layout.dialog_share_content_on_social_land
                : R.layout.dialog_share_content_on_social, null, false);

        toolbarLayout = dialogView.findViewById(R.id.layout_toolbar);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        View closeView = dialogView.findViewById(R.id.button_close);
        postButton = dialogView.findViewById(R.id.button_post);
        loadingView = dialogView.findViewById(R.id.loading);
        previewLayout = dialogView.findViewById(R.id.layout_preview_content);

        titleContent = (TextView) dialogView.findViewById(R.id.tv_title_content);
        coverImage = (ImageView) dialogView.findViewById(R.id.iv_cover_content);
        statusEdit = (TagsCompletionView) dialogView.findViewById(R.id.edit_status);

        EllipsisTextView tvProfileName = (EllipsisTextView) dialogView.findViewById(R.id.tv_profile_name);
        TextView tvContactAvatar = (TextView) dialogView.findViewById(R.id.tv_contact_avatar);
        ImageView ivProfileAvatar = (ImageView) dialogView.findViewById(R.id.iv_profile_avatar);

        // A missing or anonymous account shows the default icon and an empty name; a signed-in
        // account without an avatar path keeps its name but also uses the default icon; otherwise
        // the avatar loader fills both the image and the text view.
        String name = "";
        if (ivProfileAvatar != null) {
            UserInfo2 account = app.getAccountManager().getCurrentAccount();
            if (account == null || app.getAccountManager().isAnonymousLogin()) {
                ivProfileAvatar.setVisibility(View.VISIBLE);
                if (tvContactAvatar != null) tvContactAvatar.setVisibility(View.GONE);
                ImageBusiness.loadResourceImage(ivProfileAvatar, R.drawable.ic_user_v5);
            } else {
                name = account.getName();
                if (TextUtils.isEmpty(account.getAvatarPath())) {
                    ivProfileAvatar.setVisibility(View.VISIBLE);
                    if (tvContactAvatar != null) tvContactAvatar.setVisibility(View.GONE);
                    ImageBusiness.loadResourceImage(ivProfileAvatar, R.drawable.ic_user_v5);
                } else {
                    app.getAvatarLoader().setHomeMenuAvatarWithFile(ivProfileAvatar, tvContactAvatar, null, account, null);
                }
            }
        }
        if (tvProfileName != null) tvProfileName.setText(name);

        if (postButton != null) {
            postButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    onPostClick();
                }
            });
        }
        if (closeView != null) {
            closeView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    logPostCloseClick();
                    dismissShareDialog();
                }
            });
        }
        shareDialog.setContentView(dialogView);
        shareDialog.setOnShowListener(dialogInterface -> {
            if (handler != null && notifyListenerTask != null) {
                handler.removeCallbacks(notifyListenerTask);
            }
            if (listener != null) listener.onShareDialogShown();
            setupBottomSheet(shareDialog, true);
            if (shareDialog != null && shareDialog.isShowing()) {
                // The 300 ms delay gives the dialog time to lay out before the editor is focused
                // and the keyboard raised; it is scheduled only while the dialog is still showing.
                if (handler != null) handler.postDelayed(() -> {
                    KeyboardHelper.showKeyboard(activity, statusEdit);
                }, 300);
            }
            logPostSocialDisplay();
        });
        shareDialog.setOnDismissListener(dialogInterface -> {
            if (handler != null && notifyListenerTask != null) {
                handler.removeCallbacks(notifyListenerTask);
                // The 250 ms delay leaves room for another dialog to open and cancel the notice
                // from its own show listener.
                handler.postDelayed(notifyListenerTask, 250);
            }
        });
        shareDialog.show();
        // Metadata loading starts after show because its response only updates views while
        // shareDialog.isShowing() is true.
        if (isNetworkLink) {
            loadMetaData(shareLink);
        } else {
            statusEdit.setText(Html.fromHtml(shareLink));
        }
    }

    /**
     * Opens the post dialog for pictures. A fresh social_image FeedContent receives the entries of
     * imageContents and shows them in a horizontal list; the post button goes through postContent,
     * which uploads local files or posts existing images.
     */
    private void showShareImageOnSocial() {
        dismissPopups();
        dismissShareDialog();
        if (activity == null || activity.isFinishing()) return;

        if (handler != null && notifyListenerTask != null) {
            handler.removeCallbacks(notifyListenerTask);
        }
        feedContent = new FeedContent();
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_image");

        if (ListUtils.isNotEmpty(imageContents)) {
            feedContent.getListImage().clear();
            feedContent.getListImage().addAll(imageContents);
        }

        shareDialog = new OptionDialog(activity);
        shareDialog.setKeyboardListener(keyboardListener);
        dialogView = activity.getLayoutInflater().inflate(landscape ? R.layout.dialog_share_image_on_social_land
                : R.layout.dialog_share_image_on_social, null, false);

        toolbarLayout = dialogView.findViewById(R.id.layout_toolbar);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        View closeView = dialogView.findViewById(R.id.button_close);
        postButton = dialogView.findViewById(R.id.button_post);
        loadingView = dialogView.findViewById(R.id.loading);
        statusEdit = (TagsCompletionView) dialogView.findViewById(R.id.edit_status);

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        EllipsisTextView tvProfileName = (EllipsisTextView) dialogView.findViewById(R.id.tv_profile_name);
        TextView tvContactAvatar = (TextView) dialogView.findViewById(R.id.tv_contact_avatar);
        ImageView ivProfileAvatar = (ImageView) dialogView.findViewById(R.id.iv_profile_avatar);

        @SuppressWarnings("unchecked")
        BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, FeedContent.ImageContent> adapter =
                new ShareImageAdapter(activity);
        adapter.setItems(feedContent.getListImage());
        BaseRecyclerAdapter.setupHorizontalRecyclerView(activity, recyclerView, null, adapter, false);

        String name = "";
        if (ivProfileAvatar != null) {
            UserInfo2 account = app.getAccountManager().getCurrentAccount();
            if (account == null || app.getAccountManager().isAnonymousLogin()) {
                ivProfileAvatar.setVisibility(View.VISIBLE);
                if (tvContactAvatar != null) tvContactAvatar.setVisibility(View.GONE);
                ImageBusiness.loadResourceImage(ivProfileAvatar, R.drawable.ic_user_v5);
            } else {
                name = account.getName();
                if (TextUtils.isEmpty(account.getAvatarPath())) {
                    ivProfileAvatar.setVisibility(View.VISIBLE);
                    if (tvContactAvatar != null) tvContactAvatar.setVisibility(View.GONE);
                    ImageBusiness.loadResourceImage(ivProfileAvatar, R.drawable.ic_user_v5);
                } else {
                    app.getAvatarLoader().setHomeMenuAvatarWithFile(ivProfileAvatar, tvContactAvatar, null, account, null);
                }
            }
        }
        if (tvProfileName != null) tvProfileName.setText(name);

        // postContent returns at once when shareLink is empty, so a picture share whose first
        // image had no URL or path cannot be posted from here.
        if (postButton != null) {
            postButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    postContent(shareLink);
                }
            });
        }
        if (closeView != null) {
            closeView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    logPostCloseClick();
                    dismissShareDialog();
                }
            });
        }
        shareDialog.setContentView(dialogView);
        shareDialog.setOnShowListener(dialogInterface -> {
            if (handler != null && notifyListenerTask != null) {
                handler.removeCallbacks(notifyListenerTask);
            }
            if (listener != null) listener.onShareDialogShown();
            setupBottomSheet(shareDialog, true);
            if (shareDialog != null && shareDialog.isShowing()) {
                if (handler != null) handler.postDelayed(() -> {
                    KeyboardHelper.showKeyboard(activity, statusEdit);
                }, 300);
            }
            logPostSocialDisplay();
        });
        shareDialog.setOnDismissListener(dialogInterface -> {
            if (handler != null && notifyListenerTask != null) {
                handler.removeCallbacks(notifyListenerTask);
                handler.postDelayed(notifyListenerTask, 250);
            }
        });
        shareDialog.show();
    }

    /**
     * Copies the state stored in selectedMessages onto every row with a matching id, in both the
     * full and the filtered list, then refreshes each filtered row. The lists can hold the same
     * objects because the filtered list is filled with addAll, so a state set on one is seen in
     * the other.
     */
    private void updateSelectedStates() {
        if (selectedMessages == null) return;
        if (ListUtils.isNotEmpty(contacts)) {
            ContactProvisional contact;
            for (int pos = 0; pos < contacts.size(); pos++) {
                contact = contacts.get(pos);
                ContactProvisional similarItem = selectedMessages.get(contact.getId());
                if (similarItem != null) {
                    contact.setState(similarItem.getState());
                }
            }
        }
        if (ListUtils.isNotEmpty(filteredContacts)) {
            for (int i = 0; i < filteredContacts.size(); i++) {
                ContactProvisional contact = filteredContacts.get(i);
                ContactProvisional similarItem = selectedMessages.get(contact.getId());
                if (similarItem != null) {
                    contact.setState(similarItem.getState());
                }
                if (contactAdapter != null) contactAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Hands the content to ChooseContactActivity with auto-forward on, building the message list
     * from the first source that applies: the explicit messages list, the shared ChatMessage,
     * image messages built from imageContents, or one text message carrying shareLink. The
     * activity starts for result with request code 21, and the create-group action is logged.
     */
    private void forwardToContacts() {
        dismissPopups();
        if (app == null || activity == null || activity.isFinishing()) return;
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 21);
        bundle.putInt("thread_id", -1);
        bundle.putBoolean("auto_forward", true);
        ArrayList<ChatMessage> listMessages = new ArrayList<>();
        if (ListUtils.isNotEmpty(messages)) {
            listMessages.addAll(messages);
        } else if (shareObject instanceof ChatMessage) {
            ChatMessage cm = (ChatMessage) shareObject;
            // A forwarding message is changed in place: media invites become text carrying
            // shareLink, the direction is set to send and the status to 1. Because the shared
            // object itself changes, later sends in sendShareItem see the converted message.
            if (cm.isForwardingMessage()) {
                if (MessageType.watch_video == messageType ||
                        MessageType.inviteShareMusic == messageType) {
                    cm.setContent(shareLink);
                    cm.setMessageType(MessageType.text);
                }
                cm.setDirection(MessageDirection.send);
                cm.setStatus(1);
            }
            listMessages.add(cm);
        } else if (imageMode) {
            for (FeedContent.ImageContent imageContent : imageContents) {
                if (imageContent != null) {
                    ChatMessage message = new ChatMessage();
                    message.setForwarded(true);
                    message.setMessageType(MessageType.image);
                    message.setChatMode(1);
                    message.setFileType("image");
                    message.setDirectLink("/" + imageContent.getImgUrl());
                    message.setImageId(imageContent.getIdImage());
                    message.setRatio(String.valueOf(imageContent.getRatioImage()));
                    message.setMessageKind(5);
                    listMessages.add(message);
                }
            }
        } else {
            ChatMessage message = new ChatMessage();
            message.setContent(shareLink);
            message.setMessageType(MessageType.text);
            message.setMessageKind(6);
            listMessages.add(message);
        }
        bundle.putSerializable("list_reeng_message", listMessages);
        intent.putExtras(bundle);

        activity.startIntentForResult(intent, 21, true);
        if (shareSource == 1) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                    resolveString(R.string.ga_share_content_click_create_group), "");
        } else if (shareSource == 2) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                    resolveString(R.string.ga_share_content_click_create_group), "");
        } else if (shareSource == 3) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                    resolveString(R.string.ga_share_content_click_create_group), "");
        } else if (shareSource == 4) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                    resolveString(R.string.ga_share_content_click_create_group), "");
        } else if (shareSource == 5) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                    resolveString(R.string.ga_share_content_click_create_group), "");
        }
    }

    /**
     * Cancels both contact tasks, hides the keyboard and closes the contact sheet; closing it runs
     * that sheet's dismiss listener, which sends contacts still waiting for undo and schedules the
     * dismissal notice. The post dialog stays open; dismissAll closes both.
     */
    private void dismissPopups() {
        cancelContactLoad();
        cancelSearchTask();
        hideKeyboard();
        if (chooseContactDialog != null) {
            chooseContactDialog.dismiss();
        }
    }

    private void dismissShareDialog() {
        hideKeyboard();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * Restores the post dialog after a failed post: loading hidden, post button re-enabled and a
     * generic error toast.
     */
    private void onPostFailed() {
        if (activity != null && !activity.isFinishing()) {
            activity.dismissLoadingDialog();
            if (postButton != null) postButton.setEnabled(true);
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
    }

    /**
     * After a successful post, calls LuckyWheelManager.doMission with an id chosen by sub type. It
     * then builds a local feed model posted by the current account, with the share count raised by
     * one and every stamp set to now, and broadcasts it through ListenerManager. Finally it
     * re-enables the post button, shows a success toast and closes the post dialog.
     */
    private void onPostSucceeded() {
        if (activity != null && !activity.isFinishing()) {
            if (feedContent != null) {
                if ("social_link".equals(feedContent.getItemSubType())) {
                    LuckyWheelManager.getInstance(app).doMission(11);
                } else if ("social_image".equals(feedContent.getItemSubType())) {
                    LuckyWheelManager.getInstance(app).doMission(2);
                } else if ("social_status".equals(feedContent.getItemSubType())) {
                    LuckyWheelManager.getInstance(app).doMission(20);
                }
            }
            FeedModelOnMedia feedModelOnMedia = new FeedModelOnMedia();
            feedModelOnMedia.setFeedContent(feedContent);
            feedModelOnMedia.setIsLike(0);
            feedModelOnMedia.setIsShare(0);
            feedModelOnMedia.setBase64RowId("");
            long count = feedModelOnMedia.getFeedContent().getCountShare();
            feedModelOnMedia.getFeedContent().setCountShare(count + 1);
            UserInfo userInfo = new UserInfo(app.getAccountManager().getJidNumber(), app.getAccountManager().getUserName());
            feedModelOnMedia.setUserInfo(userInfo);
            feedModelOnMedia.setActionType(FeedModelOnMedia.ActionLogApp.POST);
            feedModelOnMedia.getFeedContent().setUserInfo(userInfo);
            feedModelOnMedia.getFeedContent().setStamp(System.currentTimeMillis());
            feedModelOnMedia.setTimeStamp(System.currentTimeMillis());
            feedModelOnMedia.setTimeServer(System.currentTimeMillis());
            ListenerManager.getInstance().notifyPostFeedSuccess(feedModelOnMedia);

            activity.dismissLoadingDialog();
            if (postButton != null) postButton.setEnabled(true);
            activity.showToastRes(R.string.share_content_successfully);
            // Closing the post dialog runs its dismiss listener, which schedules the dismissal
            // notice for the caller.
            dismissShareDialog();
        }
    }

    /**
     * Runs when a contact sheet closes: each contact still in state 2, that is still inside its
     * undo window, is removed from the map and sent at once, so closing the sheet commits pending
     * shares. The keys are copied first because the loop removes entries and sendShareItem puts
     * them back.
     */
    private void removeFailedMessages() {
        if (selectedMessages != null) {
            Set<String> keys = new CopyOnWriteArraySet<>(selectedMessages.keySet());
            for (String key : keys) {
                try {
                    ContactProvisional contactProvisional = selectedMessages.get(key);
                    if (contactProvisional != null) {
                        if (contactProvisional.getState() == 2) {
                            selectedMessages.remove(key);
                            sendShareItem(contactProvisional);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        }
    }

    /**
     * Converts the images to bitmaps on a background task and passes them to
     * ShareHelper.shareBitmaps; the facebookView button uses it in image mode. An empty result
     * shows an error and leaves the sheet open.
     */
    private void shareImagesAsBitmaps() {
        if (app != null && activity != null && !activity.isFinishing()) {
            if (ListUtils.isEmpty(imageContents)) return;
            ShareBitmapTask task = new ShareBitmapTask(app, imageContents);
            task.setListener(new ShareListener() {
                @Override
                public void onPrepare() {
                    if (activity != null) activity.showLoadingWithRes("", R.string.processing);
                }

                @Override
                public void onComplete(ArrayList<Bitmap> listBitmaps) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.dismissLoadingDialog();
                        if (ListUtils.isEmpty(listBitmaps)) {
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        } else {
                            ShareHelper.shareBitmaps(activity, listBitmaps);
                            dismissPopups();
                        }
                    }
                }

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same flow as the bitmap share, but resolves the images to URIs and shares them with
     * shareTitle through ShareHelper.shareMultipleImages; the other-app button uses it in image
     * mode.
     */
    private void shareImagesAsUris() {
        if (app != null && activity != null && !activity.isFinishing()) {
            if (ListUtils.isEmpty(imageContents)) return;
            ShareUriTask task = new ShareUriTask(app, imageContents);
            task.setListener(new UriListListener() {
                @Override
                public void onPrepare() {
                    if (activity != null) activity.showLoadingWithRes("", R.string.processing);
                }

                @Override
                public void onComplete(ArrayList<Uri> listUris) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.dismissLoadingDialog();
                        if (ListUtils.isEmpty(listUris)) {
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        } else {
                            ShareHelper.shareMultipleImages(activity, listUris, shareTitle);
                            dismissPopups();
                        }
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Queues the keyboard hide on the main looper instead of running it inline, so it happens
     * after the current event is handled.
     */
    private void hideKeyboard() {
        Logger.i(TAG, "hideKeyboard");
        if (handler != null) {
            handler.post(hideKeyboardTask);
        }
    }

    /**
     * Prepares state both constructors share: an empty filtered list bound to a new
     * ShareContactAdapter with this object as click listener, the orientation flag and the
     * main-looper handler. Orientation is measured once here, so layouts and peek heights follow
     * the screen as it was at construction. Example: a 1080 by 2340 portrait screen gives
     * heightMax 1080, heightMin 2340 and landscape false.
     */
    private void initHandlerAndLayout() {
        filteredContacts = new ArrayList<>();
        heightMax = ScreenUtils.getScreenWidth(activity);
        heightMin = ScreenUtils.getScreenHeight(activity);
        landscape = heightMax > heightMin;
        contactAdapter = new ShareContactAdapter(activity, landscape);
        contactAdapter.setListener(this);
        contactAdapter.setItems(filteredContacts);
        if (titleView != null && ListUtils.hasText(titleText)) {
            titleView.setText(titleText);
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fetched anew before each contact load; the search task reuses whatever the last load set.
     */
    private void loadComparators() {
        reverseStringComparator2 = SearchUtils.interactiveFMComparator();
        reverseStringComparator = SearchUtils.reverseStringComparator();
        titleComparator = SearchUtils.titleComparator();
        idComparator = SearchUtils.idComparator();
    }

    /**
     * Logs the close button of a contact sheet under the label group for shareSource.
     */
    private void logCloseClick() {
        if (activity != null) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(R.string.ga_share_content_click_close), "");
            }
        }
    }

    /**
     * Close log for the post dialogs, using the post_on_social label for each source.
     */
    private void logPostCloseClick() {
        if (activity != null) {
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social1),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social2),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social3),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social4),
                        resolveString(R.string.ga_share_content_click_close), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social5),
                        resolveString(R.string.ga_share_content_click_close), "");
            }
        }
    }

    /**
     * Shows the forward sheet for a single chat message: contact list with search, new-group
     * forwarding, post on social and share to another app. It needs the object constructor with a
     * ChatMessage; otherwise it only closes the current sheet and returns. Contacts start loading
     * after the sheet is shown.
     */
    public void showForwardMessagePopup() {
        dismissPopups();
        if (activity != null && !activity.isFinishing()) {
            if (messageType == null || !(shareObject instanceof ChatMessage)) return;
            if (handler != null && notifyListenerTask != null) {
                handler.removeCallbacks(notifyListenerTask);
            }
            chooseContactDialog = new OptionDialog(activity);
            chooseContactDialog.setKeyboardListener(keyboardListener);
            // The listed message types use dialog_forward_message; any other type gets
            // dialog_forward_message_no_social.
            if (messageType == MessageType.text ||
                    messageType == MessageType.image ||
                    messageType == MessageType.shareContact ||
                    messageType == MessageType.shareLocation ||
                    messageType == MessageType.inviteShareMusic ||
                    messageType == MessageType.watch_video) {
                dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_forward_message, null, false);
            } else {
                dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_forward_message_no_social, null, false);
            }
            titleView = (TextView) dialogView.findViewById(R.id.tv_title);

            View closeView = dialogView.findViewById(R.id.button_close);
            View newGroupView = dialogView.findViewById(R.id.button_new_group);
            View postOnSocialView = dialogView.findViewById(R.id.button_post_on_social);
            View shareOtherAppView = dialogView.findViewById(R.id.button_share_with_other_app);

            searchView = (ReengSearchView) dialogView.findViewById(R.id.search_view);
            loadingView = dialogView.findViewById(R.id.loading);
            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);

            if (newGroupView != null) {
                newGroupView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        forwardToContacts();
                    }
                });
            }
            if (postOnSocialView != null) {
                postOnSocialView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        // Text-like types open the content post dialog and images the picture one;
                        // other types do nothing on this button.
                        if (messageType == MessageType.text ||
                                messageType == MessageType.shareContact ||
                                messageType == MessageType.shareLocation ||
                                messageType == MessageType.inviteShareMusic ||
                                messageType == MessageType.watch_video) {
                            showShareContentOnSocial();
                        } else if (messageType == MessageType.image) {
                            showShareImageOnSocial();
                        }
                    }
                });
            }
            if (shareOtherAppView != null) {
                shareOtherAppView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        logOtherAppClick();
                        // Images are shared as a file from shareLink, which holds the local image
                        // path; every other type is shared as text.
                        if (messageType == MessageType.image) {
                            ShareHelper.shareImageFile(activity, shareLink, shareTitle);
                        } else {
                            ShareHelper.shareText(activity, shareLink, shareTitle);
                        }
                        dismissPopups();
                    }
                });
            }
            if (closeView != null) {
                closeView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        logCloseClick();
                        dismissPopups();
                    }
                });
            }
            // Done on the keyboard only hides it; returning false lets the view run its default
            // action as well.
            searchView.setHint(R.string.hint_search_share_content);
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            });
            searchView.addTextChangedListener(new TextWatcher() {
                private Runnable searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "runnableSearch run doSearch keySearch= '" + keySearch + "'");
                        searchContacts(keySearch);
                    }
                };
                String oldKeySearch;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        keySearch = "";
                    } else {
                        keySearch = s.toString().trim();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Logger.d(TAG, "afterTextChanged keySearch= '" + keySearch + "', oldKeySearch= '" + oldKeySearch + "'");
                    // Debounce: each edit that changes the key cancels the pending search, and a
                    // new one runs 300 ms after the last change. An empty key restores the full
                    // list at once without starting a task.
                    if (handler != null && !TextUtils.equals(keySearch, oldKeySearch)) handler.removeCallbacks(searchRunnable);
                    if (TextUtils.isEmpty(keySearch)) {
                        if (filteredContacts != null) {
                            filteredContacts.clear();
                            if (ListUtils.isNotEmpty(contacts))
                                filteredContacts.addAll(contacts);
                        }
                        if (contactAdapter != null) contactAdapter.notifyDataSetChanged();
                    } else if (!keySearch.equals(oldKeySearch)) {
                        Logger.d(TAG, "handlerSharing.postDelayed runnableSearch");
                        if (handler != null) handler.postDelayed(searchRunnable, 300);
                    }
                    oldKeySearch = keySearch;
                }
            });
            // Every non-text view in the sheet hides the keyboard when touched.
            setupTouchDismiss(dialogView);

            BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, contactAdapter, false);
            recyclerView.setNestedScrollingEnabled(true);

            chooseContactDialog.setContentView(dialogView);
            chooseContactDialog.setOnShowListener(dialogInterface -> {
                // Forward sheets start fully expanded in portrait.
                setupBottomSheet(chooseContactDialog, true);
                logDisplayClick();
                if (handler != null && notifyListenerTask != null) {
                    handler.removeCallbacks(notifyListenerTask);
                }
                if (listener != null) listener.onShareDialogShown();
            });
            chooseContactDialog.setOnDismissListener(dialogInterface -> {
                Logger.i(TAG, "showPopupForwardMessage dialogChooseContacts onDismiss");
                removeFailedMessages();
                if (handler != null && notifyListenerTask != null) {
                    handler.removeCallbacks(notifyListenerTask);
                    handler.postDelayed(notifyListenerTask, 250);
                }
            });
            chooseContactDialog.show();
            // onContactsLoaded hides the spinner only while the sheet is showing, which holds
            // because the load starts after show().
            loadContacts();
        }
    }

    /**
     * Shows the main share sheet for the constructed object: contacts with search, new group, post
     * on social, copy, facebookView and other-app actions. It closes any current sheet and returns
     * when there is nothing to share: no images in image mode, or an empty shareLink otherwise.
     * The layout depends on image mode, link type and orientation.
     */
    public void showShareContentPopup() {
        dismissPopups();
        if (activity != null && !activity.isFinishing()) {
            if (imageMode) {
                if (ListUtils.isEmpty(imageContents)) return;
            } else {
                if (TextUtils.isEmpty(shareLink)) return;
            }

            if (handler != null && notifyListenerTask != null) {
                handler.removeCallbacks(notifyListenerTask);
            }
            chooseContactDialog = new OptionDialog(activity);
            chooseContactDialog.setKeyboardListener(keyboardListener);
            if (imageMode) {
                dialogView = activity.getLayoutInflater().inflate(landscape ? R.layout.dialog_share_image_mocha_land
                        : R.layout.dialog_share_image_mocha, null, false);
            } else if (isNetworkLink) {
                dialogView = activity.getLayoutInflater().inflate(landscape ? R.layout.dialog_share_content_land
                        : R.layout.dialog_share_content, null, false);
            } else {
                dialogView = activity.getLayoutInflater().inflate(landscape ? R.layout.dialog_share_text_land
                        : R.layout.dialog_share_text, null, false);
            }
            toolbarLayout = dialogView.findViewById(R.id.layout_toolbar);
            titleView = (TextView) dialogView.findViewById(R.id.tv_title);

            View closeView = dialogView.findViewById(R.id.button_close);
            View newGroupView = dialogView.findViewById(R.id.button_new_group);
            View postOnSocialView = dialogView.findViewById(R.id.button_post_on_social);
            View copyLinkView = dialogView.findViewById(R.id.button_copy_link);
            View facebookView = dialogView.findViewById(R.id.button_share_facebook);
            View shareOtherAppView = dialogView.findViewById(R.id.button_share_with_other_app);

            searchView = (ReengSearchView) dialogView.findViewById(R.id.search_view);
            loadingView = dialogView.findViewById(R.id.loading);
            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);


            if (newGroupView != null) {
                newGroupView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        forwardToContacts();
                    }
                });
            }
            if (postOnSocialView != null) {
                postOnSocialView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (imageMode) {
                            showShareImageOnSocial();
                        } else {
                            showShareContentOnSocial();
                        }
                    }
                });
            }
            if (copyLinkView != null) {
                copyLinkView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (activity != null) {
                            TextHelper.copyToClipboard(activity, shareLink);
                            activity.showToastRes(isNetworkLink ? R.string.copy_link_successfully : R.string.copy_to_clipboard);
                            logCopyLinkClick();
                        }
                        dismissPopups();
                    }
                });
            }
            // Text for the facebookView and other-app actions, formatted from a resource string
            // with shareName, which is null for objects that set no name.
            String title = String.format(activity.getResources().getString(R.string.content_share_app_other), shareName);
            if (facebookView != null) {
                facebookView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        logFacebookClick();
                        if (imageMode) {
                            shareImagesAsBitmaps();
                        } else {
                            ShareHelper.shareLink(activity, shareLink, title);
                            dismissPopups();
                        }
                    }
                });
            }
            if (shareOtherAppView != null) {
                shareOtherAppView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        logOtherAppClick();
                        // Images go through the URI task; text shares the formatted title built
                        // above, with shareTitle as the third argument.
                        if (imageMode) {
                            shareImagesAsUris();
                        } else {
                            ShareHelper.shareText(activity, title, shareTitle);
                            dismissPopups();
                        }
                    }
                });
            }
            if (closeView != null) {
                closeView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        logCloseClick();
                        dismissPopups();
                    }
                });
            }
            searchView.setHint(R.string.hint_search_share_content);
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            });
            searchView.addTextChangedListener(new TextWatcher() {
                private Runnable searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "runnableSearch run doSearch");
                        searchContacts(keySearch);
                    }
                };
                String oldKeySearch;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        keySearch = "";
                    } else {
                        keySearch = s.toString().trim();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Logger.d(TAG, "afterTextChanged keySearch= '" + keySearch + "', oldKeySearch= '" + oldKeySearch + "'");
                    // The key is trimmed, so an edit that only adds trailing spaces leaves it
                    // unchanged: "ann " after "ann" neither cancels nor reposts the pending
                    // search.
                    if (handler != null && !TextUtils.equals(keySearch, oldKeySearch)) handler.removeCallbacks(searchRunnable);
                    if (TextUtils.isEmpty(keySearch)) {
                        if (filteredContacts != null) {
                            filteredContacts.clear();
                            if (ListUtils.isNotEmpty(contacts))
                                filteredContacts.addAll(contacts);
                        }
                        if (contactAdapter != null) contactAdapter.notifyDataSetChanged();
                    } else if (!keySearch.equals(oldKeySearch)) {
                        Logger.d(TAG, "handlerSharing.postDelayed runnableSearch");
                        if (handler != null) handler.postDelayed(searchRunnable, 300);
                    }
                    oldKeySearch = keySearch;
                }
            });
            // Only this sheet tracks search focus, so only here does the keyboard listener expand
            // the half-height sheet when the user starts typing.
            searchView.setOnFocusChangeListener((v, hasFocus) -> {
                Logger.i(TAG, "onFocusChange hasFocus: " + hasFocus);
                searchFocused = hasFocus;
            });
            setupTouchDismiss(dialogView);

            BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, contactAdapter, false);
            recyclerView.setNestedScrollingEnabled(true);

            chooseContactDialog.setContentView(dialogView);
            chooseContactDialog.setOnDismissListener(dialogInterface -> {
                Logger.i(TAG, "showPopupShareContent dialogChooseContacts onDismiss");
                searchFocused = false;
                removeFailedMessages();
                if (handler != null && notifyListenerTask != null) {
                    handler.removeCallbacks(notifyListenerTask);
                    handler.postDelayed(notifyListenerTask, 250);
                }
            });
            chooseContactDialog.setOnShowListener(dialogInterface -> {
                // false: this sheet starts collapsed at half height in portrait and expands on
                // drag, keyboard or a contact tap.
                setupBottomSheet(chooseContactDialog, false);
                logDisplayClick();
                if (handler != null && notifyListenerTask != null) {
                    handler.removeCallbacks(notifyListenerTask);
                }
                if (listener != null) listener.onShareDialogShown();
            });
            chooseContactDialog.show();

            loadContacts();
            // Shared news items also log an analytics event with their source and tab.
            if (shareObject instanceof NewsItem) {
                NewsItem newsItem = (NewsItem) shareObject;
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("article_source", newsItem.getSource());
                eventParams.put("article_tab", newsItem.getTabType());
                AppEventHelper.logEvent(ApplicationController.getInstance(),
                    "netnews_article_share", eventParams);
            }
        }
    }

    /**
     * Replaces the link's domain when it is in the configured original list. The config value is
     * split on "|" and each part compared exactly with the domain TextHelper.getDomain extracts;
     * on the first match, the first occurrence of that domain in the URL becomes the swap domain.
     * Example: original "aa|bb", swap "cc" and extracted domain "bb" turn the first "bb" in the
     * link into "cc". Empty or "-" config values, no domain, or no match return the URL unchanged.
     */
    private static String swapMusicDomain(ApplicationController app, String url) {
        if (app != null) {
            String domain = TextHelper.getDomain(url);
            String domainOriginal = "";
            String domainSwap = "";
            if (ListUtils.hasText(domain)) {
                ServerConfig config = app.getServerConfig();
                domainOriginal = config.getConfigValue("domain.kmusic.sharing.original");
                domainSwap = config.getConfigValue("domain.kmusic.sharing.swap");

                if (ListUtils.hasText(domainOriginal) && !"-".equals(domainOriginal)
                        && ListUtils.hasText(domainSwap) && !"-".equals(domainSwap)) {
                    String[] domainArray = domainOriginal.split("\\|");

                    for (String item : domainArray) {
                        Logger.i(TAG, "swapDomainMusic domain: " + item);
                        if (domain.equals(item)) {
                            url = url.replaceFirst(domain, domainSwap);
                            break;
                        }
                    }
                }
            }
            Logger.w(TAG, "swapDomainMusic domain: " + domain + ", domainOriginal: " + domainOriginal + ", domainSwap: " + domainSwap + "\nresult: " + url);
        }
        return url;
    }

    /**
     * Same swap for movie links with their own config keys; here the only check is that both
     * values are non-empty.
     */
    private static String swapMovieDomain(ApplicationController app, String url) {
        if (app != null) {
            String domain = TextHelper.getDomain(url);
            String domainOriginal = "";
            String domainSwap = "";
            if (ListUtils.hasText(domain)) {
                ServerConfig config = app.getServerConfig();
                domainOriginal = config.getConfigValue("domain.kmovies.sharing.original");
                domainSwap = config.getConfigValue("domain.kmovies.sharing.swap");
                if (ListUtils.hasText(domainOriginal) && ListUtils.hasText(domainSwap)) {
                    String[] domainArray = domainOriginal.split("\\|");

                    for (String item : domainArray) {
                        Logger.i(TAG, "swapDomainMovies domain: " + item);
                        if (domain.equals(item)) {
                            url = url.replaceFirst(domain, domainSwap);
                            break;
                        }
                    }
                }
            }
            Logger.w(TAG, "swapDomainMovies domain: " + domain + ", domainOriginal: " + domainOriginal + ", domainSwap: " + domainSwap + "\nresult: " + url);
        }
        return url;
    }

    /**
     * Fetches a preview for a network link. feedContent is cleared and posting blocked before the
     * request; a code-200 reply has its content field parsed with Gson into feedContent, shown as
     * cover and title. After a parse miss or network error the link is pasted into the status
     * editor instead, so the post becomes a plain status. Views change only while the post dialog
     * is still open.
     */
    private void loadMetaData(String link) {
        if (app == null) return;
        feedContent = null;
        canLoadMetaData = false;
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        if (previewLayout != null) previewLayout.setVisibility(View.GONE);
        new WSOnMedia(app).getMetaData(link, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                canLoadMetaData = true;
                if (shareDialog != null && shareDialog.isShowing()) {
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                            String content = jsonObject.getString("content");
                            feedContent = new Gson().fromJson(content, FeedContent.class);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }

                    if (feedContent == null) {
                        if (statusEdit != null) {
                            statusEdit.setText(Html.fromHtml(shareLink));
                        }
                        return;
                    }
                    // A missing contentUrl falls back to url so the posted item carries its link
                    // in that field too.
                    if (TextUtils.isEmpty(feedContent.getContentUrl())) {
                        feedContent.setContentUrl(feedContent.getUrl());
                    }
                    if (previewLayout != null) previewLayout.setVisibility(View.VISIBLE);
                    ImageBusiness.loadImage16x9(coverImage, feedContent.getImageUrl());
                    if (titleContent != null) titleContent.setText(feedContent.getItemName());
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, error);
                canLoadMetaData = true;
                if (shareDialog != null && shareDialog.isShowing()) {
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    if (statusEdit != null) {
                        statusEdit.setText(Html.fromHtml(shareLink));
                    }
                }
            }
        }, true);
    }

    /**
     * Receives upload results from FileTransferManager. Each entry is a JSON string with desc,
     * link, thumb and ratio; they replace feedContent's images, and if at least one parsed, the
     * post continues in postStatusOnMocha. With no usable entries or no feedContent it re-enables
     * the button, shows an error and closes the loading dialog.
     */
    @Override
    public void onSocialImagesUploaded(ArrayList<String> listSocialImage) {
        if (activity != null && !activity.isFinishing()) {
            if (ListUtils.isNotEmpty(listSocialImage) && feedContent != null) {
                // Images already in the item, including those copied from imageContents, are
                // dropped in favour of the uploaded versions.
                feedContent.getListImage().clear();
                for (int i = 0; i < listSocialImage.size(); i++) {
                    try {
                        String dataImage = listSocialImage.get(i);
                        JSONObject jsonImage = new JSONObject(dataImage);
                        String desc = jsonImage.optString("desc");
                        String original = jsonImage.optString("link");
                        String thumb = jsonImage.optString("thumb");
                        // A missing thumbnail reuses the full image link.
                        if (TextUtils.isEmpty(thumb)) thumb = original;
                        // getDouble throws when ratio is absent or not numeric, which skips only
                        // that image through the catch below. BigDecimal.valueOf goes through the
                        // double's decimal text, so 1.5 becomes 1.5f.
                        BigDecimal ratio = BigDecimal.valueOf(jsonImage.getDouble("ratio"));
                        float ratioValue = ratio.floatValue();

                        feedContent.addImageContent(desc, original, thumb, ratioValue);
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                }
                // Posting needs at least one parsed image; if every entry failed, control falls
                // through to the error handling below.
                if (ListUtils.isNotEmpty(feedContent.getListImage())) {
                    postStatusOnMocha();
                    return;
                }
            }
            if (postButton != null) postButton.setEnabled(true);
            activity.showToastRes(R.string.e601_error_but_undefined);
            activity.dismissLoadingDialog();
        }
    }

    /**
     * The listener is detached before cancel so a task that finishes anyway cannot call back into
     * this object.
     */
    private void cancelContactLoad() {
        if (loadContactsTask != null) {
            loadContactsTask.setListener(null);
            loadContactsTask.cancel(true);
            loadContactsTask = null;
        }
    }

    /**
     * Same detach-then-cancel as the contact load, so a stale search cannot overwrite the list.
     */
    private void cancelSearchTask() {
        if (searchTask != null) {
            searchTask.setListener(null);
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }

    /**
     * Shows the sheet for forwarding several chat messages; it needs the message-list constructor
     * with a non-empty list. Sending to a contact sends each message in turn through
     * sendShareItem, and post on social works from the first message's file path.
     */
    public void showMessagesPopup() {
        dismissPopups();
        if (activity != null && !activity.isFinishing() && !ListUtils.isEmpty(messages)) {
            if (handler != null && notifyListenerTask != null) {
                handler.removeCallbacks(notifyListenerTask);
            }
            chooseContactDialog = new OptionDialog(activity);
            chooseContactDialog.setKeyboardListener(keyboardListener);
            dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_share_messages, null, false);
            titleView = (TextView) dialogView.findViewById(R.id.tv_title);

            View closeView = dialogView.findViewById(R.id.button_close);
            View newGroupView = dialogView.findViewById(R.id.button_new_group);
            View postOnSocialView = dialogView.findViewById(R.id.button_post_on_social);
            View postOnSocialLayout = dialogView.findViewById(R.id.layout_on_social);
            searchView = (ReengSearchView) dialogView.findViewById(R.id.search_view);
            loadingView = dialogView.findViewById(R.id.loading);
            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);

            if (postOnSocialLayout != null)
                postOnSocialLayout.setVisibility(hasSocialOption ? View.VISIBLE : View.GONE);
            if (newGroupView != null) {
                newGroupView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        forwardToContacts();
                    }
                });
            }
            if (closeView != null) {
                closeView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        logCloseClick();
                        dismissPopups();
                    }
                });
            }
            if (postOnSocialView != null) {
                postOnSocialView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        // The first message picks the dialog: its file path becomes shareLink, a
                        // text message opens the content post dialog, and an image message
                        // collects the file path of every image message in the list. Any other
                        // first type, or an empty path, does nothing.
                        if (activity == null || activity.isFinishing()) return;
                        if (ListUtils.isEmpty(messages)) return;
                        ChatMessage message = messages.get(0);
                        if (message == null || TextUtils.isEmpty(message.getFilePath())) return;

                        shareLink = message.getFilePath();
                        isNetworkLink = URLUtil.isNetworkUrl(shareLink);
                        if (message.getMessageType() == MessageType.text) {
                            showShareContentOnSocial();
                        } else if (message.getMessageType() == MessageType.image) {
                            imageContents = new ArrayList<>();
                            for (ChatMessage cMessage : messages) {
                                if (cMessage != null && cMessage.getMessageType() == MessageType.image) {
                                    FeedContent.ImageContent content = new FeedContent.ImageContent();
                                    content.setFilePath(cMessage.getFilePath());
                                    imageContents.add(content);
                                }
                            }
                            showShareImageOnSocial();
                        }
                    }
                });
            }
            searchView.setHint(R.string.hint_search_share_content);
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            });
            searchView.addTextChangedListener(new TextWatcher() {
                // This runnable belongs to this watcher, so removeCallbacks only cancels searches
                // that this sheet queued.
                private Runnable searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "runnableSearch run doSearch keySearch= '" + keySearch + "'");
                        searchContacts(keySearch);
                    }
                };
                String oldKeySearch;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        keySearch = "";
                    } else {
                        keySearch = s.toString().trim();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Logger.d(TAG, "afterTextChanged keySearch= '" + keySearch + "', oldKeySearch= '" + oldKeySearch + "'");
                    if (handler != null && !TextUtils.equals(keySearch, oldKeySearch)) handler.removeCallbacks(searchRunnable);
                    if (TextUtils.isEmpty(keySearch)) {
                        if (filteredContacts != null) {
                            filteredContacts.clear();
                            if (ListUtils.isNotEmpty(contacts))
                                filteredContacts.addAll(contacts);
                        }
                        if (contactAdapter != null) contactAdapter.notifyDataSetChanged();
                    } else if (!keySearch.equals(oldKeySearch)) {
                        Logger.d(TAG, "handlerSharing.postDelayed runnableSearch");
                        if (handler != null) handler.postDelayed(searchRunnable, 300);
                    }
                    oldKeySearch = keySearch;
                }
            });
            setupTouchDismiss(dialogView);

            BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, contactAdapter, false);
            recyclerView.setNestedScrollingEnabled(true);

            chooseContactDialog.setContentView(dialogView);
            chooseContactDialog.setOnShowListener(dialogInterface -> {
                setupBottomSheet(chooseContactDialog, true);
                logDisplayClick();
                if (handler != null && notifyListenerTask != null) {
                    handler.removeCallbacks(notifyListenerTask);
                }
                if (listener != null) listener.onShareDialogShown();
            });
            chooseContactDialog.setOnDismissListener(dialogInterface -> {
                Logger.i(TAG, "showPopupForwardMessage dialogChooseContacts onDismiss");
                removeFailedMessages();
                if (handler != null && notifyListenerTask != null) {
                    handler.removeCallbacks(notifyListenerTask);
                    handler.postDelayed(notifyListenerTask, 250);
                }
            });
            chooseContactDialog.show();
            loadContacts();
        }
    }

    /**
     * Starts a picture post. Local images, from the messages list or from a non-forwarded image
     * chat message, are uploaded first and the post continues in onSocialImagesUploaded; a
     * feedContent that already holds images is posted directly; outside image mode the link itself
     * is sent as the single upload path. Other cases do nothing after the log, and offline only a
     * toast appears.
     */
    private void postContent(String linkContent) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(linkContent)) return;
        if (shareSource == 1) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social1),
                    resolveString(R.string.ga_share_content_click_post), "");
        } else if (shareSource == 2) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social2),
                    resolveString(R.string.ga_share_content_click_post), "");
        } else if (shareSource == 3) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social3),
                    resolveString(R.string.ga_share_content_click_post), "");
        } else if (shareSource == 4) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social4),
                    resolveString(R.string.ga_share_content_click_post), "");
        } else if (shareSource == 5) {
            activity.logSelectContent(resolveString(R.string.ga_share_dialog_post_on_social5),
                    resolveString(R.string.ga_share_content_click_post), "");
        }
        hideKeyboard();
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        // This branch comes before the feedContent check, which would also match because
        // showShareImageOnSocial copied the same images into feedContent; the order makes local
        // files get uploaded rather than posted as they are.
        if (ListUtils.isNotEmpty(messages) && ListUtils.isNotEmpty(imageContents)) {
            if (postButton != null) postButton.setEnabled(false);
            activity.showLoadingWithRes("", R.string.processing);
            ArrayList<String> listPath = new ArrayList<>();
            for (FeedContent.ImageContent item : imageContents) {
                if (item != null && !TextUtils.isEmpty(item.getFilePath())) {
                    listPath.add(item.getFilePath());
                }
            }
            app.getFileTransferManager().uploadSocialImages(listPath, this);
        } else if (shareObject instanceof ChatMessage &&
                !((ChatMessage) shareObject).isForwardingMessage() &&
                ListUtils.isNotEmpty(imageContents)) {
            if (postButton != null) postButton.setEnabled(false);
            activity.showLoadingWithRes("", R.string.processing);
            ArrayList<String> listPath = new ArrayList<>();
            for (FeedContent.ImageContent item : imageContents) {
                if (item != null && !TextUtils.isEmpty(item.getFilePath())) {
                    listPath.add(item.getFilePath());
                }
            }
            app.getFileTransferManager().uploadSocialImages(listPath, this);
        } else if (feedContent != null && ListUtils.isNotEmpty(feedContent.getListImage())) {
            postStatusOnMocha();
        } else if (!imageMode) {
            if (postButton != null) postButton.setEnabled(false);
            activity.showLoadingWithRes("", R.string.processing);
            ArrayList<String> listPath = new ArrayList<>();
            listPath.add(linkContent);
            app.getFileTransferManager().uploadSocialImages(listPath, this);
        }
    }

    /**
     * Shows the spinner in the current dialog when a contact task starts.
     */
    @Override
    public void showLoading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the loaded list and resets the filter to show all of it, replacing any search results
     * already on screen. The spinner is hidden only if the contact sheet is still open.
     */
    @Override
    public void onContactsLoaded(ArrayList<ContactProvisional> contactArrayList) {
        if ((loadingView != null && chooseContactDialog != null && chooseContactDialog.isShowing())) {
            loadingView.setVisibility(View.GONE);
        }
        contacts = contactArrayList;
        if (filteredContacts != null) {
            filteredContacts.clear();
            filteredContacts.addAll(contacts);
        }
        if (contactAdapter != null) contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Upload failure: re-enables the post button, shows a generic error and closes the loading
     * dialog.
     */
    @Override
    public void onFailed(int errorCode, String errorMessage, ArrayList<String> listVerify) {
        if (activity != null && !activity.isFinishing()) {
            if (postButton != null) postButton.setEnabled(true);

            activity.showToastRes(R.string.e601_error_but_undefined);
            activity.dismissLoadingDialog();
        }
    }

    /**
     * Sends the content to one contact. The row is stored as state 5 first so the list shows
     * progress, then a thread is resolved from the row's contact (a thread, a Contact's number or
     * a plain number) and the content sent by source: each listed message, the shared ChatMessage,
     * image messages, or a text with shareLink. Any failure, including no thread found, marks the
     * row state 4 with an error toast, and a later tap retries.
     */
    private void sendShareItem(ContactProvisional item) {
        if (activity == null || activity.isFinishing() || item == null) return;
        boolean success = false;
        item.setState(5);
        selectedMessages.put(item.getId(), item);
        updateSelectedStates();
        MessageBusiness messageBusiness = ApplicationController.getInstance().getMessageBusiness();
        ThreadModel thread;
        if (item.getContact() instanceof ThreadModel) {
            thread = (ThreadModel) item.getContact();
        } else if (item.getContact() instanceof Contact) {
            thread = messageBusiness.findThreadByNumber(((Contact) item.getContact()).getPhoneNumber());
        } else if (item.getContact() instanceof String) {
            thread = messageBusiness.findThreadByNumber((String) item.getContact());
        } else {
            thread = null;
        }
        if (thread != null) {
            // With several messages, success means at least one went out; failures of the others
            // are not reported.
            if (ListUtils.isNotEmpty(messages)) {
                for (ChatMessage msg : messages) {
                    if (msg.getMessageType() == MessageType.file) {
                        String filePath = msg.getFilePath();
                        String orgFilePath = msg.getFileName();
                        String fileExtension = FileUtils.getExtension(filePath);
                        String fileType = FileType.fromExtension(fileExtension).toString();
                        messageBusiness.sendMessageByType(activity, thread, msg, null);
                        // A file message counts as sent when path, original name and type are all
                        // non-empty; the return value of the send is not read.
                        if (ListUtils.hasText(filePath) && ListUtils.hasText(orgFilePath) && ListUtils.hasText(fileType)) {
                            success = true;
                        }
                    } else if (messageBusiness.sendMessageByTypeWithListener(activity, thread, msg, null)) {
                        success = true;
                    }
                }
            } else if (shareObject instanceof ChatMessage) {
                ChatMessage cm = (ChatMessage) shareObject;
                // Media invites are converted to plain text carrying shareLink before sending,
                // which changes the shared object for every later contact too.
                if (MessageType.watch_video == messageType ||
                        MessageType.inviteShareMusic == messageType) {
                    cm.setContent(shareLink);
                    cm.setMessageType(MessageType.text);
                }
                if (cm.isForwardingMessage()) {
                    success = messageBusiness.sendMessageByType(activity, thread, cm, null);
                } else {
                    if (MessageType.image == messageType) {
                        cm.setDirectLink("");
                    }
                    success = messageBusiness.sendMessageByTypeWithListener(activity, thread, cm, null);
                }
            } else if (imageMode) {
                for (FeedContent.ImageContent imageContent : imageContents) {
                    ChatMessage message = new ChatMessage();
                    message.setForwarded(true);
                    message.setMessageType(MessageType.image);
                    message.setChatMode(1);
                    message.setFileType("image");
                    // Absolute http or https image URLs are kept as they are; any other value gets
                    // a leading slash, so "img/1.jpg" becomes "/img/1.jpg".
                    if (imageContent.getImgUrl() != null
                            && (imageContent.getImgUrl().startsWith("http://")
                            || imageContent.getImgUrl().startsWith("https://"))) {
                        message.setDirectLink(imageContent.getImgUrl());
                    } else {
                        message.setDirectLink("/" + imageContent.getImgUrl());
                    }
                    message.setImageId(imageContent.getIdImage());
                    message.setRatio(String.valueOf(imageContent.getRatioImage()));
                    message.setMessageKind(5);
                    if (messageBusiness.sendMessageByType(activity, thread, message, null)) {
                        success = true;
                    }
                }
            } else {
                success = messageBusiness.sendText(activity, thread, shareLink, null, null, false);
            }
        }

        if (!success) {
            activity.showToastRes(R.string.msg_share_content_error);

            // State 4 is what onContactClick treats as retryable.
            item.setState(4);
            selectedMessages.put(item.getId(), item);
            updateSelectedStates();
        }
    }

    /**
     * Starts a background search of the loaded contacts for the key, replacing any running search.
     * Anonymous users get no search and the list keeps its last content; results arrive in
     * onSearchResult.
     */
    private void searchContacts(String keySearch) {
        cancelSearchTask();
        if (app.getAccountManager().isAnonymousLogin()) return;
        searchTask = new SearchContactsTask(app);
        searchTask.setTitleComparator(titleComparator);
        searchTask.setIdComparator(idComparator);
        searchTask.setReverseStringComparator(reverseStringComparator);
        searchTask.setSecondReverseStringComparator(reverseStringComparator2);
        searchTask.setListener(this);
        searchTask.setContacts(contacts);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keySearch);
    }

    /**
     * Reloads the contact list in the background after cancelling any earlier load; comparators
     * are refreshed before the anonymous check, so a later search has them even when no contacts
     * load.
     */
    private void loadContacts() {
        cancelContactLoad();
        loadComparators();
        if (app.getAccountManager().isAnonymousLogin()) return;
        loadContactsTask = new LoadContactsTask(app);
        loadContactsTask.setTitleComparator(titleComparator);
        loadContactsTask.setIdComparator(idComparator);
        loadContactsTask.setListener(this);
        loadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Waits for the undo window before the selected contact is actually sent
    private void showUndoSnackBar(ContactProvisional item) {
        // Only one undo snackbar is shown at a time; an earlier one is closed before the new one
        // appears.
        if (snackBar != null && snackBar.isShown()) {
            snackBar.dismiss();
        }
        CustomSnackBar sb = CustomSnackBar.make(dialogView);
        // The undo window lasts 7000 ms; when it ends without undo, onDismiss sends the contact.
        sb.setDuration(7000);
        sb.setText(R.string.msg_sent_content);
        // Undo turns the listener off before dismissing, so onDismiss cannot send, and puts the
        // row back in state 1 so it can be tapped again.
        sb.setAction(R.string.btn_share_content_state_undo, v -> {
            if (sb != null) {
                sb.setListenerEnabled(false);
                sb.dismiss();
            }
            item.setState(1);
            selectedMessages.put(item.getId(), item);
            updateSelectedStates();
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(R.string.ga_share_content_click_undo), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(R.string.ga_share_content_click_undo), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(R.string.ga_share_content_click_undo), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(R.string.ga_share_content_click_undo), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(R.string.ga_share_content_click_undo), "");
            }
        });
        sb.setListenerEnabled(true);
        sb.setListener(new CustomSnackBar.SnackBarListener() {
            @Override
            public void onShow() {
                Logger.i(TAG, "onShowSnack");
            }

            @Override
            public void onDismiss() {
                Logger.i(TAG, "onDismissSnack");
                try {
                    ContactProvisional contactProvisional = selectedMessages.get(item.getId());
                    // Sends only while the row is still in state 2: undo sets it back to 1, and
                    // removeFailedMessages may already have removed and sent it when the sheet
                    // closed. The entry is removed before sending, and sendShareItem stores it
                    // again as state 5.
                    if (contactProvisional != null && contactProvisional.getState() == 2) {
                        selectedMessages.remove(item.getId());
                        sendShareItem(item);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });
        sb.setPosition(SnackBarPosition.BOTTOM);
        snackBar = sb;
        sb.show();
    }

    /**
     * Handles a row tap by its state: 1 becomes pending (state 2) behind an undo snackbar and
     * expands the sheet, 4 retries the send, and 2 or 5 open the chat with that contact and close
     * the sheet. Any other state is ignored.
     */
    @Override
    public void onContactClick(ContactProvisional contact, int position) {
        if (activity == null || activity.isFinishing()) return;
        int state = contact.getState();
        if (state == 1) {
            contact.setState(2);
            selectedMessages.put(contact.getId(), contact);
            updateSelectedStates();
            showUndoSnackBar(contact);
            if (!sheetExpanded && chooseContactDialog != null) {
                BottomSheetBehavior behavior = chooseContactDialog.getBehavior();
                if (behavior != null) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        } else if (state == 4) {
            sendShareItem(contact);
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(R.string.ga_share_content_click_retry), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(R.string.ga_share_content_click_retry), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(R.string.ga_share_content_click_retry), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(R.string.ga_share_content_click_retry), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(R.string.ga_share_content_click_retry), "");
            }
        } else if (state == 2 || state == 5) {
            // Opening a chat needs a thread: a Contact without one gets a new thread, while a
            // plain number without one opens nothing, though the sheet still closes.
            if (contact.getContact() instanceof ThreadModel) {
                ActivityNavigator.openThread(activity, (ThreadModel) contact.getContact());
            } else if (contact.getContact() instanceof Contact) {
                Contact user = (Contact) contact.getContact();
                ThreadModel thread = ApplicationController.getInstance().getMessageBusiness().findThreadByNumber(user.getPhoneNumber());
                if (thread == null) {
                    ActivityNavigator.openThread(activity, ApplicationController.getInstance().getMessageBusiness().createThread(user.getPhoneNumber()));
                } else {
                    ActivityNavigator.openThread(activity, thread);
                }
            } else if (contact.getContact() instanceof String) {
                String number = (String) contact.getContact();
                ThreadModel thread = ApplicationController.getInstance().getMessageBusiness().findThreadByNumber(number);
                if (thread != null) {
                    ActivityNavigator.openThread(activity, thread);
                }
            }
            if (shareSource == 1) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_share_content),
                        resolveString(R.string.ga_share_content_click_open_chat), "");
            } else if (shareSource == 2) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_forward_message),
                        resolveString(R.string.ga_share_content_click_open_chat), "");
            } else if (shareSource == 3) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_other_app),
                        resolveString(R.string.ga_share_content_click_open_chat), "");
            } else if (shareSource == 4) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_from_deeplink),
                        resolveString(R.string.ga_share_content_click_open_chat), "");
            } else if (shareSource == 5) {
                activity.logSelectContent(resolveString(R.string.ga_share_dialog_to_friend),
                        resolveString(R.string.ga_share_content_click_open_chat), "");
            }
            // Closing the sheet also sends any other contacts still waiting for undo, through the
            // sheet's dismiss listener.
            dismissPopups();
        }
    }

    /**
     * Replaces the filtered list with the task's results; the key is not compared, so only
     * cancelSearchTask keeps an older search from overwriting a newer one.
     */
    @Override
    public void onSearchResult(String key, ArrayList<ContactProvisional> results) {
        if (activity != null) {
            if (filteredContacts != null) {
                filteredContacts.clear();
                filteredContacts.addAll(results);
            }
            if (contactAdapter != null) contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the analytics label group, 1 to 5; it must be set before a sheet is shown because
     * the show listener logs right away.
     */
    public void setSource(int src) {
        shareSource = src;
    }

    /**
     * Returns an empty string when the activity is gone or the id is not positive, so the logging
     * helpers have a value to pass even without a context.
     */
    private String resolveString(int id) {
        return activity != null && id > 0 ? activity.getString(id) : "";
    }

    /**
     * Closes both the contact sheet and the post dialog, running both dismiss listeners.
     */
    public void dismissAll() {
        dismissPopups();
        dismissShareDialog();
    }

    public void setSwapDomainEnabled(boolean swapDomainEnabled) {
        this.swapDomainEnabled = swapDomainEnabled;
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the sheet's peek height, state callback and starting state. Landscape always starts
     * expanded with the smaller dimension as peek; portrait expands to the larger dimension when
     * isExpand is true, else starts collapsed at half of it. Example: portrait 1080 by 2340 with
     * isExpand false gives a peek of 2340 / 2 = 1170 and a collapsed sheet.
     */
    private void setupBottomSheet(OptionDialog dialog, boolean isExpand) {
        sheetExpanded = false;
        BottomSheetBehavior behavior = dialog.getBehavior();
        if (behavior != null) {
            if (landscape) {
                behavior.setPeekHeight(Math.min(heightMax, heightMin));
                sheetExpanded = true;
            } else if (isExpand) {
                behavior.setPeekHeight(Math.max(heightMax, heightMin));
                sheetExpanded = true;
            } else {
                behavior.setPeekHeight(Math.max(heightMax, heightMin) / 2);
                sheetExpanded = false;
            }
            // The first expansion by drag hides the keyboard, reveals the toolbar and raises the
            // peek to full length; hiding the sheet closes every dialog, and collapsing hides the
            // toolbar until it has been revealed once.
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    Logger.i(TAG, "bottomSheetBehavior onStateChanged newState: " + newState);
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (!sheetExpanded) {
                            hideKeyboard();
                            if (toolbarLayout != null) {
                                toolbarLayout.setVisibility(View.VISIBLE);
                                toolbarLayout = null;
                            }
                            if (behavior != null) {
                                behavior.setPeekHeight(Math.max(heightMax, heightMin));
                            }
                            sheetExpanded = true;
                        }
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismissPopups();
                        dismissShareDialog();
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (toolbarLayout != null) {
                            toolbarLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            // An expanded start reveals the toolbar at once and clears toolbarLayout, so later
            // collapses never hide it.
            if (sheetExpanded) {
                if (toolbarLayout != null) {
                    toolbarLayout.setVisibility(View.VISIBLE);
                    toolbarLayout = null;
                }
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Walks the view tree below view and makes every non-EditText view hide the keyboard when
     * touched, recursing into each ViewGroup's children.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupTouchDismiss(View view) {
        if (view == null || activity == null || activity.isFinishing()) return;
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the view's own handling such as
                // clicks and scrolling still runs.
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchDismiss(innerView);
            }
        }
    }
}
