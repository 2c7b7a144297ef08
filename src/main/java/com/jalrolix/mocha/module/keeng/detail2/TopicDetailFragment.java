/*
 * Shows one topic: it takes the topic passed under the "DATA" argument, fetches the full topic 250
 * ms later, and builds a ViewPager with a tab for each kind of content the topic has: songs,
 * videos and albums. The play and shuffle buttons act only on the song tab, which is always first
 * when present. Their visibility comes from three shared fields: `currentPage` (updated by page
 * scrolling), `hasSongs` (set while building tabs) and `appBarState` (updated by the collapsing
 * app bar). If the fetch fails, the screen is still built from the topic passed in.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.AppBarStateListener;
import com.jalrolix.mocha.module.keeng.adapter.ViewPagerDetailAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;
import java.util.Random;

public class TopicDetailFragment extends BaseKeengFragment implements ViewPager.OnPageChangeListener, AppBarLayout.OnOffsetChangedListener {

    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private ImageView coverImage;
    private ImageView shuffleButton;
    private View playButton;
    private Topic topic;
    private ViewPagerDetailAdapter adapter;
    /**
     * Starts as IDLE, so the first offset callback at offset 0 counts as a change to EXPANDED and
     * sets the play button's visibility.
     */
    private AppBarStateListener.AppBarState appBarState = AppBarStateListener.AppBarState.IDLE;
    /**
     * Stays -1 until the pager reports a scroll. onResume only restores a page once this is 0 or
     * more.
     */
    private int currentPage = -1;
    /**
     * Set while building tabs. True means page 0 is the song tab.
     */
    private boolean hasSongs;

    public static TopicDetailFragment newInstance() {
        Bundle args = new Bundle();
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after both a successful and a failed fetch, so the progress bar is always hidden and a
     * pager is always built. Any exception during binding is logged, and the remaining steps are
     * skipped.
     */
    private void bindTopicViews() {
        try {
            progressBar.setVisibility(View.GONE);
            setupViewPager(viewPager);
            if (topic != null) {
                // The topic id, cast to int, is passed as the index for choosing the cover slide.
                ImageBusiness.loadSlideByIndex(topic.getCover(), coverImage, (int) topic.getId());
                //shuffle
                shuffleButton.setOnClickListener(view -> {
                    if (currentPage == 0 && adapter != null) {
                        //shuffle song list when song tab active
                        if (activity != null) {
                            try {
                                Fragment fragment = adapter.getItem(currentPage);
                                if (fragment instanceof SongTopicFragment) {
                                    List<AllModel> mediaList = ((SongTopicFragment) fragment).getItems();
                                    if (!mediaList.isEmpty()) {
                                        PlayingList list = new PlayingList(mediaList, 10, 11);
                                        list.setId(topic.getId());
                                        list.setName(topic.getName());
                                        int index = new Random().nextInt(mediaList.size());
                                        activity.playListWithRange(list, index, 0, 1);
                                    }
                                }
                            } catch (Exception e) {
                                KeengLogger.error(TAG, e);
                            }
                        }
                    }
                });
                if (playButton != null) {
                    // Same guard as shuffle, but always starts playback from the first song.
                    playButton.setOnClickListener(view -> {
                        if (currentPage == 0 && adapter != null) {
                            if (activity != null) {
                                try {
                                    Fragment fragment = adapter.getItem(currentPage);
                                    if (fragment instanceof SongTopicFragment) {
                                        List<AllModel> mediaList = ((SongTopicFragment) fragment).getItems();
                                        if (!mediaList.isEmpty()) {
                                            PlayingList list = new PlayingList(mediaList, 10, 11);
                                            list.setId(topic.getId());
                                            list.setName(topic.getName());
                                            activity.playListWithRange(list, 0, 0, 0);
                                        }
                                    }
                                } catch (Exception e) {
                                    KeengLogger.error(TAG, e);
                                }
                            }
                        }
                    });
                }
            }
        } catch (IllegalStateException e) {
            KeengLogger.error(TAG, e);
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    /**
     * On success the response replaces `topic`, and empty data sends the user back. On error the
     * topic from the arguments is bound, so tabs come from its counts.
     */
    private void fetchTopic() {
        progressBar.setVisibility(View.VISIBLE);
        new KeengApi().loadTopic(topic.getId(), restModel -> {
            topic = restModel.getData();
            if (this.topic == null) {
                goBack();
            } else {
                bindTopicViews();
            }
        }, error -> {
            KeengLogger.error(TAG, error);
            bindTopicViews();
        });
    }

    /**
     * Returns early when the collapsing toolbar is absent, so nothing else is set up. Otherwise
     * the app bar starts expanded, which the offset callback then reports as the EXPANDED state.
     */
    private void setupToolbar() {
        if (collapsingToolbar == null) return;
        collapsingToolbar.setTitleEnabled(false);
        toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_v5_back_white));
        toolbar.setNavigationOnClickListener(view -> goBack());
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
    }

    /**
     * Exceptions from switching pages are logged instead of propagated.
     */
    public void selectPage(int page) {
        try {
            viewPager.setCurrentItem(page);
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing or wrongly typed argument leaves `topic` null, and the screen then closes.
        try {
            if (getArguments() != null) {
                topic = (Topic) getArguments().getSerializable("DATA");
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
        if (topic == null) {
            goBack();
            return;
        }
        setupToolbar();
        Handler handler = new Handler();
        // Fetching starts 250 ms after the activity is created.
        handler.postDelayed(this::fetchTopic, 250);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class returns no view, this stops before any lookups.
        if (view == null) return null;
        progressBar = view.findViewById(R.id.progress_bar);
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        toolbar = view.findViewById(R.id.main_toolbar);
        collapsingToolbar = view.findViewById(R.id.main_collapsing);
        appBarLayout = view.findViewById(R.id.main_appbar);
        // Registers this fragment so onOffsetChanged tracks the app bar's collapse state.
        appBarLayout.addOnOffsetChangedListener(this);
        coverImage = view.findViewById(R.id.imvCover);
        shuffleButton = view.findViewById(R.id.btnShuffle);
        playButton = view.findViewById(R.id.button_play);
        return view;
    }

    @Override
    public void onDetach() {
        // Detaching the pager adapter and cancelling pending topic requests happen before the base
        // detach.
        if (viewPager != null) viewPager.setAdapter(null);
        adapter = null;
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getTopic");
        super.onDetach();
    }

    /**
     * Offset 0 means expanded. An absolute offset at or beyond the total scroll range means
     * collapsed, and anything in between is idle. For example, with a range of 300, an offset of
     * -300 is collapsed and -120 is idle. The play button changes only on a state change, and it
     * is shown only when expanded on the song tab.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (appBarState != AppBarStateListener.AppBarState.EXPANDED) {
                if (currentPage == 0 && hasSongs) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }
            appBarState = AppBarStateListener.AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (appBarState != AppBarStateListener.AppBarState.COLLAPSED) {
                playButton.setVisibility(View.GONE);
            }
            appBarState = AppBarStateListener.AppBarState.COLLAPSED;
        } else {
            if (appBarState != AppBarStateListener.AppBarState.IDLE) {
                playButton.setVisibility(View.GONE);
            }
            appBarState = AppBarStateListener.AppBarState.IDLE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The buttons appear only when the pager rests exactly on page 0 with songs. Midway
        // through a swipe from 0 to 1, at offset 0.4, both are hidden. The play button also needs
        // the app bar to be expanded.
        currentPage = position;
        if (currentPage == 0 && hasSongs && Float.compare(positionOffset, 0.0f) == 0) {
            shuffleButton.setVisibility(View.VISIBLE);
            if (appBarState == AppBarStateListener.AppBarState.EXPANDED) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        } else {
            shuffleButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns the pager to the last page it reported.
        if (currentPage >= 0) {
            selectPage(currentPage);
        }
    }

    /**
     * Adds tabs in a fixed order (songs, videos, albums), each only when its count is above zero.
     * With 3 tabs, the offscreen limit is 2, so every page stays loaded. The tab strip shows only
     * with more than one tab. With no tabs, an EmptyFragment is added so the pager still has a
     * page.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerDetailAdapter(getChildFragmentManager());
        int totalTab = 0;
        if (topic != null) {
            if (topic.getTotalSongs() > 0) {
                //set page
                adapter.addFragment(SongTopicFragment.newInstance(topic, 1), getString(R.string.song));
                hasSongs = true;
                totalTab++;
            } else hasSongs = false;
            if (topic.getTotalVideos() > 0) {
                adapter.addFragment(ChildTopicDetailFragment.newInstance(topic, 3), getString(R.string.video_mv));
                totalTab++;
            }
            if (topic.getTotalAlbums() > 0) {
                adapter.addFragment(ChildTopicDetailFragment.newInstance(topic, 2), getString(R.string.album_keeng));
                totalTab++;
            }
        }
        if (totalTab > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setOffscreenPageLimit(totalTab - 1);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        if (totalTab == 0) {
            adapter.addFragment(EmptyFragment.newInstance(), "");
        }
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String createTag() {
        return "TopicDetailFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_detail;
    }
}
