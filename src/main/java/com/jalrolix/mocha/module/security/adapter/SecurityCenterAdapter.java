/*
 * Builds the outer list of the security center: up to two section rows, each holding its own
 * nested RecyclerView fed by a SecurityListAdapter. setNews and setVulnerabilities copy items in,
 * and the expanded flag decides whether the vulnerability section appears. getItemCount,
 * getItemViewType and onCreateViewHolder must agree on row types 1, 2 and 3. The item click
 * listener is handed to each nested adapter when a section row is bound, so it must be set before
 * binding for clicks to reach it.
 */
package com.jalrolix.mocha.module.security.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.base.KeengViewHolder;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

public class SecurityCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseSlidingFragmentActivity activity;
    /**
     * Held as Object lists so they can be passed straight to SecurityListAdapter.
     */
    private ArrayList<Object> newsItems;
    private ArrayList<Object> vulnerabilityItems;
    private ApplicationController appController;
    private boolean expanded;
    private ItemClickListener itemListener;

    public SecurityCenterAdapter(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        appController = (ApplicationController) activity.getApplication();
    }

    /**
     * Replaces the news contents in place, creating the list on first use. items must not be null,
     * since addAll throws on null. No change notification is sent here.
     */
    public void setNews(ArrayList<NewsModel> items) {
        if (newsItems == null) {
            newsItems = new ArrayList<>();
        } else {
            newsItems.clear();
        }
        newsItems.addAll(items);
    }

    public void setVulnerabilities(ArrayList<VulnerabilityModel> items) {
        if (vulnerabilityItems == null) {
            vulnerabilityItems = new ArrayList<>();
        } else {
            vulnerabilityItems.clear();
        }
        vulnerabilityItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        // Expanded: a vulnerability row plus a news row when news exists, so 2 with news and 1
        // without. Collapsed: only the news row, so 1 or 0.
        if (expanded) {
            return newsItems == null || newsItems.isEmpty() ? 1 : 2;
        }
        return newsItems == null || newsItems.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the vulnerability section. Type 3 is the no-vulnerability layout, used when
        // that list is null or empty. Type 2 is the news section. -1 falls through to the empty
        // layout.
        if (expanded) {
            if (position == 0) {
                return vulnerabilityItems == null || vulnerabilityItems.isEmpty() ? 3 : 1;
            } else if (position == 1) {
                return 2;
            }
        } else {
            if (position == 0) {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (holder instanceof KeengViewHolder) {
            KeengViewHolder viewHolder = (KeengViewHolder) holder;
            if (viewType == 1) {
                // vulnerabilities
                viewHolder.setVisible(R.id.line, position != 0);
                viewHolder.setTextRes(R.id.button_more, R.string.security_threat);
                RecyclerView swipeRecyclerView = (RecyclerView) viewHolder.findView(R.id.recycler_view);
                // The nested layout manager is set only while the nested list has no item
                // decorations. A fresh SecurityListAdapter is attached on every bind, and 228
                // makes it bind VulnerabilityModel rows.
                if (swipeRecyclerView.getItemDecorationCount() <= 0) {
                    swipeRecyclerView.setHasFixedSize(true);
                    swipeRecyclerView.setNestedScrollingEnabled(false);
                    LinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    swipeRecyclerView.setLayoutManager(layoutManager);
                }
                SecurityListAdapter adapter = new SecurityListAdapter(activity, 228, vulnerabilityItems);
                adapter.setItemListener(itemListener);
                swipeRecyclerView.setAdapter(adapter);
            } else if (viewType == 2) {
                viewHolder.setVisible(R.id.line, position != 0);
                viewHolder.setTextRes(R.id.button_more, R.string.security_news);
                RecyclerView swipeRecyclerView = (RecyclerView) viewHolder.findView(R.id.recycler_view);
                if (swipeRecyclerView.getItemDecorationCount() <= 0) {
                    swipeRecyclerView.setHasFixedSize(true);
                    swipeRecyclerView.setNestedScrollingEnabled(false);
                    LinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    swipeRecyclerView.setLayoutManager(layoutManager);
                }
                // 227 makes SecurityListAdapter bind NewsModel rows with the news layout.
                SecurityListAdapter adapter = new SecurityListAdapter(activity, 227, newsItems);
                adapter.setItemListener(itemListener);
                swipeRecyclerView.setAdapter(adapter);
            }
        }
    }

    @NonNull
    @Override
    public KeengViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView;
        // Type 3 gets its own layout and nothing in onBindViewHolder fills it; any other unlisted
        // type gets holder_empty.
        if (viewType == 1 || viewType == 2) {
            rowView = LayoutInflater.from(appController).inflate(R.layout.holder_security_center, parent, false);
        } else if (viewType == 3) {
            rowView = LayoutInflater.from(appController).inflate(R.layout.holder_security_no_vulnerability, parent, false);
        } else {
            rowView = LayoutInflater.from(appController).inflate(R.layout.holder_empty, parent, false);
        }
        return new KeengViewHolder(rowView);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
