/*
 * Shows a confirmation dialog with zero, one or two buttons, depending on which button labels are
 * non-null, plus an optional title, an HTML message and an optional "don't show again" check box.
 * onCreate first picks the layout and finds its views, then binds text and click handlers. Each
 * button reports to a confirm listener and a view-object callback and then dismisses, which drops
 * both listeners.
 */
package com.jalrolix.mocha.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

import app.listener.OnBooleanResultListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

public class PopupDialog extends Dialog {

    protected String title;
    protected String message;
    protected String positiveText;
    protected String negativeText;
    protected OnViewObjectListener callback;
    protected Object data;
    /**
     * Passed to the callback when the positive button is clicked.
     */
    protected int dataPosition;
    protected OnBooleanResultListener confirmListener;
    private Button positiveButton;
    private Button negativeButton;
    private CheckBox checkBox;
    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView contentView;
    /**
     * Stays -1 unless the third constructor sets it; while it is -1, the negative button does not
     * call the callback.
     */
    protected int selectedIndex = -1;
    /**
     * Set only by the first constructor and shown only in the two-button layout.
     */
    private boolean showCheckBox = false;

    public PopupDialog(BaseSlidingFragmentActivity activity, String title, String message,
                       String positiveText, String negativeText, OnViewObjectListener callback, Object data,
                       int dataPos, boolean cancelable, OnBooleanResultListener confirmListener, boolean noCheckAgain) {
        super(activity, R.style.DialogFullscreen);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.callback = callback;
        this.data = data;
        this.dataPosition = dataPos;
        this.showCheckBox = noCheckAgain;
        this.confirmListener = confirmListener;
        this.setCancelable(cancelable);
    }


    /**
     * No confirm listener and no check box; otherwise the same as the first constructor.
     */
    public PopupDialog(BaseSlidingFragmentActivity activity, String title, String message,
                       String positiveText, String negativeText, OnViewObjectListener callback,
                       Object data, int dataPos, boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.callback = callback;
        this.data = data;
        this.dataPosition = dataPos;
        this.setCancelable(cancelable);
    }

    /**
     * Lets the negative button report selectedIndex to the callback.
     */
    public PopupDialog(BaseSlidingFragmentActivity activity, String title, String message,
                       String positiveText, String negativeText, OnViewObjectListener callback, Object data, int dataPos, int selectedIndex, boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.callback = callback;
        this.data = data;
        this.dataPosition = dataPos;
        this.selectedIndex = selectedIndex;
        this.setCancelable(cancelable);
    }

    private void initEvents() {
        try {
            // The title is hidden when null or empty.
            if (!TextUtils.isEmpty(title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleLayout.setVisibility(View.GONE);
            }

            if (contentView != null) {
                if (message != null) {
                    // The message is parsed as HTML, so markup in it is rendered rather than shown
                    // as text.
                    contentView.setText(Html.fromHtml(message));
                } else {
                    contentView.setText("");
                }
            }

            // positiveButton is null in the no-button layout and when only a negative label is
            // given.
            if (positiveButton != null) {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            // The box state is read at click time; without a box it reports false.
                            boolean noAskAgain = checkBox != null && checkBox.isChecked();
                            confirmListener.onResult(noAskAgain);
                        }
                        // The confirm listener runs before the callback, and then the dialog
                        // closes.
                        if (callback != null) {
                            callback.onViewItemAction(v, data, dataPosition);
                        }
                        dismiss();
                    }
                });
            }

            if (negativeButton != null) {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            boolean noAskAgain = checkBox != null && checkBox.isChecked();
                            confirmListener.onResult(noAskAgain);
                        }
                        // Passes selectedIndex where the positive button passes dataPosition.
                        if (callback != null && selectedIndex != -1) {
                            callback.onViewItemAction(v, data, selectedIndex);
                        }
                        dismiss();
                    }
                });
            }

            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the label colour changes here; the checked value itself is read on
                        // click.
                        if (isChecked) {
                            checkBox.setTextColor(ContextCompat.getColor(getContext(), R.color.onmedia_bg_button));
                        } else {
                            checkBox.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_light));
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.e("PopupFragment", "initEvent", e);
        }
    }

    @Override
    public void dismiss() {
        // A click handled after this point finds both listeners null and calls neither.
        confirmListener = null;
        callback = null;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the setContentView in initViews, since window features have to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        initEvents();
    }

    private void initViews() {
        // Example: positiveText "OK" with negativeText null uses the one-button layout and binds
        // its popup_no_btn view as positiveButton, so a click passes dataPosition. The reverse
        // case binds the same view as negativeButton.
        if (negativeText == null && positiveText == null) {
            setContentView(R.layout.popup_fragment_no_button);
        } else if (positiveText != null && negativeText != null) {
            setContentView(R.layout.popup_fragment_two_button);
            positiveButton = findViewById(R.id.popup_yes_btn);
            negativeButton = findViewById(R.id.popup_no_btn);
            checkBox = findViewById(R.id.cb_not_show_again);
            checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        } else {
            setContentView(R.layout.popup_fragment_one_button);
            if (positiveText == null) {
                negativeButton = findViewById(R.id.popup_no_btn);
            } else if (negativeText == null) {
                positiveButton = findViewById(R.id.popup_no_btn);
            }
        }
        // These ids are looked up in whichever layout was chosen; a layout without them leaves the
        // field null.
        titleLayout = findViewById(R.id.popup_title_layout);
        titleView = findViewById(R.id.popup_fragment_title);
        contentView = findViewById(R.id.popup_content_txt);
    }
}
