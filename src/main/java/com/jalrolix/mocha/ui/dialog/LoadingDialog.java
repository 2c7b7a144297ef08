/*
 * A progress dialog whose title and message are stored by setters and applied once in onCreate, so
 * both must be set before the dialog is first shown. An empty title hides its whole title layout,
 * and an empty message hides the message view. dismiss closes the window and then notifies the
 * dismiss listener when one is set.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.ProgressLoading;
import c.g.b.menu.Logger;

public class LoadingDialog extends Dialog {

    private TextView titleView;
    private String title;
    private TextView messageView;
    private String message;
    private DismissListener dismissListener;
    private View titleLayout;

    public LoadingDialog(BaseSlidingFragmentActivity activity,
                         boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        // Cancelable decides whether the back key may close the dialog while loading.
        setCancelable(cancelable);
    }

    /**
     * Set the title text
     */
    public LoadingDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set the message text
     */
    public LoadingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void dismiss() {
        Logger.log("DialogEditText", "dismiss");
        // The listener runs after the window has been closed.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        bindViews();
        updateViews();
    }

    /**
     * Update the views
     */
    private void updateViews() {
        if (TextUtils.isEmpty(title)) {
            // The whole title container is hidden, not just its text, so it takes no space.
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            // null and "" are both treated as no message.
            messageView.setText(message);
        }

    }

    /**
     * Get references to the views
     */
    private void bindViews() {
        titleLayout = findViewById(R.id.dialog_title_layout);
        titleView = findViewById(R.id.dialog_title);
        ProgressLoading progressLoading = findViewById(R.id.dialog_progress);
        messageView = findViewById(R.id.dialog_message);
    }
}
