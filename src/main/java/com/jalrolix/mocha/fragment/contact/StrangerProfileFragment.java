/*
 * Shows the profile screen for a phone number that is not a saved contact: a header with avatar,
 * name, status, gender icon, age, follow button and up to three album thumbnails, above a paged
 * timeline of that user's feed posts. onAttach pulls the app services and requires the host to
 * implement ProfileListener and FeedModelListener. onCreateView then reads the arguments, draws
 * the header and starts the follow-status lookup and the first timeline page. Replies from the
 * contact lookup, the follow lookup and timeline requests write the shared fields (contact,
 * presence, albumPhotos, clickToggle, feedItems) and trigger redraws. Feed item events are routed
 * to feedHelper, wsOnMedia or the menu-id dispatcher onViewItemAction.
 */
package com.jalrolix.mocha.fragment.contact;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.request.StoreCallback;
import app.platform.core.call.SchedulerHelper;
import app.call.PhoneBook;
import app.call.FeedManager;
import app.call.ImageProfileBusiness;
import app.network.xmpp.XmppManager;
import app.listener.FeedActionCallback;
import app.listener.FeedModelListener;
import app.listener.OnViewObjectListener;
import app.listener.ContactChangeListener;
import app.listener.TabListener;
import app.tabvideo.bridge.ScreenUtils;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.tabvideo.listener.TabVideoListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.adapter.onmedia.FeedAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AlbumHelper;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.autoplay.AspectRelativeLayout;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the listener for contact, presence, tab, feed and channel events. It registers itself in
 * onCreateView and onResume and unregisters in onDestroyView and onPause, so callbacks arrive only
 * while the view exists.
 */
public class StrangerProfileFragment extends Fragment implements
        OnViewObjectListener,
        TabListener,
        ContactChangeListener,
        FeedActionCallback,
        TagMocha.OnClickTag,
        TabVideoListener,
        ChannelChangeListener {

    private static final String TAG = StrangerProfileFragment.class.getSimpleName();

    /**
     * Timeline items shown by the adapter. The first page replaces this list and later pages are
     * appended to it, so its last element is always the paging cursor.
     */
    private ArrayList<FeedModelOnMedia> feedItems = new ArrayList<>();
    /**
     * Set while a timeline request is in flight and cleared on its response or error, so scrolling
     * cannot start a second overlapping request.
     */
    private boolean isLoading = false;
    /**
     * Passed as the last argument to shareProfileAvatar. The draw methods refresh it on each
     * redraw: the raw contact avatar URL in drawKeengProfile, a built thumbnail URL in
     * drawMochaProfile.
     */
    private String avatarUrlTmp = "";
    /**
     * Set when a timeline page comes back empty and cleared by any non-empty page. While set,
     * loadMore does nothing.
     */
    private boolean noMoreFeed = false;
    /**
     * Together with isInfoLoading, this gates loadContactInfo in the draw methods. A lookup runs
     * only when both are false, so redraws triggered by the lookup's own reply do not start
     * another one.
     */
    private boolean isContactSaved = false;
    private boolean isInfoLoading = false;
    /**
     * Toggled by OnClickUser and reset to true in onResume. Only every other call is acted on.
     */
    private boolean allowUserClick = false;
    /**
     * Relationship status from the follow lookup. The initial -2 falls into the default case of
     * updateFollowButton, which hides the button. Status 3 makes a tap offer unfollow instead of
     * sending a request.
     */
    private int clickToggle = -2;
    /**
     * Message from the last status reply. It is sent back with the next requestSocialFriend call.
     */
    private String followMessage = null;
    /**
     * Contact fetched remotely when no local phone-book entry existed. saveNonContact stores it
     * again before a chat is opened.
     */
    private Contact nonContact = null;
    /**
     * String resource ids used as category and action in every logSelect call from feed events.
     */
    private int gaCategory;
    private int gaAction;


    private FeedManager feedCache;
    private FeedAdapter adapter;
    private WSOnMedia wsOnMedia;
    private RecyclerView recyclerView;
    private BaseHelper feedHelper;
    private LinearLayout loadMoreLayout;
    /**
     * Local phone-book entry for the number, or null. Its state chooses the branch in
     * bindProfileInfo and addContact: state 1 uses its avatar and details, state 4 shows only its
     * status.
     */
    private Contact presence;
    /**
     * Set to this in onCreate and passed to feedHelper.handleClickMedia as the view-object
     * listener.
     */
    private OnViewObjectListener callback;
    private TabVideoEventDispatcher presenceListener;
    private PhoneBook contactBusiness;
    /**
     * Album images from the last successful contact lookup. The thumbnails and the album screens
     * read this list.
     */
    private ArrayList<ImageProfile> albumPhotos;
    private ImageProfile pendingInfo;
    /**
     * Stranger record held by schedulerHelper for the number. chatWithStranger reloads it after an
     * accept request succeeds.
     */
    private ContactInfo2 contact;
    private ApplicationController app;
    private FeedModelListener feedCallback;
    private ProfileListener listener;
    private ContactDetailActivity activity;
    private Resources resources;
    private SchedulerHelper schedulerHelper;
    private ImageProfileBusiness imageProfileBusiness;
    /**
     * Posts presence updates onto the thread that created it. Nulled in onDetach, which makes
     * onPresenceChanged drop updates, and recreated in onResume.
     */
    private Handler handler;
    private View loadMoreFooter;

    private ImageView avatarView;
    private TextView avatarTextView;
    private ImageView toolbarAvatar;
    private TextView toolbarAvatarText;
    private RoundTextView friendButton;
    private TextView nameText;
    private ImageView sexIcon;
    private TextView ageText;
    private EllipsisTextView statusText;
    private View messageButton;
    private View listenButton;
    private View picLayout;
    private AspectRelativeLayout pic1Layout;
    private AspectRelativeLayout pic2Layout;
    private AspectRelativeLayout pic3Layout;
    private ImageView backButton;
    private ImageView optionButton;
    private NestedScrollView scrollView;
    private RelativeLayout toolbarLayout;
    private String msisdn;
    private String displayName;
    private String avatarUrl;
    private String statusMessage;
    private String birthday;
    private int gender;
    private int age;
    private String ageString;
    private boolean isOtherAppStranger;
    protected int fragmentType;
    private View headerView;
    private ImageView headerBackButton;
    private ImageView headerOptionButton;
    /**
     * Layout positions refreshed on each downward scroll to decide whether the last loaded item is
     * on screen.
     */
    int firstVisibleItem, visibleCount, totalCount;

    public StrangerProfileFragment() {
    }

    /**
     * Builds the fragment with only a number and a name. Fragment type 3 is the only type for
     * which readArguments can set isOtherAppStranger. Avatar, status and birthday read back as
     * null and gender as -1.
     */
    public static StrangerProfileFragment newInstanceFromSearch(String number, String name) {
        StrangerProfileFragment fragment = new StrangerProfileFragment();
        Bundle args = new Bundle();
        args.putString("STRANGER_PHONE_NUMBER", number);
        args.putString("name", name);
        args.putInt("fragment_type", 3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes one of three paths. For an other-app stranger not yet accepted, it sends an accept
     * request and does not open a chat; the next tap does. With any other stranger record, it
     * opens a chat by that record's number. With no record at all, it gets or creates a thread
     * typed "mocha_stranger" and hands it to the host. A remotely fetched contact is saved first,
     * so the chat has a stored contact behind it.
     */
    private void chatWithStranger() {
        saveNonContact();
        if (contact != null && isOtherAppStranger) {
            if (contact.getAcceptState() == ContactInfo2.AcceptState.not_accept) {
                activity.showLoading(null, resources.getString(R.string.waiting));
                StoreCallback callback = new StoreCallback() {
                    @Override
                    public void onError(int errorCode) {
                        activity.dismissLoadingDialog();
                        activity.showToastWithDuration(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onResponse() {
                        activity.dismissLoadingDialog();
                        // Reloads the record so its accept state is current, letting the next tap
                        // take the openChat branch.
                        contact = schedulerHelper.getContactInfo(msisdn);
                        checkNotAccepted();
                        Logger.debug(TAG, "onResponse");
                    }
                };
                schedulerHelper.acceptStrangerRequest(contact.getMsisdn(), contact.getName(), callback);
            } else {
                listener.openChat(contact.getMsisdn());
            }
        } else {
            if (contact != null) {
                listener.openChat(contact.getMsisdn());
            } else {
                ThreadModel thread = app.getSchedulerHelper().getOrCreateThread(msisdn, displayName, avatarUrl, "mocha_stranger", true);
                listener.onStrangerSelected(thread);
            }
        }
    }

    /**
     * Sends the current status and stored message along with the request. On success the returned
     * status and message replace clickToggle and followMessage and the button is redrawn. On error
     * the state stays as it was. The same call serves the follow tap and the confirmed unfollow.
     */
    private void sendFollowRequest() {
        activity.showLoadingWithRes(null, R.string.waiting);
        String name = nameText.getText().toString();
        ContactManager.getInstance(app).requestSocialFriend(msisdn, name, 0, clickToggle, followMessage,
            new ContactManager.FriendStatusCallback() {
                @Override
                public void onSuccess(int status, String message) {
                    activity.dismissLoadingDialog();
                    clickToggle = status;
                    followMessage = message;
                    updateFollowButton();
                }

                @Override
                public void onError(int errorCode) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        );
    }

    /**
     * Chooses what to pass to shareProfileAvatar. For an other-app stranger, the record's avatar
     * URL goes into the crbtSong slot and url stays null. Otherwise url is the presence avatar
     * when presence is in state 1, else the record's avatar. With no record, url is the presence
     * avatar for state 1, or the argument avatarUrl when there is no presence at all. Example:
     * presence in state 4 and no record leaves both values null, so nothing is called.
     */
    private void addContact() {
        String url = null;
        String crbtSong = null;
        if (contact != null) {
            if (contact.getStrangerType() == ContactInfo2.ContactType.other_app_stranger) {
                crbtSong = contact.getAvatarUrl();
            } else {
                if (presence != null && presence.getState() == 1) {
                    url = presence.getAvatar();
                } else {
                    url = contact.getAvatarUrl();
                }
            }
        } else {
            if (presence != null) {
                if (presence.getState() == 1) {
                    url = presence.getAvatar();
                }
            } else {
                url = avatarUrl;
            }
        }
        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(crbtSong))
        app.getAvatarLoader().shareProfileAvatar(msisdn, url, displayName, crbtSong, avatarUrlTmp);
    }

    /**
     * nonContact is set only by a successful lookup made while no local presence existed, so in
     * every other case this does nothing.
     */
    private void saveNonContact() {
        if (nonContact != null) {
            Logger.info(TAG, "saveNonContactBeforeChat");
            contactBusiness.saveContact(nonContact, true, true);
        }
    }

    /**
     * The header and the collapsing toolbar each have their own option and back buttons, and both
     * open the same actions.
     */
    private void setOptionClickListeners() {
        optionButton.setOnClickListener(v -> showSaveMenu(optionButton));
        headerOptionButton.setOnClickListener(v -> showSaveMenu(headerOptionButton));
    }

    private void setBackClickListeners() {
        backButton.setOnClickListener(v -> activity.onBackPressed());
        headerBackButton.setOnClickListener(v -> activity.onBackPressed());
    }

    /**
     * Filled style with no icon, used for statuses 0, 1 and 2.
     */
    private void styleFollowedButton() {
        friendButton.setTextColor(ContextCompat.getColor(app, R.color.white));
        friendButton.setStroke(ContextCompat.getColor(app, R.color.bg_mocha), 0);
        friendButton.setBackgroundColorAndPress(ContextCompat.getColor(app, R.color.bg_mocha),
                ContextCompat.getColor(app, R.color.bg_toast));
        friendButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Pale style with a check icon padded 5 dp, used only for status 3.
     */
    private void styleFriendButton() {
        friendButton.setTextColor(ContextCompat.getColor(app, R.color.v5_text));
        friendButton.setStroke(ContextCompat.getColor(app, R.color.bg_mocha), 0);
        friendButton.setBackgroundColorAndPress(ContextCompat.getColor(app, R.color.v5_pre_select),
                ContextCompat.getColor(app, R.color.bg_toast));
        friendButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_v5_check), null, null, null);
        friendButton.setCompoundDrawablePadding(ListUtils.dpToPx(5.0F));
    }

    private void setActionClickListeners() {
        // The click is logged before the network check, so offline taps are logged too.
        friendButton.setOnClickListener(view-> {
            activity.logSelect(gaCategory, R.string.ga_action_interaction, activity.getString(R.string.ga_label_follow));
            if (!NetworkUtils.isConnected(app)) {
                activity.showToastRes(R.string.error_internet_disconnect);
                return;
            }
            // Status 3 asks for confirmation through a menu and dialog first. Every other shown
            // status sends the request at once.
            if (clickToggle ==  3) {
                showUnfollowMenu();
            } else {
                sendFollowRequest();
            }
        });

        messageButton.setOnClickListener(view-> chatWithStranger());

        // Picks the avatar URL the same way addContact does, except that an other-app stranger
        // always gets null. The song search is opened even when the URL is null.
        listenButton.setOnClickListener(view -> {
            String url = null;
            if (contact != null) {
                if (contact.getStrangerType() == ContactInfo2.ContactType.other_app_stranger) {
                    url = null;
                } else {
                    if (presence != null && presence.getState() == 1) {
                        url = presence.getAvatar();
                    } else {
                        url = contact.getAvatarUrl();
                    }
                }
            } else {
                if (presence == null) {
                    url = avatarUrl;
                } else if (presence.getState() == 1) {
                    url = presence.getAvatar();
                }
            }
            ActivityNavigator.confirmOpenSearchSong(app, activity, msisdn, displayName, url);
        });
    }

    private void setAvatarClickListeners() {
        avatarView.setOnClickListener(view -> addContact());
        toolbarAvatar.setOnClickListener(view -> addContact());
    }

    /**
     * The first two thumbnails open the album viewer at index 0 and 1. Each handler acts only when
     * the album list is non-empty.
     */
    private void setPicClickListeners() {
        pic1Layout.setOnClickListener(view -> {
            // imageProfileBusiness must be set even though the call below does not use it. Otherwise the
            // click is only logged.
            if (imageProfileBusiness != null && albumPhotos != null && !albumPhotos.isEmpty()) {
                feedHelper.openAlbum(displayName, msisdn, albumPhotos, 0, "profile_album", -1);
                return;
            }
            Logger.info(TAG, "NULL CMNR");
        });
        pic2Layout.setOnClickListener(view -> {
            if (imageProfileBusiness != null && albumPhotos != null && !albumPhotos.isEmpty()) {
                feedHelper.openAlbum(displayName, msisdn, albumPhotos, 1, "profile_album", -1);
                return;
            }
            Logger.info(TAG, "NULL CMNR");
        });
        pic3Layout.setOnClickListener(view -> {
            if (imageProfileBusiness != null && albumPhotos != null && !albumPhotos.isEmpty()) {
                // With more than three photos, the third tile opens the full album through the
                // host. Example: five photos go to listener.openAlbum, while exactly three open
                // the viewer at index 2.
                if (albumPhotos != null && albumPhotos.size() > 3) {
                    if (listener != null) listener.openAlbum(albumPhotos, displayName, msisdn);
                } else {
                    feedHelper.openAlbum(displayName, msisdn, albumPhotos, 2, "profile_album", -1);
                }
                return;
            }
            Logger.info(TAG, "NULL CMNR");
        });
    }

    /**
     * Hides the whole picture section when there is nothing to show. Otherwise it rebinds the
     * click handlers and the three tiles on each redraw.
     */
    private void showProfilePictures() {
        if (albumPhotos == null || albumPhotos.isEmpty()) {
            picLayout.setVisibility(View.GONE);
            return;
        }
        setPicClickListeners();
        picLayout.setVisibility(View.VISIBLE);
        AlbumHelper.bindPictures(app, albumPhotos, pic1Layout, pic2Layout, pic3Layout, false);
    }

    private void setScrollListeners() {
        // Loads the next page only on a downward scroll, when the last item is visible, no request
        // is running and the list already has items. Example: 5 visible, first visible 15, total
        // 20 gives 20 >= 20, so loadMore runs.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.info(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (dy > 0) {
                    // Reads the layout manager from the recyclerView field rather than the
                    // callback's view argument. Both refer to the same list here.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if ((visibleCount + firstVisibleItem) >= totalCount && !isLoading && !feedItems.isEmpty()) {
                        if (!noMoreFeed) {
                            Logger.debug(TAG, "needToLoad");
                            loadMore();
                        }
                    }
                }
            }
        };
        // The listener is passed through app.createListScrollListener, and whatever that returns
        // is what gets registered.
        recyclerView.addOnScrollListener(app.createListScrollListener(scrollListener));

        // The compact toolbar appears once the page has scrolled more than 60 dp. Example: at
        // density 3 the threshold is 180 px, so scrollY 200 shows it and scrollY 100 hides it.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > ListUtils.dpToPx(60)) {
                toolbarLayout.setVisibility(View.VISIBLE);
            } else {
                toolbarLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setAgeToggleListener() {
        // Tapping the age swaps between the "age N" text and the formatted birth date held in
        // ageString, by comparing the current text with ageString.
        ageText.setOnClickListener(view -> {
            if (ageText.getText().equals(ageString)) {
                ageText.setText(String.format(activity.getString(R.string.mc_profile_age), age));
            } else {
                ageText.setText(ageString);
            }
        });
    }

    private void checkNotAccepted() {
        if (isOtherAppStranger) {
            boolean acceptState = contact.getAcceptState() == ContactInfo2.AcceptState.not_accept;
        }
    }

    /**
     * Must run after initViews, because every setter here dereferences the view fields found
     * there.
     */
    private void initListeners() {
        setAvatarClickListeners();
        setBackClickListeners();
        setOptionClickListeners();
        setScrollListeners();
        setActionClickListeners();
        setAgeToggleListener();
    }

    private void showUnfollowMenu() {
        ArrayList<ListItem> menus = new ArrayList<>();
        // A single entry with id 225. The handler below ignores the id, so picking the entry
        // always opens the confirm dialog.
        menus.add(new ListItem(resources.getString(R.string.contact_follow_menu_un_follow), -1, null, 225));

        DialogHelper.getInstance().showContextMenu(activity, null, menus, (view1, entry, menuId) -> {
            String name = nameText.getText().toString();
            String message = String.format(resources.getString(R.string.msg_confirm_social_unfriend), name);
            ConfirmDialog dialog = new ConfirmDialog(activity, true);
            dialog.setTitle(null);
            dialog.setMessage(message);
            dialog.setNegativeText(resources.getString(R.string.cancel));
            dialog.setPositiveText(resources.getString(R.string.ok));
            // OK resends the request while clickToggle is still 3, and the returned status redraws
            // the button.
            dialog.setPositiveListener(object -> sendFollowRequest());
            dialog.show();
        });
    }

    private void openWriteStatus(FeedModelOnMedia entry) {
        feedHelper.openWriteStatus(activity, entry.getFeedContent(), "", entry.getBase64RowId(),
                false, FeedModelOnMedia.ActionFrom.onmedia);
    }

    /**
     * Set follow button data
     */
    private void updateFollowButton() {
        // Maps status 0 to "none", 1 to "followed", 2 to "be followed" and 3 to "friend". Any
        // other value, including the initial -2, hides the button.
        switch (clickToggle) {
            case 0:
                friendButton.setVisibility(View.VISIBLE);
                friendButton.setText(R.string.contact_follow_none);
                styleFollowedButton();
                break;
            case 1:
                friendButton.setVisibility(View.VISIBLE);
                friendButton.setText(R.string.contact_follow_followed);
                styleFollowedButton();
                break;
            case 2:
                friendButton.setVisibility(View.VISIBLE);
                friendButton.setText(R.string.contact_follow_be_followed);
                styleFollowedButton();
                break;
            case 3:
                friendButton.setVisibility(View.VISIBLE);
                friendButton.setText(R.string.contact_follow_friend);
                styleFriendButton();
                break;
            default:
                friendButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills status, gender icon and age from one of three sources. Presence in state 4 gives
     * status only and makes the follow button invisible. Presence in state 1 gives status, gender
     * (0 female, 1 male) and age from its birthday. No presence uses the argument fields. Presence
     * in any other state only hides the status and leaves the icon and age as they were. In every
     * case an age of 0 or less hides the age text.
     */
    private void bindProfileInfo() {
        if (presence != null && presence.getState() == 4) {
            String status = presence.getStatus();
            if (!TextUtils.isEmpty(status)) {
                statusText.setEmoticon(activity, status, status.hashCode(), status);
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the button's space in the layout. A later updateFollowButton call
            // with status 0 to 3 sets it visible again.
            friendButton.setVisibility(View.INVISIBLE);
        } else {
            if (presence != null && presence.getState() == 1) {
                String status = presence.getStatus();
                if (!TextUtils.isEmpty(status)) {
                    statusText.setEmoticon(activity, status, status.hashCode(), status);
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
                if (presence.getGender() == 0) {
                    sexIcon.setImageResource(R.drawable.ic_v5_profile_female);
                    sexIcon.setVisibility(View.VISIBLE);
                } else if (presence.getGender() == 1) {
                    sexIcon.setImageResource(R.drawable.ic_v5_profile_male);
                    sexIcon.setVisibility(View.VISIBLE);
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(presence.getBirthday())) {
                    long birthday = TimeHelper.parseDate(presence.getBirthday());
                    age = TimeHelper.getAge(birthday);
                    ageString = TimeHelper.formatDate(birthday);
                    // getAge is computed from the parsed date. A birthday that parses to a future
                    // or current date gives 0 or less and hides the age.
                    if (age <= 0) {
                        ageText.setVisibility(View.GONE);
                    } else {
                        ageText.setText(String.format(activity.getString(R.string.mc_profile_age), age));
                        ageText.setVisibility(View.VISIBLE);
                    }
                } else {
                    ageText.setVisibility(View.GONE);
                }
            } else {
                if (presence == null) {
                    if (!TextUtils.isEmpty(statusMessage)) {
                        statusText.setEmoticon(activity, statusMessage, statusMessage.hashCode(), statusMessage);
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.GONE);
                    }

                    if (gender == 0) {
                        sexIcon.setImageResource(R.drawable.ic_sex_female);
                        sexIcon.setVisibility(View.VISIBLE);
                    } else if (gender == 1) {
                        sexIcon.setImageResource(R.drawable.ic_sex_male);
                        sexIcon.setVisibility(View.VISIBLE);
                    } else {
                        sexIcon.setVisibility(View.GONE);
                    }
                    // With no presence, both branches compute the age from the argument birthday
                    // in the same way, whether or not a stranger record exists.
                    if (contact != null) {
                        if (!TextUtils.isEmpty(birthday)) {
                            long date = TimeHelper.parseDate(birthday);
                            age = TimeHelper.getAge(date);
                            ageString = TimeHelper.formatDate(date);

                            if (age <= 0) {
                                ageText.setVisibility(View.GONE);
                            } else {
                                ageText.setText(String.format(activity.getString(R.string.mc_profile_age), age));
                                ageText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ageText.setVisibility(View.GONE);
                        }
                    } else if (!TextUtils.isEmpty(birthday)) {
                        long date = TimeHelper.parseDate(birthday);
                        age = TimeHelper.getAge(date);
                        ageString = TimeHelper.formatDate(date);

                        if (age <= 0) {
                            ageText.setVisibility(View.GONE);
                        } else {
                            ageText.setText(String.format(activity.getString(R.string.mc_profile_age), age));
                            ageText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ageText.setVisibility(View.GONE);
                    }
                } else {
                    statusText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Draws the header for an other-app stranger from its stranger record. The activity is closed
     * when that record is missing, because nothing else supplies a name or avatar. It then binds
     * the details and thumbnails and starts the contact lookup once.
     */
    private void drawKeengProfile() {
        Logger.debug(TAG, "drawStrangerKeengDetail");
        if (contact == null) {
            activity.finish();
            return;
        }
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        checkNotAccepted();
        nameText.setText(contact.getName());
        app.getAvatarLoader().setAvatarForContactInfo(avatarView, avatarTextView, contact, contact.getMsisdn(), null, null, avatarSize);
        app.getAvatarLoader().setAvatarForContactInfo(toolbarAvatar, toolbarAvatarText, contact, contact.getMsisdn(), null, null, avatarSize);
        avatarUrlTmp = contact.getAvatarUrl();
        Logger.debug(TAG, "drawStrangerKeengDetail urlAvatarTmp=" + avatarUrlTmp);
        bindProfileInfo();
        refreshContent();
        if (!isContactSaved && !isInfoLoading) {
            loadContactInfo(msisdn);
        }
    }

    /**
     * Draws the header from the presence avatar when a phone-book entry exists, and from the
     * argument avatarUrl otherwise. avatarUrlTmp receives the matching thumbnail URL for the small
     * avatar size.
     */
    private void drawMochaProfile() {
        Logger.debug(TAG, "drawStrangerMochaDetail");
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        checkNotAccepted();
        nameText.setText(displayName);
        if (presence != null) {
            app.getAvatarLoader().setAvatarForContactInfo(avatarView, avatarTextView, null, msisdn, displayName, presence.getAvatar(), avatarSize);
            app.getAvatarLoader().setAvatarForContactInfo(toolbarAvatar, toolbarAvatarText, null, msisdn, displayName, presence.getAvatar(), avatarSize);
            avatarUrlTmp = app.getAvatarLoader().buildDefaultThumbnailUrl(presence.getAvatar(), msisdn, avatarSize);
        } else {
            app.getAvatarLoader().setAvatarForContactInfo(avatarView, avatarTextView, contact, msisdn, displayName, avatarUrl, avatarSize);
            app.getAvatarLoader().setAvatarForContactInfo(toolbarAvatar, toolbarAvatarText, contact, msisdn, displayName, avatarUrl, avatarSize);
            avatarUrlTmp = app.getAvatarLoader().buildDefaultThumbnailUrl(avatarUrl, msisdn, avatarSize);
        }
        bindProfileInfo();
        refreshContent();
        if (!isContactSaved && !isInfoLoading) {
            loadContactInfo(msisdn);
        }
    }

    /**
     * Keys match those written by newInstanceFromSearch and newInstance. Missing strings read as null,
     * and a missing gender reads as -1.
     */
    private void readArguments() {
        if (getArguments() != null) {
            msisdn = getArguments().getString("STRANGER_PHONE_NUMBER");
            displayName = getArguments().getString("name");
            avatarUrl = getArguments().getString("lc_avatar");
            statusMessage = getArguments().getString("status");
            birthday = getArguments().getString("birthday_string");
            gender = getArguments().getInt("gender", -1);
            // Kept in the arguments so that it survives the fragment being recreated.
            fragmentType = getArguments().getInt("fragment_type");
            Logger.debug(TAG, "getData mFriendGender =" + gender);
            // Both lookups are local and need schedulerHelper and contactBusiness, which onAttach
            // sets before onCreateView calls this.
            contact = schedulerHelper.getContactInfo(msisdn);
            presence = contactBusiness.getContactByNumber(msisdn);

            // Falls back to the formatted number when no name was passed.
            if (TextUtils.isEmpty(displayName)) {
                displayName = ListUtils.formatPhoneNumber(msisdn);
            }
            // Requires a stranger record, fragment type 3 (newInstanceFromSearch) and the
            // other-app type together. A type-4 instance always takes the drawMochaProfile path.
            isOtherAppStranger = contact != null && fragmentType == 3 && contact.getStrangerType() == ContactInfo2.ContactType.other_app_stranger;
        }
    }

    /**
     * The host must be a ContactDetailActivity, since the unchecked cast throws otherwise, and
     * must also implement ProfileListener and FeedModelListener. Each failed interface cast is
     * logged and rethrown with a message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ContactDetailActivity) activity;
        app = (ApplicationController) this.activity.getApplication();
        this.contactBusiness = app.getPhoneBook();
        this.schedulerHelper = app.getSchedulerHelper();
        this.feedCache = app.getFeedManager();
        this.imageProfileBusiness = app.getImageProfileBusiness();
        // A Handler made with no arguments binds to the calling thread's looper, which here is the
        // main thread, so posted presence updates run on the UI thread.
        handler = new Handler();
        resources = this.activity.getResources();
        wsOnMedia = new WSOnMedia(app);

        try {
            listener = (ProfileListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        try {
            feedCallback = (FeedModelListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement ConnectionFeedInterface");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogHelper.getInstance().dismissDialogs();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig
                .orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapter != null && adapter.getItemCount() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
        Logger.debug(TAG, "newConfig=" + newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_stranger_profile;
        // feedHelper needs the activity that onAttach stored, which is why it is built here and
        // not at field initialisation.
        callback = this;
        feedHelper = new BaseHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters. Views must exist before listeners and drawing. Arguments must be read
        // before the header is drawn and before follow state or the timeline are requested for
        // msisdn.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        initViews(rootView, inflater, container);
        initListeners();

        ListenerManager.getInstance().addContactListener(this);

        readArguments();

        if (isOtherAppStranger) {
            drawKeengProfile();
        } else {
            drawMochaProfile();
        }

        presenceListener = app.getTabVideoEventDispatcher();
        presenceListener.addListener(this);
        loadFollowState();
        // The adapter starts with the current list. onFeedsLoaded calls setFeeds again because the
        // first page replaces the list reference.
        adapter = new FeedAdapter(app, feedItems, this, this);
        adapter.setActivity(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        final HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(headerFooterAdapter);
        headerFooterAdapter.addFooterView(loadMoreFooter);
        // The profile header is an adapter header, so it scrolls together with the feed rows. The
        // loading footer sits below the last row.
        headerFooterAdapter.addHeaderView(headerView);
        if (app.getServerConfig().isLoggedIn()) {
            // An empty row id requests the first page, and onFeedsLoaded then replaces rather than
            // appends.
            loadTimeline("");
        }
        return rootView;
    }

    private void initViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        scrollView = rootView.findViewById(R.id.nScrollView);
        toolbarLayout = rootView.findViewById(R.id.rlToolbar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        toolbarAvatar = rootView.findViewById(R.id.ivToolbarAvatar);
        toolbarAvatarText = rootView.findViewById(R.id.tvToolbarAvatar);

        loadMoreFooter = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        headerView = inflater.inflate(R.layout.header_friend_profile_v2, container, false);

        loadMoreLayout = loadMoreFooter.findViewById(R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);
        backButton = rootView.findViewById(R.id.ivBack);
        optionButton = rootView.findViewById(R.id.icOption);
        avatarView = headerView.findViewById(R.id.ivAvatar);
        avatarTextView = headerView.findViewById(R.id.tvAvatar);
        headerBackButton = headerView.findViewById(R.id.ivHeaderBack);
        headerOptionButton = headerView.findViewById(R.id.icHeaderOption);
        friendButton = headerView.findViewById(R.id.btnFriend);
        nameText = headerView.findViewById(R.id.tvw_profile_name);
        sexIcon = headerView.findViewById(R.id.img_profile_sex);
        ageText = headerView.findViewById(R.id.tvw_profile_age);
        statusText = headerView.findViewById(R.id.tvw_profile_status);
        // The call action is always hidden on this screen.
        headerView.findViewById(R.id.rlCall).setVisibility(View.GONE);
        messageButton = headerView.findViewById(R.id.rlMsg);
        listenButton = headerView.findViewById(R.id.rlListen);
        picLayout = headerView.findViewById(R.id.vPicProfile);
        pic1Layout = headerView.findViewById(R.id.rlPic1);
        pic2Layout = headerView.findViewById(R.id.rlPic2);
        pic3Layout = headerView.findViewById(R.id.rlPic3);
        // Each tile is a third of the screen width minus 28 dp, with a 114:100 width-to-height
        // ratio. Example: a 1080 px screen at density 3 gives (1080 − 84) / 3 = 332 wide and 332 ×
        // 100 / 114 = 291 high. Multiplying before dividing keeps the integer result close.
        int width = (ScreenUtils.getScreenWidth(activity) - DimensionUtils.convertDpToPx(activity, 28.0F)) / 3;
        ViewGroup.LayoutParams layoutParams = pic1Layout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 100 / 114;
        pic1Layout.setLayoutParams(layoutParams);
        layoutParams = pic2Layout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 100 / 114;
        pic2Layout.setLayoutParams(layoutParams);
        layoutParams = pic1Layout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 100 / 114;
        pic3Layout.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        if (avatarView != null) {
            avatarView.setImageBitmap(null);
        }
        if (toolbarAvatar != null) {
            toolbarAvatar.setImageBitmap(null);
        }

        ListenerManager.getInstance().removeContactListener(this);
        if (presenceListener != null){
            presenceListener.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null listener makes onViewItemAction and the save menu do nothing. A null handler
        // makes onPresenceChanged drop updates until onResume creates a new one.
        listener = null;
        handler = null;
    }

    @Override
    public void onPause() {
        XmppManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "onResume");
        this.allowUserClick = true;

        XmppManager.addListener(this);

        if (handler == null) {
            handler = new Handler();
        }
        if (adapter != null && adapter.getItemCount() != 0) {
            adapter.notifyDataSetChanged();
            Logger.debug(TAG, "notify when resume");
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        DialogHelper.getInstance().dismissDialogs();
        super.onStop();
    }

    /**
     * Runs from both draw methods, so the thumbnails are redrawn on every header redraw.
     */
    public void refreshContent() {
        if (pendingInfo != null) {
            onNoOp();
        }
        showProfilePictures();
    }

    /**
     * Fetches the full remote contact for the number. A null result stores a placeholder with
     * state 0 in the phone book and stops, leaving isInfoLoading true so this instance does not
     * ask again. A real result replaces the album list, is saved, and redraws the header through
     * updatePresence. Errors are only logged and also leave isInfoLoading true.
     */
    public void loadContactInfo(final String msisdn) {
        if (TextUtils.isEmpty(msisdn)) {
            onNoOp();
            return;
        }

        isInfoLoading = true;
        ContactManager.getInstance(app).getContactInfoFromNumber(msisdn, new ContactManager.ContactCallback() {
            @Override
            public void onSuccess(Contact result) {
                if (result == null) {
                    Contact mContact = new Contact();
                    // Uses the fragment's own number, which is the same value the draw methods
                    // pass in.
                    mContact.setMsisdn(StrangerProfileFragment.this.msisdn);
                    mContact.setState(0);
                    contactBusiness.insertContact(mContact, true);
                    return;
                }
                // The list is reused and cleared before refilling, so it holds exactly the photos
                // from the latest reply.
                if (albumPhotos == null) {
                    albumPhotos = new ArrayList<>();
                } else {
                    albumPhotos.clear();
                }
                albumPhotos.addAll(result.getImageProfiles());
                contactBusiness.saveContact(result, true, true);
                // When a local entry already exists, both flags stay as they were, with
                // isInfoLoading still true. That keeps the redraw below from starting another
                // lookup.
                if (presence == null) {
                    isContactSaved = true;
                    isInfoLoading = false;
                    nonContact = result;
                }
                updatePresence(result);
            }

            @Override
            public void onError(int errorCode) {
                Logger.error(TAG, "Error getInfoContactFromNumber: " + errorCode);
            }
        });

    }

    /**
     * Both tab callbacks only log.
     */
    @Override
    public void onTabSelected() {
        Logger.info(TAG, "onXMPPConnected");
    }

    @Override
    public void onTabUnselected() {
    }

    @Override
    public void onTabReselected() {
        Logger.info(TAG, "onXMPPDisconnected");
    }

    /**
     * Returns the last loaded item's row id as the paging cursor, or "" when nothing is loaded,
     * which means the first page.
     */
    private String lastFeedRowId() {
        if (feedItems != null && !feedItems.isEmpty()) {
            return feedItems.get(feedItems.size() - 1).getBase64RowId();
        }
        return "";
    }

    @Override
    public void onRosterChanged() {
    }

    /**
     * Builds the fragment with full details supplied by the caller and fragment type 4.
     * readArguments therefore never treats this instance as an other-app stranger.
     */
    public static StrangerProfileFragment newInstance(String msisdn, String name, String avatar,
                                                      String status, String birthday, int gender) {
        StrangerProfileFragment fragment = new StrangerProfileFragment();
        Bundle args = new Bundle();
        args.putString("STRANGER_PHONE_NUMBER", msisdn);
        args.putString("name", name);
        args.putString("lc_avatar", avatar);
        args.putString("status", status);
        args.putString("birthday_string", birthday);
        args.putInt("gender", gender);
        args.putInt("fragment_type", 4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void OnClickUser(String msisdn, String name) {
        if (allowUserClick) {
            allowUserClick = false;
            Logger.debug(TAG, "msisdn: " + msisdn);
            if (!msisdn.equals(this.msisdn)) {
                UserInfo userInfo = new UserInfo();
                userInfo.setMsisdn(msisdn);
                userInfo.setName(name);
                userInfo.setUser_type(0);
                userInfo.setStateMocha(1);
                feedHelper.openUserProfile(userInfo);
            }
        } else {
            allowUserClick = true;
        }
    }

    /**
     * The only entry is Save (id 118). It hands the stranger's number and display name to the host.
     */
    private void showSaveMenu(View v) {
        ArrayList<ListItem> menus = new ArrayList<>();
        menus.add(new ListItem(resources.getString(R.string.save), -1, null,
                118));

        DialogHelper.getInstance().showPopupMenu(v, (menu, data, menuId) -> {
            // A null listener after onDetach turns the choice into a no-op.
            if (menuId == 118 && listener != null) {
                listener.onSaveContact(msisdn, displayName);
            }
        }, menus);
    }

    @Override
    public void onPresenceChanged(final ArrayList<Contact> onPresenceListChanged) {
        Logger.info(TAG, "onPresenceChange");
        if (handler != null) {
            handler.post(() -> {
                for (Contact contact : onPresenceListChanged) {
                    updatePresence(contact);
                }
            });
        }
    }

    /**
     * Ignores contacts for other numbers. A non-empty remote name replaces displayName. For a
     * mocha stranger the phone-book entry is reread before redrawing, so the state and avatar come
     * from storage and not from the passed object.
     */
    private void updatePresence(Contact contact) {
        Logger.info(TAG, "onPresenceChange");
        if(msisdn != null && msisdn.equals(contact.getMsisdn())) {
            if(!TextUtils.isEmpty(contact.getName())) {
                displayName = contact.getName();
            }
            if(isOtherAppStranger) {
                drawKeengProfile();
            } else {
                this.presence = contactBusiness.getContactByNumber(msisdn);
                drawMochaProfile();
            }
        }
    }

    /**
     * Counts as success only when the reply is JSON with "code" equal to 200. A missing code, any
     * other code, unparsable text or a network error all show the generic error toast. Example:
     * {"code":500} shows the error.
     */
    private void reportFeed(final FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        wsOnMedia.reportViolation(feed, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (!object.has("code")) throw new Exception();
                    if (object.optInt("code", 0) != 200) throw new Exception();
                    activity.showToastRes(R.string.onmedia_action_success);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }, error -> activity.showToastRes(R.string.e601_error_but_undefined)
        );
    }

    private void showReportDialog(final FeedModelOnMedia feed) {
        String positive = resources.getString(R.string.ok);
        String negative = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.onmedia_setting_report);
        String content = resources.getString(R.string.onmedia_message_report);
        // The id 208 and this listener bring the confirmation back to onViewItemAction, whose case
        // 208 calls reportFeed.
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, positive, negative, this, feed, 208);
    }

    /**
     * Unfollows the author of the given feed item, using the same code-200 rule as reportFeed for
     * success.
     */
    private void unfollowFeedUser(final FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        wsOnMedia.unFollowFriend(feed.getUserInfo().getMsisdn(), response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (!object.has("code")) throw new Exception();
                if (object.optInt("code", 0) != 200) throw new Exception();
                activity.showToastRes(R.string.onmedia_unfollow_success);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        }, error -> activity.showToastRes(R.string.e601_error_but_undefined));
    }

    @Override
    public void onFeedDelete(FeedModelOnMedia entry) {
        openComments(entry);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_comment));
    }

    @Override
    public void onFeedShare(FeedModelOnMedia entry) {
        if (entry != null) {
            feedHelper.showCopyTextMenu(entry, this);
        }
    }

    @Override
    public void onFeedSave(FeedModelOnMedia entry) {
        feedHelper.showShareOptions(entry, this);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_share));
    }

    public void openComments(FeedModelOnMedia entry) {
        if (feedCallback != null) {
            feedCallback.onFeedDeleted(entry);
        }
    }

    @Override
    public void onFeedReport(FeedModelOnMedia entry) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        boolean liked = entry.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp type = liked ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;
        updateLikeState(entry, !liked);
        feedCache.addLikeAction(entry.getFeedContent().getUrl(), entry.getBase64RowId(),
                type, entry.getFeedContent());
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_like));
    }

    /**
     * Refuses a second share of the same item. Otherwise it raises the share count by one before
     * the request and takes it back when the reply is not code 200, has no code, cannot be parsed
     * or fails. Example: 10 shares show as 11, and a code-500 reply returns it to 10 and clears
     * isShare.
     */
    public void shareFeed(FeedModelOnMedia entry) {
        if (entry.getIsShare() == 1) {
            activity.showToastRes(R.string.onmedia_already_shared);
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        updateShareCount(entry, 1);
        wsOnMedia.logAppV6(entry.getFeedContent().getUrl(), "",
                entry.getFeedContent(), FeedModelOnMedia.ActionLogApp.SHARE, "",
                entry.getBase64RowId(), "",null, response -> {
                    Logger.debug(TAG, "actionShare: onresponse: " + response);
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        if (responseObject.has("code")) {
                            if (responseObject.getInt("code") == 200) {
                                activity.showToastRes(R.string.onmedia_share_success);
                            } else {
                                updateShareCount(entry, -1);
                                activity.showToastRes(R.string.e601_error_but_undefined);
                            }
                        } else {
                            updateShareCount(entry, -1);
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                        updateShareCount(entry, -1);
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }
                }, error -> {
                    updateShareCount(entry, -1);
                    activity.showToastRes(R.string.e601_error_but_undefined);
                });
    }

    private void showUnfollowDialog(final FeedModelOnMedia feed) {
        String positive = resources.getString(R.string.ok);
        String negative = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.onmedia_setting_unfollow_text1);
        String content = resources.getString(R.string.onmedia_message_unfollow);
        // The id 207 makes the confirmation reach case 207 in onViewItemAction, which calls
        // unfollowFeedUser.
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, positive,
                negative, this, feed, 207);
    }

    @Override
    public void onFeedBlock(FeedModelOnMedia entry) {
        feedHelper.handleClickMedia(entry, gaCategory, gaAction, feedCallback, callback);
    }

    @Override
    public void onFeedHide(FeedModelOnMedia entry) {
        feedHelper.showFeedOptions(entry, this);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_option_feed));
    }

    @Override
    public void onUserLongClick(UserInfo userInfo) {
        if (userInfo != null && !userInfo.getMsisdn().equals(msisdn)) {
            feedHelper.openUserProfile(userInfo);
        }
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_avatar));
    }

    private void loadFollowState() {
        // On success it stores status and message and redraws the button. On error nothing is
        // redrawn, so the button keeps whatever visibility it had, and clickToggle stays at its
        // previous value.
        ContactManager.getInstance(app).getRelationshipStatus(msisdn, new ContactManager.FriendStatusCallback() {
            @Override
            public void onSuccess(int status, String message) {
                clickToggle = status;
                followMessage = message;
                updateFollowButton();
            }

            @Override
            public void onError(int errorCode) {
                Logger.info(TAG, "getDetailFollow onError: " + errorCode);
            }
        });
    }

    /**
     * Dispatches menu and dialog choices by id. It returns at once after onDetach. Most cases cast
     * the entry without checking its type, and any exception, a failed cast included, is caught
     * and logged, so a wrong entry type has no visible effect. Cases 635 and 644 check the type
     * first, and case 1001 expects a Contact rather than a feed item.
     */
    @Override
    public void onViewItemAction(View view, Object entry, int menuId) {
        if (listener == null) {
            return;
        }
        try {
            switch (menuId) {
                case 102: {
                    FeedModelOnMedia feed = (FeedModelOnMedia) entry;
                    TextHelper.copyToClipboard(activity, feed.getFeedContent().getLink());
                    activity.showToastRes(R.string.copy_to_clipboard);
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy));
                    break;
                }
                case 135:
                    feedHelper.processFeed((FeedModelOnMedia) entry, feedCallback);
                    break;
                case 153:
                    FeedContentUtils.openMediaContent((FeedModelOnMedia) entry, activity);
                    break;
                case 215: {
                    FeedModelOnMedia feed = (FeedModelOnMedia) entry;
                    // The like-share list opens only when the host listener exists and the item
                    // has a URL. The event is logged either way.
                    if (feedCallback != null && !TextUtils.isEmpty(feed.getFeedContent().getUrl())) {
                        ActivityNavigator.openOnMediaLikeShare(activity, feed.getFeedContent().getUrl(), false);
                    }
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_list_share));
                    break;
                }
                case 226: {
                    FeedModelOnMedia feed = (FeedModelOnMedia) entry;
                    String text = FeedManager.replaceTagNames(feed.getUserStatus(), feed.getListTag());
                    TextHelper.copyToClipboard(activity, text);
                    activity.showToastRes(R.string.copy_to_clipboard);
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy_text));
                    break;
                }
                case 635:
                    if (entry instanceof FeedModelOnMedia) {
                        ShareHelper.shareFeedLink(activity, (FeedModelOnMedia) entry);
                    }
                    break;
                case 644:
                    if (entry instanceof FeedModelOnMedia) {
                        ShareHelper.shareFeed(activity, (FeedModelOnMedia) entry);
                    }
                    break;
                case 1001: {
                    String number = ((Contact) entry).getMsisdn();
                    listener.openChat(number);
                    break;
                }
                case 192:
                    shareFeed((FeedModelOnMedia) entry);
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_share_now));
                    break;
                case 193:
                    openWriteStatus((FeedModelOnMedia) entry);
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_write_status));
                    break;
                case 205:
                    showUnfollowDialog((FeedModelOnMedia) entry);
                    break;
                case 206:
                    showReportDialog((FeedModelOnMedia) entry);
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_report));
                    break;
                case 207:
                    unfollowFeedUser((FeedModelOnMedia) entry);
                    break;
                case 208:
                    reportFeed((FeedModelOnMedia) entry);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }

    @Override
    public void onFeedTextLong(FeedModelOnMedia entry, String status) {
        feedHelper.handleDeepLink(entry, status);
    }

    /**
     * Applies the change to every loaded item with the same content URL, so duplicates stay
     * consistent. A delta of 1 marks the item shared and any other delta unmarks it. Example: two
     * items sharing a URL with 4 shares both become 5.
     */
    private void updateShareCount(FeedModelOnMedia feed, int delta) {
        String url = feed.getFeedContent().getUrl();
        for (int i = 0; i < feedItems.size(); i++) {
            if (feedItems.get(i).getFeedContent().getUrl().equals(url)) {
                long countShare = feedItems.get(i).getFeedContent().getCountShare();
                feedItems.get(i).getFeedContent().setCountShare((int) (countShare + delta));
                if (delta == 1) {
                    feedItems.get(i).setIsShare(1);
                } else {
                    feedItems.get(i).setIsShare(0);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for items with no content or an empty URL. Every matching item moves its like
     * count by one in the requested direction without checking its current flag, so callers must
     * pass the toggled state exactly once.
     */
    private void updateLikeState(FeedModelOnMedia feed, boolean isLike) {
        if (feed.getFeedContent() == null) {
            return;
        }
        String url = feed.getFeedContent().getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        for (int i = 0; i < feedItems.size(); i++) {
            if (feedItems.get(i).getFeedContent() != null && url.equals(feedItems.get(i).getFeedContent().getUrl())) {
                int delta = 1;
                if (isLike) {
                    feedItems.get(i).setIsLike(1);
                } else {
                    delta = -1;
                    feedItems.get(i).setIsLike(0);
                }
                long countLike = feedItems.get(i).getFeedContent().getCountLike();
                feedItems.get(i).getFeedContent().setCountLike((int) (countLike + delta));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFeedIndexClick(FeedModelOnMedia entry, int shareMedia) {
        feedHelper.handleClickImage(entry, shareMedia, 2);
    }

    @Override
    public void onFeedViewAction(View view, FeedModelOnMedia entry) {
        feedHelper.handleClickAction(view, entry, gaCategory, gaAction);
    }

    @Override
    public void onFeedClick(FeedModelOnMedia entry) {
        Channel channel = Channel.convertFromChannelOnMedia(entry.getFeedContent().getChannel());
        if (channel == null) return;
        app.getAppComponent().settings().openChannel(activity, channel);
    }

    @Override
    public void onFeedTextClick(FeedModelOnMedia entry, String url) {
        ActivityNavigator.sendEmail(activity, url);
    }

    @Override
    public void onFeedChannelClick(FeedModelOnMedia entry, Channel channel) {
        if (channel != null) {
            ApplicationController.getInstance().getTabVideoEventDispatcher().onChannelSelected(channel);
            ApplicationController.getInstance().getAppComponent().analytics()
                    .setFollowed(channel.getId(), channel.isFollow());
        }
    }

    @Override
    public void onUserClick(UserInfo removeUserInfo) {
    }

    @Override
    public void onContactsChanged() {
    }

    @Override
    public void onChannelAdded(Channel channel) {
    }

    @Override
    public void onChannelRemoved(Channel channel) {
    }

    @Override
    public void onContactListComplete(int i) {
    }

    private void onNoOp() {
    }

    /**
     * A non-empty page clears noMoreFeed, fills tag names, and replaces the list when lastRowId is
     * empty or appends to it otherwise. An empty or null page sets noMoreFeed and leaves the list
     * alone. Example: the first page of 10 gives 10 items, and the next page requested after the
     * 10th item's row id brings the total to 20.
     */
    private void onFeedsLoaded(ArrayList<FeedModelOnMedia> response, String lastRowId) {
        if (response != null && !response.isEmpty()) {
            noMoreFeed = false;
            feedCache.fillTagNames(response);
            if (TextUtils.isEmpty(lastRowId)) {
                // This swaps the list reference, so the adapter is handed the new list below.
                feedItems = response;
            } else {
                feedItems.addAll(response);
            }
            Logger.debug(TAG, "load data done: " + feedItems.size());
            adapter.setFeeds(feedItems);
            adapter.notifyDataSetChanged();
        } else {
            Logger.debug(TAG, "nomore feed");
            noMoreFeed = true;
        }
    }

    /**
     * Shows the footer spinner and requests the page after the last loaded row. Both guards repeat
     * the scroll listener's checks for callers that skip them.
     */
    private void loadMore() {
        if (isLoading) {
            Logger.debug(TAG, "loaddata onLoadMore isLoading");
            return;
        }
        if (noMoreFeed) {
            Logger.debug(TAG, "loaddata onLoadMore nomorefeed");
            return;
        }
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadTimeline(lastFeedRowId());
    }

    /**
     * Does nothing while detached. Offline, it toasts and hides the footer without setting
     * isLoading. Any reply or error clears isLoading and hides the footer, but only code 200
     * updates data. A failed page leaves noMoreFeed unchanged, so the next scroll tries again.
     */
    private void loadTimeline(String rowId) {
        if (activity == null) return;
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            loadMoreLayout.setVisibility(View.GONE);
            return;
        }
        isLoading = true;
        wsOnMedia.getUserTimeLine(msisdn, rowId, response -> {
            Logger.debug(TAG, "onResponse: getUserTimeLine code" + response.getCode());
            isLoading = false;
            loadMoreLayout.setVisibility(View.GONE);
            if (response.getCode() == 200) {
                // Local clock minus server clock, kept for relative feed times. Example: local
                // 1,000,500 ms and server 1,000,000 ms give 500.
                long deltaTime = System.currentTimeMillis() - response.getCurrentTimeServer();
                feedCache.setDeltaTime(deltaTime);
                onFeedsLoaded(response.getData(), rowId);
            }
        }, error -> {
            isLoading = false;
            loadMoreLayout.setVisibility(View.GONE);
            Logger.debug(TAG, "error");
        });
    }

    @Override
    public void onChannelChanged(Channel channel) {
        if (channel != null && adapter != null) {
            boolean change = false;
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                if (!(adapter.getItem(i) instanceof FeedModelOnMedia)) continue;
                FeedContent feed = (((FeedModelOnMedia) adapter.getItem(i)).getFeedContent());
                if (feed != null && feed.getChannel() != null && !TextUtils.isEmpty(feed.getChannel().getId()) &&
                        feed.getChannel().getId().equals(channel.getId())) {
                    feed.getChannel().setFollow(channel.isFollow());
                    feed.getChannel().setNumFollow(channel.getNumFollow());
                    change = true;
                }
            }
            if (change) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks the host activity must provide, as onAttach enforces: starting a chat with a
     * thread or a number, opening the full album, and saving the number as a contact.
     */
    public interface ProfileListener {
        void onStrangerSelected(ThreadModel thread);

        void openAlbum(ArrayList<ImageProfile> imageProfiles, String friendName, String friendMsisdn);

        void onSaveContact(String number, String name);

        void openChat(String number);
    }
}
