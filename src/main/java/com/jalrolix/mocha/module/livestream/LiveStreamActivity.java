package com.jalrolix.mocha.module.livestream;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.view.NonSwipeableViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The live-stream screen: the video frame with its cover image and controller, and a pager of
 * comments under it; its views are bound by LiveStreamActivity_ViewBinding.
 */
public class LiveStreamActivity extends BaseSlidingFragmentActivity {
    ImageView ivVideo;
    FrameLayout frVideo;
    FrameLayout frController;
    NonSwipeableViewPager pagerComment;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
