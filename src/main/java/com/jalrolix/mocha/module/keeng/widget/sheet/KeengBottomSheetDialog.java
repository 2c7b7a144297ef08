package com.jalrolix.mocha.module.keeng.widget.sheet;

import android.app.Activity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that holds a Keeng options list.
 */
public class KeengBottomSheetDialog extends BottomSheetDialog {

    public KeengBottomSheetDialog(Activity activity) {
        super(activity);
        setCanceledOnTouchOutside(true);
    }
}
