/*
 * Hosts the like/share list fragment for one item url and turns its row callbacks into navigation:
 * a chat tap finds or creates the thread for the person's number, and a profile tap opens the
 * contact by that number.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.LikeShareAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.helper.ActivityNavigator;

import app.onmedia.hot.OnMediaLikeShareFragment;

/**
 * The people who liked ("type_fragment" 2) or shared (11) a feed item ("data" is the item's url);
 * a row opens the person's profile or a chat with them.
 */
public class OnMediaListLikeShareActivity extends BaseSlidingFragmentActivity implements LikeShareAdapter.LikeShareAdapterListener {

    private ApplicationController app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_detail);
        setToolBar(findViewById(R.id.tool_bar));
        // On recreation the system restores the fragment itself, so it is added only on first
        // creation to avoid stacking a second copy.
        if (savedInstanceState == null) {
            replaceFragment(OnMediaLikeShareFragment.newInstance(getIntent().getStringExtra("data")),
                    R.id.fragment_container, false, false);
        }
    }

    @Override
    public void onChatClick(UserInfo userInfo) {
        // A row without user data does nothing.
        if (userInfo == null) return;
        // The thread is keyed by the person's number and created if none exists; a null result
        // opens nothing.
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread(userInfo.getMsisdn());
        if (thread != null) ActivityNavigator.openThread(this, thread);
    }

    @Override
    public void onUserClick(UserInfo userInfo) {
        if (userInfo == null) return;
        ActivityNavigator.openContactByNumber(app, this, userInfo.getMsisdn(), userInfo.getName(),
                userInfo.getLastChangeAvatar(), null, 0);
    }
}
