/*
 * Plays a GIF file in a full-screen transparent popup and closes it when the animation finishes a
 * loop or the user touches it. create inflates the layout and configures the window. show loads
 * the file into a GifDrawable and displays the popup on a short delay, and dismiss releases that
 * drawable.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;

import c.g.b.menu.Logger;
import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;

public class GifPreviewPopup extends PopupWindow implements AnimationListener {
    private static final String TAG = GifPreviewPopup.class.getSimpleName();

    private View anchorView;
    private View contentView;
    private Drawable background;
    private ImageView previewImage;
    private ProgressLoading loadingView;
    private GifDrawable gifDrawable;
    private String filePath;

    public GifPreviewPopup(View contentView) {
        super(contentView);
    }


    @Override
    public void dismiss() {
        background = null;
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
        super.dismiss();
    }


    /**
     * Use this factory rather than the constructor, since show reads the anchorView set here.
     */
    public static GifPreviewPopup create(Context context, View anchorView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_play_full_gif, null, false);
        GifPreviewPopup popup = new GifPreviewPopup(view);

        popup.anchorView = anchorView;
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.background = ContextCompat.getDrawable(context, android.R.color.transparent);
        popup.setBackgroundDrawable(popup.background);
        return popup;
    }

    public void show(String filePath) {
        this.filePath = filePath;
        contentView = createContentView();
        setContentView(contentView);
        // Posting defers the display to the anchor's message queue, so it happens after the
        // current call returns.
        anchorView.postDelayed(new Runnable() {
            public void run() {
                showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, 0);
            }
        }, 10L);
    }

    private View createContentView() {
        long startTime = System.currentTimeMillis();
        // This is the view inflated in create, so each show reuses it.
        View view = getContentView();
        previewImage = (ImageView) view.findViewById(R.id.img_sticker_preview);
        loadingView = (ProgressLoading) view.findViewById(R.id.progress_loading_sticker);
        loadingView.setVisibility(View.GONE);
        Logger.d(TAG, "filePath: " + filePath);

        try {
            GifDrawableInit<GifDrawableBuilder> gifLoader = new GifDrawableBuilder();
            gifLoader.from(filePath);
            gifDrawable = ((GifDrawableBuilder) gifLoader).build();
            previewImage.setImageDrawable(gifDrawable);
            gifDrawable.addAnimationListener(this);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

        Logger.d(TAG, "initControl take : " + (System.currentTimeMillis() - startTime));
        // Any touch closes the popup; returning false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        return view;
    }

    @Override
    public void onAnimationCompleted(int entireAnimationRepeatCount) {
        Logger.d(TAG, "onAnimationCompleted : ");
        dismiss();
    }

}
