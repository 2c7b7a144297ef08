package com.jalrolix.mocha.module.newdetails.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.newdetails.activity.NewsDetailActivity;

import butterknife.Unbinder;

/**
 * Base of the news and Tiin screens: the host activity, the app and its preferences, the optional
 * pull-to-refresh view (layout_refresh) and the view binding, released with the view.
 */
public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected ApplicationController application;
    protected SharedPreferences preferences;
    protected SwipeRefreshLayout layout_refresh;
    private Unbinder unbinder;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        application = ApplicationController.getInstance();
        preferences = application.getPref();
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
