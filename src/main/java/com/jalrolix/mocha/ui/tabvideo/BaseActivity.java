/*
 * Base activity for the video tab that builds a dependency injector from the application's
 * component and a module bound to this activity. The injector is built during `onCreate`, after
 * the superclass, and `injectorReady` tracks whether it may be used: true from then until
 * `onDestroy`.
 */
package com.jalrolix.mocha.ui.tabvideo;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.tabvideo.di.TabVideoInjector;
import app.tabvideo.di.TabVideoInjectorImpl;
import app.tabvideo.di.TabVideoModule;
import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

public class BaseActivity extends BaseSlidingFragmentActivity implements TabVideoView {
    /**
     * Subclasses can check this before using `injector`. It is false before `onCreate` completes
     * and after `onDestroy`.
     */
    protected boolean injectorReady;
    protected ApplicationController applicationController;
    protected TabVideoInjector injector;

    public ApplicationController getApplicationController() {
        return applicationController;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the application object is an `ApplicationController`; any other type makes the
        // cast throw.
        applicationController = ((ApplicationController) (getApplication()));
        TabVideoInjectorImpl.TabVideoInjectorBuilder builder = TabVideoInjectorImpl.builder();
        // The module receives this activity as its `TabVideoView`.
        builder.setModule(new TabVideoModule(this));
        builder.setComponent(applicationController.getAppComponent());
        injector = builder.build();
        injectorReady = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The injector reference is kept, but the flag tells users it belongs to a destroyed
        // activity.
        injectorReady = false;
    }
}
