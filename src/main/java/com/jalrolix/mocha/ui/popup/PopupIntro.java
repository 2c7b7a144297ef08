/*
 * Builds a full-screen dialog from an IntroPopup model: the title, an optional button text and one
 * inflated row per item, each with an icon resource and a content text. The action button and the
 * close button both go through onClick, which tells the optional listener which one was pressed
 * and then dismisses the dialog. The model is read in onCreate, so later changes to it do not
 * reach a dialog already built.
 */
package com.jalrolix.mocha.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.popup.IntroPopup;
import com.jalrolix.mocha.database.model.popup.IntroPopupItem;

/**
 * A popup that introduces something: a title, rows of an icon and a text, and one button.
 * The button tells the listener onClickButton, the close mark onClose; both close the popup.
 */
public class PopupIntro extends Dialog implements View.OnClickListener {
    private final IntroPopup intro;
    /**
     * May stay null; either button still closes the popup without a listener.
     */
    private OnIntroListener listener;

    public interface OnIntroListener {
        void onClickButton();

        void onClose();
    }

    public PopupIntro(Activity activity, IntroPopup intro) {
        super(activity, R.style.DialogFullscreen);
        this.intro = intro;
    }

    public void setListener(OnIntroListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_intro);
        ((TextView) findViewById(R.id.tvIntroTitle)).setText(intro.getTitle());
        TextView button = findViewById(R.id.btnIntroAction);
        // A null or empty button text keeps the label set in the layout.
        if (!TextUtils.isEmpty(intro.getButtonText())) button.setText(intro.getButtonText());
        button.setOnClickListener(this);
        findViewById(R.id.btnIntroClose).setOnClickListener(this);
        LinearLayout itemsView = findViewById(R.id.llIntroItems);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (intro.getItems() != null) {
            for (IntroPopupItem item : intro.getItems()) {
                // Inflated with the list as parent but not attached, so the row gets layout params
                // from the list; addView then attaches it below the earlier rows.
                View row = inflater.inflate(R.layout.item_popup_intro, itemsView, false);
                ImageView icon = row.findViewById(R.id.ivIntroItem);
                // An icon id of 0 means no icon, and the icon view is removed from the row's
                // layout.
                if (item.getIcon() != 0) {
                    icon.setImageResource(item.getIcon());
                } else {
                    icon.setVisibility(View.GONE);
                }
                ((TextView) row.findViewById(R.id.tvIntroItem)).setText(item.getContent());
                itemsView.addView(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the action button counts as closing; here that is only the close
        // mark.
        if (v.getId() == R.id.btnIntroAction) {
            if (listener != null) listener.onClickButton();
        } else if (listener != null) {
            listener.onClose();
        }
        dismiss();
    }
}
