/*
 * Binds song entries into MediaItemHolder rows, filling title, an optional singer with an optional
 * badge, and an album cover. It wires two clicks: the row reports the song through onAllModelClick
 * after tagging its source, and the more button reports it through onAllModelOpen. The constructor
 * is package-private, so only classes in this package can create it.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.holder.MediaItemHolder;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class MediaSongHotAdapter extends ObjectListAdapter<AllModel> {

    MediaSongHotAdapter(Context context, List<AllModel> list, ItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_media_song_hot, null);
        return new MediaItemHolder(convertView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final AllModel item = getItem(position);
        // The cast relies on onCreateViewHolder being the only source of holders here; any other
        // BaseViewHolder would throw ClassCastException.
        MediaItemHolder mediaHolder = (MediaItemHolder) holder;
        // A null item leaves the holder with whatever a previous bind put in it.
        if (item != null) {
            mediaHolder.titleView.setText(item.getName());
            if (TextUtils.isEmpty(item.getSinger())) {
                mediaHolder.singerView.setVisibility(View.GONE);
            } else {
                mediaHolder.singerView.setVisibility(View.VISIBLE);
                mediaHolder.singerView.setText(item.getSinger());
                // The badge is cleared explicitly when isDocQuyen() is false so a recycled row
                // does not keep a previous song's badge; when set it sits on the left of the
                // singer text.
                if (!item.isDocQuyen()) {
                    mediaHolder.singerView.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null,
                            null);
                } else {
                    mediaHolder.singerView.setCompoundDrawablesWithIntrinsicBounds(
                            context.getResources().getDrawable(R.drawable.ic_docquyen),
                            null,
                            null,
                            null);
                }
            }

            // Free and HD markers are always hidden and the more button always shown in this list.
            mediaHolder.freeView.setVisibility(View.GONE);
            mediaHolder.hdView.setVisibility(View.GONE);
            mediaHolder.moreView.setVisibility(View.VISIBLE);

            ImageBusiness.loadAlbumWithIndex(mediaHolder.imageView,
                    item.getImage(),
                    position,
                    ApplicationController.getInstance().getDefaultMargin());

            mediaHolder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // setSource(12) changes the item object itself, so the source stays set on it
                    // after the click.
                    item.setSource(12);
                    itemClickListener.onAllModelClick(item);
                }
            });

            mediaHolder.moreView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onAllModelOpen(item);
                }
            });
        }
    }
}
