/*
 * Lists a topic's items under an optional header row. When showHeader is set, position 0 is the
 * header and item positions shift by one. getItemViewType returns header code 11, a code chosen
 * from the item's type, or load-more code 24 when no item is found. onBindViewHolder fills topic
 * text and images into a topic holder, binds item rows, or writes the topic name into the header.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.content.Context;
import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.holder.AllModelItemHolder;
import com.jalrolix.mocha.module.keeng.holder.HeaderViewHolder;
import com.jalrolix.mocha.module.keeng.holder.TopicViewHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;

/**
 * Header adapter
 */
public class TopicHeaderAdapter extends BaseMediaAdapter {
    private Topic topic;
    private List<AllModel> items;
    private boolean showHeader = true;

    public TopicHeaderAdapter(Context context, Topic topic, List<AllModel> items, String logTag) {
        super(context, logTag);
        this.items = items;
        this.topic = topic;
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            topicViewHolder.tvTitle.setText(context.getResources().getString(R.string.topic_cungnghe));
            // The view count replaces the "#listen" placeholder in the string. The line is hidden
            // when the count is zero or less.
            String temp = context.getResources().getString(R.string.topic_mocha).replace("#listen", topic.getTotalViews() + "");
            topicViewHolder.tvListenCount.setText(temp);
            if (topic.getTotalViews() > 0) {
                topicViewHolder.tvListenCount.setVisibility(View.VISIBLE);
            } else {
                topicViewHolder.tvListenCount.setVisibility(View.GONE);
            }
            topicViewHolder.tvMessage.setText(context.getResources().getString(R.string.topic_mocha_message));

            ImageBusiness.loadAvatarProfileDefault(topic.getAvatar(), topicViewHolder.ivAvatar);
            // The topic id, cast to int, is passed as the slide index.
            ImageBusiness.loadSlideByIndex(topic.getCover(), topicViewHolder.ivCover, (int) topic.getId());

        } else if (holder instanceof AllModelItemHolder) {
            AllModel item = getItem(position);
            ((AllModelItemHolder) holder).bind(context, item);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.tvTitle.setText(topic.getName());
        }
    }

    /**
     * Changing this shifts every item position by one, so the list should be refreshed afterwards.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public AllModel getItem(int position) {
        if (items != null) {
            try {
                // position 0 is the header when it is shown
                return items.get(showHeader ? position - 1 : position);
            } catch (ArrayIndexOutOfBoundsException e) {
                KeengLogger.error(tag, e);
            } catch (Exception e) {
                KeengLogger.error(tag, e);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Without items, the count is 1 with the header and 0 without.
        int header = showHeader ? 1 : 0;
        if (items != null) {
            return items.size() + header;
        } else {
            return header;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && position == 0) {
            return 11;
        }
        AllModel item = getItem(position);
        // A missing item, for example when the list is null, shows the load-more row.
        if (item == null) {
            return 24;
        }
        // Type 1 maps to code 110 (holder_media_song_hot), type 3 to video code 32, and type 2 and
        // all other types to album code 31.
        switch (item.getType()) {
            case 1:
                return 110;
            case 2:
                return 31;
            case 3:
                return 32;
            default:
                return 31;
        }

    }
}
