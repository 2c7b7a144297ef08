/*
 * A dialog that shows a friend's name and a picture loaded by Glide from a link or a file, keeping
 * the decoded bitmap for its two buttons. Sharing hands the bitmap to the listener; sending first
 * writes it as a JPEG into the app's image folder and hands over the file path. Each button
 * reports an error instead when the picture isn't loaded yet or the file couldn't be written, and
 * closes the dialog either way; a failed load reports an error and closes at once.
 */
package com.jalrolix.mocha.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.natcom.superapp.R;

import java.io.File;

/**
 * Shows a friend's fortune picture with their name; it can be shared on Facebook (as a bitmap)
 * or sent into the chat (saved as a file first).
 */
public class ZodiacShareDialog extends Dialog {
    private final BaseSlidingFragmentActivity activity;
    private final Object friend;
    private final String contactName;
    private final String imagePath;
    private final Listener listener;
    /**
     * Null until Glide delivers the picture; both buttons check it before use.
     */
    private Bitmap bitmap;

    public interface Listener {
        void onShare(Bitmap bitmap);

        void onError();

        void onSend(String filePath);
    }

    /**
     * {@code friend} is a Contact or a number (any other object: {@code contactName} is shown);
     * {@code imagePath} a link or a file of the picture.
     */
    public ZodiacShareDialog(BaseSlidingFragmentActivity activity, Object friend, String contactName,
                             String imagePath, Listener listener) {
        super(activity);
        this.activity = activity;
        this.friend = friend;
        this.contactName = contactName;
        this.imagePath = imagePath;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_zodiac_share);
        TextView nameView = findViewById(R.id.zodiac_name);
        nameView.setText(friendName());
        final ImageView imageView = findViewById(R.id.zodiac_image);
        // The no-argument CustomTarget asks Glide for the picture at its original size.
        Glide.with(activity).asBitmap().load(imagePath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bitmap = resource;
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onError();
                dismiss();
            }
        });
        findViewById(R.id.zodiac_share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) {
                    listener.onError();
                } else {
                    listener.onShare(bitmap);
                }
                dismiss();
            }
        });
        findViewById(R.id.zodiac_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is skipped without a bitmap; a null result or a path that is not a file
                // both count as a failure.
                File file = bitmap == null ? null : saveBitmap();
                if (file == null || !file.isFile()) {
                    listener.onError();
                } else {
                    listener.onSend(file.getAbsolutePath());
                }
                dismiss();
            }
        });
    }

    private String friendName() {
        // A Contact whose name is null falls through to contactName, as does any object that is
        // not a String.
        if (friend instanceof Contact && ((Contact) friend).getName() != null) return ((Contact) friend).getName();
        if (friend instanceof String) return (String) friend;
        return contactName;
    }

    private File saveBitmap() {
        File dir = new File(AppConstants.StoragePaths.IMAGE_FOLDER);
        // A missing folder that can't be created gives null, which the send button reports as an
        // error.
        if (!dir.exists() && !dir.mkdirs()) return null;
        // The current time in milliseconds in the name keeps a new save from overwriting an
        // earlier one, unless two fall in the same millisecond.
        return ImageHelper.saveBitmapToFile(bitmap, new File(dir, "zodiac_" + System.currentTimeMillis() + ".jpg")
                .getAbsolutePath(), Bitmap.CompressFormat.JPEG);
    }
}
