package com.jalrolix.mocha.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.superapp.R;

import java.io.File;
import java.io.FileOutputStream;

/** Sizes on screen (dp, text levels) and the reduced copies of images that are sent. */
public final class DimensionUtils {
    /** Longest side of a normal and of an HD image that is sent. */
    private static final int MAX_SIDE = 1280;
    private static final int MAX_SIDE_HD = 2048;

    private DimensionUtils() {
    }

    /**
     * Fills the chat bar's reply preview: who is quoted (the name, else the number), the quoted
     * text, and the quoted picture when the message has one.
     */
    public static void bindReplyView(Context context, View replyLayout, String name, String address,
                                     String body, String url, ThreadModel thread) {
        TextView nameView = replyLayout.findViewById(R.id.person_chat_detail_footer_reply_name);
        TextView contentView = replyLayout.findViewById(R.id.person_chat_detail_footer_reply_content);
        ImageView imageView = replyLayout.findViewById(R.id.person_chat_detail_footer_reply_image);
        nameView.setText(TextUtils.isEmpty(name) ? address : name);
        contentView.setText(body);
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static int convertDpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Text size in px of a size level of the chat (level 5 is body text, 15sp). */
    public static float getTextSize(Context context, int level) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10 + level,
                context.getResources().getDisplayMetrics());
    }

    /** Width / height of an image file, as text; "" when it can't be read. */
    public static String getImageDimension(String path) {
        if (TextUtils.isEmpty(path)) return "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return "";
        return String.valueOf((float) options.outWidth / options.outHeight);
    }

    /**
     * Writes a copy of the image reduced to at most 1280 px (2048 px when {@code hd}) as JPEG into
     * {@code folder} under the app root, named {@code name} (or after the source); returns its
     * path, or the source path when it can't be read.
     */
    public static String getReducedImagePath(String sourcePath, String folder, String name, boolean hd) {
        if (TextUtils.isEmpty(sourcePath)) return sourcePath;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return sourcePath;
        int maxSide = hd ? MAX_SIDE_HD : MAX_SIDE;
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) return sourcePath;
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }
        File dir = new File(AppConstants.StoragePaths.ROOT_PATH + folder);
        if (!dir.exists()) dir.mkdirs();
        String fileName = TextUtils.isEmpty(name) ? "reduced_" + new File(sourcePath).getName() : name;
        if (!fileName.toLowerCase().endsWith(".jpg")) fileName = fileName + ".jpg";
        File out = new File(dir, fileName);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, hd ? 95 : 85, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return sourcePath;
        } finally {
            bitmap.recycle();
        }
    }

    /** Makes the reduced copy and reports its path and width / height ratio. */
    public static void createThumbnail(String sourcePath, String folder, boolean hd,
                                       FileUtils.ThumbnailCallback callback) {
        String path = getReducedImagePath(sourcePath, folder, null, hd);
        String ratio = getImageDimension(path);
        if (callback == null) return;
        if (TextUtils.isEmpty(ratio)) {
            callback.onError();
        } else {
            callback.onSuccess(path, ratio);
        }
    }
}
