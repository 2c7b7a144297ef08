/*
 * Hosts the strangers home tab: a toolbar with back, phone, add-friend and more icons above a
 * two-page pager, where both pages are StrangerMusicFragment. The start page comes from a sticky
 * TabPositionEvent, delivered while the fragment is registered on the event bus between onAttach
 * and onDetach, or else from the POSITION argument. Posting a song for listen together starts at
 * the add-friend icon and goes through a confirmation, SearchSongActivity and onActivityResult to
 * StrangerMusicManager. StrangerMusicManager then calls onPostSucceeded, which switches pages and
 * hands the returned list to that page. The more icon opens a bottom-sheet menu whose items open
 * settings screens or the search screen.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.SearchSongActivity;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.adapter.menu.MenuAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.module.keeng.eventbus.EventBusHelper;
import app.call.StrangerMusicManager;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.dialog.ShareBottomDialog;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class TabStrangerFragment extends BaseHomeFragment implements StrangerMusicManager.StrangerPostCallback {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.tv_tab_name)
    AppCompatTextView tvTabTitle;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.icBackToolbar)
    AppCompatImageView icBack;
    @BindView(R.id.ivPhoneStranger)
    AppCompatImageView ivPhoneStranger;
    @BindView(R.id.ivAddFriend)
    AppCompatImageView ivAddFriend;
    @BindView(R.id.iv_more)
    AppCompatImageView ivMore;
    private FragmentPagerItemAdapter pagerAdapter;
    private ApplicationController application;
    private StrangerMusicManager strangerMusicManager;
    /**
     * The page to show when initViews runs; the sticky event may set it before the view exists.
     */
    private int position = 0;
    private ShareBottomDialog moreDialog;
    /**
     * Reused across menu openings and rebuilt on each one.
     */
    private ArrayList<ListItem> menuItems;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering delivers the latest sticky TabPositionEvent right away, and that event can
        // set position.
        EventBusHelper.getEventBus().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = ApplicationController.getInstance();
        strangerMusicManager = application.getStrangerMusicManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBusHelper.getEventBus().unregister(this);
    }

    /**
     * Sticky, with main-thread delivery: the last posted event reaches this fragment on
     * registration, as do later posts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HomeActivity.TabPositionEvent event) {
        if (event != null) {
            position = event.getPosition();
        }
    }

    @Override
    public int getTabColor() {
        return ContextCompat.getColor(activity, R.color.home_tab_strangers);
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void initViews() {
        setupPager();
        // Restricted accounts get none of the more, add-friend and phone actions.
        if (application.getAccountManager().isRestricted()) {
            ivMore.setVisibility(View.GONE);
            ivAddFriend.setVisibility(View.GONE);
            ivPhoneStranger.setVisibility(View.GONE);
        }
        if (getArguments() != null) {
            boolean isShowBackIcon = getArguments().getBoolean("is_show_back_icon", false);
            if (isShowBackIcon) {
                icBack.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) tvTabTitle.getLayoutParams()).leftMargin = 0;
                tvTabTitle.invalidate();
            }
            // The argument is used only while position is still 0, so an event carrying position 0
            // lets the argument win.
            if (position == 0) {
                position = getArguments().getInt("POSITION", 0);
            }
        }
        ivMore.setOnClickListener(v -> {
            showMoreMenu();
        });
        icBack.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, positions 0 through 2 pass this check.
        if (position <= pagerAdapter.getCount()){
            viewPager.setCurrentItem(position);
        }
        // setupWithViewPager builds the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        ivAddFriend.setOnClickListener(view -> {
            openAddFriend();
        });
        ivPhoneStranger.setOnClickListener(view -> {
            DeepLinkHandler.getInstance().refreshHomeTab(application, (BaseSlidingFragmentActivity) getActivity(), false, this);
        });
    }

    public static TabStrangerFragment newInstance(boolean isShowBack, int position) {
        Bundle args = new Bundle();
        args.putBoolean("is_show_back_icon", isShowBack);
        args.putInt("POSITION", position);
        TabStrangerFragment fragment = new TabStrangerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches to the page, then takes the child fragment at the same index in the child fragment
     * manager's list; anything there that is not a StrangerMusicFragment is left untouched.
     */
    public void showListAtPage(ArrayList<StrangerInfo> list, int page) {
        viewPager.setCurrentItem(page);
        Fragment fragment = getChildFragmentManager().getFragments().get(page);
        if (fragment != null && fragment instanceof StrangerMusicFragment) {
            ((StrangerMusicFragment) fragment).setDataList(list);
        }
    }

    private void openAddFriend() {
        // checkBeforeSendMusic runs first; only onConfirmed opens the song search, and cancelling
        // does nothing.
        strangerMusicManager.checkBeforeSendMusic((BaseSlidingFragmentActivity) getActivity(), 5, null, getString(R.string.stranger), new StrangerMusicManager.DialogCallback() {
            @Override
            public void onConfirmed() {
                // Started from this fragment, so the picked song comes back to onActivityResult.
                Intent intent = new Intent(getActivity(), SearchSongActivity.class);
                intent.putExtra("actionCode", 1035);
                startActivityForResult(intent, 1035);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Both pages use StrangerMusicFragment. Only the second page gets an arguments bundle, with
     * is_first_tab set to true.
     */
    private void setupPager() {
        FragmentPagerItems.Creator builder = new FragmentPagerItems.Creator(activity);
        builder.add(FragmentPagerItem.of(
                getString(R.string.listen_together), StrangerMusicFragment.class));
        Bundle args = new Bundle();
        args.putBoolean("is_first_tab", true);
        builder.add(FragmentPagerItem.of(
                getString(R.string.talk_together), StrangerMusicFragment.class, args));
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), builder.create());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stranger_v5;
    }

    public void onPositionChanged(int position) {

    }

    // Menu action ids: 234 music room, 236 nearby friends, 120 search by name, 654 cancel
    private void buildMenuItems() {
        // The list is cleared instead of recreated, so repeated menu openings do not add duplicate
        // entries.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        } else {
            menuItems.clear();
        }
        ListItem musicFilterItem = new ListItem(getString(R.string.music_room), R.drawable.ic_music_room_v5, null, 234);
        menuItems.add(musicFilterItem);
        ListItem nearbyFriends = new ListItem(getString(R.string.nearby_friends), R.drawable.ic_v5_location, null, 236);
        menuItems.add(nearbyFriends);
        ListItem searchFriends = new ListItem(getString(R.string.search_friend_by_name), R.drawable.ic_find_friend_by_name_v5, null, 120);
        menuItems.add(searchFriends);
        ListItem cancel = new ListItem(getString(R.string.cancel_menu_stranger), R.drawable.ic_close_option, null, 654);
        menuItems.add(cancel);

    }

    private void showMoreMenu() {
        // A menu that is still open is closed before a new one is built.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            moreDialog = null;
        }
        moreDialog = new ShareBottomDialog(activity);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        buildMenuItems();
        MenuAdapter menuAdapter = new MenuAdapter(menuItems);
        menuAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object model) {
                if (model instanceof ListItem) {
                    // The item type is the action id set in buildMenuItems; 654 and any unknown
                    // type only close the menu.
                    int action = ((ListItem) model).getType();
                    switch (action) {
                        case 234:
                            ActivityNavigator.openSettings(activity, 9);
                            break;
                        case 236:
                            ActivityNavigator.openSettings(activity, 14);
                            break;
                        case 120:
                            ActivityNavigator.openSearchSongForStranger(activity, null, -1, true);
                            break;
                        default:
                    }
                }
                // The sheet closes after every item tap, whatever the action.
                moreDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position, Object model) {

            }
        });

        BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, menuAdapter, true);
        moreDialog.setContentView(contentView);
        moreDialog.setOnShowListener(dialogInterface -> {
        });
        moreDialog.show();
    }

    @Override
    public void onPostSucceeded(ArrayList<StrangerInfo> strangerInfos, boolean isSuccessTalkTogether) {
        // The lucky-wheel mission is recorded only for a successful talk-together post.
        if (isSuccessTalkTogether) {
            LuckyWheelManager.getInstance(app).doMission(28);
        }
        // Talk-together results go to page 1 and listen-together results to page 0.
        showListAtPage(strangerInfos, isSuccessTalkTogether ? 1 : 0);
    }

    @Override
    public void onPostFailed(int code) {

    }

    /**
     * The song picked for "listen together" (openAddFriend) is posted as the user's room; the
     * result comes to onPostSucceeded or onPostFailed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the song search started in openAddFriend is handled; a cancelled search, missing
        // data or a null song posts nothing.
        if (requestCode == 1035 && resultCode == Activity.RESULT_OK && data != null) {
            MediaModel song = (MediaModel) data.getSerializableExtra("song_object");
            if (song != null) strangerMusicManager.postStrangerMusic(song, this);
        }
    }
}
