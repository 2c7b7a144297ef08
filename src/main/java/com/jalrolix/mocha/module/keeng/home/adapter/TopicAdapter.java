/*
 * Adapts a list of Topic entries for a BaseMediaAdapter list, binding name and cover into
 * ChildTopicViewHolder cells. getItemViewType returns 40 for a position with a topic and 24 when
 * getItem yields null.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.keeng.base.BaseMediaAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.ChildTopicViewHolder;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;

public class TopicAdapter extends BaseMediaAdapter {
    List<Topic> topics;

    public TopicAdapter(Context context, List<Topic> list, String mTag) {
        super(context, mTag);
        topics = list;
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder holder, int position) {
        // Holders of other classes are not bound.
        if (holder instanceof ChildTopicViewHolder) {
            ChildTopicViewHolder allHolder = (ChildTopicViewHolder) holder;
            final Topic data = getItem(position);
            allHolder.titleView.setText(data.getName());
            ImageBusiness.loadImageWithShadowPlaceholder(data.getCover(), allHolder.imageView, position);
        }

    }

    /**
     * Returns null instead of throwing. An out-of-range position is caught as
     * IndexOutOfBoundsException, and a null list fails with NullPointerException, which the
     * general branch catches; both are logged under the tag.
     */
    public Topic getItem(int position) {
        try {
            return topics.get(position);
        } catch (IndexOutOfBoundsException e) {
            KeengLogger.error(tag, e);
        } catch (Exception e) {
            KeengLogger.error(tag, e);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (topics != null) {
            return topics.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Topic item = getItem(position);
        if (item == null) {
            return 24;
        }

        return 40;
    }
}
