/*
 * Binds video entries into MediaItemHolder cells with title, singer and a cover loaded by
 * loadVideoByLong, and shows at most four of them whatever the list size. Clicking a cell's
 * clickView, not the whole row, tags the item's source and reports it through onAllModelClick.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.holder.MediaItemHolder;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class MediaVideoHomeAdapter extends ObjectListAdapter<AllModel> {

    public MediaVideoHomeAdapter(Context context, List<AllModel> list, ItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_media_video_home, null);
        return new MediaItemHolder(convertView);
    }


    @Override
    public int getItemCount() {
        // Caps the count at four: a list of 7 gives 4 cells, a list of 3 gives 3.
        return getItems().size() > 4 ? 4 : getItems().size();
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final AllModel item = getItem(position);
        // The cast assumes the holder came from onCreateViewHolder; a null item leaves the holder
        // untouched.
        MediaItemHolder mediaHolder = (MediaItemHolder) holder;
        if (item != null) {
            mediaHolder.titleView.setText(item.getName());
            mediaHolder.singerView.setText(item.getSinger());

            ImageBusiness.loadVideoByLong(item.getImage(),
                    mediaHolder.imageView,
                    position);

            mediaHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The source is set on the item object before it is reported, so it stays
                        // on that item afterwards.
                        item.setSource(12);
                        itemClickListener.onAllModelClick(item);
                    }
                }
            });
        }
    }

}
