/*
 * Turns a post's like count and a short list of likers into the localized "who liked this"
 * sentence. It also classifies feed items by item-type and subtype strings as audio, video, film,
 * channel or deeplink content. buildLikesText picks one sentence shape from the clamped count and
 * the number of known likers, naming up to two of them through getDisplayName. The type checks
 * rely on shared FeedContent helpers, with FeedModelOnMedia wrappers that return false for null
 * input. openMediaContent picks a URL by item type and hands it to FacebookHelper.
 */
package com.jalrolix.mocha.helper;

import android.content.res.Resources;
import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;

import app.call.AccountManager2;
import app.call.PhoneBook;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import java.util.ArrayList;

public class FeedContentUtils {
    /**
     * Tag for the Logger.d calls that record which sentence shape buildLikesText chose.
     */
    private static final String LOG_TAG = FeedContentUtils.class.getSimpleName();

    // Builds the "... liked this" text from the like count and the first likers
    public static String buildLikesText(long likeCount, ArrayList<UserInfo> likers, ApplicationController app, String strContactText) {
        // The sentence is built from up to three segments. htmlLike0 usually holds the first name
        // or the people count, htmlLike1 the second name or the remaining count, and htmlLike2 a
        // joined form; each segment passes through TextHelper.format with strContactText before
        // joining. likers must be non-null because its size is read unconditionally, and only its
        // first two entries are ever read.
        String htmlLike = "";
        String htmlLike0 = "";
        String htmlLike1 = "";
        String htmlLike2 = "";
        Resources res = app.getResources();
        // Negative counts are clamped to 0, so they produce the first-like text. The clamped long
        // count chooses the branch, while size only tells how many likers can be named.
        long count = likeCount < 0 ? 0 : likeCount;
        int size = likers.size();
        // Zero likes yields the onmedia_fisrt_like string alone, with no formatting and no
        // like-this suffix.
        if (count == 0) {
            htmlLike = res.getString(R.string.onmedia_fisrt_like);
        } else if (count == 1) {
            if (size == 0) {
                Logger.d(LOG_TAG, "1 person liked this");
                htmlLike0 = "1 " + res.getString(R.string.onmedia_person);
            } else {
                Logger.d(LOG_TAG, "contact A liked this");
                UserInfo contactA = likers.get(0);
                if (contactA != null) {
                    String contactNameA = getDisplayName(contactA, app);
                    htmlLike0 = contactNameA;
                } else {
                    htmlLike0 = "1 " + res.getString(R.string.onmedia_person);
                }
            }
            htmlLike0 = TextHelper.format(htmlLike0, strContactText);
            htmlLike = htmlLike0 + " " + res.getString(R.string.onmedia_like_this);
        } else if (count == 2) {
            if (size == 0) {
                Logger.d(LOG_TAG, "2 people liked this");
                htmlLike0 = "2 " + res.getString(R.string.onmedia_people);
                htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                htmlLike0 = htmlLike0 + " ";
                htmlLike = htmlLike0 + res.getString(R.string.onmedia_like_this);
            } else if (size == 1) {
                Logger.d(LOG_TAG, "contact A and 1 other liked this");
                UserInfo contactA = likers.get(0);
                if (contactA != null) {
                    String contactNameA = getDisplayName(contactA, app);
                    htmlLike0 = contactNameA;
                    htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                    htmlLike1 = "1 " + res.getString(R.string.onmedia_other);
                    htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                    htmlLike1 = htmlLike1 + " ";
                    htmlLike2 = htmlLike0 + " " + res.getString(R.string.text_and) + " " + htmlLike1;
                    htmlLike = htmlLike2 + res.getString(R.string.onmedia_like_this);
                } else {
                    htmlLike0 = "2 " + res.getString(R.string.onmedia_others);
                    htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                    htmlLike0 = htmlLike0 + " ";
                    htmlLike = htmlLike0 + res.getString(R.string.onmedia_like_this);
                }
            } else {
                UserInfo contactA = likers.get(0);
                UserInfo contactB = likers.get(1);
                if (contactA != null && contactB != null) {
                    Logger.d(LOG_TAG, "contact A and contact B liked this");
                    String contactNameA = getDisplayName(contactA, app);
                    htmlLike0 = contactNameA;
                    htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                    String contactNameB = getDisplayName(contactB, app);
                    htmlLike1 = contactNameB;
                    htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                    htmlLike1 = htmlLike1 + " ";
                    htmlLike2 = htmlLike0 + " " + res.getString(R.string.text_and) + " " + htmlLike1;
                    htmlLike = htmlLike2 + res.getString(R.string.onmedia_like_this);
                } else if (contactA == null && contactB != null) {
                    Logger.d(LOG_TAG, "contact B and 1 other liked this");
                    String contactNameb = getDisplayName(contactB, app);
                    htmlLike0 = contactNameb;
                    htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                    htmlLike1 = "1 " + res.getString(R.string.onmedia_other);
                    htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                    htmlLike1 = htmlLike1 + " ";
                    htmlLike2 = htmlLike0 + " " + res.getString(R.string.text_and) + " " + htmlLike1;
                    htmlLike = htmlLike2 + res.getString(R.string.onmedia_like_this);
                } else {
                    // isNull(contactB) is just contactB == null. At this point A and B are not
                    // both present and B is not the only one present, so this test selects A
                    // present with B null, and the else covers both null.
                    if (contactA != null && isNull(contactB)) {
                        Logger.d(LOG_TAG, "contact A and 1 other liked this");
                        String contactNameA = getDisplayName(contactA, app);
                        htmlLike0 = contactNameA;
                        htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                        htmlLike1 = "1 " + res.getString(R.string.onmedia_other);
                        htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                        htmlLike1 = htmlLike1 + " ";
                        htmlLike2 = htmlLike0 + " " + res.getString(R.string.text_and) + " " + htmlLike1;
                        htmlLike = htmlLike2 + res.getString(R.string.onmedia_like_this);
                    } else {
                        Logger.d(LOG_TAG, "2 people liked this");
                        htmlLike0 = "2 " + res.getString(R.string.onmedia_people);
                        htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                        htmlLike0 = htmlLike0 + " ";
                        htmlLike = htmlLike0 + res.getString(R.string.onmedia_like_this);
                    }
                }
            }
        } else {
            if (size == 0) {
                Logger.d(LOG_TAG, "3 people liked this");
                htmlLike0 = String.valueOf(count) + " " + res.getString(R.string.onmedia_people);
                htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                htmlLike0 = htmlLike0 + " ";
                htmlLike = htmlLike0 + res.getString(R.string.onmedia_like_this);

            } else if (size == 1) {
                Logger.d(LOG_TAG, "contact A and 2 others liked this");
                UserInfo contactA = likers.get(0);
                if (contactA != null) {
                    String contactNameA = getDisplayName(contactA, app);
                    htmlLike0 = contactNameA;
                    htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                    htmlLike1 = String.valueOf(count - 1) + " " + res.getString(R.string.onmedia_others);
                    htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                    htmlLike1 = htmlLike1 + " ";
                    htmlLike2 = htmlLike0 + " " + res.getString(R.string.text_and) + " " + htmlLike1;
                    htmlLike = htmlLike2 + res.getString(R.string.onmedia_like_this);
                } else {
                    htmlLike0 = String.valueOf(count) + " " + res.getString(R.string.onmedia_people);
                    htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                    htmlLike0 = htmlLike0 + " ";
                    htmlLike = htmlLike0 + res.getString(R.string.onmedia_like_this);
                }
            } else {
                UserInfo contactA = likers.get(0);
                UserInfo contactB = likers.get(1);
                // Both known gives "A, B and N other(s)" with N = count - 2, using the singular
                // onmedia_other when N is 1. For example count 3 gives "A, B and 1 other" and
                // count 6 gives "A, B and 4 others". Here no trailing space is added to the
                // segments; the space comes before onmedia_like_this instead.
                if (contactA != null && contactB != null) {
                    Logger.d(LOG_TAG, "contact A, contact B and 1 other liked this");
                    String contactNameA = getDisplayName(contactA, app);
                    htmlLike0 = contactNameA;
                    String contactNameB = getDisplayName(contactB, app);
                    htmlLike1 = contactNameB;
                    htmlLike2 = count - 2 == 1 ? "1 " + res.getString(R.string.onmedia_other) : String.valueOf(count - 2) + " " + res.getString(R.string.onmedia_others);
                    htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                    htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                    htmlLike2 = TextHelper.format(htmlLike2, strContactText);
                    String htmlLike3 = htmlLike0 + ", " + htmlLike1;
                    String htmlLike4 = htmlLike3 + " " + res.getString(R.string.text_and) + " " + htmlLike2;
                    htmlLike = htmlLike4 + " " + res.getString(R.string.onmedia_like_this);
                } else if (contactA == null && contactB != null) {
                    Logger.d(LOG_TAG, "contact B and 2 other liked this");
                    String contactNameB = getDisplayName(contactB, app);
                    htmlLike1 = contactNameB;
                    htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                    htmlLike2 = String.valueOf(count - 1) + " " + res.getString(R.string.onmedia_others);
                    htmlLike2 = TextHelper.format(htmlLike2, strContactText);
                    htmlLike2 = htmlLike2 + " ";
                    htmlLike = htmlLike1 + " " + res.getString(R.string.text_and) + " " + htmlLike2;
                    htmlLike = htmlLike + res.getString(R.string.onmedia_like_this);
                } else {
                    // Same guard as in the two-like branch: A present with B null names A plus
                    // count - 1 others, and both null gives the plain "count people" text.
                    if (contactA != null && isNull(contactB)) {
                        Logger.d(LOG_TAG, "contact A and 2 other liked this");
                        String contactNameA = getDisplayName(contactA, app);
                        htmlLike0 = contactNameA;
                        htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                        htmlLike1 = String.valueOf(count - 1) + " " + res.getString(R.string.onmedia_others);
                        htmlLike1 = TextHelper.format(htmlLike1, strContactText);
                        htmlLike1 = htmlLike1 + " ";
                        htmlLike = htmlLike0 + " " + res.getString(R.string.text_and) + " " + htmlLike1;
                        htmlLike = htmlLike + res.getString(R.string.onmedia_like_this);
                    } else {
                        Logger.d(LOG_TAG, "3 people liked this");
                        htmlLike0 = String.valueOf(count) + " " + res.getString(R.string.onmedia_people);
                        htmlLike0 = TextHelper.format(htmlLike0, strContactText);
                        htmlLike0 = htmlLike0 + " ";
                        htmlLike = htmlLike0 + res.getString(R.string.onmedia_like_this);
                    }
                }
            }
        }
        return htmlLike;
    }

    /**
     * Resolves the name shown for a liker, in this order: the user's own msisdn maps to
     * R.string.you, then a phone-book contact name, then the UserInfo name if non-empty, then the
     * formatted msisdn. contact must be non-null, its msisdn too when an account manager exists,
     * and getPhoneBook() must return non-null, since all are dereferenced without checks.
     */
    private static String getDisplayName(UserInfo contact, ApplicationController app) {
        AccountManager2 acountBusiness = app.getAccountManager();
        PhoneBook contactBusiness = app.getPhoneBook();
        Resources res = app.getResources();

        if (acountBusiness != null && contact.getMsisdn().equals(acountBusiness.getMsisdn())) {
            return res.getString(R.string.you);
        }
        Contact contactExits = contactBusiness.findContact(contact.getMsisdn());

        if (contactExits != null) {
            return contactExits.getContactName();
        } else if (!TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        } else {
            return ListUtils.formatMsisdn(contact.getMsisdn());
        }
    }

    /**
     * Null test used by the fallback branches of buildLikesText.
     */
    private static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Operator precedence makes this "film", or "social" with "social_film", and in both cases the
     * link must also pass TextHelper.isValidLink. Unlike the wrappers below, utilities and its
     * FeedContent are not null-checked here.
     */
    public static boolean isPlayableFilm(FeedModelOnMedia utilities) {
        FeedContent feedContent = utilities.getFeedContent();
        String link = feedContent.getLink();
        return ("film".equals(feedContent.getItemType())
                || "social".equals(feedContent.getItemType()) && "social_film".equals(feedContent.getItemSubType()))
                && TextHelper.getInstance().isValidLink(link);
    }

    /**
     * Video items use getUrl() and every other type uses getContentUrl(). The chosen URL goes to
     * FacebookHelper.shareLinkContent with the activity's callback manager, the "onmedia" tag and
     * null for the other three arguments.
     */
    public static void openMediaContent(FeedModelOnMedia utilities, BaseSlidingFragmentActivity activity) {
        String url;
        if ("video".equals(utilities.getFeedContent().getItemType())) {
            url = utilities.getFeedContent().getUrl();
        } else {
            url = utilities.getFeedContent().getContentUrl();
        }
        FacebookHelper fbHelper = new FacebookHelper(activity);
        fbHelper.shareLinkContent(activity, activity.getCallbackManager(), url, null, null, null, "onmedia");
    }

    /**
     * Checks only the link field, whatever the item type; utilities and its content must be
     * non-null.
     */
    public static boolean isLinkValid(FeedModelOnMedia utilities) {
        String link = utilities.getFeedContent().getLink();
        return TextHelper.getInstance().isValidLink(link);
    }

    /**
     * Null-safe wrapper; a null FeedContent inside is also handled, because isAudioContent returns
     * false for it.
     */
    public static boolean isAudioMedia(FeedModelOnMedia utilities) {
        if (utilities != null) {
            FeedContent feedContent = utilities.getFeedContent();
            return isAudioContent(feedContent);
        } else {
            return false;
        }
    }

    public static boolean isChannelMedia(FeedModelOnMedia utilities) {
        if (utilities != null) {
            FeedContent feedContent = utilities.getFeedContent();
            return isChannelContent(feedContent);
        } else {
            return false;
        }
    }

    public static boolean isFilmMedia(FeedModelOnMedia utilities) {
        if (utilities != null) {
            FeedContent feedContent = utilities.getFeedContent();
            return isFilmContent(feedContent);
        } else {
            return false;
        }
    }

    /**
     * Like the other wrappers, but it also checks the FeedContent itself, although isVideoContent
     * already returns false for null.
     */
    public static boolean isVideoMedia(FeedModelOnMedia utilities) {
        return utilities != null && utilities.getFeedContent() != null && isVideoContent(utilities.getFeedContent());
    }

    /**
     * Audio means item type "song" or "album", or "social" with subtype "social_audio". The
     * constant.equals form makes null fields give false.
     */
    public static boolean isAudioContent(FeedContent feedContent) {
        if (feedContent == null) {
            return false;
        }
        String itemSubType = feedContent.getItemSubType();
        String itemType = feedContent.getItemType();
        return "song".equals(itemType)
                || "album".equals(itemType)
                || "social".equals(itemType) && "social_audio".equals(itemSubType);
    }

    /**
     * Video means type "video", or "social" with subtype "social_video" or "social_publish_video";
     * because && binds tighter than ||, the subtype test applies only to "social".
     */
    public static boolean isVideoContent(FeedContent feedContent) {
        if (feedContent == null) {
            return false;
        }
        String itemSubType = feedContent.getItemSubType();
        String itemType = feedContent.getItemType();
        return "video".equals(itemType)
                || "social".equals(itemType)
                && ("social_video".equals(itemSubType) || "social_publish_video".equals(itemSubType));
    }

    /**
     * Same film rule as isPlayableFilm, without the link check.
     */
    public static boolean isFilmContent(FeedContent feedContent) {
        if (feedContent == null) {
            return false;
        }
        String itemSubType = feedContent.getItemSubType();
        String itemType = feedContent.getItemType();
        return "film".equals(itemType)
                || "social".equals(itemType) && "social_film".equals(itemSubType);
    }

    /**
     * Channel content exists only as a "social" item with subtype "social_channel".
     */
    public static boolean isChannelContent(FeedContent feedContent) {
        if (feedContent == null) {
            return false;
        }
        String itemSubType = feedContent.getItemSubType();
        String itemType = feedContent.getItemType();
        return "social".equals(itemType) && "social_channel".equals(itemSubType);
    }

    /**
     * A feed whose content is a deeplink item (item type "deeplink").
     */
    public static boolean isDeeplinkFeed(FeedModelOnMedia utilities) {
        return utilities != null && utilities.getFeedContent() != null
                && "deeplink".equals(utilities.getFeedContent().getItemType());
    }
}
