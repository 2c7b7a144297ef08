/*
 * Shows a bottom sheet that holds a ShareHandle from FeatureFlags.attach while it is visible and
 * releases that handle when it is dismissed. The attach happens in show, and only when both the
 * activity and the content are non-null. The activity is kept only when the given context is a
 * BaseSlidingFragmentActivity.
 */
package com.jalrolix.mocha.ui.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import c.g.b.menu.Logger;

import sharing.core.session.handle.FeatureFlags;
import sharing.core.session.handle.ShareContent;
import sharing.core.session.handle.ShareHandle;

public class ShareBottomDialog extends BottomSheetDialog {
    protected BaseSlidingFragmentActivity activity;
    private ShareHandle handle;
    private ShareContent content;

    public ShareBottomDialog(@NonNull Context context) {
        super(context, R.style.style_bottom_sheet_dialog_v2);
        // With any other context, activity stays null and show never attaches a handle.
        if(context instanceof BaseSlidingFragmentActivity) {
            this.activity = (BaseSlidingFragmentActivity) context;
        }
    }

    /**
     * This returns null when the sheet container is missing or the lookup throws; such exceptions
     * are printed, not rethrown.
     */
    @Nullable
    public BottomSheetBehavior findSheetBehavior() {
        BottomSheetBehavior bottomSheetBehavior = null;
        try {
            FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.design_bottom_sheet);
            if (frameLayout != null) {
                bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottomSheetBehavior;
    }

    @Override
    public void dismiss() {
        Logger.info("ShareBottomDialog", "dismiss");
        if (handle != null) {
            // The handle is released before the dialog itself is dismissed.
            handle.release();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // The attach happens after super.show, so the window is already showing; each call
        // replaces the stored handle.
        super.show();
        if (activity != null && content != null) {
            handle = FeatureFlags.attach(activity, content);
        }
    }
}
