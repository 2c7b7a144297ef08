package com.jalrolix.mocha.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.superapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.model.message.MessageConstants;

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

    /**
     * Sets an image message's width / height ratio from the image file at {@code path} (the chat
     * row sizes itself by it and the packet carries it). Nothing changes when it can't be read.
     */
    public static void applyDimensions(ChatMessage message, String path) {
        String ratio = getImageDimension(path);
        if (message == null || TextUtils.isEmpty(ratio)) return;
        message.setRatio(ratio);
        message.setImageRatio(ratio);
    }

    /**
     * The file name a chat image is stored under, from its content (a link or a file name): the
     * last part of it without a query, unsafe characters replaced, ".jpg" added when it has no
     * extension.
     */
    public static String getFolderName(String content) {
        String name = content == null ? "" : content.trim();
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.matches("\\.+")) name = "image_" + System.currentTimeMillis();
        if (name.lastIndexOf('.') <= 0) name = name + ".jpg";
        return name;
    }

    /**
     * The file name with the server id before its extension ("a.pdf", "12" gives "a_12.pdf"), so
     * two files of one name don't collide; the name alone when there is no id.
     */
    public static String buildFileName(String name, String serverId) {
        if (TextUtils.isEmpty(name)) name = "file";
        if (TextUtils.isEmpty(serverId)) return name;
        int dot = name.lastIndexOf('.');
        if (dot <= 0) return name + "_" + serverId;
        return name.substring(0, dot) + "_" + serverId + name.substring(dot);
    }

    /**
     * The file at {@code path} when it exists, else the file named {@code fileName} in the app's
     * image, video or download folders, else null.
     */
    public static File getLocalFile(String path, String fileName, Context context) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isFile()) return file;
        }
        if (TextUtils.isEmpty(fileName)) return null;
        String[] folders = {AppConstants.StoragePaths.IMAGE_FOLDER,
                AppConstants.StoragePaths.ROOT_PATH + "/Mocha Videos", AppConstants.StoragePaths.defaultPath};
        for (String folder : folders) {
            File file = new File(folder, fileName);
            if (file.isFile()) return file;
        }
        return null;
    }

    /**
     * The long-press menu of a chat message; each item's type is the action the chat screen runs
     * (147 reply, 114 copy, 148 translate a received text into {@code keyword}'s language, 140
     * forward, 243 share, 244 pin, 616 save, 643 confirm the fake MO, 170 resend, 115 delete). A
     * read-only menu offers copy only; {@code deletable} adds delete.
     */
    public static ArrayList<ListItem> getMenuItems(ApplicationController app, ChatMessage message,
                                                   ThreadModel thread, String keyword,
                                                   boolean readOnly, boolean deletable) {
        ArrayList<ListItem> items = new ArrayList<>();
        MessageConstants.MessageType type = message.getMessageType();
        boolean text = type == MessageConstants.MessageType.text;
        boolean image = type == MessageConstants.MessageType.image;
        if (readOnly) {
            if (text) items.add(new ListItem(app.getString(R.string.copy), -1, message, 114));
            return items;
        }
        boolean failed = message.getDirection() == MessageConstants.MessageDirection.send
                && message.getSendState() == 2;
        if (failed) items.add(new ListItem(app.getString(R.string.resend), -1, message, 170));
        if (!failed && thread != null && thread.getThreadType() != 3) {
            items.add(new ListItem(app.getString(R.string.reply), -1, message, 147));
        }
        if (text) items.add(new ListItem(app.getString(R.string.copy), -1, message, 114));
        if (text && message.getDirection() == MessageConstants.MessageDirection.received && !TextUtils.isEmpty(keyword)) {
            items.add(new ListItem(app.getString(R.string.message_translate), -1, message, 148));
        }
        if (!failed && isForwardable(type)) {
            items.add(new ListItem(app.getString(R.string.forward), -1, message, 140));
        }
        if (text || image) items.add(new ListItem(app.getString(R.string.share), -1, message, 243));
        if (!failed && (text || image)) items.add(new ListItem(app.getString(R.string.message_pin), -1, message, 244));
        if (text) items.add(new ListItem(app.getString(R.string.save), -1, message, 616));
        if (type == MessageConstants.MessageType.fake_mo) {
            items.add(new ListItem(app.getString(R.string.confirm), -1, message, 643));
        }
        if (deletable) items.add(new ListItem(app.getString(R.string.delete), -1, message, 115));
        return items;
    }

    private static boolean isForwardable(MessageConstants.MessageType type) {
        switch (type) {
            case text:
            case image:
            case file:
            case voicemail:
            case shareVideo:
            case shareContact:
            case shareLocation:
                return true;
            default:
                return false;
        }
    }

    /** The kinds a room message can be reported as (210, 211, 212). */
    public static ArrayList<ListItem> buildListItems(BaseSlidingFragmentActivity activity, ChatMessage message) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.report_kind_spam), -1, message, 210));
        items.add(new ListItem(activity.getString(R.string.report_kind_offensive), -1, message, 211));
        items.add(new ListItem(activity.getString(R.string.report_kind_other), -1, message, 212));
        return items;
    }

    /** The reaction icon rises from the anchor and fades out, over the screen. */
    public static void animateReaction(BaseSlidingFragmentActivity activity, View anchor, int drawableRes) {
        if (activity == null || anchor == null || activity.isFinishing()) return;
        final ViewGroup root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (root == null) return;
        final ImageView icon = new ImageView(activity);
        icon.setImageResource(drawableRes);
        int size = convertDpToPx(activity, 36);
        int[] anchorPos = new int[2];
        int[] rootPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        root.getLocationInWindow(rootPos);
        icon.setX(anchorPos[0] - rootPos[0] + (anchor.getWidth() - size) / 2f);
        icon.setY(anchorPos[1] - rootPos[1] + (anchor.getHeight() - size) / 2f);
        root.addView(icon, new ViewGroup.LayoutParams(size, size));
        icon.animate().translationYBy(-convertDpToPx(activity, 80)).alpha(0f).scaleX(1.5f).scaleY(1.5f)
                .setDuration(700).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(icon);
                    }
                }).start();
    }

    /** Opens a file message's file with the app the device has for its type. */
    public static void openFile(ApplicationController app, BaseSlidingFragmentActivity activity, ChatMessage message) {
        String path = message.getFilePath();
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile()) {
            activity.showToastRes(R.string.cant_open_file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getUriForFile(app, file), FileUtils.getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.showToastRes(R.string.cant_open_file);
        }
    }

    /** Plays a video message: its file on the device, else its link. */
    public static void playVideo(ApplicationController app, BaseSlidingFragmentActivity activity, ChatMessage message) {
        Uri uri = null;
        for (String path : new String[]{message.getVideoPath(), message.getFilePath()}) {
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                uri = FileUtils.getUriForFile(app, new File(path));
                break;
            }
        }
        if (uri == null && !TextUtils.isEmpty(message.getVideoUrl())) uri = Uri.parse(message.getVideoUrl());
        if (uri == null) {
            activity.showToastRes(R.string.cant_open_file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.showToastRes(R.string.cant_open_file);
        }
    }
}
