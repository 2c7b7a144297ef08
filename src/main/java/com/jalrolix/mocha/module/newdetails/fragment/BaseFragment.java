package com.jalrolix.mocha.module.newdetails.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.activity.NewsDetailActivity;
import com.jalrolix.mocha.module.newdetails.utils.NetworkErrorHandler;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinDetailActivity;

import app.tabvideo.bridge.ShareHelper;
import butterknife.Unbinder;

/**
 * Base of the news and Tiin screens: the host activity, the app and its preferences, the optional
 * pull-to-refresh view (layout_refresh), opening an article and the item menu, and the view
 * binding, released with the view.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Tag under which the detail screens add their fragments.
     */
    public static final String FRAGMENT_TAG = "news_fragment";
    /**
     * Menu action of the item options that shares the item (MoreOptionsDialogs.showNewsOptions).
     */
    public static final int MENU_SHARE = 192;

    protected final String TAG = getClass().getSimpleName();
    public String fragmentTag = FRAGMENT_TAG;
    protected ApplicationController application;
    protected AppPreferences preferences;
    protected SwipeRefreshLayout layout_refresh;
    private Unbinder unbinder;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        application = ApplicationController.getInstance();
        preferences = AppPreferences.getInstance(context);
    }

    public BaseSlidingFragmentActivity getBaseActivity() {
        return (BaseSlidingFragmentActivity) getActivity();
    }

    /**
     * The host when it is the news detail screen, else null.
     */
    public NewsDetailActivity getNewsActivity() {
        return getActivity() instanceof NewsDetailActivity ? (NewsDetailActivity) getActivity() : null;
    }

    /**
     * The host when it is the Tiin detail screen, else null.
     */
    public TiinDetailActivity getTiinActivity() {
        return getActivity() instanceof TiinDetailActivity ? (TiinDetailActivity) getActivity() : null;
    }

    public Context getBaseContext() {
        return getContext();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(getContext());
    }

    /**
     * Stops the pull-to-refresh spinner, when the screen has one.
     */
    public void hideRefresh() {
        if (layout_refresh != null) {
            layout_refresh.setRefreshing(false);
        }
    }

    public void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the article: a link-only item in the web view, a video in the player, else its detail
     * screen (see NetworkErrorHandler.openDetail). A null item or a gone host does nothing.
     */
    public void openNewsDetail(NewsItem item) {
        if (item == null || getBaseActivity() == null) return;
        NetworkErrorHandler.openDetail(getBaseActivity(), item, false);
    }

    /**
     * The choice made in an item's options menu: share opens the share sheet for the item; the
     * other entries (cancel) only close the menu.
     */
    public void handleMenuAction(Object item, int menuId) {
        if (getBaseActivity() == null || item == null) return;
        if (menuId == MENU_SHARE) {
            ShareHelper.showShareDialog(getBaseActivity(), item);
        }
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
