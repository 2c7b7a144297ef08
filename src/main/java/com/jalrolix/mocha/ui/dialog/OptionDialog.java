/*
 * Builds an option popup from values stored by its setters, which onCreate reads once when the
 * dialog is first shown, so they must be set before show. A single click handler serves the main
 * button, the second button and the close cross. It calls whichever listener matches and then
 * dismisses, so every tap on them closes the popup even when no listener is set.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

/**
 * A popup with a picture (a drawable or an image URL), a title, a message, a main button, an
 * optional second button and a close cross. Each button runs its listener, then closes the popup.
 */
public class OptionDialog extends Dialog implements View.OnClickListener {
    /** The main button was tapped. */
    public interface ButtonListener {
        void onClick();
    }

    /** The second button was tapped. */
    public interface NeutralListener {
        void onClick();
    }

    /** The close cross was tapped. */
    public interface CloseListener {
        void onClose();
    }

    /**
     * Zero means no drawable resource was given, since no resource id is zero.
     */
    private int imageRes;
    private String imageUrl;
    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private ButtonListener positiveListener;
    private NeutralListener neutralListener;
    private CloseListener closeListener;

    public OptionDialog(BaseSlidingFragmentActivity activity) {
        super(activity, R.style.DialogFullscreen);
        setCancelable(true);
    }

    public void setImageResource(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String text, ButtonListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNeutralButton(String text, NeutralListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        ImageView image = findViewById(R.id.dialog_option_image);
        // The URL wins over the drawable: with both set, Glide loads the URL and shows the default
        // drawable until the image arrives; with neither set, the default drawable is shown.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(image).load(imageUrl).placeholder(R.drawable.ic_lw_default).into(image);
        } else if (imageRes != 0) {
            image.setImageResource(imageRes);
        } else {
            image.setImageResource(R.drawable.ic_lw_default);
        }
        bindText(R.id.dialog_option_title, title);
        bindText(R.id.dialog_option_message, message);
        Button positive = findViewById(R.id.dialog_option_positive);
        // A button whose text is null or empty is hidden, so leaving setNeutralButton uncalled
        // removes the second button; the main button likewise disappears without text.
        bindText(R.id.dialog_option_positive, positiveText);
        positive.setOnClickListener(this);
        Button neutral = findViewById(R.id.dialog_option_neutral);
        bindText(R.id.dialog_option_neutral, neutralText);
        neutral.setOnClickListener(this);
        findViewById(R.id.dialog_option_close).setOnClickListener(this);
    }

    /**
     * Hides the view for null or empty text and shows it otherwise, so each view's visibility
     * follows only its text.
     */
    private void bindText(int id, String text) {
        TextView view = findViewById(id);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_option_positive) {
            if (positiveListener != null) positiveListener.onClick();
        } else if (id == R.id.dialog_option_neutral) {
            if (neutralListener != null) neutralListener.onClick();
        } else if (id == R.id.dialog_option_close) {
            if (closeListener != null) closeListener.onClose();
        }
        // Runs after any of the three listeners, so a listener that opens another dialog does so
        // while this one is still showing.
        dismiss();
    }
}
