package com.jalrolix.mocha.ui.tokenautocomplete;

import android.content.Context;
import android.util.AttributeSet;

public class TagsCompletionView extends androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView {
    public TagsCompletionView(Context context) {
        super(context);
    }

    public TagsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
