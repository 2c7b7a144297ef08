/*
 * Puts a ViewPager with LibraryPagerAdapter under a TabLayout. setupWithViewPager builds the tabs
 * from getPageTitle and keeps tab and page in step. Each page is a VideoLibraryFragment whose
 * arguments carry the SaveLaterOption value of its tab.
 */
package com.jalrolix.mocha.ui.tabvideo.activity.videoLibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.message.SaveLaterOption;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.tabvideo.BaseActivity;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryFragment;

/**
 * The user's video library: the saved videos and the watch-later videos, one tab each.
 */
public class TabVideoLibraryActivity extends BaseActivity {

    public static void start(Context context) {
        // A null context starts nothing.
        if (context != null) {
            context.startActivity(new Intent(context, TabVideoLibraryActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_video_library);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager.setAdapter(new LibraryPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private class LibraryPagerAdapter extends FragmentPagerAdapter {

        LibraryPagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches RESUMED
            // and the other stays STARTED, so onResume work runs for the visible list only.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // getItem is only called when the FragmentManager holds no fragment for the position
            // yet, so fixed arguments are enough here. After recreation, the earlier fragments and
            // their arguments come back.
            VideoLibraryFragment fragment = new VideoLibraryFragment();
            fragment.setArguments(VideoLibraryFragment.newArguments(
                    position == 0 ? SaveLaterOption.SAVED.VALUE : SaveLaterOption.LATER.VALUE));
            return fragment;
        }

        @Override
        public int getCount() {
            // The count, the titles and the positions in getItem must agree: 0 is saved and 1 is
            // watch-later.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.video_saved : R.string.video_watch_later);
        }
    }
}
