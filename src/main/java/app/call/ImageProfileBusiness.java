/*
 * Manages a user's profile and cover images. It keeps an in-memory list of uploaded images
 * mirrored in ImageProfileDao, and loads images into ImageViews through Glide and ImageLoadTask.
 * init must run after the constructor and before any display call, because it opens the store,
 * builds the three RequestOptions sets and loads both the list and the current profile. The
 * display paths use a local file when one exists and otherwise fetch the image URL.
 * showImageProfile can write a fetched bitmap to storage and record its path through
 * updateImageProfile. Bitmaps delivered by loader callbacks are posted to the main-thread handler
 * before they are set on a view.
 */
package app.call;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import app.database.dao.ImageProfileDao;
import c.g.b.menu.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ImageProfileBusiness {
    private static final String TAG = "ImageProfileBusiness";
    private ApplicationController app;
    private ImageProfileDao profileStore;
    /**
     * In-memory list of uploaded images, newest first, because single inserts go to index 0;
     * getImageProfiles hands out this live list, not a copy.
     */
    private ArrayList<ImageProfile> imageProfiles = new ArrayList<>();
    /**
     * Latest profile image from the store; refreshed by loadAllImageProfile and saveProfileImage,
     * and null until init runs or when the store has none.
     */
    private ImageProfile currentProfile;
    /**
     * Upper bound on the list size checked by the insert and update methods; 20 unless the server
     * config overrides it in init.
     */
    private int maxSize = 20;
    private RequestOptions imageOptions, avatarOptions, coverOptions;
    private Handler mainHandler;

    public ImageProfileBusiness(ApplicationController app) {
        this.app = app;
        Logger.info(TAG, "ImageProfileBusiness");
        // Bound to the main looper so bitmap callbacks, which may arrive on another thread, can
        // touch views.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void initOptions() {
        // Grid and thumbnail options: decoded resources are cached on disk. Avatar and cover
        // options skip the disk cache and disallow hardware bitmaps.
        imageOptions = new RequestOptions()
                .error(R.color.bg_onmedia_content_item)
                .placeholder(R.color.bg_onmedia_content_item)
                .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        avatarOptions = new RequestOptions()
                .error(R.color.avatar_default)
                .placeholder(R.color.avatar_default)
                .centerCrop().dontAnimate().disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        coverOptions = new RequestOptions()
                .error(R.color.bg_onmedia_content_item)
                .placeholder(R.color.bg_onmedia_content_item).centerCrop().dontAnimate().disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
    }

    public void init() {
        // The store must be assigned before loadAllImageProfile, which reads through it, and the
        // options must exist before any display call uses them.
        profileStore = ImageProfileDao.getInstance(app);
        initOptions();
        loadAllImageProfile();
        String config = app.getServerConfig().getConfig("imageprofile.max.size");
        if (!TextUtils.isEmpty(config)) {
            // A non-numeric config value makes Integer.valueOf throw NumberFormatException out of
            // init; an empty or missing value keeps the current maxSize.
            maxSize = Integer.valueOf(config);
        }
    }

    public void loadAllImageProfile() {
        Logger.info(TAG, "loadAllImageProfile");
        imageProfiles = profileStore.getUploadedImages();
        currentProfile = profileStore.getLatestProfileImage();
    }

    public void saveProfileImage(ImageProfile imageProfile) {
        if (imageProfile == null) {
            return;
        }
        // a profile image without id has not been stored yet
        if (imageProfile.getId() == 0L) {
            // Insert or update, then re-read the latest image from the store rather than trusting
            // the passed object, so currentProfile reflects whatever the store ranks as latest.
            profileStore.insertImageProfile(imageProfile);
        } else {
            profileStore.updateImageProfile(imageProfile);
        }
        currentProfile = profileStore.getLatestProfileImage();
    }

    public void insertListImageProfile(ArrayList<ImageProfile> listImages) {
        Logger.info(TAG, "insertListImageProfile");
        // The batch goes to the front of the in-memory list in its given order. The caller's list
        // is then reversed in place before the store insert, so the caller sees it reversed
        // afterwards.
        imageProfiles.addAll(0, listImages);
        Collections.reverse(listImages);
        profileStore.insertImageProfiles(listImages);
    }

    public void insertImageProfile(ImageProfile imageProfile) {
        // Only uploaded images are kept, and only while the list holds fewer than maxSize entries;
        // otherwise the call does nothing, and the store is not written either.
        if (imageProfile != null && imageProfile.isUploaded() && imageProfiles.size() < maxSize) {
            Logger.info(TAG, "insertImageProfile");
            profileStore.insertImageProfile(imageProfile);
            imageProfiles.add(0, imageProfile);
        }
    }

    public void updateImageProfile(ImageProfile imageProfile) {
        // This check uses <= while insert uses <, so an update still goes through when the list is
        // exactly full.
        if (imageProfile != null && imageProfile.isUploaded() && imageProfiles.size() <= maxSize) {
            Logger.info(TAG, "updateImageProfile");
            profileStore.updateImageProfile(imageProfile);
            // Replaces the first entry with the same id. If none matches, the store is still
            // updated but the in-memory list is left unchanged.
            for (int i = 0; i < imageProfiles.size(); i++) {
                if (imageProfile.getId() == imageProfiles.get(i).getId()) {
                    imageProfiles.set(i, imageProfile);
                    break;
                }
            }
        }
    }

    public void deleteImageProfile(ImageProfile imageProfile, int position) {
        Logger.info(TAG, "deleteImageProfile");
        try {
            // Removal is by position, not by matching the profile, so the caller must pass the
            // index this profile has in getImageProfiles. A bad index or file error is caught and
            // logged, and the store delete below still runs.
            imageProfiles.remove(position);
            if (!TextUtils.isEmpty(imageProfile.getImagePathLocal())) {
                File file = new File(imageProfile.getImagePathLocal());
                if (file.exists()) {
                    Logger.info(TAG, "deleteImageProfile path=" + imageProfile.getImagePathLocal());
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "delete file exception", e);
        }
        profileStore.deleteImageProfile(imageProfile);
    }

    public void deleteAllImageProfile() {
        profileStore.deleteAllImageProfiles();
        Logger.info(TAG, "deleteAllImageProfile");
        // Assigns a new list instead of clearing, so a list obtained earlier from getImageProfiles
        // keeps its old entries.
        imageProfiles = new ArrayList<>();
    }

    public ArrayList<ImageProfile> getImageProfiles() {
        return imageProfiles;
    }

    public void displayImageProfile(ImageView ivProfile, ImageProfile imageProfile, boolean messageMedia) {
        if (imageProfile == null) {
            displayDefaultAvatar(ivProfile);
            Logger.info(TAG, "displayImageProfile imageProfile null");
        } else if (TextUtils.isEmpty(imageProfile.getImageUrl())) {
            displayDefaultAvatar(ivProfile);
            Logger.info(TAG, "displayImageProfile imageProfile null");
        } else {
            // type 1 is a cover image
            if (imageProfile.getTypeImage() == 1) {
                Glide.with(app).load(imageProfile.getImageUrl()).apply(coverOptions).into(ivProfile);
            } else if (!messageMedia) {
                // The tag, when set, is loaded in place of the full URL for the grid view.
                String imageTemp = imageProfile.getTag();
                if (TextUtils.isEmpty(imageTemp)) {
                    imageTemp = imageProfile.getImageUrl();
                }
                int width = ivProfile.getContext().getResources().getDisplayMetrics().widthPixels / 3;
                if (width > 300) {
                    width = 300;
                }
                RequestOptions options = imageOptions.override(width, width);
                Glide.with(app).load(imageTemp).apply(options).into(ivProfile);
            } else {
                // Message media loads the full URL with imageOptions and no explicit size.
                String imagePath = imageProfile.getImageUrl();
                Glide.with(app).load(imagePath).apply(imageOptions).into(ivProfile);
            }
        }
    }

    public void displayImageProfileFriendWithThumb(final ImageView ivProfile, final ImageProfile imageProfile) {
        if (imageProfile == null) {
            displayDefaultAvatar(ivProfile);
            Logger.info(TAG, "displayImageProfile imageProfile null");
        } else if (TextUtils.isEmpty(imageProfile.getImageUrl())) {
            displayDefaultAvatar(ivProfile);
            Logger.info(TAG, "displayImageProfile imageProfile null");
        } else {
            if (imageProfile.getTypeImage() == 1) {
                Glide.with(app).load(imageProfile.getImageUrl()).apply(coverOptions).into(ivProfile);
            } else {
                // The tag is treated as a thumbnail URL: it is shown first, and the full image is
                // then requested. If the tag is empty or the thumbnail fails, the full URL is
                // loaded straight into the view.
                String urlThumb = imageProfile.getTag();
                Logger.debug(TAG, "displayImageProfileFriendWithThumb: urlThumb" + urlThumb + " image: " + imageProfile.toString());
                if (TextUtils.isEmpty(urlThumb)) {
                    // The no-argument Handler uses the calling thread's looper, so this method
                    // must be called on a thread that has one.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadImageBigSize(ivProfile, imageProfile, true);
                        }
                    });
                } else {
                    ImageLoadTask mImageLoader = new ImageLoadTask(ivProfile, new ImageLoadTask.LoadListener() {
                        @Override
                        public void onLoadStarted() {}

                        @Override
                        public void onLoadFailed(GlideException e) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadImageBigSize(ivProfile, imageProfile, true);
                                }
                            });
                        }

                        @Override
                        public void onResourceReady() {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadImageBigSize(ivProfile, imageProfile, false);
                                }
                            });
                        }
                    });
                    mImageLoader.display(urlThumb, imageOptions);
                }
            }
        }
    }

    /**
     * With error set, Glide loads the URL directly into the view. Otherwise the full bitmap is
     * fetched on its own and set only once it arrives, so the thumbnail already shown is not first
     * replaced by the placeholder of imageOptions.
     */
    private void loadImageBigSize(final ImageView ivProfile, ImageProfile imageProfile, boolean error) {
        String url = imageProfile.getImageUrl();
        Logger.debug(TAG, "loadImageBigSize: url: " + url + " imageProfile: " + imageProfile.toString());
        if (error) {
            Glide.with(app).load(url).apply(imageOptions).into(ivProfile);
        } else {
            ImageLoadTask loader = new ImageLoadTask(new ImageLoadTask.BitmapCallback() {
                @Override
                public void onLoadStarted() {}

                @Override
                public void onLoadFailed(String error, GlideException e) {}

                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    if (bitmap != null && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ivProfile.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
            loader.fetchBitmap(url, imageOptions);
        }
    }

    public ImageProfile getCurrentProfile() {
        ImageProfile profile = currentProfile;
        // With no stored profile, returns a new blank ImageProfile typed as a cover (1); it is not
        // kept in currentProfile.
        if (profile == null) {
            profile = new ImageProfile();
            profile.setTypeImage(1);
        }
        return profile;
    }

    public int getProfileCount() {
        return imageProfiles.size();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void showImageProfile(final ImageView ivProfile, final ImageProfile imageProfile, final boolean isCache) {
        if (imageProfile == null) {
            displayDefaultAvatar(ivProfile);
            Logger.info(TAG, "displayImageProfile imageProfile null");
            return;
        }
        DisplayMetrics displayMetrics = ivProfile.getContext().getResources().getDisplayMetrics();
        // Target size is the screen width capped at 600 px: 1080 becomes 600, while 480 stays 480.
        int width = displayMetrics.widthPixels;
        if (width > 600) {
            width = 600;
        }
        final int sizeImage = width;
        String imagePath = imageProfile.getImagePathLocal();
        Logger.debug(TAG, "displayImageProfile: imagePath: " + imagePath);
        // One timestamp is shared by the file name and the profile's time field if the fetched
        // bitmap is saved.
        final long time = new Date().getTime();
        if (TextUtils.isEmpty(imagePath)) {
            Logger.debug(TAG, "displayImageProfile--- path empty");
            // isCache is passed on as the flag that decides whether the fetched bitmap is saved to
            // a file and recorded in the store.
            displayAndSaveImageProfile(imageProfile, ivProfile, time, isCache, sizeImage);
        } else {
            File f = new File(imagePath);
            if (f.exists()) {
                // An existing local file is loaded through a file URI and never re-saved.
                String path = "file://" + imagePath;
                Logger.debug(TAG, "displayImageProfile--- avatarFile.exists=" + f.getPath());
                if (imageProfile.getTypeImage() == 1) {
                    Logger.info(TAG, "displayImageProfile IMAGE_COVER=" + path);
                    Glide.with(app).load(path).apply(coverOptions).into(ivProfile);
                } else {
                    RequestOptions options = imageOptions.override(width, width);
                    Glide.with(app).load(path).apply(options).into(ivProfile);
                }
            } else {
                Logger.debug(TAG, "displayImageProfile file not found id=" + imageProfile.getId() + " ; url=" + imageProfile.getImagePathLocal());
                displayAndSaveImageProfile(imageProfile, ivProfile, time, isCache, sizeImage);
            }
        }
    }

    private void displayAndSaveImageProfile(final ImageProfile imageProfile,
                                            final ImageView ivProfile,
                                            final long time, final boolean isSaveDB, int sizeImage) {
        if (imageProfile == null) return;
        if (imageProfile.getTypeImage() == 1) {
            Logger.info(TAG, "displayAndSaveImageProfile isSaveDB=" + isSaveDB + "; IMAGE_COVER=" + imageProfile.getImageUrl());
            // An empty cover URL returns without touching the view, whereas an empty profile URL
            // below shows the default avatar.
            if (TextUtils.isEmpty(imageProfile.getImageUrl())) return;
            ImageLoadTask loader = new ImageLoadTask(new ImageLoadTask.BitmapCallback() {
                @Override
                public void onLoadStarted() {}

                @Override
                public void onLoadFailed(String error, GlideException e) {}

                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    if (bitmap != null) {
                        if (isSaveDB) {
                            // For covers the file is saved before the bitmap is posted to the
                            // view; for profiles the order is reversed. Either way, saving runs on
                            // the callback's thread.
                            saveImageProfileFile(imageProfile, bitmap, time);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ivProfile.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
            loader.fetchBitmap(imageProfile.getImageUrl(), coverOptions);
        } else {
            if (TextUtils.isEmpty(imageProfile.getImageUrl())) {
                displayDefaultAvatar(ivProfile);
                return;
            }
            Logger.info(TAG, "displayAndSaveImageProfile isSaveDB=" + isSaveDB + "; IMAGE_PROFILE=" + imageProfile.getImageUrl());
            RequestOptions options = imageOptions.override(sizeImage, sizeImage);
            ImageLoadTask loader = new ImageLoadTask(new ImageLoadTask.BitmapCallback() {
                @Override
                public void onLoadStarted() {
                    // Profile fetches show a default image while loading; cover fetches leave the
                    // view as it is.
                    ivProfile.setImageResource(R.drawable.ic_images_default);
                }

                @Override
                public void onLoadFailed(String error, GlideException e) {}

                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ivProfile.setImageBitmap(bitmap);
                            }
                        });
                        if (isSaveDB) {
                            saveImageProfileFile(imageProfile, bitmap, time);
                        }
                    }
                }
            });
            loader.fetchBitmap(imageProfile.getImageUrl(), options);
        }
    }

    private void saveImageProfileFile(ImageProfile imageProfile, Bitmap bitmap, long time) {
        File folder = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Profile");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path;
        if (imageProfile.getTypeImage() == 1) {
            // Cover files are named only by time. Profile files include the id and time, so each
            // fetch writes a new file.
            path = AppConstants.StoragePaths.ROOT_PATH + "/.Profile/image_cover_" + time + ".jpg";
        } else {
            path = AppConstants.StoragePaths.ROOT_PATH + "/.Profile/image_mocha__" + imageProfile.getId() + "_"
                    + time + ".jpg";
        }
        ImageHelper imageHelper = ImageHelper.getInstance(app);
        imageHelper.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
        imageProfile.setImagePathLocal(path);
        imageProfile.setTime(time);
        // Persists the new path and time only if updateImageProfile's checks pass (uploaded and
        // list within maxSize); otherwise the file exists on disk but the store is not updated.
        updateImageProfile(imageProfile);
    }

    /**
     * Rows of 3 or fewer return position unchanged. Row 5 maps positions 0..2 to 2..4 and
     * positions 3..4 to 0..1. Row 4 maps positions 0..1 to 2..3 and positions 2..3 to 0..1. Other
     * rows return -1.
     */
    public int calcColumnIndex(int row, int position) {
        if (row <= 3) return position;
        if (row == 5) {
            if (position < 3) {
                return position + 2;
            } else {
                return position - 3;
            }
        } else if (row == 4) {
            if (position < 2) {
                return position + 2;
            } else {
                return position - 2;
            }
        }
        return -1;
    }

    public void displayDefaultAvatar(ImageView imageView) {
        // Loads a bundled asset by URI string with imageOptions, so its placeholder colour shows
        // until the asset is decoded.
        Glide.with(app).load("assets://profile/img_profile_default.png").apply(imageOptions).into(imageView);
    }

    public void displayImageUrl(ImageView imageView, String url, int w, int h) {
        RequestOptions options = imageOptions.override(w, h);
        Glide.with(app).load(url).apply(options).into(imageView);
    }

    public void displayImageWithProgress(ImageView imageView, String url, final ProgressLoading progressLoading, int w, int h) {
        ImageLoadTask imageLoaderPlus = new ImageLoadTask(imageView, new ImageLoadTask.LoadListener() {
            @Override
            public void onLoadStarted() {
                // The progress view is shown on start and hidden on both failure and success.
                progressLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(GlideException e) {
                progressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady() {
                progressLoading.setVisibility(View.GONE);
            }
        });
        imageLoaderPlus.display(url, imageOptions);
    }

    public void displayImageWithListener(final ImageView imageView, String url, final ImageLoadTask.LoadListener callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                // An empty URL reports failure at once with a null exception and starts no load;
                // the load itself uses avatarOptions, which bypass the disk cache.
                callback.onLoadFailed(null);
            }
            return;
        }
        ImageLoadTask imageLoader = new ImageLoadTask(imageView, callback);
        imageLoader.display(url, avatarOptions);
    }
}
