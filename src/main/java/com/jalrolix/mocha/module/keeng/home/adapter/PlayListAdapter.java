/*
 * Adapts a list of PlayListModel entries for a BaseMediaAdapter list, binding each into a
 * PlayListHolder with a name, optional creator and singer lines, and a grid of avatar images.
 * Clicks are forwarded by position to the listener held by BaseMediaAdapter: the main area calls
 * onPlayClick and the more area calls onMoreClick. getItemViewType returns 43 for a non-null entry
 * and 24 for a null one.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseMediaAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.PlayListHolder;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.List;

public class PlayListAdapter extends BaseMediaAdapter {
    /**
     * Kept as the caller's reference; getItemCount counts null as zero items.
     */
    List<PlayListModel> playLists;

    public PlayListAdapter(Context context, List<PlayListModel> list, String tag) {
        super(context, tag);
        playLists = list;
    }

    /**
     * Yields null rather than throwing for a null list or an out-of-range position; the
     * IndexOutOfBoundsException from List.get lands in the general Exception branch and is logged
     * under the tag.
     */
    public PlayListModel getItem(int position) {
        PlayListModel playListModel = null;
        try {
            if (playLists != null) {
                playListModel = playLists.get(position);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            KeengLogger.error(tag, e);
        } catch (Exception e) {
            KeengLogger.error(tag, e);
        }
        return playListModel;
    }

    @Override
    public int getItemCount() {
        if (playLists != null) {
            return playLists.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list directly rather than through getItem, so only a null entry stored in the
        // list selects 24.
        PlayListModel playListModel = playLists.get(position);
        if (playListModel == null) {
            return 24;
        } else {
            return 43;
        }
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder holder, final int position) {
        if (holder instanceof PlayListHolder) {
            PlayListHolder playListHolder = (PlayListHolder) holder;
            final PlayListModel item = getItem(position);
            // A null entry leaves the holder as a previous bind set it.
            if (item != null) {
                playListHolder.nameView.setText(item.getName());
                String createBy = item.getNameUser();
                // Creator and singer rows are hidden when their text is null or empty and shown
                // again otherwise, since a recycled holder may carry the opposite visibility.
                if (TextUtils.isEmpty(createBy)) {
                    playListHolder.createByView.setVisibility(View.GONE);
                } else {
                    playListHolder.createByView.setVisibility(View.VISIBLE);
                    // The create_by string resource is formatted with the creator name as its
                    // argument.
                    playListHolder.createByView.setText(context.getString(R.string.create_by, createBy));
                }
                String singer = item.getSinger();
                if (TextUtils.isEmpty(singer)) {
                    playListHolder.singerView.setVisibility(View.GONE);
                } else {
                    playListHolder.singerView.setVisibility(View.VISIBLE);
                    playListHolder.singerView.setText(singer);
                }

                // Passes the avatar list together with all four image views and their frame to
                // loadPlaylistGrid in one call.
                ImageBusiness.loadPlaylistGrid(item.getListAvatar(), playListHolder.avatarView1, playListHolder.avatarView2, playListHolder.avatarView3, playListHolder.avatarView4, playListHolder.gridFrame);

                playListHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PlayListAdapter.this.listener != null) {
                            // The position passed is the one captured when this holder was bound.
                            PlayListAdapter.this.listener.onPlayClick(view, position);
                        }
                    }
                });
                playListHolder.moreIcon.setVisibility(View.VISIBLE);
                playListHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PlayListAdapter.this.listener != null) {
                            PlayListAdapter.this.listener.onMoreClick(view, position);
                        }
                    }
                });
            }
        }
    }
}
