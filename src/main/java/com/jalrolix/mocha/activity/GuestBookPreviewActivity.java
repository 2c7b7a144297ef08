/*
 * Hosts a guest book preview screen: onCreate sets the shared detail layout, status bar theme and
 * tool bar, then places one GuestBookPreviewFragment in fragment_container on first creation only,
 * so a recreated activity does not stack a second copy over the one the system restored.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;

import app.guestbook.fragment.GuestBookPreviewFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

public class GuestBookPreviewActivity extends BaseSlidingFragmentActivity {
    /**
     * Adds a fresh preview fragment to fragment_container only when there is no saved state;
     * otherwise the restored fragment is kept.
     */
    private void addInitialFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        GuestBookPreviewFragment fragment = GuestBookPreviewFragment.newInstance();
        addFragment(fragment, R.id.fragment_container, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationController app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setToolBar(findViewById(R.id.tool_bar));
        // Must run after setContentView, because the fragment goes into fragment_container from
        // that layout.
        addInitialFragment(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
