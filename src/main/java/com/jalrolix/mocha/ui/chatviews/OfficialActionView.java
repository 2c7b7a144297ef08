/*
 * Fills an action list with one button per action of the open thread's action group, and hands a
 * tapped action to the ActionManager along with the group id and the fragment. bindView must run
 * before refresh, which onResume calls, because refresh does nothing while the list is unbound.
 * Each refresh clears the buttons and rebuilds them from the manager's current group.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.call.ActionManager;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.action.FeatureFlags;
import com.jalrolix.mocha.database.model.action.ProgressListener;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragment;
import com.jalrolix.mocha.ui.KeyboardSettings;
import com.natcom.superapp.R;

/**
 * The action panel of an official account's thread: one button per action of the account's
 * action group (ActionManager). A tap sends the action.
 */
public class OfficialActionView {
    private final ChatActivity activity;
    private final Fragment fragment;
    private final ActionManager actionManager;
    private LinearLayout actionList;

    public OfficialActionView(ChatActivity activity, KeyboardSettings settings, Fragment fragment, int threadType) {
        this.activity = activity;
        this.fragment = fragment;
        actionManager = ActionManager.getInstance((ApplicationController) activity.getApplication());
    }

    public void bindView(View container) {
        actionList = (LinearLayout) container.findViewById(R.id.official_action_list);
    }

    /** Draws the actions of the open thread's group again. */
    public void refresh() {
        if (actionList == null) {
            return;
        }
        // Cleared first so repeated refreshes do not stack buttons, and so the list stays empty
        // when the thread or group below is missing.
        actionList.removeAllViews();
        ThreadModel thread = fragment instanceof ThreadDetailFragment ? ((ThreadDetailFragment) fragment).getThread() : null;
        if (thread == null) {
            return;
        }
        // The thread's owner number is the key used to look up its action group.
        final String groupId = thread.getOwnerNumber();
        ProgressListener group = actionManager.findActionGroup(groupId);
        if (group == null || group.getActions() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final FeatureFlags action : group.getActions()) {
            // Inflated without attaching so the row takes the list's layout params; it is then
            // added by hand below.
            TextView button = (TextView) inflater.inflate(R.layout.item_official_action, actionList, false);
            button.setText(action.getContent());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // groupId and action are captured per button, so each tap sends the action
                    // that button was built for.
                    actionManager.onActionSelected(groupId, action, fragment);
                }
            });
            actionList.addView(button);
        }
    }

    public void onResume() {
        refresh();
    }
}
