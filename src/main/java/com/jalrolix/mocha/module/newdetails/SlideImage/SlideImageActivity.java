/*
 * Shows a swipeable full-screen gallery of image paths passed in the launching intent, with a page
 * counter and close, save and share buttons. onCreate reads the serialized ImageListHolder and the
 * start position, fills the counter, and hands the list to SlideImagePagerAdapter. The page-change
 * listener keeps currentImagePath and the counter in step with the visible page. Sharing reads
 * currentImagePath, loads it as a bitmap through Glide, writes a JPEG into the external cache and
 * opens the share popup with that file wrapped as an image ChatMessage, while saving reads the
 * pager's current item directly. A share that returns with a chat thread opens that chat and
 * closes the gallery.
 */
package com.jalrolix.mocha.module.newdetails.SlideImage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.helper.AppConstants.StoragePaths;
import com.jalrolix.mocha.module.home.utils.FileOpener;
import com.jalrolix.mocha.module.news.model.ImageListHolder;
import com.jalrolix.mocha.module.share.ShareContentBusiness;

import app.model.message.MessageConstants;
import c.g.b.menu.Logger;

import java.io.File;
import java.util.ArrayList;

public class SlideImageActivity extends BaseSlidingFragmentActivity {

    private static final String TAG = "SlideImageActivity";
    private ViewPager viewPager;
    private SlideImagePagerAdapter pagerAdapter;

    private TextView countView;

    private ImageView closeButton;

    private ImageView downloadButton;

    private ImageView shareButton;

    ImageListHolder imageList;
    /**
     * Empty until onCreate picks the starting path; the share button sends whatever this holds, so
     * it must follow the visible page.
     */
    String currentImagePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slide_image);
        new BaseHelper(this);
        getResources();

        viewPager = (ViewPager) findViewById(R.id.pager);
        countView = (TextView) findViewById(R.id.tvCount);
        closeButton = (ImageView) findViewById(R.id.btnClose);
        downloadButton = (ImageView) findViewById(R.id.ab_download_btn);
        shareButton = (ImageView) findViewById(R.id.img_ab_share);

        shareButton.setOnClickListener(shareClickListener);
        downloadButton.setOnClickListener(downloadClickListener);

        Intent i = getIntent();
        // Zero-based index of the first image to show; it defaults to 0 when the extra is absent.
        int position = i.getIntExtra("position", 0);

        imageList = (ImageListHolder) i.getSerializableExtra("listImage");
        if (imageList != null && imageList.getImageList() != null) {
            // The counter is one-based, e.g. position 2 in a list of 5 images shows "3 / 5".
            countView.setText((position + 1) + " / " + imageList.getImageList().size());
        }

        if (imageList != null && imageList.getImageList() != null) {
            // Precondition: position must be a valid index into the list, since get throws
            // otherwise.
            currentImagePath = imageList.getImageList().get(position);
        }
        Logger.debug(TAG, "share image SlidImageActivity 0:"+ currentImagePath);
        // A missing holder yields an empty list, so the adapter reports zero pages instead of
        // failing on size().
        pagerAdapter = new SlideImagePagerAdapter(this, imageList == null ? new ArrayList<>() : imageList.getImageList());
        viewPager.setAdapter(pagerAdapter);
        // The page listener is registered only after this call, so this initial jump does not
        // reach it; that is why the counter and currentImagePath were set above.
        viewPager.setCurrentItem(position);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the share target on the page the user swiped to.
                currentImagePath = imageList.getImageList().get(position);
                Logger.debug(TAG, "share image SlidImageActivity " + position +": "+ currentImagePath);
                if (imageList != null && imageList.getImageList() != null) {
                    countView.setText((position + 1) + " / " + imageList.getImageList().size());
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        setupCloseButton();
    }

    View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saves the page actually on screen, read from the pager at click time, and does
            // nothing when the list is missing or empty.
            if (imageList != null && imageList.getImageList() != null && !imageList.getImageList().isEmpty()) {
                FileOpener.saveImage(SlideImageActivity.this, imageList.getImageList().get(viewPager.getCurrentItem()));
            }
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Anonymous sessions get the login prompt instead of sharing.
            if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                showLoginPopup();
            } else {
                downloadAndShareImage(currentImagePath);
            }
        }
    };


    /**
     * Loads imagePath as a bitmap, stores it as a JPEG in the app's external cache and opens the
     * share popup for that file. It returns without any UI while app data is not ready. The
     * loading dialog shown here is dismissed in both the failure and the ready callback, and on
     * failure the user sees the send-error toast.
     */
    public void downloadAndShareImage(final String imagePath) {
        final ApplicationController app = ApplicationController.getInstance();
        if (!app.isDataReady()) {
            return;
        }
        showLoadingWithRes("", R.string.processing);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                dismissLoadingDialog();
                showToastRes(R.string.request_send_error);
                Logger.info(TAG, "download Image onLoadFailed");
            }

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap,
                          @Nullable Transition<? super Bitmap> transition) {
                if (app == null) return;
                // Makes sure the image folder exists, although the JPEG itself is written to the
                // external cache directory.
                File rootDir = new File(StoragePaths.IMAGE_FOLDER);
                if (!rootDir.exists())
                    rootDir.mkdirs();
                // The millisecond timestamp gives each share its own file, named like
                // cache_img_<millis>.jpg.
                String imgPath = app.getExternalCacheDir() + "/" +
                        "cache_" + "img_" + System.currentTimeMillis() + ".jpg";
                File imgFile = ImageHelper.saveBitmapToFile(bitmap, imgPath, Bitmap.CompressFormat.JPEG);
                dismissLoadingDialog();
                // A null or non-file result from saveBitmapToFile ends in the send-error toast
                // instead of the share popup.
                if (imgFile != null && imgFile.isFile()) {
                    ChatMessage sharedMsg = new ChatMessage();
                    sharedMsg.setMessageType(MessageConstants.MessageType.image);
                    sharedMsg.setFilePath(imgPath);
                    sharedMsg.setForwarded(false);
                    ShareContentBusiness mShareContentBusiness = new ShareContentBusiness(SlideImageActivity.this, sharedMsg);
                    mShareContentBusiness.setSource(6);
                    mShareContentBusiness.setTitleText(getString(R.string.share));
                    mShareContentBusiness.showShareContentPopup();
                } else {
                    showToastRes(R.string.request_send_error);
                }
                Logger.info(TAG, "download Image onResourceReady imagePath: " + imgPath);
            }
        };
        // Starting the request can throw; each kind of failure is only logged.
        try {
            Glide.with(app).asBitmap().load(imagePath).into(target);
        } catch (OutOfMemoryError e) {
            Logger.exception(TAG, e);
        } catch (IllegalArgumentException e) {
            Logger.exception(TAG, e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    protected void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these three request codes, with an OK result and data, lead on: the returned
        // thread_id (-1 when missing) opens that chat and the gallery closes.
        if ((requestCode == 21
                || requestCode == 31
                || requestCode == 39)
                && resultCode == RESULT_OK && data != null) {
            int threadId = data.getIntExtra("thread_id", -1);
            ActivityNavigator.openChatDetail(this, threadId, 1);
            finish();
        }
    }
}
