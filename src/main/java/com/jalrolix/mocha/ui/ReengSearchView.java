/*
 * An edit text that init, called from both constructors, keeps to one line, with search set as its
 * keyboard action, so callers that listen for the editor action can start a search.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/** The one-line search field of the action bars and search dialogs. */
public class ReengSearchView extends AppCompatEditText {
    public ReengSearchView(Context context) {
        super(context);
        init();
    }

    public ReengSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
