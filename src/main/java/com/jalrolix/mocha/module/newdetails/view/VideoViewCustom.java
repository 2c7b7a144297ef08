package com.jalrolix.mocha.module.newdetails.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The slot of an article in which its video plays: the shared player view is moved into it.
 */
public class VideoViewCustom extends FrameLayout {

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
