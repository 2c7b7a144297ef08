/*
 * A tag completion field that can rewrite the IME action offered to the keyboard. After
 * setEditerAction enables it, onCreateInputConnection swaps the current action for the given mask.
 * It also clears IME_FLAG_NO_ENTER_ACTION, which multi-line fields set, so the action key is shown
 * instead of a newline. From Lollipop on, drop-down backgrounds are loaded through ContextCompat.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.helper.AndroidVersionHelper;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;

public class MultiLineEdittextTag extends TagsCompletionView {

    private boolean customImeOptions = false;
    private int imeOptionsMask;

    public MultiLineEdittextTag(Context context) {
        super(context);
    }

    public MultiLineEdittextTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineEdittextTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);

        if (customImeOptions) {

            // The low byte is the action part of imeOptions, the same bits as
            // EditorInfo.IME_MASK_ACTION.
            int imeActions = outAttrs.imeOptions & 0xff;

            // The swap happens only when the current action shares a bit with the mask. For
            // example, current DONE (6) with mask SEND (4): 6 & 4 = 4, the XOR clears 6 and the OR
            // sets 4. Current NONE (1) with mask SEND leaves the options unchanged.
            if ((imeActions & imeOptionsMask) != 0) {
                outAttrs.imeOptions ^= imeActions;
                outAttrs.imeOptions |= imeOptionsMask;
            }
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }

        return connection;
    }

    @Override
    public void setDropDownBackgroundResource(@DrawableRes int id) {
        if (AndroidVersionHelper.isLollipopOrLater()) {
            setDropDownBackgroundDrawable(ContextCompat.getDrawable(getContext(), id));
        } else {
            super.setDropDownBackgroundResource(id);
        }
    }

    /**
     * Takes effect the next time an input connection is created.
     */
    public void setEditerAction(boolean customImeOptions, int imeOptionsMask) {
        this.customImeOptions = customImeOptions;
        this.imeOptionsMask = imeOptionsMask;
    }

}
