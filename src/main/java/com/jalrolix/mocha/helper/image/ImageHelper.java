/*
 * Saves bitmaps as compressed image files under the app's storage paths, builds paths for chat
 * backgrounds, group avatars and camera captures, and shows bitmaps in ImageViews through Glide.
 * One shared instance comes from getInstance. createImageFile gets its folder from getStorageDir,
 * which picks an ImageStorage in initStorage before asking it for the directory. The static savers
 * delete any file already at the target path, write the bitmap and log failures instead of
 * throwing. saveViewThumbnail draws a view into a new bitmap and writes it as a JPEG under the
 * thumbnail folder.
 */
package com.jalrolix.mocha.helper.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import c.g.b.menu.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.AppConstants.StoragePaths;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageHelper {

    private static final String TAG = ImageHelper.class.getSimpleName();

    private static ImageHelper instance;
    private ImageStorage storage = null;

    public ImageHelper(Context context) {
        // cache size is 1/20 of the app's memory class, in bytes
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // With a memory class of 64, this is 1024 * 1024 * 64 / 20 = 67108864 / 20, which integer
        // division turns into 3355443 bytes.
        final int cacheSizeMegaBytes = (1024 * 1024 * memClass) / 20;
        new LruCache<String, Bitmap>(cacheSizeMegaBytes) {
            // Each entry is weighted by its pixel bytes, so a 100x100 ARGB_8888 bitmap (400 row
            // bytes times 100 rows) counts as 40000 toward the limit.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Returns null when external storage is not mounted, or when the directory cannot be created
     * and does not exist. mkdirs also returns false for a folder that already exists, so exists()
     * is checked before giving up.
     */
    private File getStorageDir(Context _context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Runs on every call while storage is mounted, so storage is rebuilt each time rather
            // than kept from an earlier call.
            initStorage();
            dir = storage.getDirectory();
            if (dir != null) {
                if (!dir.mkdirs()) {
                    if (!dir.exists()) {
                        return null;
                    }
                }
            }
        }
        return dir;
    }

    /**
     * Synchronized so that two threads calling first at the same moment still get one instance;
     * only the first caller's context is used to build it.
     */
    public static synchronized ImageHelper getInstance(Context _context) {
        if (instance == null) {
            instance = new ImageHelper(_context);
        }
        return instance;
    }

    /**
     * The name is "IMG_" plus the yyyyMMdd_HHmmss time plus "_". createTempFile adds a unique part
     * before ".jpg", so two calls in the same second still get different files. If getStorageDir
     * returns null, java.io picks its default temporary directory.
     */
    public File createImageFile(Context _context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getStorageDir(_context);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private void initStorage() {
        // ExternalStorage is used from FROYO onward and LegacyStorage on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storage = new ExternalStorage();
        } else {
            storage = new LegacyStorage();
        }
    }

    /**
     * Returns true once the stream is closed with no exception, and false after logging any
     * exception. Quality 70 applies to JPEG and WEBP; Android ignores it for PNG.
     */
    public static boolean saveBitmap(Bitmap bm, String currentPath, Bitmap.CompressFormat format) {
        Logger.debug(TAG, "saveBitmapToPath " + currentPath);
        try {
            File file = new File(currentPath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos;
            fos = new FileOutputStream(file);

            bm.compress(format, 70, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception ex) {
            Logger.error(TAG, "saveBitmapToPath: ", ex);
        }
        return false;
    }

    /**
     * The current time is added to the jid so each call names a new file. For jid "abc" at time
     * 1000 the result is ROOT_PATH + "/.Background/" + separator + "background_abc1000.jpg".
     */
    public static String getBackgroundPath(String friendJid) {
        long currentTime = TimeHelper.getCurrentTime();
        friendJid = friendJid + String.valueOf(currentTime);
        String mCPFolder = StoragePaths.ROOT_PATH
                + "/.Background/";

        File dirCPFolder = new File(mCPFolder);
        if (!dirCPFolder.exists()) {
            dirCPFolder.mkdirs();
        }

        return mCPFolder + File.separator + "background_" + friendJid + ".jpg";
    }

    /**
     * The name depends only on the room id, so room 12 always maps to
     * .../.Avatar/avatar_group_12.png and a later save replaces the earlier one.
     */
    public static String getAvatarGroupPath(int roomId) {
        String defaultName = "avatar_group_" + roomId;
        String mCPFolder = StoragePaths.ROOT_PATH + "/.Avatar/";
        File dirCPFolder = new File(mCPFolder);
        if (!dirCPFolder.exists()) {
            dirCPFolder.mkdirs();
        }
        return mCPFolder + defaultName + ".png";
    }

    /**
     * Writes the same way as saveBitmap but returns the File. The result is null only if building
     * the File threw, so a non-null file does not by itself show that the write succeeded.
     */
    public static File saveBitmapToFile(Bitmap bm, String currentPath, Bitmap.CompressFormat format) {
        Logger.debug(TAG, "saveBitmapToPath " + currentPath);
        File file = null;
        try {
            file = new File(currentPath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos;
            fos = new FileOutputStream(file);

            bm.compress(format, 70, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            Logger.error(TAG, "saveBitmapToPath: ", ex);
        }
        return file;
    }

    public static void setViewAlpha(ImageView imageView, float alpha) {
        imageView.setAlpha(alpha);
    }

    /**
     * Draws the view into an RGB_565 bitmap of the given size, which has no alpha and uses two
     * bytes per pixel. The file is named with the current milliseconds under .cpthumbs. Returns
     * the path, or null if writing fails.
     */
    public String saveViewThumbnail(View _v, int width, int height) {
        String filePath;
        // create a bitmap of based on required width and height.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String pictureName = ".cpthumbs/image_mocha_" + timeStamp + ".jpg";
        filePath = StoragePaths.ROOT_PATH + "/" + pictureName;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // draw the view onto the canvas (bitmap).
        Canvas bitmapCanvas = new Canvas(bitmap);
        _v.draw(bitmapCanvas);
        //check exif
        try {
            // The orientation is read from whatever is already at filePath. If reading throws an
            // IOException, it is logged and the bitmap is written without rotation.
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Logger.info("EXIF", "Exif: " + exifOrientation);
            Matrix matrix = new Matrix();
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Logger.info("EXIF", "Exif: " + exifOrientation);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Logger.info("EXIF", "Exif: " + exifOrientation);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Logger.info("EXIF", "Exif: " + exifOrientation);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            Logger.error(TAG, "Exception", e);
        }

        // write the bitmap to a file as a jpg image.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filePath);
            boolean scaled = bitmap.compress(Bitmap.CompressFormat.JPEG, 72, fos);
            Logger.info(TAG, "scaled = " + scaled + " height = " + bitmap.getHeight() + " width = " + bitmap.getWidth());
            fos.close();
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            return null;
        } finally {
            // Recycling in finally frees the pixel memory whether or not the write worked, so the
            // bitmap must not be used after this.
            bitmap.recycle();
        }

        return filePath;
    }

    /**
     * filePath comes in as a name relative to the sticker folder and is turned into a full path.
     * The caller is told the outcome by a toast: the done message after writing and scanning, or
     * the generic error on any exception.
     */
    public static void saveStickerBitmap(BaseSlidingFragmentActivity activity, String filePath, Bitmap bm, ApplicationController mApp) {
        try {
            File folder = new File(StoragePaths.stickerPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            filePath = StoragePaths.stickerPath + "/" + filePath;
            Logger.debug(TAG, "saveBitmapToPath " + filePath);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos;
            fos = new FileOutputStream(file);

            bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            // Passes the written file to FileUtils.scanFile before the success toast is shown.
            FileUtils.scanFile(mApp, file);
            activity.showToastRes(R.string.sticker_download_done);
        } catch (Exception ex) {
            Logger.error(TAG, "saveBitmapToPath: ", ex);
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Shows bitmap when it is non-null and otherwise bitmap1, with the same crossfade, center
     * crop, error drawable and cache options in both branches.
     */
    public static void loadImage(ApplicationController mApp, Bitmap bitmap, Bitmap bitmap1, ImageView voiceSms4DetailBgImage) {
        if (bitmap != null) {
            Glide.with(mApp).asBitmap()
                    .load(bitmap)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .error(app.image.loader.ImageLoader.PLACEHOLDERS[6])
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    )
                    .into(voiceSms4DetailBgImage);
        } else {
            Glide.with(mApp).asBitmap()
                    .load(bitmap1)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .error(app.image.loader.ImageLoader.PLACEHOLDERS[6])
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    )
                    .into(voiceSms4DetailBgImage);
        }
    }

    /**
     * The call screen's caller picture: the avatar shows it as it is, the background behind it
     * a blurred, cropped copy of it.
     */
    public static void setBlurBitmap(ApplicationController mApp, Bitmap bitmap, ImageView background, ImageView avatar) {
        // A null bitmap returns at once and leaves both views as they were.
        if (bitmap == null) return;
        if (avatar != null) avatar.setImageBitmap(bitmap);
        if (background != null) {
            // CenterCrop runs before the blur, which uses radius 25 and downsampling 4. The source
            // is an in-memory bitmap, and nothing is written to Glide's disk cache.
            Glide.with(mApp).asBitmap()
                    .load(bitmap)
                    .apply(new RequestOptions()
                            .transform(new MultiTransformation<>(new CenterCrop(), new BlurTransformation(25, 4)))
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(background);
        }
    }
}
