/*
 * Binds Topic entries of a top-hit home row into generic BaseViewHolder cells that show only the
 * cover image and report the topic through onTopicItemClick. A position with a null item becomes a
 * 'view all' cell reporting a category click with the adapter's tag. That happens only while
 * hasMore() is true, which this class never sets; otherwise the holder keeps its previous bind.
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

public class TopHitHomeAdapter extends ObjectListAdapter<Topic> {

    public TopHitHomeAdapter(Context context, List<Topic> list, ItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(com.natcom.superapp.R.layout.holder_top_hit_home, null);
        // Inflated without a parent, so the root's layout_ attributes are not applied.
        return new BaseViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {

        final Topic item = getItem(position);
        if (item != null) {

            // Visibility is reset in both branches because recycled holders keep the previous
            // state; the title stays hidden either way.
            holder.setVisible(R.id.image, true);
            holder.setVisible(com.natcom.superapp.R.id.layout_view_all, false);
            holder.setVisible(com.natcom.superapp.R.id.tvTitle, false);

            View itemView = holder.getView(R.id.image);

            if (itemView instanceof ImageView) {
                ImageBusiness.loadVideoByLong(item.getCover(), (ImageView) itemView, position);
            }

            // A fresh listener per bind captures this position's topic; the null check on the
            // listener happens at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onTopicItemClick(item);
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
                        itemClickListener.onCategoryClick(view, TopHitHomeAdapter.this.getTag());
                    }
                }
            });

        }

    }
}
