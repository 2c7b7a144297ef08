package com.jalrolix.mocha.ui;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** A bottom sheet whose content can be made (or not) dismissable by a tap outside or a drag. */
public class ContentBottomSheetDialog extends BottomSheetDialog {
    public ContentBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setDismissable(boolean dismissable) {
        setCancelable(dismissable);
        setCanceledOnTouchOutside(dismissable);
        getBehavior().setHideable(dismissable);
    }

    /** While true the sheet opens expanded and skips its collapsed (peek) state. */
    public void setExpanded(boolean expanded) {
        getBehavior().setSkipCollapsed(expanded);
        if (expanded) {
            getBehavior().setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
