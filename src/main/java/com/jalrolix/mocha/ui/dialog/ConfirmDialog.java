/*
 * Builds a confirmation dialog from chained setters: a title, a message, an optional check box and
 * up to two buttons, each hidden when its text is empty. The setters only store values. onCreate
 * inflates the layout, finds the views, applies the stored values once in updateContent and then
 * attaches the click handler, so values set after the dialog is first shown are not displayed. A
 * click passes the payload to the matching callback, if there is one, and then dismisses the
 * dialog.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import c.g.b.menu.Logger;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private View dividerView;
    private View verticalDividerView;
    private Button positiveButton;
    private Button negativeButton;
    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private String checkBoxText;
    private boolean htmlEnabled = false;
    private Object payload;
    private int messageColor;
    private ResultCallback<Object> negativeListener;
    private ResultCallback2<Object> positiveListener;
    private DismissListener dismissListener;

    public ConfirmDialog(Context context, boolean cancelable) {
        super(context, R.style.DialogFullscreen);
        setCancelable(cancelable);
    }

    /**
     * Behaves the same as the Context constructor; the activity is only passed on as the dialog's
     * context.
     */
    public ConfirmDialog(BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        setCancelable(cancelable);
    }

    /**
     * Handed unchanged to whichever button callback fires; it may be left null.
     */
    public ConfirmDialog setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    private void setClickListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    @Override
    public void dismiss() {
        Logger.log("DialogConfirm", "dismiss");
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public ConfirmDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public ConfirmDialog setNegativeListener(ResultCallback negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public ConfirmDialog setPositiveListener(ResultCallback2<Object> positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public ConfirmDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Callbacks run before dismiss, so a callback can call isChecked and get the check box
        // state at the moment of the click.
        switch (v.getId()) {
            case R.id.dialog_confirm_button_negative:
                if (negativeListener != null) {
                    negativeListener.onResult(payload);
                }
                break;

            case R.id.dialog_confirm_button_positive:
                if (positiveListener != null) {
                    positiveListener.onResult(payload);
                }
                break;

            default:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        findViews();
        updateContent();
        setClickListeners();
    }

    private void updateContent() {
        // An empty or null text hides its view instead of leaving a blank line.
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
            // HTML rendering applies only to the message and the check box text; the title is
            // always set as plain text.
            if (htmlEnabled) {
                messageView.setText(Html.fromHtml(message));
            } else {
                messageView.setText(message);
            }
        }
        if (TextUtils.isEmpty(checkBoxText)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            if (htmlEnabled) {
                checkBox.setText(Html.fromHtml(checkBoxText));
            } else {
                checkBox.setText(checkBoxText);
            }
        }

        // With no button text at all, both buttons and both dividers are hidden. With one text,
        // only that button shows and the vertical divider between the buttons is hidden. With both
        // texts, both buttons and the vertical divider show. Example: an empty negative text and a
        // set positive text give a single positive button under a visible horizontal divider.
        if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)) {
            dividerView.setVisibility(View.GONE);
            verticalDividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(negativeText) || TextUtils.isEmpty(positiveText)) {
                verticalDividerView.setVisibility(View.GONE);
            } else {
                verticalDividerView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
            } else if (TextUtils.isEmpty(positiveText)) {
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.GONE);
                negativeButton.setText(negativeText);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                positiveButton.setText(positiveText);
            }
        }

        if (messageColor != 0) {
            positiveButton.setTextColor(messageColor);
        }
    }

    private void findViews() {
        titleView = findViewById(R.id.dialog_confirm_label);
        messageView = findViewById(R.id.dialog_confirm_message);
        //enable text scroll
        messageView.setMovementMethod(new ScrollingMovementMethod());
        checkBox = findViewById(R.id.dialog_confirm_check_box);
        dividerView = findViewById(R.id.dialog_confirm_divider);
        verticalDividerView = findViewById(R.id.dialog_confirm_vertical_divider);
        negativeButton = findViewById(R.id.dialog_confirm_button_negative);
        positiveButton = findViewById(R.id.dialog_confirm_button_positive);
    }

    public ConfirmDialog setHtmlEnabled(boolean html) {
        this.htmlEnabled = html;
        return this;
    }

    /**
     * Returns false until onCreate has found the check box. After that it reports the box's state,
     * and it can be read from a button callback because those run before dismiss.
     */
    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    public ConfirmDialog setCheckBoxText(String checkBoxText) {
        this.checkBoxText = checkBoxText;
        return this;
    }
}
