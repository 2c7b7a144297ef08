/*
 * Binds video entries of a home row into generic BaseViewHolder cells, reading each position's
 * item through getNextItem so the list's first entry is never shown. getItemCount decides whether
 * one extra cell exists past the shown items. For that position getNextItem yields null and, with
 * hasMore on, the cell becomes a 'view all' cell reporting a category click with the adapter's
 * tag.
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
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class YoutubeHomeAdapter extends ObjectListAdapter<AllModel> {

    public YoutubeHomeAdapter(Context context, List<AllModel> list, ItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(com.natcom.superapp.R.layout.holder_media_youtube_home, null);
        return new BaseViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // getNextItem, not getItem, so cell 0 shows list entry 1.
        final AllModel item = getNextItem(position);
        if (item != null) {

            holder.setVisible(R.id.image, true);
            holder.setVisible(com.natcom.superapp.R.id.tvTitle, true);
            holder.setVisible(com.natcom.superapp.R.id.tvContent, true);
            holder.setVisible(com.natcom.superapp.R.id.layout_view_all, false);
            holder.setText(com.natcom.superapp.R.id.tvTitle, item.getName());
            holder.setText(com.natcom.superapp.R.id.tvContent, item.getSinger());

            View itemYouTube = holder.getView(R.id.image);

            if (itemYouTube instanceof ImageView) {
                ImageBusiness.loadVideoByLong(item.getImage(), (ImageView) itemYouTube, position);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The source is set on the item object before it is reported, so it stays
                        // on it afterwards.
                        item.setSource(12);
                        itemClickListener.onAllModelClick(item);
                    }
                }
            });


        } else if (hasMore()) {


            holder.setVisible(R.id.image, false);
            holder.setVisible(com.natcom.superapp.R.id.tvTitle, false);
            holder.setVisible(com.natcom.superapp.R.id.tvContent, false);
            holder.setVisible(com.natcom.superapp.R.id.layout_view_all, true);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onCategoryClick(view, YoutubeHomeAdapter.this.getTag());
                    }
                }
            });

        }

    }


    // Positions are offset by one: the first item of the list is skipped.
    public AllModel getNextItem(int position) {
        AllModel item = null;
        // The bound is size > position + 1: with 10 entries, position 8 reads entry 9 and position
        // 9 gets null.
        if (getItems() != null && getItems().size() > position + 1) {
            item = getItems().get(position + 1);
        }
        return item;
    }

    @Override
    public int getItemCount() {
        // With hasMore on and at least 9 entries the count is the full size, leaving a last cell
        // with no item for view-all: 10 entries give 10 cells, 9 items plus view-all. Otherwise
        // the count is one fewer than the entries: 5 entries give 4 cells, 8 entries with hasMore
        // still give 7 and no view-all, and an empty or null list gives 0.
        if (hasMore() && getItems() != null && getItems().size() >= 9) {
            return getItems().size();
        } else {
            return (getItems() != null && !getItems().isEmpty()) ? (getItems().size() - 1) : 0;
        }

    }
}
