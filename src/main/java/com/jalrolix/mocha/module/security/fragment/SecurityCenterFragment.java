package com.jalrolix.mocha.module.security.fragment;

import android.view.View;

import com.jalrolix.mocha.module.security.adapter.SecurityCenterAdapter;
import com.jalrolix.mocha.module.security.helper.SecurityHelper;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;

import java.util.ArrayList;

/**
 * The security center (type 229, also the security tab): the result of a device scan, the threats
 * first; a tap on a threat opens the settings that fix it.
 */
public class SecurityCenterFragment extends SecurityListFragment {

    public static SecurityCenterFragment newInstance() {
        return new SecurityCenterFragment();
    }

    @Override
    protected void reload() {
        SecurityHelper.LoadVulnerabilitiesTask task = new SecurityHelper.LoadVulnerabilitiesTask();
        task.setContext(getContext());
        task.setListener(vulnerabilities -> {
            if (!isAdded()) return;
            SecurityCenterAdapter adapter = new SecurityCenterAdapter(activity);
            adapter.setExpanded(true);
            adapter.setVulnerabilities(vulnerabilities);
            adapter.setNews(new ArrayList<NewsModel>());
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        });
        task.execute();
    }

    @Override
    public void onItemClick(View view, int pos, Object item) {
        if (item instanceof VulnerabilityModel) {
            SecurityHelper.openSettingForVulnerability(getContext(), (VulnerabilityModel) item);
        }
    }
}
