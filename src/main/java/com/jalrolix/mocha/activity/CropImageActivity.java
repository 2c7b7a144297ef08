/*
 * Lets the user crop the image at the "image-path" extra, in either a full-screen crop view sized
 * to the screen ratio or a normal view with an optional oval mask. When there is no mask, a
 * preview of the current account's avatar is shown. The rotate button turns the active view's
 * bitmap by -90 degrees, and discard closes with RESULT_CANCELED. Saving crops the active view,
 * then either returns the bitmap inline under "data" or compresses it through a background job to
 * the output URI and returns the output path and orientation. The fullScreen flag, read once in
 * onCreate, decides which view every action uses.
 */
package com.jalrolix.mocha.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.call.AvatarLoader;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.ui.CropImageNew.CropView;
import com.jalrolix.mocha.ui.CropImageNew.ImageUtils;
import com.jalrolix.mocha.ui.CropImageNew.MonitoredActivity;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends MonitoredActivity {

    private static final String TAG = CropImageActivity.class.getSimpleName();
    private ContentResolver contentResolver;
    private Bitmap bitmap;
    private Button discardButton;
    private Button saveButton;
    private ImageView rotateLeftButton;
    private CropView fullScreenCropView;
    private CropView cropView;
    /**
     * Built from the "image-output-path" extra in onCreate. When null, saveBitmap sets no result,
     * so the caller gets the default RESULT_CANCELED.
     */
    private Uri outputUri = null;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Created with the activity on its thread and handed to the background save job.
     */
    private final Handler handler = new Handler();
    private String imagePath = "";
    private boolean maskOval = false;
    private boolean fullScreen = false;

    private RelativeLayout previewCover;
    private CircleImageView avatarImage;
    private TextView avatarText;
    private ApplicationController app;
    private String outputPath;

    /**
     * Converts a file path to a URI through FileUtils. It uses app, so it may be called only after
     * onCreate has assigned app.
     */
    private Uri toUri(String path) {
        return FileUtils.getUriForFile(app, new File(path));
    }

    private void setupListeners() {
        discardButton.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // Any exception from saving is logged and the screen closes without setting a result.
        saveButton.setOnClickListener(view -> {
            try {
                saveImage();
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                finish();
            }
        });

        // Each tap rotates the bitmap currently shown in the active view by -90 degrees and
        // reloads it, so four taps give a full turn back to the start.
        rotateLeftButton.setOnClickListener(view -> {
            Logger.debug(TAG, "xoay nao");
            Bitmap mLeft;
            if (fullScreen) {
                mLeft = ImageUtils.rotateImage(fullScreenCropView.getImageBitmap(), -90F);
                fullScreenCropView.getImageLoader().loadBitmap(mLeft);
            } else {
                mLeft = ImageUtils.rotateImage(cropView.getImageBitmap(), -90F);
                cropView.getImageLoader().loadBitmap(mLeft);
            }
        });
    }

    private void saveImage() {
        if (fullScreen) {
            bitmap = fullScreenCropView.getCroppedImage();
        } else {
            bitmap = cropView.getCroppedImage();
        }
        // A failed crop shows a toast and keeps the screen open so the user can retry.
        if (bitmap == null) {
            showToastRes(R.string.e601_error_but_undefined);
            return;
        }

        Bundle myExtras = getIntent().getExtras();

        // The caller asks for inline data by passing a "data" parcelable or "return-data" true.
        // The cropped bitmap then travels back in the result intent and nothing is written to a
        // file.
        if (myExtras != null && (myExtras.getParcelable("data") != null || myExtras
                .getBoolean("return-data"))) {
            Bundle extras = new Bundle();
            extras.putParcelable("data", bitmap);
            setResult(RESULT_OK,
                    (new Intent()).setAction("inline-data")
                            .putExtras(extras));
            finish();
        } else {
            // Otherwise the save runs through ImageUtils.startBackgroundJob with a saving message
            // and the handler.
            ImageUtils.startBackgroundJob(this, null, getString(R.string.saving_image),
                    () -> saveBitmap(bitmap), handler);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop_image);
        fullScreenCropView = (CropView) findViewById(R.id.crop_view_full_screen);
        cropView = (CropView) findViewById(R.id.crop_view);
        saveButton = (Button) findViewById(R.id.save);
        discardButton = (Button) findViewById(R.id.discard);
        rotateLeftButton = (ImageView) findViewById(R.id.rotateLeft);

        previewCover = findViewById(R.id.layout_preview_cover);
        avatarText = findViewById(R.id.contact_avatar_text);
        avatarImage = findViewById(R.id.profile_avatar_image);

        app = (ApplicationController) getApplication();
        contentResolver = getContentResolver();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            imagePath = extras.getString("image-path");
            Logger.debug(TAG, "file path: " + imagePath);
            outputPath = extras.getString("image-output-path");
            if (outputPath != null) {
                outputUri = toUri(outputPath);
            }

            maskOval = extras.getBoolean("MASK_OVAL", false);
            fullScreen = extras.getBoolean("PHOTO_FULL_SCREEN", false);
        }

        if (fullScreen) {
            fullScreenCropView.setVisibility(View.VISIBLE);
            cropView.setVisibility(View.GONE);
            previewCover.setVisibility(View.GONE);

            // The full-screen viewport takes the screen's short-to-long side ratio. For example, a
            // 1080 by 1920 screen gives 0.5625.
            fullScreenCropView.setViewportRatio((float) app.getScreenShortSide() / app.getScreenLongSide());
            if (new File(imagePath).exists()) {
                fullScreenCropView.getImageLoader().load(imagePath);
            } else {
                fullScreenCropView.getImageLoader().load("file://" + imagePath);
            }
        } else {
            cropView.setIsOval(maskOval);
            if (new File(imagePath).exists()) {
                cropView.getImageLoader().load(imagePath);
            } else {
                cropView.getImageLoader().load("file://" + imagePath);
            }
            fullScreenCropView.setVisibility(View.GONE);
            cropView.setVisibility(View.VISIBLE);

            // The oval mask hides the avatar preview. Without it, the cover shows the current
            // account's avatar.
            if (maskOval) {
                previewCover.setVisibility(View.GONE);
            } else {
                previewCover.setVisibility(View.VISIBLE);
                AvatarLoader loader = app.getAvatarLoader();
                loader.setHomeMenuAvatarWithFile(avatarImage, avatarText, avatarText, app.getAccountManager().getCurrentAccount(), null);
            }
        }

        setupListeners();
    }

    private void saveBitmap(Bitmap croppedImage) {
        // Save the cropped image to the output URI
        if (outputUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(outputUri);
                if (outputStream != null) {
                    // Writes JPEG at quality 90, since compressFormat is never changed from JPEG.
                    croppedImage.compress(compressFormat, 90, outputStream);
                }
            } catch (IOException ex) {
                Logger.error(TAG, "Cannot open file: " + outputUri, ex);
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                ImageUtils.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            // The result intent uses the output URI string as its action and carries the output
            // path and the orientation in degrees.
            Intent intent = new Intent(outputUri.toString());
            intent.putExtras(extras);
            intent.putExtra("image-output-path", outputPath);

            intent.putExtra("orientation_in_degrees", ImageUtils.getOrientationInDegrees(this));
            setResult(RESULT_OK, intent);
        } else {
            Logger.error(TAG, "not defined image url");
        }
        // The bitmap is recycled only after it has been compressed, and then the screen closes
        // with the result set above, if any.
        croppedImage.recycle();
        finish();
    }

}
