/*
 * Shows an artist page: a cover image and title, a count line with a listen-all action, and a
 * pager of ChildSingerFragment tabs for songs, MVs and albums, plus an info tab when the artist
 * has info text. It starts from the Topic passed under "DATA", waits 250 ms, fetches the full
 * artist with KeengApi.loadSinger and then binds the page; if the request fails it binds with the
 * Topic it already has. currentPage selects which total updateCounts shows, and children report
 * refreshed Topic data back through onSingerUpdated. The hosting activity must be a
 * TabKeengActivity, because onAttach casts to it.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.adapter.ViewPagerDetailAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;

public class SingerFragment extends BaseKeengFragment implements ViewPager.OnPageChangeListener , ChildSingerFragment.SingerListener{

    private View backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ImageView coverImage;
    private ProgressBar progressBar;
    private TextView countView, titleView;
    private TextView listenAllView;

    private Topic topic;
    private ViewPagerDetailAdapter pagerAdapter;
    private TabKeengActivity tabKeengActivity;

    /**
     * -1 until the pager reports a scroll; selectTab ignores negative values.
     */
    private int currentPage = -1;

    /**
     * The caller is expected to put a Topic under "DATA"; without one onActivityCreated goes back.
     */
    public static SingerFragment newInstance(Bundle args) {
        SingerFragment fragment = new SingerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after loadSinger answers. While currentPage is still -1, updateCounts falls to its
     * default case and changes nothing until the pager first reports a scroll.
     */
    private void bindData() {
        try {
            progressBar.setVisibility(View.GONE);
            setupPager(viewPager);
            updateCounts();

            if (topic != null) {

                // The singer id is cast to int and passed as the slide index for the cover.
                ImageBusiness.loadSlideByIndex(topic.getCover(), coverImage, (int) topic.getSingerId());
                titleView.setText(topic.getName());
            }

            if (listenAllView != null)
                listenAllView.setOnClickListener(v -> {
                    // Listen-all only acts on the songs tab (index 0); the other tabs hide the
                    // view in updateCounts.
                    if (currentPage == 0 && pagerAdapter != null && tabKeengActivity != null) {
                        try {
                            Fragment fragment = pagerAdapter.getItem(currentPage);
                            if (fragment instanceof ChildSingerFragment) {

                                List<AllModel> items = ((ChildSingerFragment) fragment).getItems();
                                // An empty song list starts nothing.
                                if (!items.isEmpty()) {
                                    PlayingList playingList = new PlayingList(items, 0, 5);
                                    tabKeengActivity.playListWithRange(playingList, 0, 0, 0);
                                }
                            }
                        } catch (Exception e) {
                            KeengLogger.error(TAG, e);
                        }
                    }
                });

        } catch (IllegalStateException e) {
            KeengLogger.error(TAG, e);
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public String createTag() {
        return SingerFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_singer;
    }

    /**
     * Needs a non-null topic, which onActivityCreated checks before posting this call.
     */
    private void loadSinger() {
        progressBar.setVisibility(View.VISIBLE);

        KeengApi api = new KeengApi();
        api.loadSinger(topic.getSingerId(),
                response -> {
                    // The response replaces the argument Topic; if the response carries no data,
                    // the screen goes back instead of binding.
                    topic = response.getData();
                    if (topic == null) {
                        goBack();
                    } else {
                        bindData();
                    }
                },
                error -> {
                    KeengLogger.error(TAG, error);
                    // A failed request still binds the page, using the Topic from the arguments.
                    bindData();
                });
    }

    private void updateCounts() {

        // Called from async and child callbacks, so getString would fail once the fragment is no
        // longer added.
        if (!isAdded()) return;

        // 0 is songs, 1 MVs, 2 albums and 3 the info tab, which has no count; for example,
        // totalVideos 1 gives the singular MV text and 0 hides the count.
        switch (currentPage) {
            case 0:
                long totalSong = topic.getTotalSongs();
                if (totalSong < 1) {
                    countView.setVisibility(View.GONE);
                } else {
                    listenAllView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);

                    // Exactly one uses the singular string; larger totals use the plural one.
                    if (totalSong == 1) {
                        countView.setText(getString(R.string.music_total_song, totalSong));
                    } else {
                        countView.setText(getString(R.string.music_total_songs, totalSong));
                    }
                }

                break;

            case 1:
                listenAllView.setVisibility(View.GONE);

                long totalVideo = topic.getTotalVideos();
                if (totalVideo < 1) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);


                    if (totalVideo == 1) {
                        countView.setText(getString(R.string.total_mv, totalVideo));
                    } else {
                        countView.setText(getString(R.string.total_mvs, totalVideo));
                    }
                }

                break;

            case 2:
                listenAllView.setVisibility(View.GONE);

                long totalAlbum = topic.getTotalAlbums();
                if (totalAlbum < 1) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);

                    if (totalAlbum == 1) {
                        countView.setText(getString(R.string.music_total_album, totalAlbum));
                    } else {
                        countView.setText(getString(R.string.music_total_albums, totalAlbum));
                    }
                }

                break;


            case 3:
                listenAllView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    public void selectTab(int i) {
        try {
            // A negative index is skipped, so onResume before any scroll leaves the pager where it
            // is.
            if (i >= 0)
                viewPager.setCurrentItem(i);
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void onSingerUpdated(Topic topic) {
        this.topic = topic;
        updateCounts();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (getArguments() != null)
                topic = (Topic) getArguments().getSerializable("DATA");
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }

        if (topic == null) {
            goBack();
            return;
        }

        // backButton was found in onCreateView, which runs before this method.
        backButton.setOnClickListener(view -> goBack());

        // loadSinger runs 250 ms later on the looper of the thread that calls this method.
        new Handler().postDelayed(this::loadSinger, 250);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is of any other type.
        tabKeengActivity = (TabKeengActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null)
            return null;

        progressBar = view.findViewById(R.id.progress_bar);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        coverImage = view.findViewById(R.id.imvCover);
        countView = view.findViewById(R.id.tv_count);
        titleView = view.findViewById(R.id.tvTitleToolbar);
        listenAllView = view.findViewById(R.id.tv_listen_all);
        backButton = view.findViewById(R.id.iv_back);

        return view;
    }

    @Override
    public void onDetach() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }

        pagerAdapter = null;
        // Cancels outstanding getSinger requests by their path.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getSinger");
        super.onDetach();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // currentPage is tracked here, not in onPageSelected; position is the leftmost visible
        // page, so the count updates during a swipe.
        currentPage = position;
        updateCounts();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        selectTab(currentPage);
    }

    private void setupPager(ViewPager vp) {
        pagerAdapter = new ViewPagerDetailAdapter(getChildFragmentManager());
        // Counts only the three content tabs (0 or 3); it decides whether the tab bar is shown and
        // sets the offscreen limit.
        int page = 0;

        if (topic != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("DATA", topic);
            bundle.putInt("type", 1);
            pagerAdapter.addFragment(ChildSingerFragment.newInstance(bundle, this), getString(R.string.song));
            page++;
            bundle = new Bundle();
            bundle.putSerializable("DATA", topic);
            bundle.putInt("type", 3);
            pagerAdapter.addFragment(ChildSingerFragment.newInstance(bundle, this), getString(R.string.video_mv));
            page++;
            bundle = new Bundle();
            bundle.putSerializable("DATA", topic);
            bundle.putInt("type", 2);
            pagerAdapter.addFragment(ChildSingerFragment.newInstance(bundle, this), getString(R.string.album_keeng));
            page++;


            // The info tab reuses the album bundle and is not counted in the page limit
            if (!TextUtils.isEmpty(topic.getSingerInfo())) {
                new Bundle().putSerializable("DATA", topic);
                pagerAdapter.addFragment(SingerInfoFragment.newInstance(bundle), getString(R.string.channel_detail_tab_info));
            }

        }

        // With a topic, page is 3: the tabs are shown and the limit is 2, so all three content
        // pages stay alive; the info tab, when present, is a fourth page.
        if (page > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            vp.setOffscreenPageLimit(page - 1);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // Without a topic an EmptyFragment fills the pager, so the adapter is never empty.
        if (page == 0)
            pagerAdapter.addFragment(EmptyFragment.newInstance(), "");

        // This runs before setAdapter; TabLayout's default auto-refresh builds the tabs when the
        // adapter is set on the pager.
        tabLayout.setupWithViewPager(vp);
        vp.addOnPageChangeListener(this);
        vp.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }
}
