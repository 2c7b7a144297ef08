/*
 * Fills one notification row: a background chosen by the seen flag, a formatted time, an optional
 * site label, the HTML body and a like or comment icon, then the actor's avatar and name.
 * bindUserInfo branches on the content. Profile content whose owner has a phone number goes to
 * bindShareInfo, which names both the actor and the feed owner. Otherwise the actor is resolved
 * through the phone book, the server name or the formatted number. Action phrases come from
 * addActionText and describing text from buildProfileMessage, buildSocialMessage and
 * buildProfileUpdateText, all of which read the notification set in bind and so must run after it.
 */
package com.jalrolix.mocha.holder.onmedia;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

import app.call.AvatarLoader;
import app.call.PhoneBook;
import app.call.FeedManager;

public class NotificationHolder extends BaseHolder {
    private static final String TAG = NotificationHolder.class.getSimpleName();
    private RoundedImageView avatar;
    private TextView avatarText;
    private TextView timeText;
    private TextView contentText;
    private TextView siteText;
    private AppCompatImageView typeIcon;
    private View container;
    /**
     * Pixel size of the small avatar dimension, truncated to an int and used for every avatar load
     * in this row.
     */
    private int avatarSize;
    private Resources resources;
    /**
     * Set by bind and read by every helper below.
     */
    private NotificationModel notification;
    private AvatarLoader avatarHelper;
    private FeedManager feedManager;
    private PhoneBook contactManager;
    private ApplicationController app;


    public NotificationHolder(View view, ApplicationController app) {
        super(view);
        this.app = app;
        this.resources = app.getResources();
        this.contactManager = app.getPhoneBook();
        this.avatarHelper = app.getAvatarLoader();
        this.feedManager = app.getFeedManager();
        this.container = view.findViewById(R.id.layout_holder_notification);
        this.avatar = (RoundedImageView) view.findViewById(R.id.img_notify_avatar);
        this.avatarText = (TextView) view.findViewById(R.id.tvw_notify_avatar);
        this.contentText = (TextView) view.findViewById(R.id.tvw_notify_content);
        this.timeText = (TextView) view.findViewById(R.id.tvw_notify_time);
        this.siteText = (TextView) view.findViewById(R.id.tvw_notify_site);
        this.avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        AppCompatImageView button_more = (AppCompatImageView) view.findViewById(R.id.button_more);

        this.typeIcon = (AppCompatImageView) view.findViewById(R.id.iv_type_noti);
    }

    @Override
    public void bind(Object data) {
        notification = (NotificationModel) data;
        // An active value of 1 selects the seen background; any other value selects the unseen
        // one.
        if (notification.getActive() == 1) {
            container.setBackgroundResource(R.drawable.bg_onmedia_notify_seen);
        } else {
            container.setBackgroundResource(R.drawable.bg_onmedia_notify);
        }
        // Formats the notification time together with the feed manager's delta time.
        timeText.setText(TimeHelper.formatTime(app, notification.getTime(), feedManager.getDeltaTime()));
        // The site label shows only when content exists, its site is non-empty and the
        // notification type is 0.
        if (notification.getContent() == null || TextUtils.isEmpty(notification.getContent().getSite())) {
            siteText.setVisibility(View.GONE);
        } else {
            if (notification.getType() == 0) {
                siteText.setText(notification.getContent().getSite());
                siteText.setVisibility(View.VISIBLE);
            } else {
                siteText.setVisibility(View.GONE);
            }
        }
        contentText.setText(TextHelper.fromHtml(notification.getBody()));

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between action types.
        if (notification.getActionType() == FeedModelOnMedia.ActionLogApp.LIKE) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.ic_like_noti);
        } else if (notification.getActionType() == FeedModelOnMedia.ActionLogApp.COMMENT) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.ic_comment_noti);
        } else {
            typeIcon.setVisibility(View.INVISIBLE);
        }

        bindUserInfo();
    }

    private void bindUserInfo() {
        // With no user info nothing beyond the log is done.
        UserInfo user = notification.getUserInfo();
        if (user != null) {
            String textBold = "";
            String contentInfo = "";
            String textAvatar = "";
            // When content is present its item type must be non-null; isProfileType calls equals
            // on the type directly.
            if (notification.getContent() != null && isProfileType(notification.getContent().getItemType())) {
                UserInfo userFeedInAction = notification.getContent().getUserInfo();
                if (userFeedInAction != null) {
                    if (!TextUtils.isEmpty(userFeedInAction.getMsisdn())) {
                        bindShareInfo(user, userFeedInAction);
                    } else {
                        Logger.info(TAG, "TextUtils.isEmpty(phoneNumber)");
                    }
                } else {
                    Logger.info(TAG, "userFeedInAction null");
                }
            } else {
                // User type 0 is looked up by phone number; other types use their own name and
                // avatar URL directly as a square image.
                if (user.getUser_type() == 0) {
                    String phoneNumber = user.getMsisdn();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // A phone book entry wins over the server name and also provides the
                        // avatar.
                        Contact contact = contactManager.getContact(phoneNumber);
                        if (contact != null) {
                            Logger.debug(TAG, "avatar: " + user.getAvatar());
                            textAvatar = contact.getName();
                            textBold = addActionText(textAvatar);
                            avatarHelper.setThreadMemberAvatar(avatar, avatarText, contact, avatarSize);
                        } else {
                            String myName;
                            // With no name, the formatted phone number stands in as both the
                            // avatar text and the bold name.
                            if (TextUtils.isEmpty(user.getName())) {
                                myName = ListUtils.formatPhoneNumber(phoneNumber);
                            } else {
                                myName = user.getName();
                            }
                            textAvatar = myName;

                            textBold = addActionText(myName);

                            String url;
                            if (user.isUserMocha()) {
                                // When isUserMocha holds, an avatar of "0" gives an empty URL and
                                // any other value is built into a thumbnail URL from avatar,
                                // number and size; otherwise the avatar value is used as is.
                                if ("0".equals(user.getAvatar())) {
                                    url = "";
                                } else {
                                    url = avatarHelper.buildDefaultThumbnailUrl(user.getAvatar(), user.getMsisdn(), avatarSize);
                                }
                            } else {
                                url = user.getAvatar();
                            }
                            avatarHelper.setJidAvatar(avatar, avatarText, url, user.getMsisdn(), myName, avatarSize);
                        }
                    } else {
                        Logger.info(TAG, "wtf ko tra ve msisdn");
                        // default avatar
                        avatarHelper.setJidAvatar(avatar, avatarText, "", user.getMsisdn(), "", avatarSize);
                    }
                } else {
                    textAvatar = user.getName();
                    textBold = addActionText(textAvatar);
                    ImageLoader.getInstance(app).displaySquareImage(avatar, user.getAvatar(), avatarSize);
                    Logger.debug(TAG, "url avatar off: " + user.getAvatar());

                }

                FeedContent content = notification.getContent();
                // Content is checked first because isPostUpdate reads it without a null check.
                boolean needShowContentUpdateInfo = content != null && isPostUpdate();
                if (needShowContentUpdateInfo) {
                    // Falls back to the server name when no avatar text was resolved, as when the
                    // phone number is missing.
                    String uName = TextUtils.isEmpty(textAvatar) ? user.getName() : textAvatar;
                    contentInfo = buildProfileUpdateText(uName);
                    Logger.debug(TAG, "needShowContentUpdateInfo: " + contentInfo);
                } else if (content != null) {
                    Logger.debug(TAG, "normal info");
                    // Social items get subtype-specific text; all other items use the generic
                    // format with the bold text and the item name, or an empty name when it is
                    // missing.
                    if ("social".equals(content.getItemType())) {
                        contentInfo = buildSocialMessage(textBold, content);
                    } else {
                        String itemName;
                        if (!TextUtils.isEmpty(content.getItemName())) {
                            itemName = content.getItemName();
                        } else {
                            itemName = "";
                        }
                        contentInfo = String.format(resources.getString(R.string.onmedia_notify), textBold, itemName);
                        Logger.debug(TAG, "content != feed social: " + contentInfo);
                    }

                }
            }
        } else {
            Logger.info(TAG, "sao lai vao day dc @@ user null");
        }
    }

    /**
     * Bolds the name and appends the phrase for the action: LIKE and COMMENT have their own
     * phrases, SHARE and POST share one, and other actions leave only the bold name. Switching on
     * a null action type throws, so the notification must carry one.
     */
    private String addActionText(String textBold) {

        textBold = TextHelper.boldText(textBold);
        switch (notification.getActionType()) {
            case LIKE:
                textBold += " " + resources.getString(R.string.connections_cung_thich);
                break;
            case COMMENT:
                textBold += " " + resources.getString(R.string.feed_comment_on);
                break;
            case SHARE:
                textBold += " " + resources.getString(R.string.connections_cung_chia_se);
                break;
            case POST:
                textBold += " " + resources.getString(R.string.connections_cung_chia_se);
                break;
        }
        return textBold;
    }

    /**
     * True only for POST actions whose content is a profile type or a social status, link or
     * image. For example, POST with item type social and subtype social_video gives false. Content
     * and its item type must be non-null.
     */
    public boolean isPostUpdate() {
        if (notification.getActionType() == FeedModelOnMedia.ActionLogApp.POST) {
            String itemType = notification.getContent().getItemType();
            String itemSubType = notification.getContent().getItemSubType();
            if (isProfileType(itemType)) {
                return true;
            } else if ("social".equals(itemType) && ("social_status".equals(itemSubType)
                    || "social_link".equals(itemSubType) || "social_image".equals(itemSubType)
            )) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty name, which bindShareInfo passes for the current user, picks the "your" string;
     * otherwise the friend string is formatted with the bold name. A type outside the four profile
     * types gives an empty string, and itemType must be non-null.
     */
    private String buildProfileMessage(String itemType, String uName) {
        if (itemType.equals("profile_album")) {
            if (TextUtils.isEmpty(uName)) {
                return resources.getString(R.string.om_notify_your_photo);
            } else {
                uName = TextHelper.boldText(uName);
                return String.format(resources.getString(R.string.om_notify_friend_photo), uName);
            }
        } else if (itemType.equals("profile_status")) {
            if (TextUtils.isEmpty(uName)) {
                return resources.getString(R.string.om_notify_your_status);
            } else {
                uName = TextHelper.boldText(uName);
                return String.format(resources.getString(R.string.om_notify_friend_status), uName);
            }
        } else if (itemType.equals("profile_avatar")) {
            if (TextUtils.isEmpty(uName)) {
                return resources.getString(R.string.om_notify_your_avatar);
            } else {
                uName = TextHelper.boldText(uName);
                return String.format(resources.getString(R.string.om_notify_friend_avatar), uName);
            }
        } else if (itemType.equals("profile_cover")) {
            if (TextUtils.isEmpty(uName)) {
                return resources.getString(R.string.om_notify_your_cover);
            } else {
                uName = TextHelper.boldText(uName);
                return String.format(resources.getString(R.string.om_notify_friend_cover), uName);
            }
        }
        return "";
    }

    private String buildSocialMessage(String textBold, FeedContent content) {
        String itemSubType = content.getItemSubType();
        String message = "";
        // Without the owner's info no message is built and an empty string is returned.
        UserInfo userInfo = content.getUserInfo();
        if (userInfo == null) {
            return message;
        }
        String phone = userInfo.getMsisdn();
        String uName = "";
        // The owner's name stays empty for the current user, so the "your" strings are chosen;
        // others get the phone book name, or else the server name.
        if (!isCurrentUser(phone)) {
            Contact contact = contactManager.getContact(phone);
            if (contact != null) {
                uName = contact.getName();
            } else {
                uName = userInfo.getName();
            }
        }

        // Link posts use the generic format; status and image posts put the bold action text
        // before the owner-specific phrase; other subtypes return an empty string.
        if ("social_link".equals(itemSubType)) {
            String itemName;
            if (!TextUtils.isEmpty(content.getItemName())) {
                itemName = content.getItemName();
            } else {
                itemName = "";
            }
            message = String.format(resources.getString(R.string.onmedia_notify), textBold, itemName);
        } else if ("social_status".equals(itemSubType)) {
            if (TextUtils.isEmpty(uName)) {
                message = textBold + " " + resources.getString(R.string.om_notify_your_status);
            } else {
                uName = TextHelper.boldText(uName);
                message = textBold + " " + String.format(resources.getString(R.string.om_notify_friend_status), uName);
            }
        } else if ("social_image".equals(itemSubType)) {
            if (TextUtils.isEmpty(uName)) {
                message = textBold + " " + resources.getString(R.string.om_notify_your_photo);
            } else {
                uName = TextHelper.boldText(uName);
                message = textBold + " " + String.format(resources.getString(R.string.om_notify_friend_photo), uName);
            }
        }
        return message;
    }

    /**
     * Picks an update phrase by item type, appending the description for profile status and the
     * content status for social status; profile_cover and any unknown type fall back to the
     * generic post phrase.
     */
    private String buildProfileUpdateText(String uName) {
        String itemType = notification.getContent().getItemType();
        String itemSubType = notification.getContent().getItemSubType();
        uName = TextHelper.boldText(uName);
        if ("profile_album".equals(itemType)) {
            return uName + " " + resources.getString(R.string.om_notify_update_image);
        } else if ("profile_avatar".equals(itemType)) {
            return uName + " " + resources.getString(R.string.om_notify_update_avatar);
        } else if ("profile_status".equals(itemType)) {
            return uName + " " + resources.getString(R.string.om_notify_update_status) + " " + notification.getContent().getDescription();

        } else if ("social".equals(itemType)) {
            if ("social_image".equals(itemSubType)) {
                return uName + " " + resources.getString(R.string.om_notify_update_image);
            } else if ("social_link".equals(itemSubType)) {
                return uName + " " + resources.getString(R.string.om_notify_post_content);
            } else if ("social_status".equals(itemSubType)) {
                return uName + " " + resources.getString(R.string.om_notify_update_status) + " " + notification.getContent().getContentStatus();
            } else {
                return uName + " " + resources.getString(R.string.om_notify_post_content);
            }
        }
        return uName + " " + resources.getString(R.string.om_notify_post_content);
    }

    /**
     * Matches the four profile item types; itemType must be non-null because equals is called on
     * it.
     */
    public boolean isProfileType(String itemType) {
        return itemType.equals("profile_album") ||
                itemType.equals("profile_cover") ||
                itemType.equals("profile_avatar") ||
                itemType.equals("profile_status");
    }


    private boolean isCurrentUser(String userNumber) {
        // A null userNumber gives false, since String.equals(null) is false; the current number
        // itself must be non-null.
        return app.getAccountManager().getCurrentMsisdn().equals(userNumber);
    }


    /**
     * Works with two people: user, who acted on the item, and userFeedInAction, who owns it.
     */
    private void bindShareInfo(UserInfo user, UserInfo userFeedInAction) {
        String feedNumber = userFeedInAction.getMsisdn();
        String feedName = userFeedInAction.getName();
        String textBold = "";
        String textAvatar = "";
        // The owner's name is blanked for the current user so buildProfileMessage picks the "your"
        // wording; for others a phone book name replaces the server name when present.
        boolean isCurrentUser = isCurrentUser(userFeedInAction.getMsisdn());
        //feed friend
        if (isCurrentUser) {
            feedName = "";
        } else {
            Contact contact = contactManager.getContact(feedNumber);
            if (contact != null) {
                feedName = contact.getName();
            }
        }

        //share friend
        Contact contact = contactManager.getContact(user.getMsisdn());
        // The actor is resolved as in bindUserInfo: phone book first, then server name or
        // formatted number, with the same avatar URL rules; the bold text joins the action phrase
        // and the owner-specific message.
        if (contact != null) {
            textAvatar = contact.getName();
            textBold = contact.getName();
            textBold = addActionText(textBold);
            textBold = textBold + " " + buildProfileMessage(notification.getContent().getItemType(), feedName);
            avatarHelper.setThreadMemberAvatar(avatar, avatarText, contact, avatarSize);
        } else {
            String myName;
            if (TextUtils.isEmpty(user.getName())) {
                myName = ListUtils.formatPhoneNumber(user.getMsisdn());
            } else {
                myName = user.getName();
            }
            textAvatar = myName;
            textBold = myName;
            textBold = addActionText(textBold);
            textBold = textBold + " " + buildProfileMessage(notification.getContent().getItemType(), feedName);

            String url = "";
            if (user.isUserMocha()) {
                if ("0".equals(user.getAvatar())) {
                    url = "";
                } else {
                    url = avatarHelper.buildDefaultThumbnailUrl(user.getAvatar(), user.getMsisdn(), avatarSize);
                }
            } else {
                url = user.getAvatar();
            }
            avatarHelper.setJidAvatar(avatar, avatarText, url, user.getMsisdn(), myName, avatarSize);
        }

        // Content here is always a profile type, so isPostUpdate is true exactly for POST actions.
        boolean needShowContentUpdateInfo = isPostUpdate();
        if (needShowContentUpdateInfo) {
            String uName = TextUtils.isEmpty(textAvatar) ? user.getName() : textAvatar;
            String contentInfo = buildProfileUpdateText(uName);
            Logger.debug(TAG, "needShowContentUpdateInfo: " + contentInfo);
        } else {
            Logger.debug(TAG, "textBold: " + textBold);
        }


    }


}
