/*
 * A single-button message dialog: the builder-style setters only store the title, message, button
 * label, HTML flag and listeners, and onCreate copies those values onto the views once. Because of
 * this, the setters take effect only if they are called before the dialog is first shown; later
 * calls change the fields but not the screen. A click on the ok button runs the ok callback and
 * then dismisses. dismiss closes the window first and then notifies the dismiss listener, so that
 * listener runs on every dismissal, not only after a button click.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import c.g.b.menu.Logger;

/**
 * Error and Info dialog
 */
public class ConfirmDialog2 extends Dialog {
    private String message;
    private String positiveLabel;
    private String title;
    private int gravity;
    private DismissListener dismissListener;
    private TextView messageView;
    private TextView titleView;
    private Button okButton;
    private ResultCallback<Object> okListener;
    private BaseSlidingFragmentActivity activity;
    /**
     * When true, updateViews parses the message with Html.fromHtml instead of showing it as plain
     * text.
     */
    private boolean htmlMessage;

    public ConfirmDialog2(BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        this.htmlMessage = false;
        this.activity = activity;
        setCancelable(cancelable);
    }

    /**
     * Set the text of the ok button
     */
    public ConfirmDialog2 setPositiveLabel(String label) {
        this.positiveLabel = label;
        return this;
    }

    /**
     * Set the message text
     */
    public ConfirmDialog2 setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void dismiss() {
        // Dialog.cancel also ends in dismiss, so the dismiss listener also runs on a back-press
        // cancel when the dialog is cancelable.
        Logger.log("DialogConfirm", "dismiss");
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws;
        // bindViews and updateViews then need the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        bindViews();
        updateViews();
        if (gravity > 0) {
            messageView.setGravity(Gravity.CENTER);
            gravity = 0;
        }
        // Handle the ok button click
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback always gets null as its result, and the dialog closes on both
                // branches, after the callback when one is set.
                if (okListener != null) {
                    okListener.onResult(null);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Get references to the views
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_confirm_label);
        messageView = (TextView) findViewById(R.id.dialog_confirm_message);
        View dialogDivider = findViewById(R.id.dialog_confirm_divider);
        okButton = (Button) findViewById(R.id.dialog_button_ok);
    }

    /**
     * Set the title text
     */
    public ConfirmDialog2 setTitleText(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set the dismiss listener
     */
    public ConfirmDialog2 setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Set the ok button listener
     */
    public ConfirmDialog2 setOkListener(ResultCallback okListener) {
        this.okListener = okListener;
        return this;
    }

    public ConfirmDialog2 setHtmlMessage(boolean isHtml) {
        this.htmlMessage = isHtml;
        return this;
    }

    /**
     * Update the views based on the property values
     */
    private void updateViews() {

        // TextUtils.isEmpty treats null and "" alike, so an unset title hides the title view
        // entirely.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            if (htmlMessage) {
                messageView.setText(Html.fromHtml(message));
            } else {
                messageView.setText(message);
            }
        }

        // With no label set, the button falls back to the activity's R.string.ok text.
        if (TextUtils.isEmpty(positiveLabel)) {
            okButton.setText(activity.getResources().getString(R.string.ok));
        } else {
            okButton.setText(positiveLabel);
        }

    }

}
