/*
 * Binds Topic entries of a home row into generic BaseViewHolder cells, showing only the cover
 * image and opening the topic through onTopicOpen on click. A position with a null item becomes a
 * 'view all' cell that reports a category click with the adapter's tag. That happens only while
 * hasMore() is true, which this class never sets itself; otherwise the holder is left as its last
 * bind set it.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import com.natcom.superapp.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class ChildCategoryHomeAdapter extends ObjectListAdapter<Topic> {

    public ChildCategoryHomeAdapter(Context context, List<Topic> list, ItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(com.natcom.superapp.R.layout.holder_child_category_home, null);
        return new BaseViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        final Topic item = getItem(position);
        if (item != null) {


            // Both branches set every visibility they rely on because recycled holders keep the
            // previous state.
            holder.setVisible(R.id.image, true);
            holder.setVisible(com.natcom.superapp.R.id.layout_view_all, false);
            // The title stays hidden in both branches; a topic cell shows only its cover.
            holder.setVisible(com.natcom.superapp.R.id.tvTitle, false);

            View itemView = holder.getView(R.id.image);

            if (itemView instanceof ImageView) {
                ImageBusiness.loadVideoByLong(item.getCover(), (ImageView) itemView, position);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the captured topic itself, not its position.
                        itemClickListener.onTopicOpen(item);
                    }
                }
            });


        } else if (hasMore()) {


            holder.setVisible(R.id.image, false);
            holder.setVisible(com.natcom.superapp.R.id.tvTitle, false);
            holder.setVisible(com.natcom.superapp.R.id.layout_view_all, true);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onCategoryClick(view, ChildCategoryHomeAdapter.this.getTag());
                    }
                }
            });

        }

    }
}
