/*
 * Fills one feed row from a FeedModelOnMedia: the poster or acting user's name, avatar and time,
 * the status text, a media preview, like/comment/share counters, an optional deeplink banner, and
 * a horizontal strip of acting users. bindViews and bindContentViews look up the row's views and
 * must run before bindCommon, the entry point that stores the model and calls the other bind steps
 * in a fixed order. The bound model, the poster (userInfo) and the content's user (feedUserAction)
 * are kept in fields that the click listeners read when tapped, so a click always acts on the most
 * recently bound item. Taps and long-presses are forwarded to the FeedActionCallback set through
 * setListener.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;

import app.listener.FeedActionCallback;
import app.call.AvatarLoader;
import app.call.PhoneBook;
import app.call.FeedManager;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.adapter.onmedia.FeedActionAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.TagTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.widget.CustomTypefaceSpan;

import java.util.ArrayList;

public abstract class OnMediaFeedHolder extends BaseHolder {
    private static final String logTag = "s";
    /**
     * Set by bindCommon; listeners that read this field when clicked act on the model bound last,
     * not the one bound when they were attached.
     */
    protected FeedModelOnMedia feedModel;
    /**
     * Poster of the bound model; when null, bindCommon hides the whole user header.
     */
    private UserInfo userInfo;
    private Resources resources;
    /**
     * Pixel sizes read once in the constructor and reused by every bind.
     */
    private int avatarSize, thumbWidth, thumbHeight, songThumbSize;
    /**
     * Preview size for wide media: the width is capped at 800 px and the height keeps a 16:9
     * ratio.
     */
    private int contentWidth, contentHeight;
    private ApplicationController application;
    private FeedActionCallback listener;
    private PhoneBook contactManager;
    private FeedManager feedManager;
    private AvatarLoader avatarLoader;
    private UserInfo2 account;
    /**
     * Taken from the current account on each bindCommon; isSelf compares against selfMsisdn, and
     * selfName is shown instead of the contact or server name.
     */
    private String selfName, selfMsisdn;
    private ImageView mediaImage;
    private TextView avatarText;
    private AppCompatTextView userNameText, userActionText,
            likeCountText, commentCountText, shareCountText, timeText, timeUserActionText, mediaTitle, siteText;
    private TagTextView commentFeedText;
    private TagTextView statusText;
    private ImageView moreOptionImage;
    private View userInfoView, feedContentView;
    private ImageView likeImage;
    private View likeLayout, shareLayout, commentLayout, dividerView;
    /**
     * Applied last in bindCommon, so it overrides whatever visibility the user state line got
     * earlier in that bind.
     */
    private boolean hideUserState = false;
    /**
     * User info carried by the feed content itself; when non-null the header shows this user and
     * the state line above it names the poster.
     */
    private UserInfo feedUserAction;
    /**
     * Passed into the tag-aware text views when a status or comment has a tag list.
     */
    private TagMocha.OnClickTag onClickTag;
    private View deeplinkLayout;
    private AppCompatTextView deeplinkDescText, deeplinkSubDescText;
    private RoundTextView deeplinkButton;
    private RelativeLayout userInfoLayout;
    private ImageView dotImage;
    private AppCompatTextView verifiedText;
    private ImageView avatarImage;
    private RelativeLayout userStatusLayout;
    private View userStateLayout;
    private AppCompatTextView userStateText;
    private AppCompatTextView userStateActionText;
    private View listActionView;
    private RecyclerView listActionRecycler;
    /**
     * Created in bindViews and fed a new list of acting users on each bind that has one.
     */
    private FeedActionAdapter listActionAdapter;
    private AppCompatTextView totalActionText;
    public OnMediaFeedHolder(View view, ApplicationController app) {
        super(view);
        application = app;
        resources = application.getResources();
        // getDimension returns a float, and the cast drops the fraction; getDimensionPixelOffset
        // also truncates, while getDimensionPixelSize rounds and never returns zero for a non-zero
        // size.
        avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        thumbWidth = resources
                .getDimensionPixelOffset(R.dimen.width_thumb_news);
        thumbHeight = resources
                .getDimensionPixelOffset(R.dimen.height_thumb_news);
        songThumbSize = resources.getDimensionPixelSize(R.dimen.size_thumb_song);
        // Content width is the screen's short side less a margin, so rotating the device does not
        // change it.
        contentWidth = app.getScreenShortSide() - resources.getDimensionPixelOffset(R.dimen.margin_more_content_20);
        if (contentWidth > 800) {
            contentWidth = 800;
        }
        // Float division keeps the fraction before rounding: a 680 px width gives 680 * 9 / 16 =
        // 382.5, which Math.round turns into 383; the 800 px cap gives exactly 450.
        contentHeight = Math.round((float) contentWidth * 9 / 16);
    }

    /**
     * Picks the header layout: if the content carries its own user, the state line is shown and
     * that user fills the header; otherwise the poster fills the header with the action-type
     * wording.
     */
    private void setLayoutStatus() {
        Logger.d(logTag, "setLayoutStatus: " + feedModel.getFeedContent().getUrl());
        feedUserAction = feedModel.getFeedContent().getUserInfo();
        // Hidden up front so a comment from an earlier item does not remain; only the COMMENT
        // branch of setUserStateLayout shows it again.
        commentFeedText.setVisibility(View.GONE);
        if (feedUserAction != null) {
            userStateLayout.setVisibility(View.VISIBLE);
            Logger.d(logTag, "setLayoutStatus: mUserFeedAction != null" + feedModel.getFeedContent().getUrl());

            setUserStateLayout();

        } else {
            userStateLayout.setVisibility(View.GONE);
            Logger.d(logTag, "setLayoutStatus: mUserFeedAction null" + feedModel.getFeedContent().getUrl());
            // false makes bindUserName choose its wording from the model's action type rather than
            // from the content type.
            bindUserInfo(userInfo,false);
        }
    }

    /**
     * Writes the poster's name into the state line for like, comment and share actions, then binds
     * the content's user into the header with content-based wording.
     */
    private void setUserStateLayout() {
        if (userInfo != null) {
            // Only these three action types describe someone reacting to another user's content;
            // any other type hides the state line again.
            if (feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.COMMENT
                    || feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.LIKE
                    || feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.SHARE) {
                String msisdn = userInfo.getMsisdn();
                if (!TextUtils.isEmpty(msisdn)) {
                    // Name lookup order: the current account's name for self, then the phone-book
                    // contact's name, then the server name, then the formatted number when the
                    // server name is empty.
                    if (isSelf(msisdn)) {
                        // false here picks the like, comment or share wording from the action type
                        // for the state line.
                        bindUserName(selfName, userStateText, userStateActionText,false);
                    } else {
                        Contact existingContact = contactManager.findContact(msisdn);
                        if (existingContact != null) {
                            bindUserName(existingContact.getName(), userStateText, userStateActionText,false);
                        } else {
                            String userName = TextUtils.isEmpty(userInfo.getName()) ?
                                    ListUtils.formatPhoneNumber(msisdn) : userInfo.getName();
                            bindUserName(userName, userStateText, userStateActionText,false);
                        }
                    }
                } else {
                    Logger.e(logTag, "sao lai vao day dc @@ phoneNumber null");
                }
                // For a comment action the user status holds the comment text, shown under the
                // state line.
                if (feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.COMMENT) {
                    String status = feedModel.getUserStatus();
                    if (TextUtils.isEmpty(status)) {
                        commentFeedText.setVisibility(View.GONE);
                    } else {
                        commentFeedText.setVisibility(View.VISIBLE);
                        if (feedModel.getListTag() != null && !feedModel.getListTag().isEmpty()) {
                            // The text's hashCode is passed along with the text; equal strings
                            // always give the same value.
                            commentFeedText.setEmoticonWithTag(application, status, status.hashCode(), status, feedModel.getListTag(), onClickTag);
                        } else {
                            commentFeedText.setEmoticon(application, status, status.hashCode(), status);
                        }
                    }
                } else {
                    commentFeedText.setVisibility(View.GONE);
                }
            } else {
                // Overrides the VISIBLE set by setLayoutStatus, so other action types still show
                // the header but no state line.
                userStateLayout.setVisibility(View.GONE);
            }
        }
        // Runs even when the poster is null, so the content's user is bound into the header in
        // every case this method is reached.
        bindUserInfo(feedUserAction,true);
    }

    /**
     * Attaches the header taps; they are set on each bind so they match the bound item's users.
     */
    private void bindClickListeners() {
        if (avatarImage != null) {
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A tap goes to onUserLongClick with the content's user when it has a
                        // number, otherwise with the poster when it has one; with neither, the tap
                        // does nothing.
                        if (feedUserAction != null && !TextUtils.isEmpty(feedUserAction.getMsisdn())) {
                            listener.onUserLongClick(feedUserAction);
                        } else if (userInfo != null && !TextUtils.isEmpty(userInfo.getMsisdn())) {
                            listener.onUserLongClick(userInfo);
                        }
                    }
                }
            });
        }
        if (userInfoLayout != null) {
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (feedUserAction != null && !TextUtils.isEmpty(feedUserAction.getMsisdn())) {
                            listener.onUserLongClick(feedUserAction);
                        } else if (userInfo != null && !TextUtils.isEmpty(userInfo.getMsisdn())) {
                            listener.onUserLongClick(userInfo);
                        }
                    }
                }
            });
        }
        // The state line gets a listener only if it is visible at this point; bindCommon calls
        // this after setLayoutStatus and before hideUserState is applied.
        if (userStateLayout != null && userStateLayout.getVisibility() == View.VISIBLE) {
            userStateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The state line always reports the poster, since that is the user it
                        // names.
                        if (userInfo != null) {
                            listener.onUserLongClick(userInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets up the media preview, title and site line; every part forwards taps to onFeedBlock with
     * the bound model.
     */
    private void bindFeedContent() {
        // Video items return here, leaving the content views as the layout or an earlier bind left
        // them.
        if ("video".equals(feedModel.getFeedContent().getItemType())) {
            return;
        }
        if (feedContentView != null) {
            feedContentView.setVisibility(View.VISIBLE);
            feedContentView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedBlock(feedModel);
                    }
                }
            });
        }
        FeedContent feedContent = feedModel.getFeedContent();
        String itemImage = feedContent.getImageUrl();
        String itemType = feedContent.getItemType();
        String itemSubType = feedContent.getItemSubType();
        String itemName = feedContent.getItemName();
        String site = feedContent.getSite();
        if (mediaImage != null) {
            // Without an image URL, news and social links drop the image and keep the title to one
            // line; other types keep an empty image with two title lines.
            if (TextUtils.isEmpty(itemImage)) {
                if (itemType.equals("news")
                        || (itemType.equals("social") && itemSubType.equals("social_link"))) {
                    if (mediaTitle != null) {
                        mediaTitle.setMaxLines(1);
                    }
                    mediaImage.setVisibility(View.GONE);
                } else {
                    if (mediaTitle != null) {
                        mediaTitle.setMaxLines(2);
                    }
                    mediaImage.setVisibility(View.VISIBLE);
                }
            } else {
                mediaImage.setVisibility(View.VISIBLE);
                if (mediaTitle != null) {
                    mediaTitle.setMaxLines(2);
                }
                // Image size is chosen by kind: audio media uses a square song thumbnail, news and
                // social links the news thumbnail size, and any other type is loaded without a
                // size.
                if (FeedContentUtils.isAudioMedia(feedModel)) {
                    ImageLoader.getInstance(application).
                            displayWithSize(
                                    mediaImage,
                                    itemImage,
                                    songThumbSize,
                                    songThumbSize
                            );
                } else if ("video".equals(itemType)) {
                    ImageLoader.getInstance(application).displaySizedImage(
                            mediaImage,
                            itemImage,
                            contentWidth,
                            contentHeight
                    );
                } else if (itemType.equals("news")
                        || (itemType.equals("social") && itemSubType.equals("social_link"))) {
                    // News titles take their line limit from an integer resource, replacing the
                    // two lines set just above.
                    int maxLine = resources.getInteger(R.integer.max_line_title_onmedia);
                    if (mediaTitle != null) {
                        mediaTitle.setMaxLines(maxLine);
                    }
                    ImageLoader.getInstance(application).
                            displaySizedImage(
                                    mediaImage,
                                    feedContent.getImageUrl(),
                                    thumbWidth,
                                    thumbHeight
                            );
                } else {
                    Logger.d(logTag, "type moi: " + itemType);
                    ImageLoader.getInstance(application).displayMediaContent(mediaImage,itemImage);
                }
            }

            mediaImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedBlock(feedModel);
                    }
                }
            });
        }
        // An item without a name shows its site as the title, so the title row is never left empty
        // just because the name is.
        if (TextUtils.isEmpty(itemName)) {
            itemName = site;
        }
        if (mediaTitle != null) {
            mediaTitle.setText(itemName);
            mediaTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedBlock(feedModel);
                    }
                }
            });
        }
        if (siteText != null) {
            siteText.setText(site);
            siteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedBlock(feedModel);
                    }
                }
            });
        }
    }

    /**
     * Your own posts always show the more-option button. For other posts it shows only for the
     * listed content types. The poster must be non-null, which bind ensures.
     */
    private void updateMoreOptionVisibility() {
        // TextUtils.equals treats two null numbers as equal, so a poster and account that both
        // lack a number count as the same user.
        if (TextUtils.equals(feedModel.getUserInfo().getMsisdn(), application.getAccountManager().getCurrentMsisdn())) {
            setMoreOptionHidden(false);
        } else {
            String itemType = feedModel.getFeedContent().getItemType();
            String itemSubType = feedModel.getFeedContent().getItemSubType();
            // Audio media, deeplink feeds, news, video, audio, image and social links show the
            // menu; status posts, profile updates and other types hide it.
            if (FeedContentUtils.isAudioMedia(feedModel)
                    || FeedContentUtils.isDeeplinkFeed(feedModel)
                    || "news".equals(itemType)
                    || "video".equals(itemType)
                    || "audio".equals(itemType)
                    || "image".equals(itemType)
                    || ("social".equals(itemType)
                    && "social_link".equals(itemSubType))) {
                setMoreOptionHidden(false);
            } else {
                setMoreOptionHidden(true);
            }
        }
    }

    public ApplicationController getApplication() {
        return application;
    }

    /**
     * Read at click time by the deeplink button and at bind time by the acting-user strip.
     */
    public FeedActionCallback getListener() {
        return listener;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Looks up the shared row views. bindUserInfo and bindDeeplinkAction use several of these
     * without null checks, so a layout that reaches them must contain those ids.
     */
    public void bindViews(View view) {
        likeCountText = ((AppCompatTextView) view.findViewById(R.id.tvw_number_like));
        likeImage = ((ImageView) view.findViewById(R.id.img_like_feed));
        ImageView shareImage = ((ImageView) view.findViewById(R.id.img_share_feed));
        ImageView commentImage = ((ImageView) view.findViewById(R.id.img_comment_feed));
        commentCountText = ((AppCompatTextView) view.findViewById(R.id.tvw_number_comment));
        shareCountText = ((AppCompatTextView) view.findViewById(R.id.tvw_number_share));
        dividerView = view.findViewById(R.id.view_divider_om);
        likeLayout = view.findViewById(R.id.layout_like);
        shareLayout = view.findViewById(R.id.layout_share);
        commentLayout = view.findViewById(R.id.layout_comment);
        avatarImage = ((ImageView) view.findViewById(R.id.img_onmedia_avatar));
        avatarText = ((TextView) view.findViewById(R.id.tvw_onmedia_avatar));
        userNameText = ((AppCompatTextView) view.findViewById(R.id.tvw_onmedia_user));
        userActionText = ((AppCompatTextView) view.findViewById(R.id.tvw_onmedia_user_action));
        timeText = ((AppCompatTextView) view.findViewById(R.id.tvw_onmedia_time));
        statusText = ((TagTextView) view.findViewById(R.id.tvw_status));
        commentFeedText = ((TagTextView) view.findViewById(R.id.tvw_comment_feed));
        moreOptionImage = ((ImageView) view.findViewById(R.id.img_more_option));
        userInfoView = view.findViewById(R.id.view_feed_user_info);
        userStatusLayout = view.findViewById(R.id.layout_user_status);
        userInfoLayout = view.findViewById(R.id.layout_user_info);
        verifiedText = view.findViewById(R.id.tvw_onmedia_vtf);
        dotImage = view.findViewById(R.id.tvw_onmedia_dot);

        userStateLayout = view.findViewById(R.id.layout_user_state);
        userStateText = view.findViewById(R.id.tvw_user_state);
        userStateActionText = view.findViewById(R.id.tvw_user_state_action);

        deeplinkLayout = view.findViewById(R.id.layout_ref_deeplink_onmedia);
        deeplinkDescText = view.findViewById(R.id.tvw_des_deeplink);
        deeplinkSubDescText = view.findViewById(R.id.tvw_sub_des_deeplink);
        deeplinkButton = view.findViewById(R.id.tvw_deeplink_onmedia);

        listActionView = view.findViewById(R.id.view_list_action);
        listActionRecycler = view.findViewById(R.id.recyclerview_list_action);
        totalActionText = view.findViewById(R.id.tvw_total_action);
        timeUserActionText = ((AppCompatTextView) view.findViewById(R.id.tvw_onmedia_time_user_action));
        // A new adapter replaces the old one each time bindViews runs; the recycler is only wired
        // when the layout has it.
        listActionAdapter = new FeedActionAdapter(application);
        if (listActionRecycler != null) {
            // Acting users scroll sideways, in normal (not reversed) order.
            listActionRecycler.setLayoutManager(new LinearLayoutManager(application, LinearLayoutManager.HORIZONTAL, false));
            listActionRecycler.setAdapter(listActionAdapter);
        }
    }

    /**
     * Looks up the optional media preview views; every use of them is null-checked, so layouts
     * without a preview can skip this call.
     */
    public void bindContentViews(View view) {
        mediaImage = (ImageView) view.findViewById(R.id.img_media_item);
        mediaTitle = view.findViewById(R.id.tvw_media_item_title);
        siteText = view.findViewById(R.id.tvw_site);
        feedContentView = view.findViewById(R.id.feed_content);
    }

    /**
     * Takes effect on the next bindCommon, not on a row already bound.
     */
    public void setHideUserState(boolean hideUserState) {
        this.hideUserState = hideUserState;
    }

    /**
     * Shows a banner with a label button only when the content has a description, a left label and
     * a left deeplink, and is neither a deeplink feed nor audio media.
     */
    private void bindDeeplink(final FeedModelOnMedia feedModel) {
        if (deeplinkLayout != null) {
            // These two kinds get no banner here.
            if (FeedContentUtils.isDeeplinkFeed(feedModel)
                    || FeedContentUtils.isAudioMedia(feedModel)) {
                deeplinkLayout.setVisibility(View.GONE);
                return;
            }
            final FeedContent feedContent = feedModel.getFeedContent();
            // Each of the three fields must be non-empty; a null content hides the banner as well.
            if (feedContent == null
                    || TextUtils.isEmpty(feedContent.getDescDeeplink())
                    || TextUtils.isEmpty(feedContent.getLeftLabel())
                    || TextUtils.isEmpty(feedContent.getLeftDeeplink())) {
                deeplinkLayout.setVisibility(View.GONE);
                return;
            }
            // With a package name the banner offers the app: if it is already installed the banner
            // is hidden, otherwise the button reports the package.
            if (!TextUtils.isEmpty(feedContent.getPackageAndroid())) {
                if (ListUtils.isAppInstalled(application, feedContent.getPackageAndroid())) {
                    deeplinkLayout.setVisibility(View.GONE);
                    // Clearing the deeplink on the shared content makes any later bind of this
                    // content stop at the empty-field check above, even if the app is removed.
                    feedContent.setLeftDeeplink("");
                } else {
                    bindDeeplinkAction(feedContent, false);
                }
            } else {
                // Without a package name the button opens the left deeplink instead.
                bindDeeplinkAction(feedContent, true);
            }

        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden menu button takes no space in the header.
     */
    protected void setMoreOptionHidden(boolean hidden) {
        if (moreOptionImage != null) {
            moreOptionImage.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Entry point for each item; callers must pass a FeedModelOnMedia, since the cast throws
     * ClassCastException for any other type.
     */
    protected void bindCommon(final Object object) {
        feedModel = (FeedModelOnMedia) object;
        userInfo = feedModel.getUserInfo();
        // Services and the account are fetched before setLayoutStatus, because the name, avatar
        // and time binding reads all of them.
        contactManager = application.getPhoneBook();
        avatarLoader = application.getAvatarLoader();
        feedManager = application.getFeedManager();
        account = application.getAccountManager().getCurrentAccount();
        // A nameless account shows its formatted number, as other users without a name do.
        selfName = TextUtils.isEmpty(account.getName()) ? ListUtils.formatPhoneNumber(account.getMsisdn()) : account.getName();
        selfMsisdn = account.getMsisdn();
        int maxLenName = resources
                .getInteger(R.integer.max_length_name_onmedia);
        // Empty defaults make every type check below fail when the content is null, so no content
        // branch runs.
        String itemType = "";
        String itemSubType = "";
        FeedContent feedContent = feedModel.getFeedContent();
        if (feedContent != null) {
            itemType = feedModel.getFeedContent().getItemType();
            itemSubType = feedModel.getFeedContent().getItemSubType();
        }
        // The header, state line and menu button are set up only when the model has a poster.
        if (userInfo != null) {
            if (userInfoView != null) {
                userInfoView.setVisibility(View.VISIBLE);
            }
            setLayoutStatus();

            updateMoreOptionVisibility();

        } else {
            if (userInfoView != null) {
                userInfoView.setVisibility(View.GONE);
            }
        }
        // Counters, deeplink banner and listeners follow the header, and bindClickListeners must
        // follow setLayoutStatus because it checks the state line's visibility.
        bindCounters(feedModel);

        bindDeeplink(feedModel);

        bindClickListeners();

        // content type
        if (statusText != null) {
            // The normal status size is set on every bind so the larger size from a status-only
            // item does not carry over to the next item bound here.
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mocha_text_size_level_2_5));
            statusText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onFeedShare(feedModel);
                    }
                    // Returning false leaves the long-press unconsumed, so other handling of it
                    // still runs after onFeedShare.
                    return false;
                }
            });
        }

        // Media and link items get the preview block; the video case reaches bindFeedContent but
        // returns there at once.
        if (FeedContentUtils.isAudioMedia(feedModel)
                || "video".equals(itemType)
                || "audio".equals(itemType)
                || "news".equals(itemType)
                || ("social".equals(itemType)
                && "social_link".equals(itemSubType))) {
            bindFeedContent();
        } else if ("profile_status".equals(itemType)
                || ("social".equals(itemType) && "social_status".equals(itemSubType))) {
            // Text-only status posts hide the preview, show the divider and use the larger status
            // text size.
            if (feedContentView != null)
                feedContentView.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            if (statusText != null) {
                statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mocha_text_size_level_5));
            }
        }
        // more option
        if (moreOptionImage != null) {
            // The menu button reports onFeedHide with the model bound at click time.
            moreOptionImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedHide(feedModel);
                    }
                }
            });
        }

        // Runs after the state line has been shown or hidden and after its listener was set, so
        // this option always wins.
        if (hideUserState) {
            if (userStateLayout != null) {
                userStateLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills and shows the banner; isDeeplink decides whether the button sends the left deeplink to
     * onFeedTextLong or the package name to onFeedTextClick.
     */
    private void bindDeeplinkAction(FeedContent feedContent, boolean isDeeplink) {
        deeplinkLayout.setVisibility(View.VISIBLE);
        // The sub-description line is hidden when empty so it leaves no blank gap.
        if (TextUtils.isEmpty(feedContent.getSubDescDeeplink())) {
            deeplinkSubDescText.setVisibility(View.GONE);
        } else {
            deeplinkSubDescText.setVisibility(View.VISIBLE);
            deeplinkSubDescText.setText(feedContent.getSubDescDeeplink());
        }
        deeplinkDescText.setText(feedContent.getDescDeeplink());
        deeplinkButton.setText(feedContent.getLeftLabel());
        deeplinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDeeplink) {
                    getListener().onFeedTextLong(feedModel, feedContent.getLeftDeeplink());
                } else {
                    getListener().onFeedTextClick(feedModel, feedContent.getPackageAndroid());
                }
            }
        });
    }

    /**
     * Binds one user into the header; type 0 is shown as a single person, any other type as an
     * account with a strip of acting users and a verified mark.
     */
    private void bindUserInfo(UserInfo userInfo, boolean isUserAction) {
        if (userInfo != null) {
            userInfoView.setVisibility(View.VISIBLE);
            // For type 0 the acting-user strip is hidden and any verified mark or name drawable
            // left from an earlier bind is removed.
            if (userInfo.getUser_type() == 0) {

                listActionView.setVisibility(View.GONE);
                userStatusLayout.setVisibility(View.VISIBLE);

                verifiedText.setVisibility(View.GONE);
                dotImage.setVisibility(View.GONE);
                userNameText.setCompoundDrawables(null, null, null, null);

                String phoneNumber = userInfo.getMsisdn();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (isSelf(phoneNumber)) {
                        bindUserName(selfName, userNameText, userActionText,isUserAction);
                        avatarLoader.setHomeMenuAvatarWithFile(avatarImage,
                                avatarText, avatarText, account, null);
                    } else {
                        Contact existingContact = contactManager.findContact(phoneNumber);
                        if (existingContact != null) {
                            bindUserName(existingContact.getName(), userNameText, userActionText,isUserAction);
                            avatarLoader.setThreadMemberAvatar(avatarImage, avatarText,
                                    existingContact, avatarSize);
                        } else {
                            String userName = TextUtils.isEmpty(userInfo.getName()) ?
                                    ListUtils.formatPhoneNumber(phoneNumber) : userInfo.getName();
                            bindUserName(userName, userNameText, userActionText,isUserAction);
                            // Mocha users have a thumbnail URL built from their avatar field,
                            // where "0" gives an empty URL; other users use the avatar field as a
                            // URL as it is.
                            String imageUrl = userInfo.isUserMocha() ?
                                    "0".equals(userInfo.getAvatar()) ? "" :
                                            avatarLoader.buildDefaultThumbnailUrl(
                                                    userInfo.getAvatar(), userInfo.getMsisdn(), avatarSize)
                                    : userInfo.getAvatar();
                            avatarLoader.setJidAvatar(avatarImage, avatarText, imageUrl,
                                    userInfo.getMsisdn(), userName, avatarSize);
                        }
                    }

                } else {
                    Logger.e(logTag, "sao lai vao day dc @@ phoneNumber null");
                }
            } else {
                Logger.d(logTag, "userInfo.getUser_type(): " + userInfo.getUser_type());
                // The strip appears only for a non-empty list; the callback is handed to the
                // adapter now, so a later setListener does not reach it until the next bind.
                ArrayList<UserInfo> listUserAction = feedModel.getFeedContent().getListUserAction();
                if (listUserAction != null && !listUserAction.isEmpty()) {
                    listActionView.setVisibility(View.VISIBLE);
                    listActionAdapter.setListUserAction(listUserAction);
                    listActionAdapter.setListener(getListener());
                    listActionAdapter.notifyDataSetChanged();
                    int total = feedModel.getFeedContent().getTotalAction();
                    if (total > 0) {
                        totalActionText.setVisibility(View.VISIBLE);
                        String textTotal;
                        // Totals above 1 use the plural string and exactly 1 the singular, both
                        // with the count as text: a total of 3 fills the plural form with "3";
                        // zero or less hides the total line.
                        if (total > 1) {
                            textTotal = String.format(resources.getString(R.string.title_peoples_interested), String.valueOf(total));
                        } else {
                            textTotal = String.format(resources.getString(R.string.title_people_interested), String.valueOf(total));
                        }
                        totalActionText.setText(textTotal);
                    } else {
                        totalActionText.setVisibility(View.GONE);
                    }
                } else {
                    listActionView.setVisibility(View.GONE);
                }
                bindVerifiedUser(userInfo,isUserAction);
            }

            // The status text source depends on the content: profile updates show the content
            // description, social content its own status with content tags, and everything else
            // the model's user status with the model's tags.
            if (isProfileFeed(feedModel)) {
                String content = feedModel.getFeedContent().getDescription();
                if (!TextUtils.isEmpty(content)) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setEmoticon(application, content, content.hashCode(), content);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            } else if (feedModel.getFeedContent().getItemType().equals("social")) {
                String contentStatus = feedModel.getFeedContent().getContentStatus();
                Logger.d(logTag, "status type:" + contentStatus);
                if (!TextUtils.isEmpty(contentStatus)) {
                    statusText.setVisibility(View.VISIBLE);
                    if (feedModel.getFeedContent().getContentListTag() != null
                            && !feedModel.getFeedContent().getContentListTag().isEmpty()) {
                        statusText.setEmoticonWithTag(application,
                                contentStatus,
                                contentStatus.hashCode(),
                                contentStatus,
                                feedModel.getFeedContent().getContentListTag(),
                                onClickTag);
                    } else {
                        statusText.setEmoticon(application, contentStatus,
                                contentStatus.hashCode(), contentStatus);
                    }
                } else {
                    statusText.setVisibility(View.GONE);
                }
            } else {
                Logger.d(logTag, "setNormalLayoutUserInfo: " + feedModel.getFeedContent().getUrl() + " usersts: " + feedModel.getUserStatus());
                if (!TextUtils.isEmpty(feedModel.getUserStatus())) {
                    statusText.setVisibility(View.VISIBLE);
                    String content = feedModel.getUserStatus();
                    if (feedModel.getListTag() != null && !feedModel.getListTag().isEmpty()) {
                        statusText.setEmoticonWithTag(application, content, content.hashCode(), content, feedModel.getListTag(), onClickTag);
                    } else {
                        statusText.setEmoticon(application, content, content.hashCode(), content);
                    }
                } else {
                    statusText.setVisibility(View.GONE);
                }

            }
            // With a content user the time is the content's stamp, otherwise the model's own; both
            // time views get the same text, adjusted by the feed manager's time delta.
            long time;
            if (feedUserAction != null)
                time = feedModel.getFeedContent().getStamp();
            else
                time = feedModel.getTimeStamp();

            timeText.setText(TimeHelper.formatTime(application, time, feedManager.getDeltaTime()));
            timeUserActionText.setText(TimeHelper.formatTime(application, time, feedManager.getDeltaTime()));
        } else {
            userInfoView.setVisibility(View.GONE);
            Logger.e(logTag, "sao lai vao day dc @@ user null: "
                    + feedModel.getFeedContent().getUrl());

        }
    }

    /**
     * Shows an account's badge by type: 3 shows the verified label and dot, 4 puts a check
     * drawable after the name, any other type shows neither.
     */
    private void bindVerifiedUser(UserInfo userInfo,boolean isUserAction) {
        userStatusLayout.setVisibility(View.VISIBLE);
        if (userInfo.getUser_type() == 3) {
            verifiedText.setVisibility(View.VISIBLE);
            dotImage.setVisibility(View.VISIBLE);
            userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (userInfo.getUser_type() == 4) {
            userNameText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_checkbox_selected, 0);
            verifiedText.setVisibility(View.GONE);
            dotImage.setVisibility(View.GONE);
        } else {
            verifiedText.setVisibility(View.GONE);
            dotImage.setVisibility(View.GONE);
            userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The name is used as given, with no contact lookup, and the avatar is loaded as a square
        // from the avatar field.
        bindUserName(userInfo.getName(), userNameText, userActionText,isUserAction);
        ImageLoader.getInstance(application).displaySquareImage(
                avatarImage,
                userInfo.getAvatar(),
                avatarSize
        );
    }

    /**
     * Writes the counters and attaches the like, share and comment taps; a null model or content
     * leaves all of them as they were.
     */
    protected void bindCounters(final FeedModelOnMedia feedModelOnMedia) {
        if (feedModelOnMedia == null || feedModelOnMedia.getFeedContent() == null) {
            return;
        }
        if (likeCountText != null) {
            likeCountText.setText(ListUtils
                    .formatCount(feedModelOnMedia.getFeedContent().getCountLike()));
        }
        if (commentCountText != null) {
            commentCountText.setText(ListUtils
                    .formatCount(feedModelOnMedia.getFeedContent().getCountComment()));
        }
        if (shareCountText != null) {
            shareCountText.setText(ListUtils
                    .formatCount(feedModelOnMedia.getFeedContent().getCountShare()));
        }
        if (likeImage != null) {
            // Only an isLike value of 1 shows the active heart; any other value shows the normal
            // one.
            if (feedModelOnMedia.getIsLike() == 1) {
                likeImage.setImageResource(R.drawable.ic_v5_heart_active);
            } else {
                likeImage.setImageResource(R.drawable.ic_v5_heart_normal);
            }
            if (likeLayout != null) {
                // These listeners capture the parameter, so they report the model passed to this
                // call; the like tap reports onFeedReport, share onFeedSave, and comment
                // onFeedDelete.
                likeLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFeedReport(feedModelOnMedia);
                        }
                    }
                });
            }
        }

        if (shareLayout != null) {
            shareLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedSave(feedModelOnMedia);
                    }
                }
            });
        }

        if (commentLayout != null) {
            commentLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedDelete(feedModelOnMedia);
                    }
                }
            });
        }
    }

    /**
     * Sets the name, followed by an action phrase if one applies, into tvwNormal; tvwBold is
     * always hidden.
     */
    private void bindUserName(String name, TextView tvwNormal, TextView tvwBold, boolean isUserAction) {
        String action = "";
        // For the header user the phrase comes from the content type (album, avatar, cover,
        // status, published video, or a followed channel); otherwise it comes from the model's
        // action type.
        if (isUserAction) {
            FeedContent feedContent = feedModel.getFeedContent();
            if (feedContent.getItemType().equals("profile_album")) {
                action = resources.getString(R.string.onmedia_update_album);
            } else if (feedContent.getItemType().equals("profile_avatar")) {
                action = resources.getString(R.string.onmedia_update_avatar);
            } else if (feedContent.getItemType().equals("profile_cover")) {
                action = resources.getString(R.string.onmedia_update_cover);
            } else if (feedContent.getItemType().equals("profile_status")) {
                action = resources.getString(R.string.onmedia_update_status);
            } else if ("social".equals(feedModel.getFeedContent().getItemType())
                    && "social_publish_video".equals(feedModel.getFeedContent().getItemSubType())) {
                action = resources.getString(R.string.onmedia_publish_video);
            } else if (FeedContentUtils.isChannelContent(feedContent) && FeedModelOnMedia.ActionLogApp.FOLLOW.equals(feedModel.getActionType())) {
                action = resources.getString(R.string.onmedia_follow_channel);
            }
        } else {
            switch (feedModel.getActionType()) {
                case LIKE:
                    action = resources.getString(R.string.connections_cung_thich);
                    break;
                case COMMENT:
                    action = resources.getString(R.string.connections_feed_comment);
                    break;
                case SHARE:
                    // A share only gets a phrase on profile updates; a post only when it is a
                    // published social video.
                    if (isProfileFeed(feedModel)) {
                        action = resources.getString(R.string.connections_cung_chia_se);
                    }
                    break;
                case POST:
                    if ("social".equals(feedModel.getFeedContent().getItemType())
                            && "social_publish_video".equals(feedModel.getFeedContent().getItemSubType())) {
                        action = resources.getString(R.string.onmedia_publish_video);
                    }
                    break;
                default:
                    break;
            }
        }
        tvwBold.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(action)) {
            Typeface typefaceMedium = ResourcesCompat.getFont(application, R.font.sf_ui_text_medium);
            Typeface typefaceRegular = ResourcesCompat.getFont(application, R.font.sf_ui_text_regular);
            // The name gets the medium font and the phrase the regular one, with the space between
            // them unstyled: a four-character name and a five-character phrase give a
            // ten-character text with spans 0 to 4 and 5 to 10.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(name + " " + action);
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the end of a span take on that
            // span's font.
            stringBuilder.setSpan (new CustomTypefaceSpan("", typefaceMedium), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan (new CustomTypefaceSpan("",typefaceRegular), name.length() + 1,
                    name.length() + 1 + action.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvwNormal.setText(stringBuilder);
        } else {
            Typeface typefaceMedium = ResourcesCompat.getFont(application, R.font.sf_ui_text_medium);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(name);
            stringBuilder.setSpan (new CustomTypefaceSpan("", typefaceMedium), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvwNormal.setText(stringBuilder);
        }
    }

    /**
     * Compares against the number stored by bindCommon, so it needs a prior bindCommon with an
     * account that has a number.
     */
    private boolean isSelf(String phoneNumber) {
        return selfMsisdn.equals(phoneNumber);
    }

    /**
     * Clicks read this field when they happen, so changing it after a bind affects existing
     * listeners, except the acting-user adapter.
     */
    public void setListener(FeedActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Read during binding, so it must be set before bindCommon for tags to get this handler.
     */
    public void setOnClickTag(TagMocha.OnClickTag onClickTag) {
        this.onClickTag = onClickTag;
    }

    /**
     * The four profile update types; matching is exact and case-sensitive.
     */
    protected boolean isProfileFeed(FeedModelOnMedia model) {
        String itemType = model.getFeedContent().getItemType();
        return itemType.equals("profile_album")
                || itemType.equals("profile_cover")
                || itemType.equals("profile_avatar")
                || itemType.equals("profile_status");
    }


}
