/*
 * Hosts one of two upload pages in frame_content. The page is chosen by the int extra TYPE and
 * afterwards by the tab bar: position 0 shows UploadVideoDeviceFragment, position 1 shows
 * UploadVideoYoutubeFragment. onVideoUploaded opens the current channel when there is one, then
 * closes this screen.
 */
package com.jalrolix.mocha.ui.tabvideo.activity.uploadVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.tabvideo.bridge.VideoTabView;
import app.video.service.VideoService2;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.tabvideo.BaseActivity;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDeviceFragment;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes.UploadVideoYoutubeFragment;

import javax.inject.Inject;

/**
 * Posts a video to the user's channel: a file from the device (type 1, the default) or a YouTube
 * link (type 2), one tab each.
 */
public class UploadVideoActivity extends BaseActivity {
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_YOUTUBE = 2;

    @Inject
    VideoService2 videoService;
    @Inject
    VideoTabView videoTabView;

    public static void start(Activity activity) {
        start(activity, TYPE_DEVICE);
    }

    public static void start(Activity activity, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, UploadVideoActivity.class);
            intent.putExtra("TYPE", type);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injector.inject(this);
        setContentView(R.layout.activity_upload_video);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.upload_from_device));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.upload_from_youtube));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 0 means device and every other position means YouTube; with two
                // tabs, that is position 1.
                showPage(tab.getPosition() == 0 ? TYPE_DEVICE : TYPE_YOUTUBE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A missing extra gives the device page; showPage and the tab choice treat any value other
        // than TYPE_YOUTUBE the same way.
        int type = getIntent().getIntExtra("TYPE", TYPE_DEVICE);
        TabLayout.Tab tab = tabLayout.getTabAt(type == TYPE_YOUTUBE ? 1 : 0);
        // addTab already selected the first tab before the listener existed. So for the device
        // type, select() only reaches onTabReselected, which does nothing.
        if (tab != null) tab.select();
        // After recreation, the FragmentManager puts the last page back in frame_content itself,
        // so a page is added here only on a first start.
        if (savedInstanceState == null) showPage(type);
    }

    private void showPage(int type) {
        // Each switch creates a new fragment that replaces the old one, so input on the other tab
        // is not kept.
        Fragment fragment = type == TYPE_YOUTUBE ? new UploadVideoYoutubeFragment() : new UploadVideoDeviceFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The video is on its way: the user's channel opens, where it will appear.
     */
    public void onVideoUploaded() {
        // With no current channel, the screen just closes.
        if (videoTabView.getCurrentChannel() != null) {
            videoTabView.openChannel(this, videoTabView.getCurrentChannel());
        }
        finish();
    }
}
