/*
 * Reads a phone number and a screen type from the arguments, loads that number's caught SMS from
 * the helper, titles the toolbar with the number's contact name and shows the list or the empty
 * note.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.view.View;

import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.module.security.adapter.SecurityListAdapter;
import com.jalrolix.mocha.module.security.helper.SecurityHelper;
import com.jalrolix.mocha.module.security.model.LogModel;

import java.util.ArrayList;

/**
 * All caught SMS of one number (argument "DATA"): spam from it (type 233) or firewall SMS to it
 * (type 234). Opening them marks them read.
 */
public class SecurityDetailFragment extends SecurityListFragment {

    public static SecurityDetailFragment newInstance() {
        return new SecurityDetailFragment();
    }

    @Override
    protected void reload() {
        String number = getArguments() != null ? getArguments().getString("DATA") : null;
        // Only TYPE 234 selects the firewall log; any other type, or no arguments at all, falls
        // back to the spam log for the same number.
        boolean firewall = getArguments() != null && getArguments().getInt("TYPE") == 234;
        ArrayList<LogModel> logs = firewall ? SecurityHelper.getFirewallSmsByDest(activity, number)
                : SecurityHelper.getSpamSmsBySource(activity, number);
        // The title is set only inside SecurityActivity and only for a known number; other hosts
        // keep their own title.
        if (getActivity() instanceof SecurityActivity && number != null) {
            ((SecurityActivity) getActivity()).setToolbarTitle(SecurityHelper.getContactName(number, true));
        }
        SecurityListAdapter adapter = new SecurityListAdapter(activity, firewall ? 234 : 233, new ArrayList<Object>(logs));
        adapter.setItemListener(this);
        showItems(adapter, logs);
    }

    @Override
    public void onItemClick(View view, int pos, Object item) {
    }
}
