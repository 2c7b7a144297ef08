/*
 * Base fragment that inflates a subclass layout, binds it with ButterKnife, and calls initViews
 * then initData once the view exists. It keeps the host activity when that is a BaseActivity and
 * forwards back, toast and add-fragment requests to it, silently skipping them for any other host.
 * On destroy it unregisters itself from the default EventBus if a subclass registered it.
 */
package com.jalrolix.mocha.module.loyalty.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment2 extends Fragment implements Serializable {
    /**
     * Set only in onAttach and only for BaseActivity hosts; it stays null otherwise, which every
     * forwarding method checks.
     */
    private BaseActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof BaseActivity) {
            this.activity = ((BaseActivity) context);
        }
        super.onAttach(context);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Checked first so fragments that never registered are left alone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks on the root go to onRootClick, which does nothing unless overridden. A clickable
        // root also stops clicks from reaching views beneath an added fragment.
        view.setOnClickListener(v -> {
            onRootClick();
        });
        // initViews runs after the binding done in onCreateView, so bound fields are ready;
        // initData follows it.
        initViews();
        initData();
    }

    @LayoutRes
    public abstract int getLayoutId();

    protected BaseActivity getBaseActivity() {
        return activity;
    }

    public void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public abstract void initViews();

    public abstract void initData();

    public void onRootClick() {
    }

    public void showMessage(String message) {
        if (activity != null) {
            activity.showToast(message);
        }
    }

    public void addFragment(BaseFragment2 fragment) {
        if (activity != null) {
            activity.addFragment(fragment);
        }
    }
}
