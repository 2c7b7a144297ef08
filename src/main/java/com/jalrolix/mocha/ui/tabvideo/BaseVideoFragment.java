package com.jalrolix.mocha.ui.tabvideo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.tabvideo.di.TabVideoInjector;
import app.tabvideo.di.TabVideoInjectorImpl;
import app.tabvideo.di.TabVideoModule;
import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * Base of the video tab fragments. It keeps the host activity and the application, and builds in
 * onCreate the injector through which the subclass fills its @Inject fields
 * (injector.inject(this), after super.onCreate). A subclass either names its layout in
 * getLayoutId and sets it up in onViewReady, or inflates its own view in onCreateView.
 */
public class BaseVideoFragment extends Fragment implements TabVideoView {
    protected final String TAG = getClass().getSimpleName();
    protected BaseSlidingFragmentActivity activity;
    protected ApplicationController application;
    protected TabVideoInjector injector;
    /**
     * True once the layout of getLayoutId was inflated while the fragment was attached to its
     * activity.
     */
    protected boolean canInitView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseSlidingFragmentActivity) context;
        application = (ApplicationController) activity.getApplication();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabVideoInjectorImpl.TabVideoInjectorBuilder builder = TabVideoInjectorImpl.builder();
        builder.setModule(new TabVideoModule(this));
        builder.setComponent(application.getAppComponent());
        injector = builder.build();
    }

    /**
     * The layout inflated by onCreateView; 0 when the subclass inflates its own view.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) return super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        canInitView = getLayoutId() != 0 && activity != null;
        onViewReady(view, savedInstanceState);
    }

    protected void onViewReady(View view, Bundle savedInstanceState) {
    }
}
