/*
 * Runs the user's profile screen: onCreate shows MyProfileFragment, and the activity answers that
 * fragment's callbacks, and the feed, pager, sign-in and album callbacks it implements, by opening
 * other screens or starting image work. Images move through a chain of request codes: a camera
 * capture (1014) or a gallery pick (1016) goes on to the cropper (1018), to the edit-profile
 * fragment, or straight to the album upload. A finished crop is uploaded as a cover or an album
 * image. uploadType is set when a capture or pick starts, and it picks the branch at each step;
 * file paths pass between steps through the SharedPreferences keys "avatar_capture" and
 * "avatar_crop". Upload results come back through coverUploadListener, onFailed and
 * onAlbumUploaded, which dismiss the loading dialog shown when the upload began.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import app.call.AccountManager2;
import app.call.AppSettings;
import app.call.FeedManager;
import app.call.FileTransferManager;
import app.listener.FeedModelListener;
import app.listener.PagerListener;
import app.movie.model.Movie;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.fragment.setting.EditProfileFragment;
import com.jalrolix.mocha.fragment.setting.MyProfileFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.AppConstants.StoragePaths;
import com.jalrolix.mocha.network.file.UploadListener;
import com.jalrolix.mocha.network.file.UploadRequest;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.v5.ListImageProfileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ProfileActivity extends BaseSlidingFragmentActivity implements MyProfileFragment.ProfileInteractionListener, FacebookHelper.UserInfoCallback, PagerListener
        , FeedModelListener, FileTransferManager.ProfileAlbumListener {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Fragment shown by onCreate. onActivityResult refreshes its feed only while it is visible,
     * and the upload callbacks call displayPictures on it after images arrive.
     */
    private MyProfileFragment profileFragment;
    /**
     * Gets capture and pick results when uploadType is 3 or 4, and a submit-enable call after a
     * type 0 crop. Every use checks it for null first, so those results are dropped when it is not
     * set.
     */
    private EditProfileFragment editProfileFragment;
    private ApplicationController app;
    private AccountManager2 accountManager;
    private FeedManager feedMediaHelper;
    /**
     * Chooses the branch at each image step. 0 adds an oval mask to the crop request, 2 makes the
     * picker allow multiple images, 3 and 4 go to editProfileFragment, and the crop result
     * branches on 1 and 2. It is saved under "typeUploadImage" so a recreated activity can still
     * route the pending result.
     */
    private int uploadType = 0;
    /**
     * Kept so that takePhoto can be retried with the same value after the camera permission is
     * granted under request code 4; it is saved under "typeTakePhoto".
     */
    private int takePhotoType;
    /**
     * Holds the capture and crop output paths between launching the camera or cropper and handling
     * its result. Because they are stored in preferences, the paths outlive this activity
     * instance.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "oncreate ProfileActivity");

        setStatusBarTheme(true);
        setContentView(R.layout.activity_my_profile);

        // onActivityResult repeats this lazy load, so both entry points get the same preferences
        // file.
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app",
                    Context.MODE_PRIVATE);
        }

        app = (ApplicationController) getApplicationContext();
        accountManager = app.getAccountManager();
        feedMediaHelper = app.getFeedManager();
        new FacebookHelper(this);

        profileFragment = MyProfileFragment.newInstance();
        replaceFragment(profileFragment, R.id.fragment_container, false, true);
        ApplicationController.getInstance().logViewContent(TAG);
    }

    @Override
    public void goHome() {
        // NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task. The fragment back
        // stack is then popped and this activity finishes, so nothing of the profile screen stays
        // behind.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(intent, false);
        popAllBackStack();
        finish();
    }

    @Override
    public void onEditStatusClicked() {
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        intent.putExtra("fragment", 6);
        startIntent(intent, true);
    }

    @Override
    public void onEditAvatarClicked() {
        EditProfileFragment.launch(this, false);
    }

    /**
     * Receives the result of FileTransferManager.uploadCover. onStart and onProgress do nothing,
     * so the loading dialog shown when the upload began stays up until onSuccess or onError runs.
     */
    private UploadListener coverUploadListener = new UploadListener() {

        @Override
        public void onStart(UploadRequest info) {
        }

        @Override
        public void onProgress(UploadRequest info, long uploadedBytes, long totalBytes, int progress, long timestamp) {
        }

        @Override
        public void onSuccess(UploadRequest info, String response) {
            Logger.debug(TAG, "response upload cover: " + response);
            // The dialog is dismissed before parsing, so it closes even when the response is not
            // valid JSON; a parse exception is only logged.
            dismissLoadingDialog();
            try {
                JSONObject data = new JSONObject(response);
                // Defaults to -1 so that a response without "errorCode" is treated like any other
                // non-200 code: nothing is saved and no feed post is made.
                int errorCode = -1;
                if (data.has("errorCode")) {
                    errorCode = data.getInt("errorCode");
                }
                if (errorCode == 200) {
                    // Reuses the current profile image record if there is one, otherwise creates
                    // one. Either way it is forced to type 1, and the response fields are copied
                    // only when present. For example, {"errorCode":200,"link":"u","desc":"d"}
                    // stores imageUrl "u" and description "d", then posts "d" through uploadCover.
                    ImageProfile imageProfile = app.getImageProfileBusiness().getCurrentProfile();
                    String caption = "";
                    if (imageProfile == null) {
                        imageProfile = new ImageProfile();
                        imageProfile.setTypeImage(1);
                    }
                    if (data.has("link")) {
                        String url = data.getString("link");
                        imageProfile.setImageUrl(url);
                    }
                    if (data.has("desc")) {
                        caption = data.getString("desc");
                        imageProfile.setDescription(caption);
                    }
                    imageProfile.setUploaded(true);
                    imageProfile.setTypeImage(1);
                    imageProfile.setImagePathLocal(info.getFilePath());
                    imageProfile.setTime(new Date().getTime());

                    // Listeners get the local file path, not the server link. The record is saved
                    // before the caption post starts.
                    ListenerManager.getInstance().notifyCoverChanged(info.getFilePath());
                    app.getImageProfileBusiness().saveProfileImage(imageProfile);
                    uploadCover(caption);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        @Override
        public void onError(UploadRequest info, int error, String message) {
            // Any failure shows the same generic error toast, whatever error code came with it.
            Logger.error(TAG, "onUploadFailed cover code: " + error + " msg: " + message);
            showToastRes(R.string.e601_error_but_undefined);
            dismissLoadingDialog();
        }
    };

    /**
     * Starts CropImageActivity with a new output file in ROOT_PATH/.cpthumbs named "avatar" plus
     * the current millis, for example avatar123.jpg at millis 123. The path is written to
     * "avatar_crop" before launch because the 1018 handler reads it from preferences, not from the
     * result intent.
     */
    private void startCrop(String imagePath) {
        try {
            String fileName = String.valueOf(System.currentTimeMillis());
            File extDir = new File(StoragePaths.ROOT_PATH + "/.cpthumbs");
            File fileOut = new File(extDir, "/" + "avatar" + fileName + ".jpg");
            preferences.edit().putString("avatar_crop", fileOut.toString()).apply();
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image-path", imagePath);
            intent.putExtra("image-output-path", fileOut.getPath());
            intent.putExtra("return-data", false);
            if (uploadType == 0) {
                intent.putExtra("MASK_OVAL", true);
            }
            startActivityForResult(intent, 1018);
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            showInfoDialog(null, getString(R.string.file_not_found_exception));
        }
    }

    /**
     * Posts the caption to the feed service under "profile_cover". The single list element is the
     * caption text. Both the response and the error are only logged, so the user sees no result
     * from this post.
     */
    private void uploadCover(String description) {
        ArrayList<String> listUrls = new ArrayList<String>();
        listUrls.add(description);
        WSOnMedia rest = new WSOnMedia(app);
        rest.uploadAlbumToOnMedia(listUrls, "profile_cover", new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                Logger.debug(TAG, "onResponse: " + data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "onErrorResponse: " + error.toString());
            }
        });
    }

    /**
     * Opens the system camera with an output URI for tmp<millis>.jpg in ROOT_PATH/.cpthumbs, built
     * through FileUtils.getUriForFile. The same path is stored under "avatar_capture" so the 1014
     * handler can find the photo; uploadType is set first so that handler routes it correctly.
     */
    private void takePhoto(int typeTakePhoto) {
        try {
            uploadType = typeTakePhoto;
            accountManager.preparePick();
            String fileName = String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File extDir = new File(StoragePaths.ROOT_PATH + "/.cpthumbs");
            File fileOut = new File(extDir, "tmp" + fileName + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileUtils.getUriForFile(app, fileOut));
            intent.putExtra("return-data", true);
            preferences.edit().putString("avatar_capture", fileOut.toString()).apply();
            setActivityForResult(true);
            setActivityForResult(true);
            startActivityForResult(intent, 1014);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "Exception", e);
            showToastRes(R.string.permission_activity_notfound);
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            showToastRes(R.string.prepare_photo_fail);
        }
    }

    @Override
    public void onUploadImages(final int typeTakePhoto, int maxpic) {
        uploadType = typeTakePhoto;
        accountManager.preparePick();
        Intent intent = new Intent(getApplicationContext(),
                ImageBrowserActivity.class);
        if (uploadType == 2) {
            intent.putExtra("param_action",
                    "action.MULTIPLE_PICK");
        } else {
            intent.putExtra("param_action",
                    "action.SIMPLE_PICK");
        }
        intent.putExtra("path_root", "/");
        intent.putExtra("accept_text", getResources().getString(R.string.action_done));
        intent.putExtra("show_take_and_gallery", 0);
        intent.putExtra("crop_size", 0);
        intent.putExtra("max_images", maxpic);
        startActivityForResult(intent, 1016);
    }

    @Override
    public void onFeedLoaded(FeedModelOnMedia feed) {
        // Opens the feed content's link.
        ListUtils.openLink(app, this, feed.getFeedContent().getLink());
    }

    @Override
    public void onFeedRefreshed(FeedModelOnMedia feed) {
        // Same handling as onFeedLoaded: the feed content's link is opened.
        ListUtils.openLink(app, this, feed.getFeedContent().getLink());
    }

    @Override
    public void onFeedPublished(FeedModelOnMedia feed) {
        // The selected feed is stored on FeedManager before navigating, so the screen that opens
        // can find it there.
        feedMediaHelper.setSelectedFeed(feed);
        ActivityNavigator.openOnMediaWithFeed(this, feed.getFeedContent().getUrl(), 8,
                feedMediaHelper.canCopy(feed), feed, 4);
    }

    @Override
    public void onFeedUpdated(FeedModelOnMedia feed) {
        // A null feed or null content does nothing. Content that converts to a Movie is played;
        // otherwise its link is opened.
        if (feed != null && feed.getFeedContent() != null) {
            Movie movie = FeedContent.convert2Movie(feed.getFeedContent());
            if (movie != null) {
                playMovie(movie);
            } else {
                ListUtils.openLink(app, this, feed.getFeedContent().getLink());
            }
        }
    }

    @Override
    public void onFeedDeleted(FeedModelOnMedia feed) {
        feedMediaHelper.setSelectedFeed(feed);
        // Opened for request code 1028. When it returns RESULT_OK, the profile feed is refreshed
        // with notifyFeedChanged(false).
        Intent intent = new Intent(app, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("data", feed.getFeedContent().getUrl());
        intent.putExtra("feed_type", 1);
        intent.putExtra("feed_from", 1);
        intent.putExtra("show_menu_copy", feedMediaHelper.isSupportedFeed(feed));
        startActivityForResult(intent, 1028);
    }

    @Override
    public void onFeedRemoved(FeedModelOnMedia feed) {
        // Stores the selected feed, then opens its link through ActivityNavigator.
        feedMediaHelper.setSelectedFeed(feed);
        ActivityNavigator.openFeedLink(this, feed, true);
    }

    @Override
    public void onFeedIdRemoved(String feedId) {
        // Only the feed id is available here, so the like/share screen is opened by id.
        ActivityNavigator.openOnMediaLikeShare(this, feedId, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads preferences if needed, since the cases below read capture and crop paths from
        // them.
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app",
                    MODE_PRIVATE);
        }
        AppSettings appSettings = AppSettings.getInstance(getApplicationContext());
        // Only the cover branch of the crop result uses this setting, when it reduces the image.
        boolean hdImage = appSettings.isHdImage();
        Logger.info(TAG,"onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // Any result other than RESULT_OK only clears the activity-for-result flag, so a cancelled
        // capture, pick or crop uploads nothing and leaves uploadType as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera capture: the photo is at the path stored by takePhoto. Type 0 goes to the
                // cropper, 3 and 4 go to the edit fragment, and every other type uploads the
                // single photo to the album.
                case 1014: {
                    String picPath = preferences.getString("avatar_capture", "");
                    File f = new File(picPath);
                    if (uploadType == 0) {
                        startCrop(f.getPath());
                    } else if (uploadType == 3 || uploadType == 4) {
                        if (editProfileFragment != null) {
                            editProfileFragment.uploadImage(f.getPath(), uploadType);
                        }
                    } else {
                        ArrayList<String> filePathArray = new ArrayList<String>();
                        filePathArray.add(f.getPath());
                        app.getFileTransferManager().uploadProfileAlbumImages(filePathArray, this);
                        showLoadingWithRes("", R.string.text_uploading);
                    }
                    setActivityForResult(false);
                    setActivityForResult(false);
                }
                break;
                // Picker result: a null or empty "data" list is ignored. Crop and the edit
                // fragment use only the first path, while the album upload sends the whole list.
                case 1016: {
                    if (data != null) {
                        Logger.info(TAG, "onActivityResult ACTION_PICK_PICTURE");
                        ArrayList<String> filePathArray = data.getStringArrayListExtra("data");
                        if (filePathArray != null && filePathArray.size() > 0) {
                            if (uploadType == 0) {
                                startCrop(filePathArray.get(0));
                            } else {
                                if (uploadType == 3 || uploadType == 4) {
                                    if (editProfileFragment != null)
                                        editProfileFragment.uploadImage(filePathArray.get(0), uploadType);
                                } else {
                                    showLoadingWithRes("", R.string.text_uploading);
                                    app.getFileTransferManager().uploadProfileAlbumImages(filePathArray, this);
                                }
                            }
                        }
                    }
                    setActivityForResult(false);
                    setActivityForResult(false);
                }
                break;
                // Crop result: the cropped file is at the "avatar_crop" path. Type 0 does not
                // upload here; it only enables the edit fragment's submit. Type 1 uploads a cover
                // and type 2 uploads one album image.
                case 1018:
                    if (data != null) {
                        String picPath = preferences.getString("avatar_crop", "");
                        if (uploadType == 0) {
                            if (editProfileFragment != null) {
                                Logger.debug(TAG, "setAvatarEditProfile");
                                editProfileFragment.setSubmitEnabled(true);
                            }
                            Logger.debug(TAG, "upload anh IMAGE_AVATAR sau khi crop");
                        } else {
                            if (uploadType == 1) {
                                Logger.debug(TAG, "upload anh IMAGE_COVER sau khi crop path=" + picPath);
                                // COVER
                                String pathName = DimensionUtils.getReducedImagePath(picPath, "/.Profile"
                                        , "", hdImage);
                                app.getFileTransferManager().uploadCover(pathName, coverUploadListener);
                                showLoadingWithRes("", R.string.text_uploading);
                            } else if (uploadType == 2) {
                                Logger.debug(TAG, "upload anh IMAGE_NORMAL sau khi crop");
                                ArrayList<String> filePathArray = new ArrayList<String>();
                                filePathArray.add(picPath);
                                app.getFileTransferManager().uploadProfileAlbumImages(filePathArray, this);
                                showLoadingWithRes("", R.string.text_uploading);
                            }
                        }
                    }
                    break;
                // An edit success refreshes the feed with false. A post success, or neither flag,
                // refreshes with true.
                case 1027:
                    boolean isEditSuccess = data.getBooleanExtra("EDIT_SUCCESS", false);
                    boolean isPostSuccess = data.getBooleanExtra("POST_SUCCESS", false);
                    if (isEditSuccess) {
                        if (profileFragment != null && profileFragment.isVisible())
                            profileFragment.notifyFeedChanged(false);
                    } else if (isPostSuccess) {
                        if (profileFragment != null && profileFragment.isVisible())
                            profileFragment.notifyFeedChanged(true);
                    } else {
                        if (profileFragment != null && profileFragment.isVisible())
                            profileFragment.notifyFeedChanged(true);
                    }
                    break;
                case 1028: {
                    if (profileFragment != null && profileFragment.isVisible()) {
                        profileFragment.notifyFeedChanged(false);
                    }
                }
                break;
                // These three codes all open the chat detail for "thread_id" (-1 if it is absent)
                // and then finish this activity.
                case 21:
                case 31:
                case 39: {
                    int id = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(this, id,
                            1);
                    finish();
                }
                default:
                    break;
            }
        } else {
            setActivityForResult(false);
            setActivityForResult(false);
        }

        // Runs after every branch so that fragments and the base class also see the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onpause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        switch (requestCode) {
            // Code 4 matches the camera request made in onSizeChanged. The photo is retried with
            // the stored takePhotoType only when every permission was granted; a denial does
            // nothing.
            case 4: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    takePhoto(takePhotoType);
                }
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same keys written in onSaveInstanceState, so the branch chosen before
            // recreation is kept.
            uploadType = savedInstanceState.getInt("typeUploadImage");
            takePhotoType = savedInstanceState.getInt("typeTakePhoto");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onresume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("typeUploadImage", uploadType);
        outState.putInt("typeTakePhoto", takePhotoType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageChanged(int typeUploadImage) {
        uploadType = typeUploadImage;
        accountManager.preparePick();
        Intent intent = new Intent(getApplicationContext(),
                ImageBrowserActivity.class);
        if (uploadType == 2) {
            intent.putExtra("param_action",
                    "action.MULTIPLE_PICK");
        } else {
            intent.putExtra("param_action",
                    "action.SIMPLE_PICK");
        }
        intent.putExtra("path_root", "/");
        intent.putExtra("accept_text", getResources().getString(R.string.action_done));
        intent.putExtra("show_take_and_gallery", 0);
        intent.putExtra("crop_size", 0);
        startActivityForResult(intent, 1016);
    }

    @Override
    public void onSizeChanged(int size) {
        takePhotoType = size;
        if (PermissionUtils.isPermissionDenied(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestSinglePermission(this, Manifest.permission.CAMERA,
                    4);
        } else {
            takePhoto(takePhotoType);
        }
    }

    @Override
    public void onUserInfo(String id, String fullName, String birthday, int gender) {
        try {
            app.getAccountManager().getUserInfo().setFacebookId(id);
            ListenerManager.getInstance().notifyFacebookRequest(fullName, birthday, gender);

            app.getAvatarLoader().downloadFacebookAvatar(app, this, id);
            Logger.info(TAG, "requestGetProfile fullName: " + fullName
                    + " userId: " + id + " birthDay: " + birthday + " gender: " + gender + "=====:");
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            showInfoDialog("", getString(R.string.facebook_get_error));
        }
    }

    @Override
    public void onFailed(final int type, final String mess, final int successCount) {
        Logger.debug(TAG, "onUploadFailed: " + type + " mess: " + mess);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                if (successCount >= 1) {
                    profileFragment.displayPictures();
                    String format = String.format(getString(R.string.upload_image_profile_success), successCount);
                    showToastWithDuration(format, Toast.LENGTH_LONG);
                } else {
                    showToastRes(R.string.upload_image_profile_fail);
                }
            }
        });
    }

    @Override
    public void onAlbumUploaded(int success) {
        Logger.info(TAG, "Upload profile image successfully");
        if (success > 1) {
            String format = String.format(getString(R.string.upload_image_profile_success), success);
            showToastWithDuration(format, Toast.LENGTH_LONG);
        } else if (success == 1) {
            String format = String.format(getString(R.string.upload_image_profile_success), success);
            showToastWithDuration(format, Toast.LENGTH_LONG);
        }

        if (success > 0) {
            profileFragment.displayPictures();
        }
        dismissLoadingDialog();
    }

    @Override
    public void onMaxImagesReached() {
        // Opens the profile image list screen without passing any data.
        ListImageProfileActivity.startWithoutData(this);
    }
}
