/*
 * Fills one comment row in a feed's comment list from a FeedAction and routes the row's taps to a
 * FeedActionListener. The constructor caches the app services, the signed-in user and every child
 * view. bind casts the item and passes it to bindAction. bindAction resolves the author's name and
 * avatar and sets the text with emoticons and tags. It then picks which action views show for
 * top-level, reply and still-posting comments, and attaches the click and long-click handlers. The
 * handlers capture the bound FeedAction, while position, readOnly and listener are read from
 * fields at click time.
 */
package com.jalrolix.mocha.holder.onmedia;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.call.AvatarLoader;
import app.call.PhoneBook;
import app.call.FeedManager;
import app.listener.FeedActionListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.TagTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

/**
 * Binds one FeedAction row, either a top-level comment or a reply. Call setReadOnly, setListener
 * and setOnClickTag before bind, because bind reads them. The click handlers read position
 * and readOnly when the click happens, so the values from the latest setter calls apply.
 */
public class CommentHolder extends BaseHolder {
    /**
     * Log tag used by bind.
     */
    private final static String TAG = CommentHolder.class.getSimpleName();

    private ApplicationController appController;
    private Resources resources;
    private AvatarLoader avatarLoader;
    private PhoneBook contactManager;
    private FeedManager feedManager;
    private String myName;
    /**
     * msisdn is overwritten on every bindAction with the author's number; myMsisdn is fixed at
     * construction.
     */
    private String myMsisdn, msisdn;
    /**
     * Read once in the constructor, so myName and myMsisdn reflect the account current when the
     * holder was created.
     */
    private UserInfo2 myself;
    private Contact contact;
    private String displayName;
    /**
     * Set through setPosition and read only inside the click handlers, which pass it to the
     * listener.
     */
    private int position;

    private boolean readOnly;

    private TextView nameView, timeView;
    private ImageView avatarView;
    private View avatarLayout;
    private TextView avatarText;
    private TagTextView contentView;
    private Space replySpace;
    private View likeLayout;
    private View commentLayout;
    private AppCompatImageView likeIcon;
    private AppCompatImageView commentIcon;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView replyView;
    private RoundTextView replyCountView;
    private AppCompatImageView moreButton;
    private FeedActionListener listener;
    private TagMocha.OnClickTag tagClickListener;

    public CommentHolder(View view, ApplicationController app) {
        super(view);
        appController = app;
        resources = app.getResources();
        avatarLoader = app.getAvatarLoader();
        contactManager = app.getPhoneBook();
        feedManager = app.getFeedManager();
        myself = app.getAccountManager().getCurrentUser();
        myName = myself.getName();
        myMsisdn = myself.getMsisdn();
        nameView = view.findViewById(R.id.tvw_comment_name);
        timeView = view.findViewById(R.id.tvw_comment_time);
        avatarView = view.findViewById(R.id.img_comment_user);
        avatarLayout = view.findViewById(R.id.layout_avatar_comment);
        avatarText = view.findViewById(R.id.tvw_comment_avatar);
        contentView = view.findViewById(R.id.tvw_comment_content);
        // Long comments are cut at ten lines in the row.
        contentView.setMaxLines(10);
        replySpace = view.findViewById(R.id.space_reply);
        likeLayout = view.findViewById(R.id.layout_like_cmt);
        commentLayout = view.findViewById(R.id.layout_comment_cmt);
        likeIcon = view.findViewById(R.id.img_like_cmt);
        commentIcon = view.findViewById(R.id.img_comment_cmt);
        likeCountView = view.findViewById(R.id.tvw_number_like_cmt);
        commentCountView = view.findViewById(R.id.tvw_number_comment_cmt);
        replyView = view.findViewById(R.id.tvw_reply);
        replyCountView = view.findViewById(R.id.tvw_number_reply);
        moreButton = view.findViewById(R.id.ivMore);
    }

    @Override
    public void bind(Object item) {
        // Any item that is not a FeedAction throws ClassCastException here.
        FeedAction cmt = (FeedAction) item;
        Logger.d(TAG, "comment; " + cmt.toString());
        bindAction(cmt);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void bindAction(FeedAction action) {
        UserInfo feedUser = action.getUserInfo();
        // A comment with no author returns before any view or handler is touched, so a reused row
        // keeps the previous item's text and listeners.
        if (feedUser == null) {
            return;
        }
        // getDimension returns pixels as a float; the cast drops the fraction.
        int dimensionAvatarSmall = (int) resources.getDimension(R.dimen.avatar_small_size);
        msisdn = feedUser.getMsisdn();
        // User type 0 goes through the own-account, contact and server-data lookup; every other
        // type uses the server name and a square image.
        if (feedUser.getUser_type() == 0) {
            // Clears any check drawable left by a type-4 row that used this holder before.
            nameView.setCompoundDrawables(null, null, null, null);
            // When the author is the signed-in user, the row shows the account's own name and
            // avatar.
            if (msisdn.equals(myMsisdn)) {
                displayName = myName;
                avatarLoader.setHomeMenuAvatarWithFile(avatarView, avatarText, avatarText, myself, null);
            } else {
                // A phone-book entry takes priority over the name sent with the comment.
                contact = contactManager.getContact(msisdn);
                if (contact != null) {
                    displayName = contact.getName();
                    avatarLoader.setThreadMemberAvatar(avatarView, avatarText, contact, dimensionAvatarSmall);
                } else {
                    // Without a contact or server name, the formatted phone number becomes the
                    // display name.
                    if (TextUtils.isEmpty(feedUser.getName())) {
                        displayName = ListUtils.formatPhoneNumber(msisdn);
                    } else {
                        displayName = feedUser.getName();
                    }
                    String avatarUrl;
                    if (feedUser.isUserMocha()) {
                        // For a Mocha user an avatar value of "0" maps to an empty URL; any other
                        // value is expanded into a thumbnail URL for the small avatar size.
                        if ("0".equals(feedUser.getAvatar()))
                            avatarUrl = "";
                        else
                            avatarUrl = avatarLoader.buildDefaultThumbnailUrl(feedUser.getAvatar(), feedUser.getMsisdn(),
                                    dimensionAvatarSmall);
                    } else {
                        // For non-Mocha users the avatar value is passed to setJidAvatar
                        // unchanged.
                        avatarUrl = feedUser.getAvatar();
                    }
                    avatarLoader.setJidAvatar(avatarView, avatarText, avatarUrl, feedUser.getMsisdn(), displayName,
                            dimensionAvatarSmall);
                }
            }
        } else {
            displayName = feedUser.getName();

            // The text avatar is hidden because a recycled row may have shown it for a type-0
            // user.
            avatarText.setVisibility(View.GONE);
            ImageLoader.getInstance(appController).displaySquareImage(avatarView, feedUser.getAvatar(), dimensionAvatarSmall);

            // Type 4 gets a check drawable at the right of the name; the else branch clears it for
            // reused rows.
            if (feedUser.getUser_type() == 4) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_checkbox_selected , 0);
            }else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,0 , 0);
            }
        }
        nameView.setText(displayName);

        //bind content & hashtag
        String content = action.getComment();
        // A comment with empty text shows the share label instead.
        if (TextUtils.isEmpty(content)) {
            String shareMsg = resources.getString(R.string.connections_share_uppercase);
            contentView.setText(shareMsg);
        } else {
            // A null or empty tag list takes the plain emoticon path; otherwise tags become
            // clickable through tagClickListener.
            if (action.getListTag() == null || action.getListTag().isEmpty()) {
                contentView.setEmoticon(appController, content, content.hashCode(), content);
            } else {
                contentView.setEmoticonWithTag(appController, content, content.hashCode(), content,
                        action.getListTag(), tagClickListener);
            }
        }

        //bind time
        if (!action.isReplyCmt()) {
            // The reply indent shows only on reply rows.
            replySpace.setVisibility(View.GONE);
            //bind cmt sub
            if (action.getNumberCmt() > 1 && !readOnly) {
                // The reply count shows only on top-level comments with numberCmt above 1 when not
                // read-only.
                replyCountView.setVisibility(View.VISIBLE);
                String replyCountText;
                // The label counts numberCmt minus one: 2 picks the single-reply string, and 5
                // formats view_more_reply with 4.
                if (action.getNumberCmt() == 2) {
                    replyCountText = resources.getString(R.string.view_one_reply);
                } else {
                    replyCountText = String.format(resources.getString(R.string.view_more_reply), action.getNumberCmt() - 1);
                }
                replyCountView.setText(replyCountText);
            } else {
                replyCountView.setVisibility(View.GONE);
            }
            // A non-empty local id marks a comment still being posted; such rows show the posting
            // label and hide the like, comment, reply and more views.
            if (TextUtils.isEmpty(action.getIdCmtLocal())) {
                // The timestamp is formatted with the feed manager's delta time.
                timeView.setText(TimeHelper.formatTime(appController, action.getTimeStamp(), feedManager.getDeltaTime()));
                likeLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
                replyView.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
            } else {//cmt dang posting
                timeView.setText(resources.getString(R.string.om_posting_cmt));
                replyView.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        } else {
            replySpace.setVisibility(View.VISIBLE);
            replyCountView.setVisibility(View.GONE);
            // Reply rows always format the time first; the posting branch below overwrites it.
            timeView.setText(TimeHelper.formatTime(appController, action.getTimeStamp(), feedManager.getDeltaTime()));
            if (TextUtils.isEmpty(action.getIdCmtLocal())) {

                // For a reply that has finished posting, the action views show only in read-only
                // mode and are hidden otherwise.
                if (readOnly) {
                    likeLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                    replyView.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    likeLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    replyView.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                }

            } else {//cmt dang posting
                timeView.setText(resources.getString(R.string.om_posting_cmt));
                replyView.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }
        // Runs after both branches, so the more button is hidden in read-only mode even where a
        // branch above made it visible.
        if (readOnly) moreButton.setVisibility(View.GONE);
        // Only isLike equal to 1 gets the active icon; any other value shows the normal one.
        if (action.getIsLike() == 1) {
            likeIcon.setImageResource(R.drawable.ic_v5_like_active);
        } else {
            likeIcon.setImageResource(R.drawable.ic_v5_like);
        }
        // INVISIBLE, unlike GONE, keeps the count's space, so the row layout does not shift when
        // the count is zero.
        if (action.getNumberLike() > 0) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(String.valueOf(action.getNumberLike()));
        } else {
            likeCountView.setVisibility(View.INVISIBLE);
        }
        if (action.getNumberCmt() > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(String.valueOf(action.getNumberCmt()));
        } else {
            commentCountView.setVisibility(View.INVISIBLE);
        }
        // Set after all branches above, so this line decides the comment layout's visibility:
        // hidden for replies, shown for top-level comments, including ones still posting.
        if (action.isReplyCmt()) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
        }

        // Tapping the reply indent opens the comment with false as the third argument; only the
        // reply text and comment icon pass true.
        replySpace.setOnClickListener(v -> {
            if (!readOnly)
                listener.onFeedActionResult(action, position, false);
        });

        // Content taps do anything only on reply rows outside read-only mode.
        contentView.setOnClickListener(v -> {
            if (!readOnly && action.isReplyCmt()) {
                listener.onFeedActionResult(action, position, false);
            }
        });

        // On a reply outside read-only mode, an avatar tap opens the comment; in every other case
        // it reports the captured author through onUserAction.
        avatarLayout.setOnClickListener(v -> {
            if (action.isReplyCmt() && !readOnly) {
                listener.onFeedActionResult(action, position, false);
            } else {
                listener.onUserAction(feedUser);
            }
        });

        nameView.setOnClickListener(v -> {
            if (action.isReplyCmt() && !readOnly) {
                listener.onFeedActionResult(action, position, false);
            } else {
                listener.onUserAction(feedUser);
            }
        });

        // Each long-click handler returns true, which consumes the event so no ordinary click
        // follows; only top-level comments are forwarded to onFeedActionFailed.
        avatarLayout.setOnLongClickListener(v -> {
            if (!action.isReplyCmt() && listener != null) {
                listener.onFeedActionFailed(action);
            }
            return true;
        });
        contentView.setOnLongClickListener(v -> {
            if (!action.isReplyCmt() && listener != null) {
                listener.onFeedActionFailed(action);
            }
            return true;
        });
        nameView.setOnLongClickListener(v -> {
            if (!action.isReplyCmt() && listener != null) {
                listener.onFeedActionFailed(action);
            }
            return true;
        });
        timeView.setOnLongClickListener(v -> {
            if (!action.isReplyCmt() && listener != null) {
                listener.onFeedActionFailed(action);
            }
            return true;
        });

        // The more button forwards only top-level comments, and only when a listener is set.
        moreButton.setOnClickListener(v -> {
            if (!action.isReplyCmt() && listener != null)
                listener.onFeedActionFailed(action);
        });

        // The tap toggles the like on the model: isLike 0 with 3 likes becomes isLike 1 with 4,
        // and any other isLike becomes 0 with the count reduced by one. The icon and count views
        // are not changed by the click itself.
        likeIcon.setOnClickListener(v -> {
            if (listener != null) {
                if (action.getIsLike() == 0) {
                    action.setIsLike(1);
                    action.setNumberLike(action.getNumberLike() + 1);
                } else {
                    action.setIsLike(0);
                    action.setNumberLike(action.getNumberLike() - 1);
                }
                // The changed action and the row position go to onFeedActionProgress.
                listener.onFeedActionProgress(action, position);
            }
        });

        // Tapping the like count calls onFeedActionSent with the action.
        likeCountView.setOnClickListener(v -> {
            if (listener != null)
                listener.onFeedActionSent(action);
        });

        commentCountView.setOnClickListener(v -> {
            if (listener != null)
                listener.onFeedActionResult(action, position, false);
        });

        // The reply text and the comment icon both pass true as the third argument.
        replyView.setOnClickListener(v -> {
            if (listener != null)
                listener.onFeedActionResult(action, position, true);
        });

        commentIcon.setOnClickListener(v -> {
            if (listener != null)
                listener.onFeedActionResult(action, position, true);
        });

        // The reply-count label opens the comment with false, like the comment count.
        replyCountView.setOnClickListener(v -> {
            if (listener != null)
                listener.onFeedActionResult(action, position, false);
        });
    }

    /**
     * Read by the click handlers at click time; the handlers from bindAction test it for null
     * before most calls.
     */
    public void setListener(FeedActionListener listener) {
        this.listener = listener;
    }

    /**
     * Used by bindAction when the comment has tags, so it must be set before bind to take effect.
     */
    public void setOnClickTag(TagMocha.OnClickTag listener) {
        tagClickListener = listener;
    }
}
