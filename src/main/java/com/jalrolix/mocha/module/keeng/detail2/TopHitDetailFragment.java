/*
 * Shows a collapsing header with a blurred cover and play and shuffle buttons over a tabbed pager
 * of a top-hit topic's songs, videos and albums. onActivityCreated takes the topic from the
 * arguments, sets up the toolbar and, after a delay, calls loadTopic. loadTopic asks the API for
 * the full topic and then setupClickListeners builds the pager and button handlers. If the request
 * fails, the topic from the arguments is used instead. onPageScrolled and onOffsetChanged share
 * currentPage, hasSongs and headerState to decide when the two buttons are visible. Both buttons
 * play only the items already loaded in the first page's SongTopHitFragment.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.AppBarStateListener.AppBarState;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.adapter.ViewPagerDetailAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestTopicModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;
import java.util.Random;

public class TopHitDetailFragment extends BaseKeengFragment implements ViewPager.OnPageChangeListener,
        AppBarLayout.OnOffsetChangedListener {
    private ViewPagerDetailAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private ImageView coverImage;
    private View playButton;
    private Topic topic;
    private ProgressBar progressBar;
    private ImageView shuffleButton;

    // Header state
    private AppBarState headerState = AppBarState.IDLE;
    /**
     * Stays -1 until onPageScrolled first reports a page; onResume restores the page only once it
     * is 0 or more.
     */
    private int currentPage = -1;
    /**
     * Set in setupViewPager. True means page 0 holds the song list, so the buttons are allowed
     * only on that page.
     */
    private boolean hasSongs;

    public static TopHitDetailFragment newInstance() {
        Bundle args = new Bundle();
        TopHitDetailFragment fragment = new TopHitDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupClickListeners() {
        try {
            // Hides the spinner that loadTopic showed, on both the success and the error path.
            progressBar.setVisibility(View.GONE);
            setupViewPager(viewPager);

            if (topic != null) {
                ImageBusiness.loadBlurredImage(coverImage, topic.getCover());

                shuffleButton.setOnClickListener(v -> {
                    // Only page 0 can hold SongTopHitFragment, so taps on other pages do nothing.
                    if (currentPage == 0 && pagerAdapter != null && activity != null) {
                        try {
                            Fragment f = pagerAdapter.getItem(currentPage);
                            if (f instanceof SongTopHitFragment) {
                                SongTopHitFragment fr = ((SongTopHitFragment) f);
                                List<AllModel> items = fr.getItems();
                                if (!items.isEmpty()) {
                                    PlayingList playingList = new PlayingList(items, 10, 15);
                                    playingList.setId(topic.getId());
                                    playingList.setName(topic.getName());
                                    // Picks a random start index in the range 0 to size - 1. For
                                    // 20 items, the start is 0 to 19.
                                    int rand = new Random().nextInt(items.size());
                                    activity.playListWithRange(playingList, rand, 0, 1);
                                }
                            }
                        } catch (Exception e) {
                            KeengLogger.error(TAG, e);
                        }
                    }
                });

                if (playButton != null) {
                    playButton.setOnClickListener(v -> {
                        if (currentPage == 0 && pagerAdapter != null && activity != null) {
                            try {
                                Fragment f = pagerAdapter.getItem(currentPage);
                                if (f instanceof SongTopHitFragment) {
                                    SongTopHitFragment fr = ((SongTopHitFragment) f);
                                    List<AllModel> items = fr.getItems();
                                    if (!items.isEmpty()) {
                                        PlayingList playingList = new PlayingList(items, 10, 15);
                                        playingList.setId(topic.getId());
                                        playingList.setName(topic.getName());
                                        // Unlike shuffle, play always starts from the first item.
                                        activity.playListWithRange(playingList, 0, 0, 0);
                                    }
                                }
                            } catch (Exception e) {
                                KeengLogger.error(TAG, e);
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

    private void loadTopic() {
        progressBar.setVisibility(View.VISIBLE);
        // The success callback replaces topic with the server's version. A null result closes the
        // screen, even though the argument topic was valid.
        new KeengApi().loadTophit(topic.getId(), new Response.Listener<RestTopicModel>() {
            @Override
            public void onResponse(RestTopicModel response) {
                topic = response.getData();
                if (topic == null) {
                    // Goes back only on a null body. The error callback below keeps the argument
                    // topic and still builds the pager.
                    goBack();
                } else {
                    setupClickListeners();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KeengLogger.error(TAG, error);
                setupClickListeners();
            }
        });
    }

    private void setupToolbar() {
        //wait for view created
        if (collapsingToolbar == null) return;
        collapsingToolbar.setTitleEnabled(false);
        toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_v5_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        if (appBar != null) appBar.setExpanded(true);
    }

    /**
     * The call is wrapped in a try so that a call made before the pager exists is logged rather
     * than thrown.
     */
    public void setCurrentPage(int position) {
        try {
            viewPager.setCurrentItem(position);
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getArguments() != null) {
                topic = (Topic) getArguments().getSerializable("DATA");
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
        // Without a topic there is nothing to load, so the screen closes at once.
        if (topic == null) {
            goBack();
        } else {
            setupToolbar();
            /* Load the topic after a short delay */
            new Handler().postDelayed(TopHitDetailFragment.this::loadTopic, 250);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) return null;
        progressBar = view.findViewById(R.id.progress_bar);
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        toolbar = view.findViewById(R.id.main_toolbar);
        collapsingToolbar = view.findViewById(R.id.main_collapsing);

        appBar = (AppBarLayout) view.findViewById(R.id.main_appbar);
        // The fragment listens to the header offset so onOffsetChanged can show or hide the play
        // button.
        appBar.addOnOffsetChangedListener(TopHitDetailFragment.this);
        coverImage = (ImageView) view.findViewById(R.id.imvCover);

        shuffleButton = view.findViewById(R.id.btnShuffle);
        playButton = view.findViewById(R.id.button_play);
        return view;
    }

    @Override
    public void onDetach() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        pagerAdapter = null;
        // Cancels any tophit request still waiting, so its callbacks do not touch this fragment
        // after it detaches.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getTophit");
        super.onDetach();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            // The play button is changed only on the move into a state, not on every offset event
            // within it.
            if (headerState != AppBarState.EXPANDED) {
                if (currentPage == 0 && hasSongs) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }
            headerState = AppBarState.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (headerState != AppBarState.COLLAPSED) {
                playButton.setVisibility(View.GONE);
            }
            headerState = AppBarState.COLLAPSED;
        } else {
            if (headerState != AppBarState.IDLE) {
                playButton.setVisibility(View.GONE);
            }
            headerState = AppBarState.IDLE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        // positionOffset is exactly 0 only when the pager rests on a page. During a swipe from
        // page 0 to page 1 it is above 0, so both buttons hide.
        if (currentPage == 0 && hasSongs && Float.compare(positionOffset, 0) == 0) { // Only shown while settled on the first page
            shuffleButton.setVisibility(View.VISIBLE);
            if (headerState == AppBarState.EXPANDED) {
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
        // Returns the pager to the last page seen.
        if (currentPage >= 0) {
            setCurrentPage(currentPage);
        }
    }

    @Override
    public String createTag() {
        return "TopHitDetailFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_detail;
    }

    /**
     * Adds tabs in a fixed order of songs, videos, then albums, one for each kind with a count
     * above zero. So page 0 is the song list only when the topic has songs.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new ViewPagerDetailAdapter(getChildFragmentManager());

        int numtab = 0;
        if (topic != null) {
            if (topic.getTotalSongs() > 0) {
                pagerAdapter.addFragment(SongTopHitFragment.newInstance(topic, 1),
                        getString(R.string.song));
                hasSongs = true;
                numtab++;
            } else {
                hasSongs = false;
            }
            if (topic.getTotalVideos() > 0) {
                pagerAdapter.addFragment(ChildTopHitDetailFragment.newInstance(topic,
                        3), getString(R.string.video_mv));
                numtab++;
            }
            if (topic.getTotalAlbums() > 0) {
                pagerAdapter.addFragment(ChildTopHitDetailFragment.newInstance(topic,
                        2), getString(R.string.album_keeng));
                numtab++;
            }
        }

        // The offscreen limit of numtab - 1 keeps every page alive. For example, 3 tabs give a
        // limit of 2. A single tab hides the tab strip.
        if (numtab > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setOffscreenPageLimit(numtab - 1);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        if (numtab == 0) {
            // With no songs, videos or albums, one empty page is added so the pager is not left
            // without pages.
            pagerAdapter.addFragment(EmptyFragment.newInstance(), "");
        }
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }
}
