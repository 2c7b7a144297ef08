/*
 * Hosts a ViewPager of the three pages with a TabLayout and an AppBarLayout, and keeps two kinds
 * of state in step: which page is shown, and whether selection mode is on. Visibility reaches the
 * pages both through setUserVisibleHint and through BaseFragment2.onPageStateVisible, coming from
 * page changes, from this tab's own visibility hint and from ChatTabEvent. Selection mode and
 * header collapsing follow EventBus events, which are received on the main thread while the
 * fragment is started. The header, footer and cancel buttons answer by posting events back for the
 * pages to handle.
 */
package com.jalrolix.mocha.fragment.home.tabmobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.contact.GroupListFragment;
import com.jalrolix.mocha.fragment.contact.HomeContactFragment;
import com.jalrolix.mocha.fragment.message.ThreadListFragment;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.natcom.superapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import home.ui.BaseFragment2;

/**
 * The chat tab of the home screen: three pages (conversations, contacts, groups) under a header
 * that collapses as the lists scroll. While conversations are being selected, the tabs give way
 * to a selection header (count, select all, cancel) and an action footer (delete, pin, hide);
 * the pages and this fragment talk through the EventBus events below.
 */
public class TabMobileFragment extends Fragment {
    /**
     * Codes carried in the position of HeaderEvent and FooterEvent, for the pages to act on.
     */
    public static final int HEADER_SELECT_ALL = 1;
    public static final int FOOTER_DELETE = 1;
    public static final int FOOTER_PIN = 2;
    public static final int FOOTER_HIDE = 5;

    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View selectHeader;
    private TextView selectedCountView;
    private TextView selectAllView;
    private View selectFooter;
    private View pinButton;
    /**
     * Mirrors whether the selection header is shown, and is set even when the views are not built
     * yet.
     */
    private boolean selectMode;
    /**
     * Holds the last fit report from the pages and stops scroll events from collapsing the header.
     */
    private boolean contentFits;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_mobile, container, false);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        selectHeader = view.findViewById(R.id.layout_select_header);
        selectedCountView = view.findViewById(R.id.tv_selected_count);
        selectAllView = view.findViewById(R.id.tv_select_all);
        selectFooter = view.findViewById(R.id.layout_select_footer);
        pinButton = view.findViewById(R.id.btn_footer_pin);

        viewPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        // With three pages, an off-screen limit of 2 keeps every page alive from any position, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The header is reopened, with animation, on every page change.
                appBarLayout.setExpanded(true, true);
                PagesAdapter adapter = (PagesAdapter) viewPager.getAdapter();
                // Each kept page that is a BaseFragment2 is told whether it is now the one shown.
                // A page counts as shown only if it is selected and this tab itself is visible.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getPage(i) instanceof BaseFragment2) {
                        ((BaseFragment2) adapter.getPage(i)).onPageStateVisible(i == position && getUserVisibleHint(), chatTabPosition());
                    }
                }
            }
        });

        selectAllView.setOnClickListener(v -> EventBus.getDefault().post(new HeaderEvent(HEADER_SELECT_ALL)));
        view.findViewById(R.id.tv_select_cancel).setOnClickListener(v -> cancelSelectMode());
        view.findViewById(R.id.btn_footer_delete).setOnClickListener(v -> EventBus.getDefault().post(new FooterEvent(FOOTER_DELETE)));
        pinButton.setOnClickListener(v -> EventBus.getDefault().post(new FooterEvent(FOOTER_PIN)));
        view.findViewById(R.id.btn_footer_hide).setOnClickListener(v -> EventBus.getDefault().post(new FooterEvent(FOOTER_HIDE)));
        // Starts with the selection header and footer hidden and the tabs showing.
        showSelectMode(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, so the check comes first.
        // Registering in onStart and unregistering in onStop means any event posted while stopped
        // is not received.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes this tab's own visibility down to its current page.
        showCurrentPage(isVisibleToUser);
    }

    /**
     * The pages load when they are shown; the outer pager only tells this tab, so the current page
     * is told here.
     */
    private void showCurrentPage(boolean visible) {
        // The hint can arrive before the view exists or while the fragment is not added, and
        // nothing is passed on then.
        if (viewPager == null || !isAdded()) return;
        PagesAdapter adapter = (PagesAdapter) viewPager.getAdapter();
        // getPage returns null for a page the adapter has not instantiated yet.
        Fragment page = adapter != null ? adapter.getPage(viewPager.getCurrentItem()) : null;
        if (page != null) page.setUserVisibleHint(visible);
        if (page instanceof BaseFragment2) ((BaseFragment2) page).onPageStateVisible(visible, chatTabPosition());
    }

    private int chatTabPosition() {
        // The home-tab index of the chat tab, passed along with each onPageStateVisible call.
        return HomeTab.getInstance(ApplicationController.getInstance()).getTabPosition(HomeTab.TabType.tab_chat, null);
    }

    /**
     * Leaves selection mode; true when it was on (the back press is used up).
     */
    public boolean cancelSelectMode() {
        if (!selectMode) return false;
        // The selection views are not hidden here directly. The posted event reaches the pages and
        // this fragment's own onBackPressEvent, which hides them while the fragment is registered.
        EventBus.getDefault().post(new BackPressEvent(true, true));
        return true;
    }

    private void showSelectMode(boolean on) {
        selectMode = on;
        // Before onCreateView has run, only the flag changes.
        if (selectHeader == null) return;
        selectHeader.setVisibility(on ? View.VISIBLE : View.GONE);
        selectFooter.setVisibility(on ? View.VISIBLE : View.GONE);
        // The tabs hide while the selection header shows, and come back when it hides.
        tabLayout.setVisibility(on ? View.GONE : View.VISIBLE);
        if (on) appBarLayout.setExpanded(true, true);
    }

    private void showSelectedCount(int count, boolean selectedAll, boolean canPin) {
        if (selectedCountView == null) return;
        selectedCountView.setText(getString(R.string.selected_count, count));
        // When everything is selected the select-all label becomes cancel, and a tap on it still
        // posts the same HEADER_SELECT_ALL event.
        selectAllView.setText(selectedAll ? R.string.cancel : R.string.select_all);
        pinButton.setEnabled(canPin);
        // Pinning is disabled and dimmed to 40% opacity when the pages report that it cannot
        // apply.
        pinButton.setAlpha(canPin ? 1f : 0.4f);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectModeEvent(SelectModeEvent event) {
        // Events with startSelect false, such as the end of a hide-threads flow, change nothing
        // here.
        if (event.isStartSelect()) {
            showSelectMode(true);
            // Selection starts on one conversation, so the count is 1. The onlyOneItem flag is
            // passed as selectedAll, so when it is set the select-all label already reads cancel.
            showSelectedCount(1, event.isOnlyOneItem(), event.isCanPin());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedCountEvent(SelectedCountEvent event) {
        showSelectedCount(event.getCount(), event.isSelectedAll(), event.isCanPin());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressEvent(BackPressEvent event) {
        // Only events with resetSelect turn selection mode off; other events leave the header as
        // it is.
        if (event.isResetSelect()) showSelectMode(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNestedScrollEvent(NestedScrollEvent event) {
        onContentFit(event.isContentFit());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentFitEvent(ContentFitEvent event) {
        onContentFit(event.isContentFit());
    }

    /**
     * A list that fits on screen cannot scroll the header away, so the header is kept open.
     */
    private void onContentFit(boolean fits) {
        contentFits = fits;
        // The header opens without animation. A list that no longer fits only records the flag and
        // leaves the header where it is.
        if (fits && appBarLayout != null) appBarLayout.setExpanded(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollDirectionEvent(ScrollDirectionEvent event) {
        // Scroll events are ignored while selecting, which keeps the selection header open, and
        // also while the list fits.
        if (appBarLayout == null || selectMode || contentFits) return;
        // A true scrollDown expands the header and false collapses it, both with animation.
        appBarLayout.setExpanded(event.isScrollDown(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatTabEvent(ChatTabEvent event) {
        // Selecting or leaving the chat tab in the home screen shows or hides the current page,
        // the same way setUserVisibleHint does.
        showCurrentPage(event.isTabSelected());
    }

    /**
     * Conversations, contacts and groups; the pages are kept so the current one can be told it is
     * shown.
     */
    private class PagesAdapter extends FragmentPagerAdapter {
        /**
         * Filled by instantiateItem; an entry stays null until its page has been instantiated.
         */
        private final Fragment[] pages = new Fragment[3];

        PagesAdapter(FragmentManager fm) {
            // With this behavior the adapter itself sets the user-visible hint on the current page
            // and clears it on the others.
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 2, and any other position, gives the group list.
            switch (position) {
                case 0:
                    return new ThreadListFragment();
                case 1:
                    return new HomeContactFragment();
                default:
                    return new GroupListFragment();
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // When the FragmentManager already holds a fragment, for example after recreation,
            // super returns it instead of calling getItem. Storing it here keeps pages pointing at
            // the live instances.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            pages[position] = page;
            return page;
        }

        Fragment getPage(int position) {
            // An out-of-range position returns null instead of throwing.
            return position >= 0 && position < pages.length ? pages[position] : null;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_mobile_chat);
                case 1:
                    return getString(R.string.menu_contacts);
                default:
                    return getString(R.string.tab_mobile_group);
            }
        }
    }

    /**
     * A page's list fits on screen (true) or can scroll.
     */
    public static class NestedScrollEvent {
        private final boolean contentFit;

        public NestedScrollEvent(boolean contentFit) {
            this.contentFit = contentFit;
        }

        public boolean isContentFit() {
            return contentFit;
        }
    }

    /**
     * The conversation list fits on screen (true) or can scroll.
     */
    public static class ContentFitEvent {
        private final boolean contentFit;

        public ContentFitEvent(boolean contentFit) {
            this.contentFit = contentFit;
        }

        public boolean isContentFit() {
            return contentFit;
        }
    }

    /**
     * The conversation list moved down (true) or up.
     */
    public static class ScrollDirectionEvent {
        private final boolean scrollDown;

        public ScrollDirectionEvent(boolean scrollDown) {
            this.scrollDown = scrollDown;
        }

        public boolean isScrollDown() {
            return scrollDown;
        }
    }

    /**
     * Leaving selection; resetSelect clears the selection.
     */
    public static class BackPressEvent {
        private final boolean handled;
        private final boolean resetSelect;

        public BackPressEvent(boolean handled, boolean resetSelect) {
            this.handled = handled;
            this.resetSelect = resetSelect;
        }


        public boolean isResetSelect() {
            return resetSelect;
        }
    }

    /**
     * A tap on the selection header (HEADER_SELECT_ALL).
     */
    public static class HeaderEvent {
        private final int position;

        public HeaderEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * A tap on the selection footer (FOOTER_DELETE, FOOTER_PIN, FOOTER_HIDE).
     */
    public static class FooterEvent {
        private final int position;

        public FooterEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * The number of selected conversations after a change, whether they are all selected, and
     * whether pinning applies to them.
     */
    public static class SelectedCountEvent {
        private final int count;
        private final boolean selectedAll;
        private final boolean canPin;

        public SelectedCountEvent(int count, boolean selectedAll, boolean canPin) {
            this.count = count;
            this.selectedAll = selectedAll;
            this.canPin = canPin;
        }

        public int getCount() {
            return count;
        }

        public boolean isSelectedAll() {
            return selectedAll;
        }

        public boolean isCanPin() {
            return canPin;
        }
    }

    /**
     * Selection mode starting on a conversation, or the end of a hide-threads flow.
     */
    public static class SelectModeEvent {
        /**
         * Stays -1 when no conversation is given, as with the no-argument constructor.
         */
        private long threadId = -1;
        private boolean startSelect;
        private boolean onlyOneItem;
        private boolean canPin;
        private int scrollOffset;
        private boolean hideThreadSuccess;
        private boolean setupPinSuccess;

        public SelectModeEvent() {
        }

        public SelectModeEvent(long threadId) {
            this.threadId = threadId;
        }


        public boolean isStartSelect() {
            return startSelect;
        }

        public void setStartSelect(boolean startSelect) {
            this.startSelect = startSelect;
        }

        public boolean isOnlyOneItem() {
            return onlyOneItem;
        }

        public void setOnlyOneItem(boolean onlyOneItem) {
            this.onlyOneItem = onlyOneItem;
        }

        public boolean isCanPin() {
            return canPin;
        }

        public void setCanPin(boolean canPin) {
            this.canPin = canPin;
        }


        public void setScrollOffset(int scrollOffset) {
            this.scrollOffset = scrollOffset;
        }


        public void setHideThreadSuccess(boolean hideThreadSuccess) {
            this.hideThreadSuccess = hideThreadSuccess;
        }


        public void setSetupPinSuccess(boolean setupPinSuccess) {
            this.setupPinSuccess = setupPinSuccess;
        }
    }

    /**
     * The chat tab was selected (or left) in the home screen.
     */
    public static class ChatTabEvent {
        /**
         * False until setTabSelected is called.
         */
        private boolean tabSelected;

        public boolean isTabSelected() {
            return tabSelected;
        }

        public void setTabSelected(boolean tabSelected) {
            this.tabSelected = tabSelected;
        }
    }
}
