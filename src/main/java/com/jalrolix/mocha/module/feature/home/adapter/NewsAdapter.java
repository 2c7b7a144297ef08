/*
 * Maps adapter positions onto the section list, inserting one banner ad slot at position 1 when an
 * ad loader is set and there is at least one section. Each section card is rebuilt on every bind:
 * its title, its "more" link, and one inflated row per article. Every tap goes to the
 * HomeTabCallback, and the target depends on whether the section is an event section.
 */
package com.jalrolix.mocha.module.feature.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdLoader;

import com.bumptech.glide.Glide;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.common.listener.HomeTabCallback;
import com.jalrolix.mocha.module.common.model.EventData;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

/**
 * The news home: one card per section with its articles, and the banner ad after the first
 * section once an ad loader is given. Sections of type 4 hold events: their articles open the
 * event and their "more" opens the events list; other sections open the article, and their "more"
 * opens the section's source.
 */
public class NewsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Section type value that marks an event section; it changes where both the article rows and
     * the "more" link lead.
     */
    public static final int SECTION_EVENT = 4;
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_AD = 1;
    /**
     * Adapter position of the ad slot, directly after the first section card.
     */
    private static final int AD_POSITION = 1;

    private final Context context;
    private final List<EventData> sections;
    private final HomeTabCallback callback;
    /**
     * Null until setAdManager is called; while it is null there is no ad slot and positions map
     * one to one onto sections.
     */
    private BannerAdLoader adManager;

    public NewsAdapter(Context context, List<EventData> sections, HomeTabCallback callback) {
        this.context = context;
        this.sections = sections;
        this.callback = callback;
    }

    /**
     * The loader is only stored and the adapter is not notified, so the slot appears the next time
     * the list is laid out or notified.
     */
    public void setAdManager(BannerAdLoader adManager) {
        this.adManager = adManager;
    }

    private boolean hasAd() {
        // An ad needs at least AD_POSITION (one) section before it, so an empty list never shows
        // an ad slot.
        return adManager != null && sections.size() >= AD_POSITION;
    }

    private EventData getSection(int position) {
        // Positions after the ad slot are shifted back by one. With three sections and an ad,
        // positions 0, 2 and 3 map to sections 0, 1 and 2; position 1 is the ad and is never
        // passed here.
        return sections.get(hasAd() && position > AD_POSITION ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        // One extra position for the ad slot, for example 3 sections plus an ad gives 4.
        return sections.size() + (hasAd() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasAd() && position == AD_POSITION ? TYPE_AD : TYPE_SECTION;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The ad slot is a bare full-width, wrap-content container that the loader fills at
            // bind time.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(container);
        }
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_home_news_section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_AD) {
            // Each bind hands the container to the loader again, and no section data is read for
            // this position.
            adManager.show((ViewGroup) holder.itemView);
            return;
        }
        EventData section = getSection(position);
        // Read once per bind and captured by both click lambdas below.
        boolean isEvent = section.getType() == SECTION_EVENT;
        holder.setText(R.id.tv_title, section.getTitle());
        // A null callback makes the link do nothing.
        holder.setOnClickListener(R.id.tv_more, v -> {
            if (callback == null) return;
            if (isEvent) {
                callback.openHomeTab();
            } else if (TextUtils.isDigitsOnly(section.getId()) && !section.getId().isEmpty()) {
                callback.openCategory(section.getTitle(), section.getId());
            }
        });
        LinearLayout container = holder.getView(R.id.layout_items);
        // Holders are recycled, so the rows of the previously shown section are removed first;
        // without this, rows would pile up across binds.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // getItems never returns null, so a section without data gets a card with no rows.
        for (NewsItem item : section.getItems()) {
            View row = inflater.inflate(R.layout.holder_normal_news, container, false);
            BaseViewHolder rowHolder = new BaseViewHolder(row);
            rowHolder.setText(R.id.tv_title, item.getTitle());
            rowHolder.setText(R.id.tv_category, item.getCategoryName());
            // bg_news_cover shows while the cover image loads.
            Glide.with(context).load(item.getImage())
                    .placeholder(R.drawable.bg_news_cover).into((ImageView) rowHolder.getView(R.id.iv_cover));
            row.setOnClickListener(v -> {
                if (callback == null) return;
                // Event sections open the event detail for the tapped article; other sections open
                // the article itself.
                if (isEvent) callback.openCategoryDetail(item);
                else callback.onCategoryItemClick(item);
            });
            rowHolder.setOnClickListener(R.id.button_option, v -> {
                if (callback != null) callback.showOptionsMenu(item);
            });
            container.addView(row);
        }
    }
}
