/*
 * Shows the call history list, but only once application data is ready. Until then a loading
 * dialog is shown and the activity waits for the LoadDataListener callback. That callback is
 * registered with ListenerManager only between onResume and onPause. showCallHistoryFragment
 * dismisses the dialog before replacing the container, so both paths end with the list and no
 * dialog.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listener.LoadDataListener;
import app.core.base.ui.callout.CallHistoryFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ListenerManager;

public class CallHistoryActivity extends BaseSlidingFragmentActivity implements LoadDataListener {
    private ApplicationController applicationController;
    private Handler handler;

    private void setupViews() {
    }

    private void showCallHistoryFragment() {
        // Called on both paths, so this is harmless when no dialog was shown.
        dismissLoadingDialog();
        CallHistoryFragment callHistoryFragment = CallHistoryFragment.newInstance();
        replaceFragment(callHistoryFragment, R.id.fragment_container, false, false);
    }

    private void initContent() {
        // the history is shown once the application data is ready; onLoadDataComplete shows it later
        if (!applicationController.isDataReady()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            showLoadingWithRes("", R.string.loading);
        } else {
            showCallHistoryFragment();
        }
    }

    private void setupActionBar() {
        View ab = getToolbar();
        ImageView btnBack = (ImageView) ab.findViewById(R.id.ab_back_btn);
        // The toolbar back arrow behaves the same as the system back key.
        btnBack.setOnClickListener(v -> onBackPressed());
        TextView tvTitle = (TextView) ab.findViewById(R.id.ab_title);
        tvTitle.setText(getString(R.string.menu_call_history));
    }

    @Override
    public void onLoadDataComplete() {
        // The callback may arrive off the main thread. Posting through the Handler built in
        // onCreate runs the fragment transaction on the main looper.
        handler.post(() -> showCallHistoryFragment());
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        applicationController = (ApplicationController) getApplicationContext();
        setStatusBarTheme(true);
        setContentView(R.layout.activity_detail);
        setupViews();
        setToolBar(findViewById(R.id.tool_bar));
        View viewActionBar = getLayoutInflater().inflate(R.layout.ab_title_center, null);
        setCustomViewToolBar(viewActionBar);
        setupActionBar();
        initContent();
    }

    @Override
    protected void onDestroy() {
        // Safe to null here because the listener was already removed in onPause, which always
        // precedes onDestroy.
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only a resumed activity receives the load-complete callback.
        ListenerManager.getInstance().removeLoadDataListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ListenerManager.getInstance().addLoadDataListener(this);
        super.onResume();
    }
}
