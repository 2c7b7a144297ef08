/*
 * Drives the sticker picker: it builds a tab list of three fixed tabs followed by one tab per
 * sticker collection, hands the tabs and collections to a StickerPagerAdapter on the ViewPager,
 * and binds the TabPageIndicator to that pager. A badge view shows how many new collections the
 * StickerManager reports. setupAdapter must run once before refresh, which rebuilds the tabs from
 * the manager on the UI thread and may jump to a pending tab. Until setupAdapter has run,
 * setStickers has no effect.
 */
package app.player;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.call.StickerManager;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.StickerPagerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.ui.viewpagerindicator.EmoTabItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Quản lý Sticker tab icon trên view
 */
public class StickerTabsController {
    private static final String TAG = StickerTabsController.class.getSimpleName();

    //data
    private Activity activity;
    private GridAdapter.GridListener listener;
    private StickerManager stickerManager;
    private EditText inputEditText;
    private ApplicationController application;
    /**
     * Holds the latest list from getStickyCollections; the tab at index i+3 shows
     * collections.get(i).
     */
    private List<StickerCollection> stickerCollections;
    ArrayList<EmoTabItem> tabItems = new ArrayList<>();

    //view
    private StickerPagerAdapter adapter;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private TextView badgeView;

    public StickerTabsController(Activity activity, GridAdapter.GridListener listener, ViewPager viewPager,
                                 TabPageIndicator tabIndicator, TextView badgeView, EditText inputEditText, int bottomPadding) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.tabIndicator = tabIndicator;
        this.badgeView = badgeView;
        this.listener = listener;
        this.inputEditText = inputEditText;
        // The cast requires the activity's Application to be an ApplicationController; otherwise
        // the constructor throws ClassCastException.
        application = (ApplicationController) activity.getApplication();
        stickerManager = application.getStickerManager();
        application.getAccountManager();
        // The badge is set during construction, so badgeView must already be non-null when the
        // controller is built.
        updateBadge();
    }

    private void updateBadge() {
        int count = stickerManager.getNewCollectionIds().size();
        Logger.d(TAG, "setNewTextView " + count);
        // size() is never negative, so count < 1 means zero and hides the badge. Counts from 1 to
        // 9 show the number itself, and 10 or more are capped, so 12 shows "9+".
        if (count < 1) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            if (count >= 10) {
                badgeView.setText("9+");
            } else {
                badgeView.setText(count + "");
            }
        }
    }

    public void setupAdapter() {
        stickerCollections = stickerManager.getStickyCollections();
        tabItems = buildTabItems(stickerCollections);
        // refresh uses adapter without a null check, so this method must run before refresh.
        adapter = new StickerPagerAdapter(this.activity, this.listener, tabItems, true, stickerCollections, inputEditText);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.notifyDataSetChanged();
        tabIndicator.setCurrentItem(0);
        viewPager.setCurrentItem(0);
    }

    public void refresh() {
        Logger.d(TAG, "refreshViewPager");
        // The rebuild and the badge update are posted to the UI thread because they touch the
        // adapter and views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stickerCollections = stickerManager.getStickyCollections();
                tabItems = buildTabItems(stickerCollections);
                adapter.setStickerCollections(stickerCollections);
                adapter.setTabItems(tabItems);
                adapter.notifyDataSetChanged();
                tabIndicator.notifyDataSetChanged();
                // Only a value above 0 moves the selection, so 0 or a negative value leaves the
                // current tab in place. For example, 4 selects the second collection, because the
                // first three tabs are fixed.
                int indexCurrent = application.getStickerManager().takePendingStatus();
                if (indexCurrent > 0) {
                    tabIndicator.setCurrentItem(indexCurrent);
                    viewPager.setCurrentItem(indexCurrent);
                }
                updateBadge();
            }
        });
    }

    /**
     * add 3 recent, voicesticker, emoji
     * add sticker icon
     * add sticker store
     */
    private ArrayList<EmoTabItem> buildTabItems(List<StickerCollection> collections) {
        ArrayList<EmoTabItem> tabItems = new ArrayList<>();
        tabItems.add(new EmoTabItem(R.drawable.ic_sticker_recent_icon, R.drawable.ic_sticker_recent_icon_selected));
        tabItems.add(new EmoTabItem(R.drawable.ic_voice_sticker_icon, R.drawable.ic_voice_sticker_icon_selected));
        tabItems.add(new EmoTabItem(R.drawable.ic_emotion_icon, R.drawable.ic_emotion_icon_selected));
        // Null or empty input still yields the three fixed tabs. For example, two collections give
        // five tabs, with the second collection at index 4.
        if (collections == null || collections.isEmpty()) {
            return tabItems;
        }
        int size = collections.size();
        for (int i = 0; i < size; i++) {
            StickerCollection collection = collections.get(i);
            // The icon URL joins the file domain and the collection's icon path and serves as both
            // the normal and the selected image. A store collection ignores the URL and uses the
            // default sticker drawable instead.
            String avatarLink = DomainConfig.getInstance(activity).getFileV1Domain() + collection.getCollectionIconPath();
            Logger.d(TAG, "fullAvatarLink " + avatarLink);
            if (collection.isStickerStore()) {
                tabItems.add(new EmoTabItem(R.drawable.ic_sticker_default, null, 0));
            } else {
                tabItems.add(new EmoTabItem(avatarLink, avatarLink));
            }
        }
        return tabItems;
    }

    public void setStickers(ArrayList<StickerItem> stickers) {
        // Before setupAdapter the adapter is null, so stickers passed in here are dropped, not
        // kept for later.
        if (adapter != null) {
            adapter.setStickers(stickers);
        }
    }
}
