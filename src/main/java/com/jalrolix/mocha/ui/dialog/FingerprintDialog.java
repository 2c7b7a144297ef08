/*
 * Runs a fingerprint check inside a bottom sheet it owns, acting as the authentication callback
 * itself rather than being a dialog. The constructor inflates the layout, attaches show and
 * dismiss listeners and binds the views; showDialog then opens the sheet. On show, the sheet
 * expands and FingerprintHelper starts with this object as its callback. Authentication events
 * update the status text and are forwarded to FingerprintCallback. Dismissal or release() stops
 * the helper and clears the activity, listener and view references, so every later event or click
 * finds nulls and does nothing.
 */
package com.jalrolix.mocha.ui.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.helper.fingerprint.FingerprintHelper;
import com.jalrolix.mocha.ui.ContentBottomSheetDialog;

import c.g.b.menu.Logger;

public class FingerprintDialog extends FingerprintManagerCompat.AuthenticationCallback {
    private static final String TAG = FingerprintDialog.class.getSimpleName();

    ContentBottomSheetDialog dialog;
    BaseSlidingFragmentActivity activity;
    FingerprintCallback listener;
    TextView statusView;
    View passwordButton;
    FingerprintHelper fingerprintHelper;
    /**
     * This is set to true once scanning starts in the show listener and reset to false on dismiss.
     */
    private boolean authenticating;

    public FingerprintDialog(BaseSlidingFragmentActivity activity, FingerprintCallback listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_fingerprint, null, false);
        dialog = new ContentBottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    // The dialog field is reached through FingerprintDialog.this because the
                    // callback's own dialog parameter hides it.
                    FrameLayout frameLayout = FingerprintDialog.this.dialog.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(frameLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
                    FingerprintDialog.this.dialog.setDismissable(true);
                    fingerprintHelper = new FingerprintHelper();
                    fingerprintHelper.start(activity, FingerprintDialog.this);
                    authenticating = true;
                } catch (Exception e) {
                    Logger.error(TAG, "show: Can not expand", e);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The helper is stopped and all references are dropped, so callbacks that arrive
                // after dismissal hit the null checks and are ignored.
                if (fingerprintHelper != null) {
                    fingerprintHelper.stop();
                }
                fingerprintHelper = null;
                passwordButton = null;
                statusView = null;
                FingerprintDialog.this.activity = null;
                FingerprintDialog.this.listener = null;
                authenticating = false;
            }
        });
        // These fields are assigned after the listeners are attached, which works because the
        // listeners only use them once the dialog is shown.
        this.activity = activity;
        this.listener = listener;
        bindViews(view);
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (statusView != null) {
            statusView.setText(errString);
        }
        if (listener != null) {
            listener.onError(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (statusView != null && activity != null) {
            // The failure text is a string resource, so the activity is needed to look it up; once
            // it has been released, the text stays unchanged.
            statusView.setText(activity.getString(R.string.fingerprint_failed));
        }
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (statusView != null) {
            statusView.setText(helpString);
        }
        if (listener != null) {
            listener.onHelp(helpMsgId, helpString);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        if (listener != null) {
            listener.onSucceeded(result);
        }
    }

    protected void bindViews(View v) {
        statusView = (TextView) v.findViewById(R.id.tv_fingerprint_status);
        passwordButton = v.findViewById(R.id.btnLoginByPassword);
        // clickListener is a field initializer, so it is already set before the constructor body
        // calls this method.
        passwordButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After a release or dismissal the activity is null, so taps are ignored.
            if (activity == null) {
                return;
            }
            switch (view.getId()) {
                // The password button, like any other id, falls through to release().
                case R.id.btnLoginByPassword:
                default: {
                    release();
                }
                break;
            }
        }
    };

    /**
     * Dismissing the sheet also fires the dismiss listener; setting dialog to null afterwards
     * makes a later showDialog do nothing, so the object cannot be shown again.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (this.fingerprintHelper != null) {
            this.fingerprintHelper.stop();
        }
        listener = null;
        fingerprintHelper = null;
        passwordButton = null;
        statusView = null;
        this.activity = null;
    }

    public interface FingerprintCallback {
        void onError(int messageId, CharSequence errorString);

        void onSucceeded(FingerprintManagerCompat.AuthenticationResult result);

        void onHelp(int messageId, CharSequence helpString);

        void onFailed();
    }
}
