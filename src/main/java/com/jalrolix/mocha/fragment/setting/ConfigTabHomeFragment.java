/*
 * Settings screen where the user reorders home tabs, switches them on and off, and pins tab
 * shortcuts to the launcher. Tabs are copied from HomeTab into tabList and shown through
 * TabAdapter, with dragging handled by ItemTouchHelper. Moves, toggles and add-to-home requests
 * come back through OnTabActionListener. A config string of tabList taken in onActivityCreated is
 * the baseline that toggles are compared against to set hasChanges, while a reported move sets it
 * to true outright. saveAndGoHome writes tabList back to HomeTab and restarts HomeActivity, but
 * only when hasChanges is set.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.core.base.model.home.AppItem;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.adapter.tab.TabAdapter;
import com.jalrolix.mocha.helper.ShortcutHelper;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.ui.strangerlisthost.drag.OnStartDragListener;
import com.jalrolix.mocha.ui.strangerlisthost.drag.SimpleItemTouchCallback;
import com.jalrolix.mocha.v5.dialog.ConfirmDialog;
import com.jalrolix.mocha.v5.dialog.HelpDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.utils.ToastHelper;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigTabHomeFragment extends BaseSettingFragment implements OnStartDragListener {
    private static final String TAG = ConfigTabHomeFragment.class.getSimpleName();
    @BindView(R.id.recyclerViewConfig)
    RecyclerView rvTabHome;
    /**
     * Holds clone() results of HomeTab's tabs, so toggles and moves work on this list. HomeTab
     * receives it only through saveTabs in saveAndGoHome.
     */
    private CopyOnWriteArrayList<AppItem> tabList = new CopyOnWriteArrayList<>();
    /**
     * Config string of tabList taken in onActivityCreated; isTabListChanged compares against it.
     */
    private String initialState;
    private TabAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Adapter index of the row whose shortcut was just requested, or -1 when there is none.
     * onResume refreshes that row and resets this to -1.
     */
    private int pendingAddPosition;
    /**
     * True from attach until the first pause, and nothing in this class sets it back. After a
     * pause, every onResume with no pending row refreshes all bound rows.
     */
    private boolean isActive;
    /**
     * Read by getHasChanges; saveAndGoHome does nothing while it is false.
     */
    boolean hasChanges;

    public static ConfigTabHomeFragment newInstance() {
        ConfigTabHomeFragment fragment = new ConfigTabHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        setupTabList();
        setToolbarTitle(R.string.customize_news);
        icOptionToolbar.setVisibility(View.VISIBLE);
        icOptionToolbar.setImageResource(R.drawable.ic_v5_info_toolbar);
    }

    private void setupTabList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvTabHome.setLayoutManager(layoutManager);
        // A tab whose clone fails is logged and left out, so it is missing from both the list
        // shown and the list passed to saveTabs.
        for (AppItem item : HomeTab.getInstance(applicationController).getTabs()) {
            try {
                tabList.add(item.clone());
            } catch (CloneNotSupportedException e) {
                Logger.warn(TAG, "CloneNotSupportedException", e);
            }
        }
        OnTabActionListener listener = new OnTabActionListener() {
            @Override
            public void onTabMoved(int fromPosition, int toPosition) {
                // Any reported move counts as a change, even one that puts a tab back where it
                // started.
                setHasChanges(true);
            }

            @Override
            public boolean onTabToggled(int position) {
                AppItem item = tabList.get(position);
                // Changing a status-0 tab to 1 is the only direction checked against the limit.
                // Changing any other status to 0 is always allowed.
                if (item.getStatus() == 0) {
                    if (isTabLimitReached()) {
                        // When the limit is reached, a dialog offers to pin the tab as a launcher
                        // shortcut instead. false is returned and the status stays as it was.
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(0);
                        builder.setTitle(getString(R.string.max_config_tab_title));
                        builder.setMessage(getString(R.string.max_config_tab_body));
                        builder.setPositiveText(R.string.message_add_newcontact_btn);
                        builder.setNegativeText(R.string.cancel);
                        ConfirmDialog dialog = builder.build();
                        dialog.setListener(new DialogEvents.OptionSelectListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOptionSelected(int requestCode) {
                                // Pinning only runs on API 26 and above; on older versions the
                                // positive choice does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // tab_wap items are pinned from the item itself. Other types
                                    // first remove any shortcut with the same id and then pin it
                                    // again.
                                    if (item.getTabType() == HomeTab.TabType.tab_wap) {
                                        ShortcutHelper.pinItemShortcut(item, activity);
                                    } else {
                                        ShortcutHelper.removeShortcut(ShortcutHelper.getShortcutId(item.getTabType()), activity);
                                        ShortcutHelper.pinShortcut(ShortcutHelper.getShortcutId(item.getTabType()), activity);
                                    }
                                }
                            }
                        });
                        dialog.show(getChildFragmentManager(), "");
                        return false;
                    }
                    item.setStatus(1);
                    // Recomputed from the config string instead of set to true, so changing a tab
                    // back can clear hasChanges once the string matches initialState again.
                    setHasChanges(isTabListChanged());
                    return true;
                } else {
                    item.setStatus(0);
                    setHasChanges(isTabListChanged());
                    return true;
                }
            }

            @Override
            public void onAddToHomeScreen(AppItem item, int position) {
                // On API levels below 26 the add request is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // An already pinned shortcut only produces a toast, and pendingAddPosition
                    // stays as it was.
                    if (ShortcutHelper.isShortcutPinned(ShortcutHelper.getShortcutId(item.getTabType()), applicationController)) {
                        ToastHelper.showToast(getContext(),getString(R.string.add_short_cut_exists));
                        return;
                    } else if (item.getTabType() == HomeTab.TabType.tab_wap) {
                        // tab_wap items are pinned at once, with no confirmation dialog.
                        ShortcutHelper.pinItemShortcut(item, activity);
                        pendingAddPosition = position;
                        return;
                    }else {
                        // Tab types the switch does not list keep the app icon and app name.
                        int icon = R.drawable.ic_ab_mocha;
                        int name = R.string.app_name;
                        switch (item.getTabType()) {
                            case tab_video:
                                icon = R.drawable.ic_func_video;
                                name = R.string.tab_video;
                                break;
                            case tab_music:
                                icon = R.drawable.ic_func_music_v2;
                                name = R.string.tab_music;
                                break;
                            case tab_movie:
                                icon = R.drawable.ic_func_movie;
                                name = R.string.tab_movie;
                                break;
                            case tab_news:
                                icon = R.drawable.ic_func_news;
                                name = R.string.tab_news;
                                break;
                            case tab_stranger:
                                icon = R.drawable.ic_func_make_friend_v2;
                                name = R.string.tab_stranger;
                                break;
                            case tab_tiins:
                                icon = R.drawable.ic_func_tiin;
                                name = R.string.tab_tiin;
                                break;
                            case tab_hot:
                                icon = R.drawable.ic_func_interactive;
                                name = R.string.tab_onmedia;
                                break;
                        }

                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(0);
                        builder.setTitle(getString(R.string.add_to_home_screen));
                        builder.setMessage(getString(R.string.press_and_hold_to_add_to_home_screen));
                        builder.setNegativeText(R.string.cancel);
                        builder.setPositiveText(R.string.poll_detail_add);
                        builder.setItemName(name);
                        builder.setIcon(icon);
                        ConfirmDialog dialog = builder.build();
                        dialog.setListener(new DialogEvents.OptionSelectListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOptionSelected(int i) {
                                // Removing before pinning means a shortcut with this id is always
                                // pinned afresh. The stored position lets onResume refresh this
                                // row.
                                ShortcutHelper.removeShortcut(ShortcutHelper.getShortcutId(item.getTabType()), activity);
                                ShortcutHelper.pinShortcut(ShortcutHelper.getShortcutId(item.getTabType()), activity);
                                pendingAddPosition = position;
                            }
                        });
                        dialog.show(getChildFragmentManager(), "");
                    }
                }
            }
        };
        // The adapter receives tabList itself, and this fragment as the drag starter.
        adapter = new TabAdapter(tabList, applicationController, this, listener);
        rvTabHome.setAdapter(adapter);
        SimpleItemTouchCallback simpleItemTouchCallback = new SimpleItemTouchCallback(adapter);
        // Drag and move callbacks reach the adapter through SimpleItemTouchCallback, and
        // onStartDrag hands a row to this helper.
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvTabHome);
    }

    private void setHasChanges(boolean b) {
        this.hasChanges = b;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_tab_setting_v5;
    }

    @Override
    public String createTag() {
        return "Config tab setting";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Baseline for isTabListChanged, so toggle changes are measured against the list as it was
        // loaded.
        initialState = HomeTab.getInstance(applicationController).toConfigString(tabList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reset on every attach, so no position from an earlier attach gets refreshed.
        pendingAddPosition = -1;
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    // The limit is reached once three tabs are already enabled
    private boolean isTabLimitReached() {
        // Counting starts at 1, so the loop returns true on reaching the third status-1 tab. With
        // two enabled tabs, count ends at 3 and the method returns false.
        int count = 1;
        for (AppItem item : tabList) {
            if (item.getStatus() == 1) {
                count ++;
            }

            if (count > 3) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending shortcut row takes priority: only that row is refreshed, and the full refresh
        // below is skipped for this resume.
        if (pendingAddPosition >= 0) {
            TabAdapter.TabViewHolder viewHolder = (TabAdapter.TabViewHolder) rvTabHome
                    .findViewHolderForAdapterPosition(pendingAddPosition);
            if (viewHolder != null) {
                viewHolder.refresh();
            }
            pendingAddPosition = -1;
        } else if (!isActive) {
            for (int i = 0; i < tabList.size(); i++) {
                // findViewHolderForAdapterPosition returns null for rows that are not laid out,
                // and the instanceof check skips those.
                if (rvTabHome.findViewHolderForAdapterPosition(i) instanceof TabAdapter.TabViewHolder) {
                    ((TabAdapter.TabViewHolder) rvTabHome.findViewHolderForAdapterPosition(i)).refresh();
                }
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a manual drag of the given row; the request comes through OnStartDragListener.
        itemTouchHelper.startDrag(viewHolder);
    }

    private boolean isTabListChanged() {
        String currentState = HomeTab.getInstance(applicationController).toConfigString(tabList);
        // Plain string equality with initialState decides the result.
        return !currentState.equals(initialState);
    }

    @OnClick(R.id.icOption)
    public void onViewClicked() {
        HelpDialog helpDialog = new HelpDialog(settingActivity, true);
        // The image getter maps each image name in the help HTML to a local drawable and a scale
        // factor.
        Spanned contentImage = Html.fromHtml(getString(R.string.content_help_customize_tab), source -> {
            int res;
            float scale = 1;
            try {
                switch (source) {
                    case "ic_checkbox_selected.png":
                        res = R.drawable.ic_v5_toggle_on;
                        scale = 0.3f;
                        break;

                    case "ic_add_tab.png":
                        res = R.drawable.ic_v5_toggle_off;
                        scale = 0.3f;
                        break;

                    case "ic_hold_move.png":
                        res = R.drawable.ic_v5_drag_setting;
                        scale = 0.6f;
                        break;

                    case "ic_add_shortcut.png":
                        res = R.drawable.ic_v5_star_setting;
                        scale = 0.6f;
                        break;

                    default:
                        // Any other image name gets resource id 0.
                        res = 0;
                        break;
                }
            } catch (Exception e) {
                res = 0;
            }
            LevelListDrawable d = new LevelListDrawable();
            Drawable empty = getResources().getDrawable(res);
            // Example: a drawable 96 pixels wide at scale 0.3 gives w = 28 after the int cast.
            int w = (int) (empty.getIntrinsicWidth() * scale);
            int h = (int) (empty.getIntrinsicHeight() * scale);
            d.addLevel(0, 0, empty);
            // The bounds set the size the image takes up in the text.
            d.setBounds(0, 0, w, h);
            return d;
        }, null);

        helpDialog.setTitle(getString(R.string.guideline_config_home));
        helpDialog.setContent(contentImage);
        helpDialog.setButtonText(getString(R.string.btn_understood));
        helpDialog.show();
    }

    public boolean getHasChanges() {
        return hasChanges;
    }

    public void saveAndGoHome() {
        // With no changes, nothing is saved and no navigation happens.
        if (!hasChanges) {
            return;
        }

        //Save HomeTab
        HomeTab.getInstance(applicationController).saveTabs(tabList);

        Intent intent = new Intent(applicationController, HomeActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // together with it clears the existing task before HomeActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        applicationController.startActivity(intent);
    }

    /**
     * Given to TabAdapter. onTabToggled returns whether the toggle was accepted, and it returns
     * false when the limit dialog was shown instead.
     */
    public interface OnTabActionListener {

        void onTabMoved(int fromPosition, int toPosition);

        boolean onTabToggled(int position);

        void onAddToHomeScreen(AppItem item, int position);

    }
}
