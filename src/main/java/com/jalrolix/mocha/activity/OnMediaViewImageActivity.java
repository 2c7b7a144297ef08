/*
 * Full-screen pager for browsing a list of profile or feed images, with like, comment, share,
 * download and delete controls for the image on screen. onCreate reads the image list and flags
 * from the saved state or the intent, builds the pager, then asks WSOnMedia for the current
 * image's feed detail. applyFeedContent resolves that detail into currentFeedModel, and
 * bindFeedCounts draws the counters from it. Every page change clears currentFeedModel, userLikes
 * and feedContent and fetches again, so the like and comment handlers act only once a detail
 * response has arrived. Deletes go through ImageApi and return through deleteImage's callback or
 * onImageRemoved.
 */
package com.jalrolix.mocha.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.onmedia.hot.ImageApi;
import app.call.AccountManager2;
import app.call.FeedManager;
import app.call.ImageProfileBusiness;
import app.listener.FeedStateListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import app.listener.FeedModelListener.ContentLoadCallback;
import app.model.message.MessageConstants;
import app.core.main.network.callback.ImageRemoveCallbacks;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.ImagePagerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedContent;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ProfileImageCallback;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.module.home.utils.FileOpener;
import com.jalrolix.mocha.module.share.ShareContentBusiness;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.PreviewPager;
import com.jalrolix.mocha.ui.dialog.BottomSheetMenuDialog;
import com.jalrolix.mocha.ui.dialog.MenuItemListener;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class OnMediaViewImageActivity extends BaseSlidingFragmentActivity implements OnViewObjectListener, LoadDataListener,
        FeedStateListener, ImageRemoveCallbacks.FeedChangeListener, ImageRemoveCallbacks.ItemActionListener {
    private static final String logTag = OnMediaViewImageActivity.class.getSimpleName();
    private PreviewPager previewPager;
    private WSOnMedia onMediaService;
    private Handler handler;
    private ApplicationController application;
    private AccountManager2 accountManager;
    private FeedManager feedStore;
    private BaseHelper feedActionHelper;
    /**
     * Feed entry behind the visible image. It is null between a page change and the detail
     * response, and toggleLike, openComments and bindFeedCounts all bail out while it is null.
     */
    private FeedModelOnMedia currentFeedModel;
    /**
     * Short list of likers shown beside the count. updateLikeState keeps it to at most two entries
     * after a like and puts the current user first.
     */
    private ArrayList<UserInfo> userLikes = new ArrayList<>();
    private String imageTitle;
    private String ownerMsisdn;
    /**
     * Images shown by the pager; deletes replace or shrink it, and the pager adapter is handed the
     * same list again afterwards.
     */
    private ArrayList<ImageProfile> imageList = new ArrayList<>();
    /**
     * Index of the visible page. Most handlers read imageList with it directly, so it must stay
     * within the list after every delete.
     */
    private int currentPosition = 0;
    private View abView;
    private View likeShareView;
    private ImageView backButton;
    private ImageView downloadButton;
    private ImageView overflowButton;
    private TextView titleView;
    private TextView imageNumberView;
    // like & share
    private TextView timeView;
    private TextView likeTitleView;
    private TextView likeNumberView;
    private TextView commentNumberView;
    private TextView shareNumberView;
    private ImageView likeButton;
    private ImageView commentButton;
    private ImageView shareButton;
    /**
     * True after a tap has faded the toolbar and the like/share bar out; the next tap fades them
     * back in.
     */
    private boolean controlsHidden = false;
    /**
     * Controls whether the overflow button is shown and whether buildMenuItems adds the delete
     * entry; readArguments decides its value.
     */
    private boolean showRemove = false;
    private Resources resources;
    private ImagePagerAdapter pagerAdapter;
    private ImageProfileBusiness imageListManager;
    /**
     * Set when ownerMsisdn equals the logged-in account's number; it feeds the pager adapter's
     * action visibility when feedFrom is negative.
     */
    private boolean isViewMyProfile;
    private String itemType;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Detail from the latest response. It is cleared on page change so the like-list link does
     * nothing until fresh data arrives.
     */
    private FeedContent feedContent;
    private CompositeDisposable disposable;
    /**
     * Taken from the "isOpenProfile" extra. It routes the delete confirmation to the time-keyed
     * ImageApi call and blocks deleting the last remaining image.
     */
    private boolean openedFromProfile = false;

    /**
     * Error path for the ImageApi delete. It is also called directly with an empty message when
     * the image has no time value to delete by.
     */
    @Override
    public void onRequestError(String message) {
        dismissLoadingDialog();
        showToastRes(R.string.e601_error_but_undefined);
    }

    /**
     * For request codes 21, 31 and 39, a successful result carrying data opens the returned chat
     * thread and closes this viewer. A missing "thread_id" extra passes -1 to openChatDetail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21
                || requestCode == 31
                || requestCode == 39) {
            if (resultCode == RESULT_OK && data != null) {
                int threadId = data.getIntExtra("thread_id", -1);
                ActivityNavigator.openChatDetail(this, threadId, 1);
                finish();
            }
        }
    }

    /**
     * Set when the image is not tied to a feed already held in FeedManager: either the list has
     * more than one image, or no cached feed matched. The fetched detail is then wrapped in a new
     * cached FeedModelOnMedia.
     */
    private boolean isStandalone = false;
    /**
     * Which FeedManager lookup applyFeedContent uses: 0 looks up by URL, 1 looks in the other-feed
     * store, 2 takes the selected feed. The field starts at -1, but the intent default is 0, so it
     * is negative only when that value is passed or restored.
     */
    private int feedFrom = -1;

    /**
     * Step order matters. initFields must run before readArguments, which uses imageListManager
     * and accountManager. findViews must run before initPager, which fills views and creates
     * pagerAdapter, and setListeners uses that adapter. The first detail request then goes out for
     * currentPosition, clamped to at least 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposable = new CompositeDisposable();
        setContentView(R.layout.activity_view_image_onmedia);
        setHomeEnabled(true);
        initFields();
        readArguments(savedInstanceState);
        // Until application data is ready, a progress dialog is shown. onLoadDataComplete hides it once
        // the load listener fires.
        if (application.isDataReady()) {
            onDataReady();
        } else {
            ListenerManager.getInstance().addLoadDataListener(this);
            showLoadingWithRes(null, R.string.loading);
        }
        findViews();
        initPager();
        setListeners();
        if (currentPosition < 0)
            currentPosition = 0;
        // Same response handling as onPageSelected. A response with no feed content leaves the
        // controls as they are, and errors are only logged.
        onMediaService.getImageDetail(imageList.get(currentPosition).getIdServerString(), ownerMsisdn, itemType, new ContentLoadCallback() {
            @Override
            public void onContentLoaded(RestAllFeedContent response) {
                Logger.debug(logTag, "onResponse");
                feedContent = response.getFeedContent();
                if (feedContent == null) return;
                feedContent.setItemType(itemType);
                userLikes = response.getUserLikes();
                applyFeedContent(response);
                bindFeedCounts(userLikes);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.debug(logTag, "onErrorResponse");
            }
        });
        // On Lollipop and later the status bar is drawn opaque black behind the image instead of
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
    }

    /**
     * Clears FeedManager's cache, which also drops the temporary feeds that applyFeedContent
     * added, and disposes any pending ImageApi delete.
     */
    @Override
    protected void onDestroy() {
        feedStore.clearCache();
        if (disposable != null) disposable.dispose();
        Logger.debug(logTag, "clear hashmapfeed");
        super.onDestroy();
    }

    /**
     * The feed listener is registered only while the activity is in the foreground, so
     * onFeedUpdate never redraws a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ListenerManager.getInstance().removeFeedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ListenerManager.getInstance().addFeedListener(this);
    }

    /**
     * Saves the same keys that readArguments reads back on recreation; the images are saved as a
     * Serializable list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", currentPosition);
        outState.putString("name", imageTitle);
        outState.putString("msisdn", ownerMsisdn);
        outState.putSerializable("list_image", imageList);
        outState.putString("item_type", itemType);
        outState.putInt("feed_from", feedFrom);
        outState.putBoolean("isOpenProfile", openedFromProfile);
        super.onSaveInstanceState(outState);
    }

    /**
     * The load-data callback is posted through handler, so dismissing the dialog and onDataReady
     * run on the thread that created the handler in initFields, the main thread in onCreate.
     */
    @Override
    public void onLoadDataComplete() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    onDataReady();
                }
            });
        }
    }

    private void onDataReady() {
    }

    /**
     * Besides fetching shared managers, this loads both fade animations. Their listeners touch
     * abView and likeShareView, which stay null until findViews runs, but they only fire once an
     * animation starts.
     */
    private void initFields() {
        this.application = (ApplicationController) getApplication();
        this.accountManager = application.getAccountManager();
        this.imageListManager = application.getImageProfileBusiness();
        this.feedStore = application.getFeedManager();
        this.resources = getResources();
        this.onMediaService = new WSOnMedia(application);
        this.handler = new Handler();
        feedActionHelper = new BaseHelper(this);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // The fade-in makes both bars visible when it starts, so they are drawn during the fade.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                abView.setVisibility(View.VISIBLE);
                likeShareView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // The fade-out sets both bars to GONE only when it ends, so they fade before they stop
        // taking touches.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                abView.setVisibility(View.GONE);
                likeShareView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void findViews() {
        previewPager = (PreviewPager) findViewById(R.id.viewpager_preview_image);
        abView = findViewById(R.id.layout_ab_view_img);
        likeShareView = findViewById(R.id.layout_view_image_like_share);
        backButton = (ImageView) findViewById(R.id.img_ab_back);
        downloadButton = (ImageView) findViewById(R.id.img_ab_download);
        overflowButton = (ImageView) findViewById(R.id.img_ab_overflow);
        titleView = (TextView) findViewById(R.id.tvw_ab_title);
        imageNumberView = (TextView) findViewById(R.id.tvw_ab_number_image);
        timeView = (TextView) findViewById(R.id.tvw_ab_time);
        timeView.setVisibility(View.GONE);

        likeTitleView = (TextView) findViewById(R.id.tvw_title_like);
        likeNumberView = (TextView) findViewById(R.id.tvw_number_like);
        commentNumberView = (TextView) findViewById(R.id.tvw_number_comment);
        shareNumberView = (TextView) findViewById(R.id.tvw_number_share);

        likeButton = (ImageView) findViewById(R.id.img_like_feed);
        commentButton = (ImageView) findViewById(R.id.img_comment_feed);
        shareButton = (ImageView) findViewById(R.id.img_share_feed);
        timeView.setVisibility(View.GONE);
    }

    /**
     * Wires the page listener, toolbar buttons, tap-to-toggle on pages, and the like, comment,
     * share and download actions. pagerAdapter must already exist when this runs.
     */
    private void setListeners() {
        previewPager.addOnPageChangeListener(pageChangeListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Anonymous users get the login prompt instead of the menu. The menu is rebuilt on each
        // open so it follows the current showRemove, and the image is captured when the menu
        // opens.
        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApplicationController.getInstance().getAccountManager().isAnonymousUser()) {
                    requireLoginDefault();
                    return;
                }
                buildMenuItems();
                final ImageProfile image = imageList.get(currentPosition);
                BottomSheetMenuDialog menuDialog = new BottomSheetMenuDialog(OnMediaViewImageActivity.this, true);
                menuDialog.setItems(menuItems);
                menuDialog.setItemListener(new MenuItemListener() {
                    @Override
                    public void onItemSelected(int actionTag, Object item) {
                        switch (actionTag) {
                            // Tag 241 is the delete entry from buildMenuItems. In profile mode a
                            // single remaining image cannot be removed. Otherwise a yes/no dialog
                            // opens, and confirming it calls onViewItemAction with tag 204.
                            case 241:
                                if (currentPosition <= imageList.size() && imageList.get(currentPosition) != null) {
                                    if (openedFromProfile && imageList.size() == 1)
                                        showToastRes(R.string.must_keep_one_avatar);
                                    else {
                                        String accept = getString(R.string.yes);
                                        String cancel = getString(R.string.no);
                                        String content = getString(R.string.remove_image_profile_title);
                                        String msg = getString(R.string.remove_image_profile_msg);
                                        DialogHelper.getInstance().showConfirmDialog(OnMediaViewImageActivity.this, content, msg, accept, cancel, OnMediaViewImageActivity.this
                                                , null, 204);
                                    }
                                }
                                break;
                            case 248:
                                Logger.debug(logTag, "onItemClick: list people share");
                                ActivityNavigator.openOnMediaLikeShare(OnMediaViewImageActivity.this, image.getIdServerString(), false);
                                break;
                        }
                    }

                });
                menuDialog.show();
            }
        });

        // A single tap on a page flips between showControls and an animated hideControls,
        // depending on controlsHidden.
        pagerAdapter.setPageListener(new ImagePagerAdapter.PagerPageListener() {
            @Override
            public void onPageTapped() {
                Logger.debug(logTag, "isonclick");
                if (controlsHidden)
                    showControls();
                else
                    hideControls(true);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(logTag, "click like");
                toggleLike();
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(logTag, "click commnt");
                openComments();
            }
        });
        // Sharing needs a logged-in user and a valid currentPosition. An image with a local path
        // is shared as an unsent image ChatMessage. Otherwise shareImage downloads the bitmap
        // first and then shares it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApplicationController.getInstance().getAccountManager().isAnonymousUser()) {
                    requireLoginDefault();
                    return;
                }
                if (!ListUtils.isNotEmptyList(imageList)
                        || currentPosition < 0
                        || currentPosition >= imageList.size()) {
                    return;
                }
                ImageProfile image = imageList.get(currentPosition);
                if (image != null) {
                    if (ListUtils.isNotEmptyString(image.getImagePathLocal())) {
                        ChatMessage message = new ChatMessage();
                        message.setType(MessageConstants.MessageType.image);
                        message.setFilePath(image.getImagePathLocal());
                        message.setSent(false);
                        ShareContentBusiness shareBusiness = new ShareContentBusiness(OnMediaViewImageActivity.this, message);
                        shareBusiness.setSource(6);
                        shareBusiness.setTitleText(getString(R.string.share));
                        shareBusiness.showShareContentPopup();
                    } else {
                        shareImage(image);
                    }

                }

            }
        });
        likeTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedContent != null && !TextUtils.isEmpty(feedContent.getUrl())) {
                    ActivityNavigator.openOnMediaLikeShare(OnMediaViewImageActivity.this, feedContent.getUrl(), true);
                }
            }
        });

        // A local file is copied into the gallery folder. An image with only a remote URL is
        // passed to FileOpener instead. A missing item or empty URL shows the generic error.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageProfile item = imageList.get(currentPosition);
                if (item == null || TextUtils.isEmpty(item.getImageUrl())) {
                    showToastRes(R.string.e601_error_but_undefined);
                    return;
                }
                if (!TextUtils.isEmpty(item.getImagePathLocal())) {
                    downloadImage(item.getImagePathLocal());
                } else {
                    String typeImage = imageList.get(currentPosition).getImageUrl();
                    if (!TextUtils.isEmpty(typeImage)) {
                        FileOpener.openFile(OnMediaViewImageActivity.this, typeImage);
                    }
                }
            }

        });

    }

    /**
     * Copies the file at the given local path into IMAGE_FOLDER under a new millisecond-timestamp
     * name, e.g. image_mocha__1700000000000.jpg, in 1024-byte chunks. Each stream is closed
     * separately so a failing close on one does not skip the other. The media scan runs after the
     * copy whatever its result.
     */
    private void downloadImage(String shareUrl) {
        File sourceFile = new File(shareUrl);
        if (!sourceFile.exists()) {
            showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        File fileDir = new File(AppConstants.StoragePaths.IMAGE_FOLDER);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String pathImage = "image_mocha__";
        pathImage = pathImage + System.currentTimeMillis() + ".jpg";
        File file = new File(fileDir, pathImage);
        InputStream in = null;
        OutputStream out = null;
        // Names carry the current time in milliseconds, so a clash only happens if the same name
        // already exists; the user then gets the file-exists toast and nothing is written.
        if (file.exists()) {
            showToastRes(R.string.file_exist);
        } else {
            try {
                in = new FileInputStream(sourceFile);
                out = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                showToastRes(R.string.sticker_download_done);
            } catch (Exception e) {
                Logger.error(logTag, "Exception", e);
                showToastRes(R.string.e601_error_but_undefined);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        Logger.error(logTag, "Exception", e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Logger.error(logTag, "Exception", e);
                    }
                }
            }
            FileUtils.scanFile(application, file);
        }
    }

    /**
     * Refreshes the cached avatar of the logged-in user. It builds the thumbnail URL from the
     * stored avatar key, path and version at the menu avatar size, loads it with Glide into a
     * target of that size, and saves the bitmap under urlLocal. A failed load is only logged.
     */
    private void cacheAvatar(String urlLocal) {
        UserInfo2 user = application.getAccountManager().getUserInfo();
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_home_menu_size);
        String lastModify = user.getAvatarKey();
        String numberPart = user.getAvatarPath();
        String urlAvatar = application.getAvatarLoader().buildThumbnailUrl(numberPart, lastModify, avatarSize, user.getAvatarVersion());
        Logger.debug(logTag, "urlAvatar: " + urlAvatar);
        Glide.with(application).asBitmap().load(urlAvatar).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(avatarSize, avatarSize) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Logger.error(logTag, "loadBitmapBigPicture fail");
            }

            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                Logger.debug(logTag, "onResourceReady");
                if (bitmap != null)
                    application.getAvatarLoader().saveAvatarBitmap(bitmap, urlLocal, true);
            }
        });
    }

    /**
     * Sets the title and a counter label such as "3/5 <image word>" for currentPosition 2 of five
     * images, then attaches the adapter and jumps to that page. Page actions are hidden whenever
     * feedFrom is 0 or more; only a negative feedFrom lets isViewMyProfile decide.
     */
    private void initPager() {
        titleView.setText(imageTitle);
        String numberImage = (currentPosition + 1) + "/" + imageList.size() + " " + getResources().getString(R.string.message_image);
        imageNumberView.setText(numberImage);
        pagerAdapter = new ImagePagerAdapter(application, imageList);
        previewPager.setAdapter(pagerAdapter);
        previewPager.setCurrentItem(currentPosition);
        if (feedFrom >= 0) {
            pagerAdapter.setShowActions(false);
        } else {
            pagerAdapter.setShowActions(isViewMyProfile);
        }
        overflowButton.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the feed model for a detail response. Standalone viewing always wraps the response
     * in a new FeedModelOnMedia with its like and share flags and caches it. Otherwise the model
     * is looked up by feedFrom, and a failed lookup or an unlisted feedFrom value falls back to
     * the same wrapping and sets isStandalone.
     */
    private void applyFeedContent(RestAllFeedContent response) {
        if (isStandalone) {
            FeedModelOnMedia tmpFeed = new FeedModelOnMedia();
            tmpFeed.setFeedContent(response.getFeedContent());
            tmpFeed.setIsLike(response.getIsLike());
            tmpFeed.setIsShare(response.getIsShare());
            feedStore.putFeedInCache(tmpFeed);
            currentFeedModel = tmpFeed;
        } else {
            switch (feedFrom) {
                case 0:
                    currentFeedModel = feedStore.findFeedByUrl(response.getFeedContent().getUrl());
                    break;
                case 2:
                    currentFeedModel = feedStore.getSelectedFeed();
                    break;
                case 1:
                    currentFeedModel = feedStore.findOtherFeedByUrl(response.getFeedContent().getUrl());
                    break;
            }
            if (currentFeedModel == null) {
                isStandalone = true;
                FeedModelOnMedia tmpFeed = new FeedModelOnMedia();
                tmpFeed.setFeedContent(response.getFeedContent());
                tmpFeed.setIsLike(response.getIsLike());
                tmpFeed.setIsShare(response.getIsShare());
                feedStore.putFeedInCache(tmpFeed);
                currentFeedModel = tmpFeed;
            }
        }
    }

    /**
     * Saved state wins over the intent. Note the differing defaults: a missing saved "feed_from"
     * gives 0, and a missing intent extra also gives 0.
     */
    private void readArguments(Bundle savedInstanceState) {
        // from saveIntance
        if (savedInstanceState != null) {
            this.currentPosition = savedInstanceState.getInt("position");
            this.imageTitle = savedInstanceState.getString("name");
            this.ownerMsisdn = savedInstanceState.getString("msisdn");
            this.imageList = (ArrayList<ImageProfile>) savedInstanceState.getSerializable("list_image");
            this.itemType = savedInstanceState.getString("item_type");
            this.feedFrom = savedInstanceState.getInt("feed_from");
            this.openedFromProfile = savedInstanceState.getBoolean("isOpenProfile", false);
        } else {
            this.currentPosition = getIntent().getIntExtra("position", 0);
            this.imageTitle = getIntent().getStringExtra("name");
            this.ownerMsisdn = getIntent().getStringExtra("msisdn");
            this.imageList = (ArrayList<ImageProfile>) getIntent().getSerializableExtra("list_image");
            this.itemType = getIntent().getStringExtra("item_type");
            this.feedFrom = getIntent().getIntExtra("feed_from", 0);
            this.openedFromProfile = getIntent().getBooleanExtra("isOpenProfile", false);
            itemType.equals("profile_avatar");
        }
        // With no list supplied, the viewer shows the account's own profile images from
        // ImageProfileBusiness and allows deleting them.
        if (imageList == null) {
            this.imageList = imageListManager.getImageProfiles();
            showRemove = true;
        }
        // For the user's own images, the first image's type decides removal. Type 1 hides delete
        // unless opened from the profile, and type 0 shows it. Any other type keeps the earlier
        // showRemove. ownerMsisdn must be non-null here, and imageList must have at least one
        // entry.
        if (ownerMsisdn.equals(accountManager.getMsisdn())) {
            isViewMyProfile = true;
            if (imageList.get(0).getTypeImage() == 1 && !openedFromProfile) {
                showRemove = false;
            } else if (imageList.get(0).getTypeImage() == 0) {
                showRemove = true;
            }
        }

        // Any list of more than one image is handled standalone, so applyFeedContent never looks
        // it up in FeedManager.
        if (imageList.size() > 1) {
            isStandalone = true;
        }
        Logger.debug(logTag, "name: " + imageTitle + " | jid: " + ownerMsisdn + " | pos: " + currentPosition + " | itemType: " + itemType + " | showRemove: " + showRemove + " | isViewMyProfile: " + isViewMyProfile);
    }

    /**
     * Routes item actions by tag. 215 opens the share list for a feed URL, 193 opens the status
     * writer, and 192 shares the feed. 204, the confirm tag set in the overflow menu, deletes the
     * current image.
     */
    @Override
    public void onViewItemAction(View convertView, Object item, int actionTag) {
        switch (actionTag) {
            case 215:
                FeedModelOnMedia mediaModel = (FeedModelOnMedia) item;
                if (!TextUtils.isEmpty(mediaModel.getFeedContent().getUrl())) {
                    ActivityNavigator.openOnMediaLikeShare(OnMediaViewImageActivity.this, mediaModel.getFeedContent().getUrl(), false);
                }
                break;
            case 193:
                openFeed((FeedModelOnMedia) item);
                break;
            case 192:
                shareFeed((FeedModelOnMedia) item);
                break;
            // In profile mode the delete is keyed by the image's time value, and the result
            // arrives in onImageRemoved or onRequestError. A zero time skips the request and
            // reports an error straight away. Other modes use deleteImage below.
            case 204:
                if (openedFromProfile) {
                    ImageProfile image = imageList.get(currentPosition);

                    if (image != null && image.getTime() != 0) {
                        new ImageApi(application).deleteImage(disposable, String.valueOf(image.getTime()), this);
                    } else {
                        onRequestError("");
                    }
                } else {
                    deleteImage(imageList.get(currentPosition), currentPosition);
                }
                break;
        }
    }

    /**
     * Deletes through ImageApi with a loading dialog, after a connectivity check. On success the
     * list is reloaded from ImageProfileBusiness and the pager rebuilt. An empty list closes the
     * screen.
     */
    private void deleteImage(ImageProfile image, int currentPosition) {
        if (image == null) return;
        if (!NetworkUtils.isConnected(OnMediaViewImageActivity.this)) {
            showToastWithDuration(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
            return;
        }
        showLoadingWithRes("", R.string.processing);
        ProfileImageCallback listener = new ProfileImageCallback() {

            @Override
            public void onError(int code) {

                dismissLoadingDialog();
                Logger.warn(logTag, "onError: " + code);
                showToastWithDuration(getString(R.string.e490_illegal_state_exception), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse() {
                showToastRes(R.string.remove_image_profile_response);
                dismissLoadingDialog();

                // update lại list ảnh
                imageListManager.deleteImageProfile(image, currentPosition);
                imageList = imageListManager.getImageProfiles();
                // reset lại view
                if (imageList.size() <= 0) {
                    onBackPressed();
                    return;
                }
                // Keeps the index in range after the reload. For example, deleting page 2 of three
                // leaves two images, and 2 >= 1, so the pager moves to 1. Deleting page 0 of three
                // leaves index 0.
                if (OnMediaViewImageActivity.this.currentPosition >= imageList.size() - 1 && OnMediaViewImageActivity.this.currentPosition > 0) {
                    OnMediaViewImageActivity.this.currentPosition--;
                }
                pagerAdapter.setImages(imageList);
                // update view
                pagerAdapter.notifyDataSetChanged();
                // The adapter is reattached, not just notified, so the pager rebuilds its pages
                // for the new list before it jumps to the kept index.
                previewPager.setAdapter(pagerAdapter);
                previewPager.setCurrentItem(OnMediaViewImageActivity.this.currentPosition);
                String numberImage = (OnMediaViewImageActivity.this.currentPosition + 1) + "/" + imageList.size() + " " + getResources().getString(R.string.message_image);
                imageNumberView.setText(numberImage);
            }
        };
        new ImageApi(application).deleteImage(disposable, image, listener);
    }

    /**
     * Already-shared feeds and offline devices are stopped before any request. Success is a JSON
     * body with code 200. It marks currentFeedModel as shared and bumps its share count by one
     * locally, then redraws. Any other code, a parse failure or a network error shows the generic
     * error.
     */
    private void shareFeed(final FeedModelOnMedia feed) {
        if (feed.getIsShare() == 1) {
            showToastRes(R.string.onmedia_already_shared);
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        String feedId = feed.getFeedContent().getUrl();
        onMediaService.logAppV6(feedId, "", feed.getFeedContent(), FeedModelOnMedia.ActionLogApp.SHARE,
                "", feed.getBase64RowId(), "", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(logTag, "handleShareNow: onresponse: " + response);
                        try {
                            JSONObject jobject = new JSONObject(response);
                            if (jobject.has("code")) {
                                if (jobject.getInt("code") == 200) {
                                    showToastRes(R.string.onmedia_share_success);
                                    if (currentFeedModel != null) {
                                        currentFeedModel.setIsShare(1);
                                        int countShare = currentFeedModel.getFeedContent().getCountShare();
                                        currentFeedModel.getFeedContent().setCountShare(countShare + 1);
                                        bindFeedCounts(userLikes);
                                    }
                                } else {
                                    showToastRes(R.string.e601_error_but_undefined);
                                }
                            } else {
                                showToastRes(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            Logger.warn(logTag, e);
                            showToastRes(R.string.e601_error_but_undefined);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToastRes(R.string.e601_error_but_undefined);
                    }
                });
    }

    private void openFeed(FeedModelOnMedia item) {
        feedActionHelper.openWriteStatus(this, item.getFeedContent(), "", item.getBase64RowId(), false, FeedModelOnMedia.ActionFrom.onmedia);
    }

    /**
     * Toggles the three feed action buttons; page changes disable them until bindFeedCounts has a
     * model to draw.
     */
    private void setActionsEnabled(boolean enabled) {
        likeButton.setEnabled(enabled);
        commentButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
    }

    private ArrayList<ListItem> menuItems = new ArrayList<>();

    /**
     * Rebuilt on each menu open. When showRemove is false the list stays empty, and the bottom
     * sheet shows no items.
     */
    private void buildMenuItems() {
        menuItems.clear();
        if (showRemove) {
            ListItem item = new ListItem(resources.getString(R.string.delete)
                    , R.drawable.ic_del_img, null, 241);
            menuItems.add(item);
        }

    }


    /**
     * Applies a like or unlike locally: the flag, the icon and the count move by one. The liker
     * list is then adjusted. Liking prepends the current user and trims to two, e.g. [A, B]
     * becomes [me, A]. Unliking with one entry empties the list, and with two entries removes the
     * entry matching the account's number. Other sizes are only logged.
     */
    private void updateLikeState(boolean isLike) {
        FeedContent feedContent = currentFeedModel.getFeedContent();
        if (isLike) {
            currentFeedModel.setIsLike(1);
            likeButton.setBackgroundResource(R.drawable.ic_onmedia_like_press);
            feedContent.setCountLike(feedContent.getCountLike() + 1);
        } else {
            currentFeedModel.setIsLike(0);
            likeButton.setBackgroundResource(R.drawable.ic_onmedia_like);
            feedContent.setCountLike(feedContent.getCountLike() - 1);
        }

        if (isLike) {
            this.userLikes.add(0, new UserInfo(accountManager.getMsisdn(), accountManager.getUsername()));
            if (this.userLikes.size() > 2) {
                ArrayList<UserInfo> userLikes1 = new ArrayList<>();
                userLikes1.add(0, this.userLikes.get(0));
                userLikes1.add(1, this.userLikes.get(1));
                this.userLikes = userLikes1;
            }
        } else {
            if (this.userLikes.size() == 0) {
                Logger.debug(logTag, "Loi roi, size phai khac 0");
            } else if (this.userLikes.size() == 1) {
                this.userLikes.clear();
            } else if (this.userLikes.size() == 2) {
                int index = -1;
                for (int i = 0; i < this.userLikes.size(); i++) {
                    if (this.userLikes.get(i).getMsisdn().equals(accountManager.getMsisdn())) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    this.userLikes.remove(index);
                }
            } else {
                Logger.debug(logTag, "Loi roi, size phai < 3");

            }
        }
        String likes = FeedContentUtils.buildLikesText(feedContent.getCountLike(), userLikes, application, "#FFFFFF");
        likeTitleView.setText(TextHelper.formatText(likes));
        likeNumberView.setText(ListUtils.formatNumber(feedContent.getCountLike()));
    }

    /**
     * The UI flips first via updateLikeState, then FeedManager receives the LIKE or UNLIKE action
     * for this feed URL. Nothing here reverts the display if that action later fails.
     */
    private void toggleLike() {
        if (currentFeedModel == null || currentFeedModel.getFeedContent() == null) {
            showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        FeedContent feedContent = currentFeedModel.getFeedContent();
        if (!NetworkUtils.isConnected(this)) {
            showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        boolean isLiked = currentFeedModel.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp actionLog = isLiked ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;
        updateLikeState(!isLiked);
        feedStore.addLikeAction(feedContent.getUrl(), currentFeedModel.getBase64RowId(), actionLog, currentFeedModel.getFeedContent());
    }

    /**
     * Opens the comment screen for the current feed, passing its URL and content. feed_from is 3
     * when standalone; otherwise it passes the original feedFrom.
     */
    private void openComments() {
        if (currentFeedModel == null || currentFeedModel.getFeedContent() == null) {
            showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        FeedContent feedContent = currentFeedModel.getFeedContent();
        Intent intent = new Intent(application, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("feed_type", 3);
        intent.putExtra("data", feedContent.getUrl());
        intent.putExtra("content_data", feedContent);
        if (isStandalone) {
            intent.putExtra("feed_from", 3);
        } else {
            intent.putExtra("feed_from", feedFrom);
        }
        startIntent(intent, true);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Resets everything tied to the old page before fetching the new page's detail. Until the
        // response lands, the buttons are disabled and the like handlers see a null model. A
        // response without feed content leaves them disabled.
        @Override
        public void onPageSelected(final int position) {
            currentFeedModel = null;
            userLikes = new ArrayList<>();
            currentPosition = position;
            String numberImage = (position + 1) + "/" + imageList.size() + " " + getResources().getString(R.string.message_image);
            imageNumberView.setText(numberImage);
            setActionsEnabled(false);
            feedContent = null;
            onMediaService.getImageDetail(imageList.get(position).getIdServerString(), ownerMsisdn, itemType, new ContentLoadCallback() {
                @Override
                public void onContentLoaded(RestAllFeedContent response) {
                    Logger.debug(logTag, "onResponse");
                    feedContent = response.getFeedContent();
                    if (feedContent == null) return;
                    feedContent.setItemType(itemType);
                    userLikes = response.getUserLikes();
                    applyFeedContent(response);
                    bindFeedCounts(userLikes);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.error(logTag, "VolleyError", volleyError);
                }
            });
        }
    };

    /**
     * Feed updates only trigger a redraw of the counters from the current model; the selection
     * flag is passed on but not used for a refresh.
     */
    @Override
    public void onFeedUpdate(boolean needRefresh, boolean selection) {
        Logger.debug(logTag, "notifyFeedOnMedia: " + needRefresh + " selection: " + selection);
        notifyFeedChanged(selection);
    }

    @Override
    public void onPostFeedSuccess(FeedModelOnMedia feed) {
    }

    /**
     * Redraws on the UI thread, because views must only be touched there, whichever thread calls
     * this.
     */
    public void notifyFeedChanged(boolean needRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(logTag, "notify nowwwwwwwwwwwwww");
                bindFeedCounts(userLikes);
            }
        });
    }

    /**
     * Result of the profile-mode delete. deleteIndex keeps the removed position before
     * currentPosition is moved back. For example, with three images on page 2, the index becomes
     * 1, entry 2 is removed and the label reads "2/2".
     */
    @Override
    public void onImageRemoved(String imageURL) {
        dismissLoadingDialog();
        int deleteIndex = currentPosition;
        showToastRes(R.string.remove_image_profile_response);
        if (imageList.size() <= 0) {
            onBackPressed();
            return;
        }
        if (currentPosition >= imageList.size() - 1 && currentPosition > 0) {
            currentPosition--;
        }
        imageList.remove(deleteIndex);
        pagerAdapter.setImages(imageList);
        pagerAdapter.notifyDataSetChanged();
        previewPager.setAdapter(pagerAdapter);
        previewPager.setCurrentItem(currentPosition);
        String numberImage = (currentPosition + 1) + "/" + imageList.size() + " " + getResources().getString(R.string.message_image);
        imageNumberView.setText(numberImage);
        // Removing the first image changes the user's main avatar. The old cached file is deleted,
        // the returned URL stored, the file path cleared, the user saved, and a fresh thumbnail
        // cached.
        if (deleteIndex == 0) {
            UserInfo2 user = application.getAccountManager().getUserInfo();
            // xóa cache
            String oldFilePath = user.getAvatarFile();
            FileUtils.deleteFile(application, oldFilePath);
            user.setAvatarUrl(imageURL);
            user.setAvatarFile("");
            application.getAccountManager().saveUserInfo(user);
            this.cacheAvatar(imageURL);
        }
    }

    /**
     * Needs both currentFeedModel and its content; without them the buttons stay as they were. It
     * enables the actions, shows the post time only for a non-zero stamp, adjusted by
     * FeedManager's delta, and draws counts, like icon and liker text.
     */
    private void bindFeedCounts(ArrayList<UserInfo> userLikes) {
        if (currentFeedModel == null) {
            return;
        }
        final FeedContent feedContentItem = currentFeedModel.getFeedContent();
        if (feedContentItem == null) {
            return;
        }
        setActionsEnabled(true);
        // time
        if (feedContentItem.getStamp() != 0) {
            timeView.setVisibility(View.VISIBLE);
            long lastTime = feedContentItem.getStamp();
            timeView.setText(TimeHelper.formatTime(application, lastTime, feedStore.getDeltaTime()));
        } else {
            timeView.setVisibility(View.GONE);
        }

        // count like
        String countLikeText = ListUtils.formatNumber(feedContentItem.getCountLike());
        String countCommentText = ListUtils.formatNumber(feedContentItem.getCountComment());
        String countShareText = ListUtils.formatNumber(feedContentItem.getCountShare());
        likeNumberView.setText(countLikeText);
        commentNumberView.setText(countCommentText);
        shareNumberView.setText(countShareText);
        boolean isLike = currentFeedModel.getIsLike() == 1;
        if (isLike) {
            likeButton.setBackgroundResource(R.drawable.ic_onmedia_like_press);
        } else {
            likeButton.setBackgroundResource(R.drawable.ic_onmedia_like);
        }
        String likes = FeedContentUtils.buildLikesText(feedContentItem.getCountLike(), userLikes, application, "#FFFFFF");
        likeTitleView.setText(TextHelper.formatText(likes));
    }

    /**
     * Sets the flag at once. With animation the bars disappear when the fade-out ends; without it
     * they are set to GONE immediately. Clearing running animations first stops a fade-in from
     * finishing after this.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideControls(boolean useAnimation) {
        Logger.debug(logTag, "hide");
        controlsHidden = true;
        if (useAnimation) {
            abView.clearAnimation();
            likeShareView.clearAnimation();
            abView.startAnimation(fadeOutAnimation);
            likeShareView.startAnimation(fadeOutAnimation);
        } else {
            abView.setVisibility(View.GONE);
            likeShareView.setVisibility(View.GONE);
        }
    }

    /**
     * Always animates. Visibility is restored when the fade-in starts, so a tap during a fade-out
     * reverses it.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showControls() {
        Logger.debug(logTag, "show");
        controlsHidden = false;
        abView.clearAnimation();
        likeShareView.clearAnimation();
        abView.startAnimation(fadeInAnimation);
        likeShareView.startAnimation(fadeInAnimation);
    }

    /**
     * Runs only once application data is ready; otherwise it does nothing. Glide loads the full
     * bitmap, which is saved as a timestamped JPEG in the external cache directory and shared as
     * an unsent image ChatMessage. A load or save failure dismisses the dialog and shows the
     * send-error toast.
     */
    public void shareImage(ImageProfile image) {

        final ApplicationController context = ApplicationController.getInstance();

        if (context.isDataReady()) {
            showLoadingWithRes("", R.string.processing);
            try {
                Glide.with(context).asBitmap().load(image.getImageUrl()).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        dismissLoadingDialog();
                        showToastRes(R.string.request_send_error);
                        Logger.warn(logTag, "download Image onLoadFailed");
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (context == null)
                            return;
                        File fileDir = new File(AppConstants.StoragePaths.IMAGE_FOLDER);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        String imagePath = context.getExternalCacheDir() + "/cache_img_" + System.currentTimeMillis() + ".jpg";
                        File imageLocal = ImageHelper.saveBitmapToFile(resource, imagePath, Bitmap.CompressFormat.JPEG);
                        dismissLoadingDialog();
                        if (imageLocal != null && imageLocal.isFile()) {
                            ChatMessage message = new ChatMessage();
                            message.setType(MessageConstants.MessageType.image);
                            message.setFilePath(imagePath);
                            message.setSent(false);
                            ShareContentBusiness shareBusiness = new ShareContentBusiness(OnMediaViewImageActivity.this, message);
                            shareBusiness.setSource(6);
                            shareBusiness.setTitleText(getString(R.string.share));
                            shareBusiness.showShareContentPopup();
                        } else {
                            showToastRes(R.string.request_send_error);
                        }
                        Logger.warn(logTag, "download Image onResourceReady imagePath: " + imagePath);
                    }
                });
            } catch (OutOfMemoryError | IllegalArgumentException oom) {
                Logger.warn(logTag, oom);
            } catch (Exception e) {
                Logger.warn(logTag, e);
            }
        }

    }
}
