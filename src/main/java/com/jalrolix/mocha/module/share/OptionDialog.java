package com.jalrolix.mocha.module.share;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * The bottom sheet the share and option menus are shown in. While it is showing, a keyboard
 * listener set on it is told when the soft keyboard of its activity opens or closes.
 */
public class OptionDialog extends BottomSheetDialog {
    private final Activity activity;
    private KeyboardVisibilityEventListener keyboardListener;
    private Unregistrar keyboardRegistration;

    public OptionDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setKeyboardListener(KeyboardVisibilityEventListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void show() {
        super.show();
        if (keyboardListener != null && keyboardRegistration == null && !activity.isFinishing()) {
            keyboardRegistration = KeyboardVisibilityEvent.registerEventListener(activity, keyboardListener);
        }
    }

    @Override
    public void dismiss() {
        if (keyboardRegistration != null) {
            keyboardRegistration.unregister();
            keyboardRegistration = null;
        }
        super.dismiss();
    }
}
