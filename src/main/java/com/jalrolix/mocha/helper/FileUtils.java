package com.jalrolix.mocha.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.jalrolix.mocha.ui.imageview.AspectImageView;

import app.model.message.MessageConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;

/** Files of the app: names, sizes, types, content URIs, the media scanner and small writes. */
public final class FileUtils {
    private static final String LOG_FOLDER = "/Logs";
    private static final String VIDEO_FOLDER = "/Mocha Videos";

    /** Result of making a reduced copy (thumbnail) of an image. */
    public interface ThumbnailCallback {
        /** {@code ratio} is width / height of the copy. */
        void onSuccess(String filePath, String ratio);

        void onError();
    }

    private FileUtils() {
    }

    public static double bytesToMegabytes(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    public static void createLogDirectory(Context context) {
        File dir = new File(AppConstants.StoragePaths.ROOT_PATH + LOG_FOLDER);
        if (!dir.exists()) dir.mkdirs();
    }

    public static void deleteLogDirectory(Context context) {
        deleteRecursive(new File(AppConstants.StoragePaths.ROOT_PATH + LOG_FOLDER));
    }

    private static void deleteRecursive(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    /** Deletes one file; true when it is gone. */
    public static boolean deleteFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static void deleteFiles(Collection<String> paths) {
        if (paths == null) return;
        for (String path : paths) deleteFile(null, path);
    }

    /** The last segment of a path or URL, without its query. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        String clean = path;
        int query = clean.indexOf('?');
        if (query >= 0) clean = clean.substring(0, query);
        int slash = clean.lastIndexOf('/');
        return slash >= 0 ? clean.substring(slash + 1) : clean;
    }

    /** Size in bytes, 0 when the file does not exist. */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) return 0;
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /** The extension in lower case without the dot; "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static String getMimeType(File file) {
        String extension = file == null ? "" : getExtension(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime != null ? mime : "application/octet-stream";
    }

    /** The chat message type that shows a downloaded file: image, video or a plain file. */
    public static MessageConstants.MessageType getMessageTypeFromFile(Context context, String path) {
        String mime = getMimeType(path == null ? null : new File(path));
        if (mime.startsWith("image/")) return MessageConstants.MessageType.image;
        if (mime.startsWith("video/")) return MessageConstants.MessageType.shareVideo;
        return MessageConstants.MessageType.file;
    }

    /** A content URI other apps can open (the app's FileProvider); a file URI without one. */
    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    /** Tells the media scanner about a new file so the gallery shows it. */
    public static void scanFile(Context context, File file) {
        if (context == null || file == null) return;
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Writes {@code content} to {@code name}.txt in the cache folder; returns its path or null. */
    public static String saveFile(Context context, String name, String content) {
        File file = new File(context.getCacheDir(), name + ".txt");
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content == null ? "" : content);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a frame of the video as a JPEG next to the other thumbnails; returns its path or "". */
    public static String getThumbnailPath(Context context, String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) return "";
        File dir = new File(AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs");
        if (!dir.exists()) dir.mkdirs();
        File out = new File(dir, "video_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        } finally {
            bitmap.recycle();
        }
    }

    /** The folder of saved and compressed videos, created when missing. */
    public static File getVideoFolder() {
        File dir = new File(AppConstants.StoragePaths.ROOT_PATH + VIDEO_FOLDER);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Sizes an image view to the screen width less {@code margin} px and to the {@code aspect}
     * (width / height); {@code square} makes it as high as wide.
     */
    public static void resizeImageView(Context context, AspectImageView imageView, float aspect,
                                       boolean square, int margin) {
        if (imageView == null || aspect <= 0) return;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels - margin;
        int height = square ? width : Math.round(width / aspect);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        imageView.setLayoutParams(params);
    }
}
