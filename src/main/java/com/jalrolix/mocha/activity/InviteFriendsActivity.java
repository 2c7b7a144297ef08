/*
 * Shows the invite friends screen with a search box inflated into the tool bar and receives
 * CreateChatFragment callbacks; an action selection passes its type to loadContacts with an empty
 * header list, sort type -1 and no reversal.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;
import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.contact.CreateChatFragment;

import java.util.ArrayList;

public class InviteFriendsActivity extends BaseSlidingFragmentActivity implements CreateChatFragment.OnCreateChatListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        setToolBar(findViewById(R.id.tool_bar));
        // Inflated with a null parent, so the view gets no layout params from a container until
        // setCustomViewToolBar places it.
        View customView = getLayoutInflater().inflate(R.layout.ab_search_box, null);
        setCustomViewToolBar(customView);
    }

    @Override
    public void onActionSelected(int actionType) {
        ArrayList<String> headers = new ArrayList<>();
        loadContacts(actionType, headers, -1, false);
    }

    @Override
    public void onContactSelected(ThreadModel phoneNumber) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadContacts(final int type, ArrayList<String> headers, int sortType, boolean isReverse) {

    }
}
