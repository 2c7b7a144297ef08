/*
 * Full-screen dialog showing a gift message, with Access and Share buttons. Either button calls
 * the listener and then closes the dialog. Share first turns the message area into an image: it
 * shows the logo, hides both buttons, paints a solid background and draws the view into a bitmap
 * handed to onShare.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

public class GiftDialog extends Dialog implements View.OnClickListener {

    private BaseSlidingFragmentActivity activity;
    private ImageView logoView;
    private TextView contentView;
    private TextView accessButton;
    private TextView shareButton;
    private View rootView;
    private String content;
    private GiftDialogListener listener;

    private GiftDialog(@NonNull BaseSlidingFragmentActivity activity, GiftDialogListener listener, String content) {
        super(activity);
        this.listener = listener;
        this.activity = activity;
        this.content = content;
    }

    /**
     * Dialog.show() runs onCreate the first time, which then sets touch-outside cancel to false
     * and makes the dialog non-cancelable, so the true set here does not remain in effect.
     */
    public static GiftDialog show(BaseSlidingFragmentActivity activity, GiftDialogListener listener, String content) {
        GiftDialog dialog = new GiftDialog(activity, listener, content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {

        // Any click handled here ends in dismiss. For Share the bitmap is captured first, while
        // the views are still on screen.
        if (v.getId() == R.id.btnAccess) {
            if (listener != null) listener.onAccess();
        } else if (v.getId() == R.id.btnShare) {
            if (listener != null) listener.onShare(captureBitmap());
        } else if (v.getId() == R.id.reRoot) {

        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_gift_83);

        setCanceledOnTouchOutside(false);

        // Copies the current window attributes so that only width and height change, both set to
        // fill the screen.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        if (getWindow() != null) wmlp.copyFrom(getWindow().getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(wmlp);

        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        logoView = (ImageView) findViewById(R.id.img_logo);

        accessButton = (TextView) findViewById(R.id.btnAccess);

        shareButton = (TextView) findViewById(R.id.btnShare);

        RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.reRoot);

        rootView = findViewById(R.id.view_root);

        contentView = (TextView) findViewById(R.id.tvw_content_gift);
        contentView.setText(content);

        accessButton.setOnClickListener(this);

        shareButton.setOnClickListener(this);

        setCancelable(false);
    }

    /**
     * Must run after layout: createBitmap throws when the root view's width or height is 0. The
     * visibility and background changes are not undone, since the dialog is dismissed right after.
     */
    private Bitmap captureBitmap() {

        logoView.setVisibility(View.VISIBLE);
        accessButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_onmedia_content_item));

        // RGB_565 keeps no alpha channel, which is why a solid background is set before drawing.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(),

                rootView.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        rootView.draw(canvas);

        return bitmap;
    }

    /**
     * Receives the button actions. onShare gets the captured image of the message area.
     */
    public interface GiftDialogListener {
        void onShare(Bitmap bm);

        void onAccess();
    }
}
