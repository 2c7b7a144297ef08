/*
 * Adapts a list of Topic objects for a media list, filling SingerViewHolder rows with each topic's
 * name and avatar. Positions whose lookup gives null are reported with the empty-slot view type.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.keeng.base.BaseMediaAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.SingerViewHolder;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;

public class TopicListAdapter extends BaseMediaAdapter {
	private List<Topic> topics;

	public TopicListAdapter(Context c, List<Topic> topics, String groupTag) {
		super(c, groupTag);
		this.topics = topics;

	}

	@Override
	public void onBindViewHolder(KeengBaseViewHolder baseHolder, int position) {
		// Any other holder type is left unbound.
		if (baseHolder instanceof SingerViewHolder) {
			SingerViewHolder holder = (SingerViewHolder) baseHolder;
			Topic s = getItem(position);
			if (s != null) {
				holder.nameView.setText(s.getName());
				ImageBusiness.loadImageWithIndex(s.getAvatar(), holder.imageView, position);
			}
		}
	}

	public Topic getItem(int position) {
		try {
			// A null list and a failing get, such as an index beyond the end, both end in null,
			// with the exception logged under the adapter's tag.
			return topics != null ? topics.get(position) : null;
		} catch (ArrayIndexOutOfBoundsException e) {
			KeengLogger.error(this.tag, e);
			return null;
		} catch (Exception e) {
			KeengLogger.error(this.tag, e);
			return null;
		}
	}

	@Override
	public int getItemCount() {
		return topics != null ? topics.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// 24: empty slot, 21: topic item
		return getItem(position) == null ? 24
				: 21;
	}

}
