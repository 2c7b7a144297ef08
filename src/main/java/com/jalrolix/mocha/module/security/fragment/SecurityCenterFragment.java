/*
 * Builds the security centre from two loads that each reload starts together: the news request to
 * the server and a background scan of the device for vulnerabilities. The news reach the list
 * whichever load finishes first. News that arrive early wait in the news field and go into the
 * adapter the scan creates. News that arrive late are pushed into the adapter already shown. Taps
 * are routed by the item's class to the settings that fix a threat or to the news screen.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.request.DataListener;

import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.module.security.adapter.SecurityCenterAdapter;
import com.jalrolix.mocha.module.security.helper.SecurityApi;
import com.jalrolix.mocha.module.security.helper.SecurityHelper;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The security center (type 229, also the security tab): entries to the spam SMS (230) and
 * firewall (231) screens, the result of a device scan, the threats first, and the security news
 * the server gives; a tap on a threat opens the settings that fix it, a tap on news opens it.
 */
public class SecurityCenterFragment extends SecurityListFragment {
    /**
     * Starts empty, so a scan that finishes before the news request still builds a list, just
     * without news rows.
     */
    private ArrayList<NewsModel> news = new ArrayList<>();

    public static SecurityCenterFragment newInstance() {
        return new SecurityCenterFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_security_center;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is the host the base class stores in onCreateView, so these buttons work only
        // after that has run.
        view.findViewById(R.id.button_spam_sms).setOnClickListener(v -> ActivityNavigator.openSecurityType230(activity));
        view.findViewById(R.id.button_firewall).setOnClickListener(v -> ActivityNavigator.openSecurityType231(activity));
    }

    @Override
    protected void reload() {
        SecurityApi.getInstance().loadNews(new DataListener<ArrayList<NewsModel>>() {
            @Override
            public void onData(String tag, ArrayList<NewsModel> items) {
                news = items;
                // The list is touched only when the scan has already installed its adapter;
                // otherwise the stored field is enough, since the scan copies it in. isAdded skips
                // the work once the fragment has left its activity.
                if (isAdded() && recyclerView.getAdapter() instanceof SecurityCenterAdapter) {
                    ((SecurityCenterAdapter) recyclerView.getAdapter()).setNews(news);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String s) {
            }

            @Override
            public void onComplete() {
            }
        });
        SecurityHelper.LoadVulnerabilitiesTask task = new SecurityHelper.LoadVulnerabilitiesTask();
        task.setContext(getContext());
        task.setListener(vulnerabilities -> {
            if (!isAdded()) return;
            // Each reload builds a new adapter, so every refresh event rebuilds the whole list.
            // The empty note is hidden even when the scan found nothing.
            SecurityCenterAdapter adapter = new SecurityCenterAdapter(activity);
            adapter.setExpanded(true);
            adapter.setVulnerabilities(vulnerabilities);
            adapter.setNews(news);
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
        } else if (item instanceof NewsModel) {
            ActivityNavigator.openSecurityNews(activity, (NewsModel) item);
        }
    }
}
