/*
 * Fragment base for the view side of a presenter pair. The presenter is cached before the parent's
 * onViewCreated runs initViews and initData, so those can use it. Loading and errors go to the
 * host BaseActivity's dialog and toast, while token-expiry and empty states show in an in-layout
 * LoadingViewSC that a subclass adds with setupLoading. On destroy the presenter is told to
 * release its work.
 */
package com.jalrolix.mocha.module.loyalty.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

public abstract class BaseMvpFragment<V extends BaseView, P extends BasePresenter2<V>> extends BaseFragment2 implements BaseView {
    private LoadingViewSC loadingView;
    private ViewGroup loadingContainer;

    protected P presenter;

    public abstract P getPresenter();

    /**
     * Works only once the view exists, such as from initViews; before that getView is null and
     * nothing is set up, so showTokenExpired and onError stay silent.
     */
    protected void setupLoading(@IdRes int containerId) {
        if (getView() != null) {
            loadingView = new LoadingViewSC(requireContext());
            loadingContainer = getView().findViewById(containerId);
            // containerId must name a ViewGroup in this fragment's layout; it starts hidden and is
            // shown only by showTokenExpired or onError.
            loadingContainer.addView(loadingView);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String errorMsg) {
        showMessage(errorMsg);
    }

    @Override
    public void hideLoading() {
        if (getBaseActivity() != null) {
            getBaseActivity().hideLoading();
        }
    }

    @Override
    public void showLoading() {
        if (getBaseActivity() != null) {
            getBaseActivity().showLoading();
        }
    }

    @Override
    public void showTokenExpired() {
        if (loadingView != null && loadingContainer != null) {
            loadingView.showLoginPrompt(getString(R.string.sc_token_expire));

            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // getPresenter is called twice here, so it should return the same cached instance both
        // times.
        if (getPresenter() != null)
            getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onError() {
        if (loadingView != null && loadingContainer != null) {
            loadingView.showEmpty();
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Assigned before super because the parent's onViewCreated calls initViews and initData,
        // which may use presenter.
        presenter = getPresenter();
        super.onViewCreated(view, savedInstanceState);
    }
}
