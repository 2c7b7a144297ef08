/*
 * Shows the current user's own profile screen: a header with avatar, name, status, gender, age and
 * a row of profile pictures, above a paged list of that user's timeline posts. onAttach collects
 * the host ProfileActivity, the application and its managers, and onCreateView builds the views,
 * the header and footer adapter and the click listeners, draws the profile and requests the first
 * timeline page. Scrolling near the end calls loadMore, which asks for the next page keyed by the
 * last loaded row id, and handleFeedList replaces or extends the feed manager's other-feeds list
 * that the adapter shows. Like, share, delete and post callbacks edit that same shared list in
 * place and then redraw the adapter. Item menu and dialog choices come back as numeric codes
 * through onViewItemAction, and edit and upload requests go to the host activity through
 * ProfileInteractionListener.
 */
package com.jalrolix.mocha.fragment.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AccountManager2;
import app.call.FeedManager;
import app.call.ImageProfileBusiness;
import app.listener.FeedActionCallback;
import app.listener.FeedModelListener;
import app.listener.FeedStateListener;
import app.listener.OnViewObjectListener;
import app.listener.PickerMarker;
import app.listener.ProfileChangeListener;
import app.listener.ThrottledClickListener;
import c.g.b.menu.Logger;
import app.tabvideo.bridge.ScreenUtils;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.adapter.onmedia.FeedAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.AlbumHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.module.keeng.utils.KeengUtilities;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.autoplay.AspectRelativeLayout;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * fragment profile
 */
public class MyProfileFragment extends Fragment implements ProfileChangeListener,
        OnViewObjectListener, FeedActionCallback, PickerMarker,
        FeedStateListener, TagMocha.OnClickTag, ChannelChangeListener {
    /**
     * Log tag used by every Logger call in this fragment.
     */
    private final String TAG = MyProfileFragment.class.getSimpleName();
    /**
     * Stays 0 until onBtnUploadClicked sets it to 2. It is passed to the listener's upload
     * callbacks, and the maximum-image check in onViewItemAction only applies when it is 2.
     */
    private int uploadMode = 0;
    /**
     * True while a timeline request is in flight. loadUserTimeline sets it and both of its
     * callbacks clear it, so the scroll listener and loadMore cannot start a second request for
     * the same page.
     */
    private boolean isLoading = false;
    /**
     * Reset to true on every attach. It is one of the conditions of the maximum-image check in
     * onViewItemAction.
     */
    private boolean canUploadImage = true;
    /**
     * Set when a page comes back null or empty and cleared when a page has items. While it is set,
     * scrolling never asks for another page.
     */
    private boolean noMoreFeed = false;

    // essential components
    private ProfileActivity activity;
    private Resources resources;
    /**
     * Points at the host activity from onAttach until onDetach clears it. It receives the edit,
     * upload and max-images requests.
     */
    private ProfileInteractionListener listener;
    private ApplicationController app;
    private WSOnMedia wsOnMedia;
    private UserInfo2 userInfo;
    private AccountManager2 accountManager;
    private ImageProfileBusiness imageManager;
    private FeedManager feedManager;
    /**
     * Also the host activity. It receives processFeed, the comment-opening call and feed-url
     * removals.
     */
    private FeedModelListener connectionListener;
    /**
     * Holds the feed rows. Its list is replaced through setFeeds whenever the other-feeds list is
     * replaced or extended.
     */
    private FeedAdapter feedAdapter;
    /**
     * Wraps feedAdapter and adds the profile header view and the load-more footer around the feed
     * rows.
     */
    private HeaderFooterAdapter headerAdapter;
    /**
     * Created in onResume when null and cleared in onDetach. onAvatarChange posts through it and
     * skips the update while it is null.
     */
    private Handler handler;

    /**
     * Scroll metrics refreshed by the scroll listener on downward scrolls only, and used to decide
     * when to page.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    // GA tracking properties
    private int gaCategory;
    private int gaAction;
    // views
    private RecyclerView recyclerView;
    private ImageView backImage;
    private View loadMoreFooter;

    private View headerView;
    private LinearLayout loadMoreLayout;

    private ImageView avatarImage;
    private EllipsisTextView statusText;
    private TextView nameText;
    private ImageView sexImage;
    private TextView ageText;

    /**
     * Avatar size derived from the screen width in initViews, with the width capped at 800. Here
     * the values are only logged.
     */
    private int avatarWidth;
    private int avatarHeight;
    private View editStatusLayout;
    private View postPictureLayout;
    private View emotionLayout;
    private AppCompatTextView postContentText;
    private View pictureLayout;
    private AppCompatTextView addImageText;
    private AspectRelativeLayout pic1Layout;
    private AspectRelativeLayout pic2Layout;
    private AspectRelativeLayout pic3Layout;
    private ImageView editImage;
    /**
     * Set to this fragment in onCreate and passed to handleClickMedia as the object callback.
     */
    private OnViewObjectListener fragmentCallback;
    /**
     * Built in onCreate from the activity captured in onAttach, so it depends on attach running
     * first, as the fragment lifecycle ensures.
     */
    private BaseHelper onMediaHelper;
    /**
     * The dispatcher this fragment registers with as a channel listener in onCreateView and leaves
     * in onDestroyView.
     */
    private TabVideoEventDispatcher feedRegistry;
    /**
     * OnClickUser acts only when this is true and then clears it; a call that finds it false only
     * sets it. onResume sets it to true, so the first click after resuming opens the profile and
     * the next one is swallowed.
     */
    private boolean clickToggle = false;

    /**
     * Defaults to 500 and is replaced in initViews by the height derived from the uncapped screen
     * width.
     */
    private int avatarHeightPx = 500;

    private void initPresenter() {
        // Intentionally left empty.
    }

    private void initReceivers() {
        // Intentionally left empty.
    }

    /**
     * Needs recyclerView, loadMoreFooter and headerView from initViews. The feed adapter starts
     * with an empty list and is filled later by handleFeedList. The footer and the header are both
     * added to the wrapping adapter, so the profile header scrolls with the list.
     */
    private void initAdapter() {
        feedAdapter = new FeedAdapter(app, new ArrayList<>(), this, this);
        feedAdapter.setActivity(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        headerAdapter = new HeaderFooterAdapter(feedAdapter);
        recyclerView.setAdapter(headerAdapter);
        headerAdapter.addFooterView(loadMoreFooter);
        headerAdapter.addHeaderView(headerView);
    }

    /**
     * Bind click listeners to the profile pictures
     */
    private void bindPhotoClicks() {
        // Each tile opens the profile album at its own index (0, 1 or 2). A tap does nothing while
        // the image list is empty. displayPictures calls this on every redraw, and each call
        // replaces the tiles' earlier listeners.
        pic1Layout.setOnClickListener(v -> {
            if (imageManager.getImageProfiles().isEmpty()) {
                Logger.verbose(TAG, "not data in imageprofile");
                return;
            }
            onMediaHelper.openAlbum(userInfo.getName(), userInfo.getMsisdn(), null, 0, "profile_album", -1);
        });
        pic2Layout.setOnClickListener(v -> {
            if (imageManager.getImageProfiles().isEmpty()) {
                Logger.verbose(TAG, "not data in imageprofile");
                return;
            }
            onMediaHelper.openAlbum(userInfo.getName(), userInfo.getMsisdn(), null, 1, "profile_album", -1);
        });
        pic3Layout.setOnClickListener(v -> {
            if (imageManager.getImageProfiles().isEmpty()) {
                Logger.verbose(TAG, "not data in imageprofile");
                return;
            }
            // The third tile opens the album only when there are at most three images. For
            // example, with five images it calls onMaxImagesReached on the listener instead.
            if ((imageManager.getImageProfiles() == null || imageManager.getImageProfiles().size() <= 3)) {
                onMediaHelper.openAlbum(userInfo.getName(), userInfo.getMsisdn(), null, 2, "profile_album", -1);
            } else {
                if (listener != null) listener.onMaxImagesReached();
            }
        });
    }

    /**
     * The add-image text starts the same upload flow as onBtnUploadClicked.
     */
    private void bindUploadClick() {
        addImageText.setOnClickListener(v -> onBtnUploadClicked());
    }

    private void bindAvatarClick() {
        // The avatar is shared only when a user is loaded and has a non-empty avatar id; otherwise
        // the tap is ignored.
        avatarImage.setOnClickListener(v -> {
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatarId())) {
                app.getAvatarLoader().shareProfileAvatar(userInfo.getMsisdn(), userInfo.getAvatarId(), userInfo.getName(), null, "");
            }
        });
    }

    private void bindEditClick() {
        // The edit icon sits in the root layout, not the header, and hands the request to the
        // listener through ThrottledClickListener's onThrottledClick.
        editImage.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (listener != null) listener.onEditAvatarClicked();
            }
        });
    }

    /**
     * The listener is wrapped by app.createListScrollListener before it is attached, so the
     * application can add its own handling around it.
     */
    private void setupScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.verbose(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScrollHook();

                // Only downward scrolls (dy > 0) can trigger paging; scrolling up never loads
                // more.
                if (dy > 0) {
                    LinearLayoutManager linearLayoutManager =
                            (LinearLayoutManager) MyProfileFragment.this.recyclerView.getLayoutManager();
                    if (linearLayoutManager == null) return;
                    visibleItemCount =
                            linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();

                    firstVisibleItem =
                            linearLayoutManager.findFirstVisibleItemPosition();

                    // Pages once the last counted position is on screen. For example, 5 visible
                    // children from position 16 of 21 items (header and footer included) gives 5 +
                    // 16 = 21 >= 21. It also requires no request in flight, at least one feed
                    // already loaded and noMoreFeed clear, so only the call in onCreateView can
                    // fetch the first page.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount
                            && !isLoading && !feedManager.getOtherFeeds().isEmpty() && ! noMoreFeed) {
                        Logger.debug(TAG, "needToLoad");
                        loadMore();
                    }
                }
            }

        };
        recyclerView.addOnScrollListener(
                app.createListScrollListener(onScrollListener));
    }
    private void onScrollHook() {
        // Intentionally left empty.
    }
    /**
     * Must run after initViews and initAdapter, because every listener it binds goes to views or
     * adapters created there.
     */
    private void initViewListeners() {
        initPresenter();
        initReceivers();
        setupScrollListener();
        bindAvatarClick();
        bindUploadClick();
        bindEditClick();

        // The post text, picture and emotion entries all open OnMediaActivityNew with
        // type_fragment 10. Only the picture entry adds action_type 1.
        postContentText.setOnClickListener(view -> {
            Intent intent = new Intent(app, OnMediaActivityNew.class);
            intent.putExtra("type_fragment", 10);
            startActivity(intent);
        });
        postPictureLayout.setOnClickListener(view -> {
            Intent intent = new Intent(app, OnMediaActivityNew.class);
            intent.putExtra("type_fragment", 10);
            intent.putExtra("action_type", 1);
            startActivity(intent);
        });
        emotionLayout.setOnClickListener(view -> {
            Intent intent = new Intent(app, OnMediaActivityNew.class);
            intent.putExtra("type_fragment", 10);
            startActivity(intent);
        });
        editStatusLayout.setOnClickListener(view -> {
            if (listener != null) listener.onEditStatusClicked();
        });
    }

    /**
     * Builds a two-item picker with capture (code 113) listed before gallery (code 112). This
     * fragment is passed as the dialog listener, so the chosen code comes back to
     * onViewItemAction.
     */
    private void showUploadPicker() {
        ArrayList<ListItem> arrayList = new ArrayList<>();
        ListItem listItem = new ListItem(resources.getString(R.string.select_from_gallery),
                -1, null, 112);
        arrayList.add(new ListItem(resources.getString(R.string.capture_image),
                -1, null, 113));
        arrayList.add(listItem);
        DialogHelper.getInstance().showContextMenu(activity, null,
                arrayList, this);
    }

    /**
     * The confirm dialog carries the feed and code 209. Confirming goes through onViewItemAction's
     * 209 case, which calls deleteFeed.
     */
    private void confirmDeleteFeed(FeedModelOnMedia feed) {
        String titleOk = resources.getString(R.string.ok);
        String titleCancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.delete);
        String content = resources.getString(R.string.onmedia_message_delete);
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, titleOk, titleCancel, this,
                feed, 209);
    }

    /**
     * When offline it shows a toast and removes nothing. Otherwise it sends a DELETE log action
     * and, without waiting for the reply, removes the feed from the other-feeds list on the UI
     * thread. The success callback only logs, and a network error shows a generic error toast.
     */
    private void deleteFeed(final FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }

        wsOnMedia.logAppV6(feed.getFeedContent().getUrl(), "", feed.getFeedContent(), FeedModelOnMedia.ActionLogApp.DELETE, "", feed.getBase64RowId(), "", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "DeleteFeed: onresponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Anything but a code field equal to 200 is thrown and ends in the catch
                    // block, where it is only logged.
                    if (jsonObject.has("code")) {
                        int code = jsonObject.optInt("code", 0);
                        if (code == 200) {
                        } else {
                            throw new Exception();
                        }
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        });
        activity.runOnUiThread(() -> {
            feedManager.getOtherFeeds().remove(feed);
            feedAdapter.notifyDataSetChanged();
        });
    }

    /**
     * The shared clickToggle rule makes only every second call act. Taps on the current user's own
     * number are ignored. Any other number opens a profile built from a minimal UserInfo with user
     * type 0 and state 1.
     */
    @Override
    public void OnClickUser(final String msisdn, String name) {
        if (!clickToggle) {
            clickToggle = true;
            return;
        }
        clickToggle = false;
        Logger.debug(TAG, "msisdn: " + msisdn);
        if (!msisdn.equals(accountManager.getMsisdn())) {
            UserInfo userInfo = new UserInfo();
            userInfo.setMsisdn(msisdn);
            userInfo.setName(name);
            userInfo.setUser_type(0);
            userInfo.setStateMocha(1);
            onMediaHelper.openUserProfile(userInfo);
        }
    }

    /**
     * The avatarPath argument is not used; the avatar is reloaded from the cached userInfo. The
     * update runs on the handler's thread and is dropped while handler is null, between onDetach
     * and the next onResume.
     */
    @Override
    public void onAvatarChange(String avatarPath) {
        if (handler != null) {
            handler.post(() -> {
                if (avatarImage != null && userInfo != null) {
                    app.getAvatarLoader().setHomeMenuAvatar(avatarImage, userInfo);
                }
            });
        }
    }

    /**
     * Takes no arguments; all state comes from the host activity and application in onAttach.
     */
    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    private void openWriteStatus(FeedModelOnMedia feed) {
        onMediaHelper.openWriteStatus(activity, feed.getFeedContent(), "", feed.getBase64RowId(), false, null);
    }

    /**
     * Only request code 1 with RESULT_OK redraws the profile; other results only reach the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    drawProfile();
                    break;
            }
        }
    }

    /**
     * The host must be a ProfileActivity, because getActivity is cast to it, and that activity
     * serves as both listener and connectionListener. The current user, the image and feed
     * managers and the web-service client are all captured here for the later lifecycle steps.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ProfileActivity) getActivity();
        app = (ApplicationController) activity.getApplicationContext();
        accountManager = app.getAccountManager();
        userInfo = accountManager.getCurrentUser();
        imageManager = app.getImageProfileBusiness();
        resources = activity.getResources();
        canUploadImage = true;
        try {
            listener = activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        try {
            connectionListener = activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement ConnectionFeedInterface");
        }
        feedManager = app.getFeedManager();
        wsOnMedia = new WSOnMedia(app);
    }

    public void onBtnUploadClicked() {
        if (imageManager.getMaxSize() <= 0 && imageManager.getMaxSize() > 0) {
            activity.showToastWithDuration(String.format(getString(R.string.upload_image_maximum), imageManager.getMaxSize()), Toast.LENGTH_LONG);
        } else {
            // Mode 2 arms the maximum-image check that onViewItemAction runs when the picker
            // returns.
            uploadMode = 2;
            showUploadPicker();
        }
    }

    /**
     * On a portrait or landscape change, feed rows are redrawn only when the adapter already holds
     * items.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            if (feedAdapter != null && feedAdapter.getItemCount() != 0) {
                feedAdapter.notifyDataSetChanged();
                Logger.debug(TAG, "notify when resume");
            }
        }
        Logger.verbose(TAG, "newConfig=" + newConfig.orientation);
    }

    /**
     * The analytics ids and the helper are set here. The helper needs the activity captured
     * earlier in onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ga tracking
        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_my_profile;
        // init fragment callback
        fragmentCallback = this;
        onMediaHelper = new BaseHelper(activity);
    }

    /**
     * Order matters: views first, then the adapter that uses them, then listeners, then
     * drawProfile to fill the header. The first timeline page is fetched only when the server
     * config is ready. Otherwise the list stays empty and scrolling cannot start paging, since the
     * scroll listener needs a loaded feed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        initViews(rootView, inflater, container);
        initAdapter();
        initViewListeners();
        drawProfile();

        feedRegistry = app.getTabVideoEventDispatcher();
        feedRegistry.addListener(this);
        if (app.getServerConfig().isReady()) {
            loadUserTimeline("");
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Unregisters from the channel dispatcher that onCreateView joined, so channel changes
        // stop reaching a destroyed view.
        if(feedRegistry != null) feedRegistry.removeListener(this);

        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        // Drops the activity listener and the handler. onResume recreates the handler; the
        // listener is set again only by a new onAttach.
        super.onDetach();
        listener = null;
        handler = null;
    }


    @Override
    public void onPause() {
        // Profile and generic listeners stay registered only between onResume and onPause.
        ListenerManager.getInstance().removeProfileListener(this);
        ListenerManager.getInstance().removeGenericListener(this);
        Logger.debug(TAG, "onpause profile");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose(TAG, "onResume");
        // Re-arms clickToggle so the first user tap after resuming acts.
        clickToggle = true;
        // The handler is recreated here because onDetach clears it. Posts made while it is null
        // are skipped in onAvatarChange.
        if (handler == null) {
            handler = new Handler();
        }
        ListenerManager.getInstance().addProfileListener(this);
        ListenerManager.getInstance().addGenericListener(this);
        // Redraws the wrapping adapter, header included, whenever rows exist, so profile changes
        // made elsewhere appear on return.
        if (feedAdapter != null && feedAdapter.getItemCount() != 0) {
            headerAdapter.notifyDataSetChanged();
            Logger.debug(TAG, "notify when resume");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The feed listener stays registered between onStart and onStop, a longer span than the
        // onResume and onPause listeners.
        ListenerManager.getInstance().addFeedListener(this);
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop profile");
        ListenerManager.getInstance().removeFeedListener(this);
        super.onStop();
    }

    /**
     * Re-reads the current user on every call. With no user the header fields keep their old
     * values, but the pictures are still refreshed.
     */
    @SuppressLint("StringFormatMatches")
    public void drawProfile() {
        Logger.debug(TAG, "drawProfile");
        userInfo = accountManager.getCurrentUser();
        if (userInfo == null) {
            refreshPostVisibility();
            displayCoverAndProfile();
            return;
        }
        app.getAvatarLoader().setHomeMenuAvatar(avatarImage, userInfo);
        String userStatus = userInfo.getStatus();
        String name = userInfo.getName();

        if (TextUtils.isEmpty(userStatus)) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            // The status text, its hashCode and the text again are passed to the emoticon view.
            statusText.setEmoticon(activity, userStatus, userStatus.hashCode(), userStatus);
        }

        nameText.setText(name);

        // Gender 0 shows the female icon; every other value shows the male icon.
        if (userInfo.getGender() == 0) {
            sexImage.setImageResource(R.drawable.ic_v5_profile_female);
        } else {
            sexImage.setImageResource(R.drawable.ic_v5_profile_male);
        }
        // Age comes from the birthday string when one exists, otherwise from the stored birthday
        // time. A failure is logged and leaves cale at 0, and any age of 0 or less hides the age
        // text. For example, an empty string and a null birthday give 0, so the age is hidden.
        int cale = 0;
        if (!TextUtils.isEmpty(userInfo.getBirthdayString())) {
            long birthday = TimeHelper.parseDate(userInfo.getBirthdayString());
            cale = TimeHelper.getAge(birthday);
        } else if (userInfo.getBirthday() != null) {
            try {
                cale = TimeHelper.getAge(userInfo.getBirthdayTime());
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
        if (cale <= 0) {
            ageText.setVisibility(View.GONE);
        } else {
            ageText.setText(String.format(activity.getString(R.string.mc_profile_age), cale));
            ageText.setVisibility(View.VISIBLE);
        }
        refreshPostVisibility();
        displayCoverAndProfile();
    }

    private void refreshPostVisibility() {
        // Intentionally left empty.
    }

    /**
     * Wraps displayPictures, which is the only part of the cover and profile area this screen
     * refreshes.
     */
    private void displayCoverAndProfile() {
        Logger.debug(TAG, "displayCoverAndProfile");
        displayPictures();
    }


    /**
     * Rebinds the tile clicks first, then hides the picture row when the image list is null or
     * empty. Otherwise AlbumHelper fills the three tile layouts from that list.
     */
    public void displayPictures() {
        bindPhotoClicks();
        if (imageManager.getImageProfiles() == null || imageManager.getImageProfiles().isEmpty() ) {
            pictureLayout.setVisibility(View.GONE);
        } else {
            pictureLayout.setVisibility(View.VISIBLE);
            AlbumHelper.bindPictures(app, imageManager.getImageProfiles(), pic1Layout, pic2Layout, pic3Layout, false);
        }
    }

    /**
     * Single entry point for menu and dialog choices, switched on the numeric code; any code not
     * listed is ignored.
     */
    @Override
    public void onViewItemAction(View v, Object item, int code) {
        int totalImages = imageManager.getProfileCount();
        Logger.verbose(TAG, "totalImages : " + totalImages);
        Logger.verbose(TAG, "maxSizeUpload : " + imageManager.getMaxSize());
        Logger.verbose(TAG, "" +
                (uploadMode == 2) +
                " , " + (canUploadImage) + " , " +
                (totalImages >= imageManager.getMaxSize()) + " , " + (imageManager.getMaxSize() > 0));
        switch (code){
            case 112:
                // Blocks the gallery upload when the limit is reached. For example, mode 2 with 9
                // of a maximum 9 images shows the maximum toast. Otherwise it asks for at most
                // min(10, max - total) images: 4 of 9 allows 5, and 2 of 20 allows 10.
                if (uploadMode == 2
                        && canUploadImage && totalImages >= imageManager.getMaxSize()
                        && imageManager.getMaxSize() > 0) {
                    activity.showToastWithDuration(String.format(getString(R.string.upload_image_maximum), imageManager.getMaxSize()), Toast.LENGTH_LONG);
                } else {
                    listener.onUploadImages(uploadMode, Math.min(10, imageManager.getMaxSize() - totalImages));
                }
                break;
            case 113:
                // Same limit check as the gallery case. When it passes, the camera path goes
                // through onSizeChanged with the current upload mode.
                if (uploadMode == 2
                        && canUploadImage && totalImages >= imageManager.getMaxSize()
                        && imageManager.getMaxSize() > 0) {
                    activity.showToastWithDuration(String.format(getString(R.string.upload_image_maximum), imageManager.getMaxSize()), Toast.LENGTH_LONG);
                } else {
                    listener.onSizeChanged(uploadMode);
                }
                break;

            // Hands the feed to the helper together with connectionListener.
            case 135:
                FeedModelOnMedia feedModel = (FeedModelOnMedia) item;
                onMediaHelper.processFeed(feedModel, connectionListener);
                break;

            case 153:
                FeedContentUtils.openMediaContent((FeedModelOnMedia) item, activity);
                break;
            // Reached only after the delete confirmation dialog created in confirmDeleteFeed.
            case 209:
                deleteFeed((FeedModelOnMedia) item);
                break;

            // Copies the post text after replaceTagNames has filled in the tag names, so the
            // clipboard holds readable names.
            case 226:
                FeedModelOnMedia feedModel1 = (FeedModelOnMedia) item;
                String status = FeedManager.replaceTagNames(feedModel1.getUserStatus(), feedModel1.getListTag());
                TextHelper.copyToClipboard(activity, status);
                activity.showToastRes(R.string.copy_to_clipboard);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy_text));
                break;
            // Tells connectionListener about the feed url only when the url is non-empty; the
            // analytics event is logged either way.
            case 215:
                final FeedModelOnMedia feed = (FeedModelOnMedia) item;
                if (connectionListener != null
                        && !TextUtils.isEmpty(feed.getFeedContent().getUrl())) {
                    connectionListener.onFeedIdRemoved(feed.getFeedContent().getUrl());
                }
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_list_share));
                break;
            case 102:
                FeedModelOnMedia feed2 = (FeedModelOnMedia) item;
                String link = feed2.getFeedContent().getLink();
                TextHelper.copyToClipboard(activity, link);
                activity.showToastRes(R.string.copy_to_clipboard);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy));
                break;

            // The share and share-link cases act only on feed items and ignore any other item
            // type.
            case 644:
                if (item instanceof FeedModelOnMedia) {
                    ShareHelper.shareFeed(activity, (FeedModelOnMedia) item);
                }
                break;
            case 635:
                if (item instanceof FeedModelOnMedia) {
                    ShareHelper.shareFeedLink(activity, (FeedModelOnMedia) item);
                }
                break;
            case 192:
                shareFeed((FeedModelOnMedia) item);
                break;
            case 193:
                openWriteStatus((FeedModelOnMedia) item);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_write_status));
                break;
            // Opens the confirmation dialog; the deletion itself happens later through code 209.
            case 100:
                confirmDeleteFeed((FeedModelOnMedia) item);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_delete));
                break;
            case 101:
                editFeed((FeedModelOnMedia) item);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_edit));
                break;
        }
    }


    /**
     * Returns the row id of the last loaded feed, or an empty string when none is loaded. An empty
     * id marks a first-page request in loadUserTimeline and handleFeedList.
     */
    private String getLastRowId() {
        if (feedManager.getOtherFeeds() == null || feedManager.getOtherFeeds().isEmpty()) {
            return "";
        }
        return feedManager.getOtherFeeds().get(feedManager.getOtherFeeds().size() - 1).getBase64RowId();
    }

    /**
     * Repeats the loading and end-of-list checks before showing the footer spinner. The spinner is
     * hidden again by either response callback or by the offline check.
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
        loadUserTimeline(getLastRowId());
    }

    /**
     * Opens the status editor for an existing feed
     *
     * @param item
     */
    private void editFeed(FeedModelOnMedia item) {
        // A feed without a row id cannot be edited, so the user gets a generic error toast
        // instead.
        if (TextUtils.isEmpty(item.getBase64RowId())) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }

        // Opens the editor with the existing status text and the edit flag true, unlike
        // openWriteStatus, which passes an empty status and false.
        onMediaHelper.openWriteStatus(activity, item.getFeedContent(), item.getUserStatus(), item.getBase64RowId(), true, null);
    }

    /**
     * Toggles the like on a feed. An isLike of 1 becomes UNLIKE and any other value becomes LIKE.
     * The list is updated first, so the user sees the change at once, and the matching action is
     * then queued through feedManager.addLikeAction. Offline taps change nothing.
     */
    @Override
    public void onFeedReport(final FeedModelOnMedia item) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        boolean isLiked = item.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp action = isLiked ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;
        boolean isLikeNew = !isLiked;

        updateLikeState(item, isLikeNew);
        feedManager.addLikeAction(item.getFeedContent().getUrl(), item.getBase64RowId(), action, item.getFeedContent());

        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_like));
    }

    /**
     * callback when user open page comment
     */
    public void openComments(FeedModelOnMedia item) {
        // Hands the item to connectionListener.onFeedDeleted, skipped while there is no connection
        // listener.
        if (connectionListener != null) connectionListener.onFeedDeleted(item);
    }

    @Override
    public void onFeedShare(FeedModelOnMedia item) {
        // A null item is ignored; otherwise the copy-text menu opens and its choices return here
        // through onViewItemAction.
        if (item == null) return;
        onMediaHelper.showCopyTextMenu(item, this);
    }

    @Override
    public void onFeedHide(FeedModelOnMedia item) {
        // The options menu gets this fragment as callback, so copy, edit and delete choices come
        // back as codes to onViewItemAction.
        onMediaHelper.showFeedOptions(item, this);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_option_feed));
    }

    @Override
    public void onFeedBlock(FeedModelOnMedia item) {
        onMediaHelper.handleClickMedia(item, gaCategory, gaAction, connectionListener, fragmentCallback);
    }

    /**
     * Refreshes the feed list on the UI thread
     *
     * @param scrollToTop
     */
    public void notifyFeedChanged(final boolean scrollToTop) {
        activity.runOnUiThread(() -> {
            Logger.debug(TAG, "notify nowwwwwwwwwwwwww");
            feedAdapter.notifyDataSetChanged();
            if(scrollToTop) recyclerView.scrollToPosition(1);
        });
    }

    @Override
    public void onFeedSave(FeedModelOnMedia item) {
        // The share menu gets this fragment as callback, so its choices come back as codes to
        // onViewItemAction.
        onMediaHelper.showShareOptions(item, this);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_share));
    }

    @Override
    public void onUserLongClick(UserInfo item) {
        // Other users' profiles open on long click; the current user's own avatar does not, though
        // the analytics event is logged in both cases.
        if (item != null && !item.getMsisdn().equals(accountManager.getMsisdn())) {
            onMediaHelper.openUserProfile(item);
        }
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_avatar));
    }

    @Override
    public void onFeedDelete(FeedModelOnMedia item) {
        // Routes to openComments, which hands the item to connectionListener.
        openComments(item);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_comment));
    }

    /**
     * Refuses feeds already marked shared and refuses to run offline. It then raises the share
     * count at once and undoes it on a non-200 code, a missing code, a parse error or a network
     * error. For example, a count of 7 shows 8 straight away and drops back to 7 if the request
     * fails.
     */
    public void shareFeed(final FeedModelOnMedia feedModel) {
        if (feedModel.getIsShare() == 1) {
            activity.showToastRes(R.string.onmedia_already_shared);
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        // update danh sach share
        updateShareCount(feedModel, 1);

        wsOnMedia.logAppV6(feedModel.getFeedContent().getUrl(), "", feedModel.getFeedContent(), FeedModelOnMedia.ActionLogApp.SHARE, "", feedModel.getBase64RowId(), "", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "actionShare: onresponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            activity.showToastRes(R.string.onmedia_share_success);
                        } else {
                            // khong share thanh cong -> update lai
                            updateShareCount(feedModel, -1);
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        }
                    } else {
                        // khong share thanh cong -> update lai
                        updateShareCount(feedModel, -1);
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    // khong share thanh cong -> update lai
                    updateShareCount(feedModel, -1);
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // khong share thanh cong -> update lai
                updateShareCount(feedModel, -1);
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        });
    }

    @Override
    public void onFeedTextLong(FeedModelOnMedia item, String link) {
        onMediaHelper.handleDeepLink(item, link);
    }

    // Sync the follow state of matching channels in the list
    @Override
    public void onChannelChanged(Channel channel) {
        if (channel == null || feedAdapter == null) return;
        boolean needUpdateUI = false;
        int itemCount = feedAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (feedAdapter.getItem(i) instanceof FeedModelOnMedia) {
                FeedContent feedContent = ((FeedModelOnMedia) feedAdapter.getItem(i)).getFeedContent();
                if (feedContent != null
                        && feedContent.getChannel() != null
                        && !TextUtils.isEmpty(feedContent.getChannel().getId())
                        && feedContent.getChannel().getId().equals(channel.getId())) {
                    feedContent.getChannel().setFollow(channel.isFollow());
                    feedContent.getChannel().setNumFollow(channel.getNumFollow());
                    needUpdateUI = true;
                }
            }
        }
        if (needUpdateUI) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes every feed in the other-feeds list whose url matches, not only the first. A delta of
     * 1 marks the feed shared and any other delta clears the mark. The long count plus the delta
     * is cast back to int.
     */
    private void updateShareCount(FeedModelOnMedia feedModel, int numShare) {
        String feedId = feedModel.getFeedContent().getUrl();
        ArrayList<FeedModelOnMedia> listFeed = feedManager.getOtherFeeds();
        for (int i = 0; i < listFeed.size(); i++) {
            if (listFeed.get(i).getFeedContent().getUrl().equals(feedId)) {
                long numShareTemp = listFeed.get(i).getFeedContent().getCountShare();
                listFeed.get(i).getFeedContent().setCountShare((int) (numShareTemp + numShare));
                if (numShare == 1) {
                    listFeed.get(i).setIsShare(1);
                } else {
                    listFeed.get(i).setIsShare(0);
                }
            }
        }
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts a newly posted feed at the head of both the feeds and other-feeds lists and appends
     * it to postFeeds. A feed already in feeds, as judged by contains, is skipped so it is not
     * added twice.
     */
    @Override
    public void onPostFeedSuccess(FeedModelOnMedia feedContent) {
        if (feedAdapter == null || feedManager == null) {
            return;
        }
        if (!feedManager.getFeeds().contains(feedContent)) {
            Logger.debug(TAG, "onPostFeed");
            feedManager.getFeeds().add(0, feedContent);
            feedManager.getPostFeeds().add(feedContent);
            feedManager.getOtherFeeds().add(0, feedContent);
            feedAdapter.setFeeds(feedManager.getOtherFeeds());
            feedAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Must run before initAdapter, which needs the footer and header inflated here. The footer
     * spinner starts hidden.
     */
    private void initViews(View rootView, LayoutInflater inflater,ViewGroup container) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        backImage = (ImageView) rootView.findViewById(R.id.ivBack);

        loadMoreFooter = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        // Header view with the profile info
        headerView = inflater.inflate(R.layout.header_my_profile, container, false);

        loadMoreLayout = (LinearLayout) loadMoreFooter
                .findViewById(R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);

        avatarImage = (ImageView) headerView.findViewById(R.id.ivAvatar);
        nameText = (TextView) headerView.findViewById(R.id.tvw_profile_name);
        statusText = (EllipsisTextView) headerView.findViewById(R.id.tvw_profile_status);
        sexImage = (ImageView) headerView.findViewById(R.id.img_profile_sex);
        ageText = (TextView) headerView.findViewById(R.id.tvw_profile_age);

        RoundedImageView avatarBottom = (RoundedImageView) headerView.findViewById(R.id.ivAvatarPost);
        TextView searchBottom = (TextView) headerView.findViewById(R.id.tvAvatarPost);
        postPictureLayout = headerView.findViewById(R.id.llPostPicture);
        emotionLayout = headerView.findViewById(R.id.llEmotion);
        editStatusLayout = headerView.findViewById(R.id.llEditStatus);
        editImage = (ImageView) rootView.findViewById(R.id.ivEdit);
        postContentText = (AppCompatTextView) headerView.findViewById(R.id.tvPostContent);
        // Hides the vPicProfile view in the header and forces the add-image text visible.
        headerView.findViewById(R.id.vPicProfile).setVisibility(View.GONE);
        pictureLayout = headerView.findViewById(R.id.llPicture);
        addImageText = (AppCompatTextView) headerView.findViewById(R.id.tvAddImage);
        addImageText.setVisibility(View.VISIBLE);
        pic1Layout = (AspectRelativeLayout) headerView.findViewById(R.id.rlPic1);
        pic2Layout = (AspectRelativeLayout) headerView.findViewById(R.id.rlPic2);
        pic3Layout = (AspectRelativeLayout) headerView.findViewById(R.id.rlPic3);

        // The three picture tiles share the screen width minus 28dp, at a height-to-width ratio of
        // 100:114. For example, a 1080px screen at density 3 gives (1080 - 84) / 3 = 332px wide
        // and 332 * 100 / 114 = 291px high.
        int width = (ScreenUtils.getScreenWidth(activity) - KeengUtilities.dpToPx(activity, 28.0f)) / 3;

        ViewGroup.LayoutParams lp1 = pic1Layout.getLayoutParams();
        lp1.width = width;
        int heightPic = width * 100 / 114;
        lp1.height = heightPic;
        pic1Layout.setLayoutParams(lp1);

        ViewGroup.LayoutParams lp2 = pic2Layout.getLayoutParams();
        lp2.width = width;
        lp2.height = heightPic;
        pic2Layout.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = pic3Layout.getLayoutParams();
        lp3.width = width;
        lp3.height = heightPic;
        pic3Layout.setLayoutParams(lp3);

        // The height comes from the width and the ratio_profile_avatar dimension. For example,
        // with a ratio of 2 on a 1080px screen, avatarHeightPx becomes 540, and after capping the
        // width to 800, avatarHeight becomes 400.
        int widthScreen = app.getResources().getDisplayMetrics().widthPixels;
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.ratio_profile_avatar, typedValue, true);
        float ratio = typedValue.getFloat();
        avatarWidth = widthScreen;
        avatarHeightPx = Math.round(avatarWidth / ratio);
        // limit avatar width
        if (avatarWidth > 800) {
            avatarWidth = 800;
        } // recalculate avatar height
        avatarHeight = Math.round(avatarWidth / ratio);
        Logger.debug(TAG, "width avatar: " + avatarWidth + " height avatar: " + avatarHeight);
        backImage.setOnClickListener(v -> activity.onBackPressed());
    }

    /**
     * An empty rowId requests the first page, and any other rowId requests the page after it. When
     * offline it shows a toast and hides the spinner without setting isLoading.
     */
    private void loadUserTimeline(String rowId) {
        if (activity == null) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            loadMoreLayout.setVisibility(View.GONE);
            return;
        }
        isLoading = true;
        wsOnMedia.getUserTimeLine(userInfo.getMsisdn(), rowId, new Response.Listener<RestAllFeedsModel>() {
            @Override
            public void onResponse(RestAllFeedsModel response) {
                Logger.debug(TAG, "onResponse: getUserTimeLine code " + response.getCode());
                isLoading = false;
                loadMoreLayout.setVisibility(View.GONE);
                if (response.getCode() == 200) {
                    // Stores local time minus server time in the feed manager. A response code
                    // other than 200 only clears the loading state.
                    feedManager.setDeltaTime(System.currentTimeMillis() - response.getCurrentTimeServer());
                    handleFeedList(response.getData(), rowId);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                loadMoreLayout.setVisibility(View.GONE);
                Logger.debug(TAG, "error");

            }
        });

    }

    /**
     * An empty or null page marks the end of the list, and on a first-page request it also clears
     * the list. A non-empty page gets its tag names filled in, then replaces the list when it is
     * the first page or is appended to it otherwise.
     */
    private void handleFeedList(ArrayList<FeedModelOnMedia> list, String rowId) {
        if (list == null || list.isEmpty()) {
            Logger.debug(TAG, "nomore feed");
            noMoreFeed = true;
            if (TextUtils.isEmpty(rowId)) {
                feedManager.getOtherFeeds().clear();
                feedAdapter.setFeeds(feedManager.getOtherFeeds());
                feedAdapter.notifyDataSetChanged();
            }
            return;
        }
        noMoreFeed = false;
        feedManager.fillTagNames(list);
        if (TextUtils.isEmpty(rowId)) {
            feedManager.setOtherFeeds(list);
        } else {
            feedManager.getOtherFeeds().addAll(list);
        }
        Logger.debug(TAG, "load data done: " + feedManager.getOtherFeeds().size());
        feedAdapter.setFeeds(feedManager.getOtherFeeds());
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFeedIndexClick(FeedModelOnMedia feed, int position) {
        // Passes the image position and a fixed 1 to the helper's image handler.
        onMediaHelper.handleClickImage(feed, position, 1);

    }
    @Override
    public void onFeedViewAction(View v, FeedModelOnMedia item) {
        onMediaHelper.handleClickAction(v, item, gaCategory, gaAction);
    }

    @Override
    public void onFeedClick(FeedModelOnMedia item) {
        // A feed whose channel cannot be converted is ignored; otherwise the channel opens through
        // the app settings component.
        Channel channel = Channel.convertFromChannelOnMedia(item.getFeedContent().getChannel());
        if (channel == null) return;
        app.getAppComponent().settings().openChannel(activity, channel);
    }

    @Override
    public void onFeedTextClick(FeedModelOnMedia item, String content) {
        ActivityNavigator.openMarketApp(activity, content);
    }

    @Override
    public void onFeedChannelClick(FeedModelOnMedia item, Channel channel) {
        // Announces the selected channel to the dispatcher and records its follow state in
        // analytics; a null channel does nothing.
        if (channel != null) {
            ApplicationController.getInstance().getTabVideoEventDispatcher().onChannelSelected(channel);
            ApplicationController.getInstance().getAppComponent().analytics().setFollowed(channel.getId(), channel.isFollow());
        }
    }

    @Override
    public void onFeedUpdate(boolean scrollToTop, boolean isRefresh) {
        // The isRefresh flag, not scrollToTop, decides whether notifyFeedChanged scrolls to the
        // first feed.
        Logger.debug(TAG, "notifyFeedOnMedia: "+ scrollToTop + " selection: " + isRefresh);
        notifyFeedChanged(isRefresh);
    }

    /**
     * Applies a like or unlike to every feed with the same url and moves its like count by +1 or
     * -1; for example, 12 becomes 13 on like. On unlike, a feed whose action type is LIKE is
     * removed from the list. The removal waits until after the loop, so the indexes stay valid,
     * and only the last such index is removed. Feeds without content or url are ignored.
     */
    private void updateLikeState(FeedModelOnMedia feed, boolean isLike) {
        if (feed.getFeedContent() == null) {
            return;
        }
        String feedId = feed.getFeedContent().getUrl();
        if (TextUtils.isEmpty(feedId)) {
            return;
        }

        final ArrayList<FeedModelOnMedia> feedList = feedManager.getOtherFeeds();
        int indexFeedLike = -1;
        for (int i = 0; i < feedList.size(); i++) {
            FeedModelOnMedia feedModelOnMedia = feedList.get(i);
            if (feedModelOnMedia.getFeedContent() != null
                    && feedId.equals(feedModelOnMedia.getFeedContent().getUrl())) {
                int incCounter = 1;
                if (isLike) {
                    feedModelOnMedia.setIsLike(1);
                } else {
                    feedModelOnMedia.setIsLike(0);
                    incCounter = -1;
                    //kiem tra xem ban ghi nay co phai local vua like hay khong -> de dua ra khoi list local
                    if (feedModelOnMedia.getActionType() == FeedModelOnMedia.ActionLogApp.LIKE) {
                        Logger.debug(TAG, "indexFeedLike: " + i);
                        indexFeedLike = i;
                    }
                }
                // increase or decrease counter
                long currentLikeCounter = feedList.get(i).getFeedContent().getCountLike();
                feedModelOnMedia.getFeedContent().setCountLike((int) (currentLikeCounter + incCounter));
            }
        }
        if (indexFeedLike != -1) {
            feedList.remove(indexFeedLike);
        }
        feedAdapter.notifyDataSetChanged();
    }
    /**
     * Implemented by the host activity, which receives the edit and upload requests raised from
     * this screen.
     */
    public interface ProfileInteractionListener {
        /**
         * Status
         */
        void onEditStatusClicked();

        /**
         * Avatar
         */
        void onEditAvatarClicked();
        /**
         * Call back when upload
         */
        void onSizeChanged(int uploadMode);

        /**
         * The max value passed here is the min(10, limit - current) count computed in
         * onViewItemAction.
         */
        void onUploadImages(int mode, int max);

        /**
         * Raised when the third picture tile is tapped while more than three images exist.
         */
        void onMaxImagesReached();

    }

    /**
     * Interface callbacks that this screen receives but does not act on.
     */
    @Override
    public void onRequestFacebookChange(String name, String birthday, int gender) {
        // Intentionally left empty.
    }

    @Override
    public void onUserClick(UserInfo userInfo) {
        // Intentionally left empty.
    }

    @Override
    public void onChannelAdded(Channel channel) {
        // Intentionally left empty.
    }

    @Override
    public void onChannelRemoved(Channel channel) {
        // Intentionally left empty.
    }

    @Override
    public void onCoverChange(String coverPath) {
        // Intentionally left empty.
    }
}
