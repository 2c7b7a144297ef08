package com.jalrolix.mocha.module.security.fragment;

import android.view.View;

import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.module.security.adapter.SecurityListAdapter;
import com.jalrolix.mocha.module.security.helper.SecurityHelper;
import com.jalrolix.mocha.module.security.model.LogModel;

import java.util.ArrayList;

/**
 * The caught SMS, the latest one per number: spam received (type 230) or SMS held by the firewall
 * (type 231). A tap opens all SMS of that number.
 */
public class SecurityPagerFragment extends SecurityListFragment {

    public static SecurityPagerFragment newInstance() {
        return new SecurityPagerFragment();
    }

    private boolean isFirewall() {
        return getArguments() != null && getArguments().getInt("TYPE") == 231;
    }

    @Override
    protected void reload() {
        boolean firewall = isFirewall();
        ArrayList<LogModel> logs = firewall ? SecurityHelper.getLatestFirewallSms(activity) : SecurityHelper.getLatestSpamSms(activity);
        // The spam list's header row is the adapter's own (list type 224).
        ArrayList<Object> items = new ArrayList<>(logs);
        SecurityListAdapter adapter = new SecurityListAdapter(activity, firewall ? 223 : 224, items);
        adapter.setItemListener(this);
        showItems(adapter, logs);
    }

    @Override
    public void onItemClick(View view, int pos, Object item) {
        if (item instanceof LogModel) {
            ActivityNavigator.openSecurityLog(activity, (LogModel) item);
        }
    }
}
