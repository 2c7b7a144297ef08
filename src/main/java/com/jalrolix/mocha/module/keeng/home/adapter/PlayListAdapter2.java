/*
 * Binds the rows of the home playlist section: each position is either a playlist card or, for the
 * extra position ObjectListAdapter adds, a "view all" cell. onCreateViewHolder always makes a
 * PlayListHolder, and onBindViewHolder relies on that when it casts. The four visibility flags
 * switch the same layout between the two kinds of cell.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.holder.PlayListHolder;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class PlayListAdapter2 extends ObjectListAdapter<PlayListModel> {

    public PlayListAdapter2(Context context, List<PlayListModel> items, ItemClickListener clickListener) {
        super(context, items, clickListener);
        // hasMore is on from the start, so any list of 10 or more playlists gets the extra cell
        // whatever the caller sets.
        this.setHasMore(true);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        PlayListModel item = getItem(position);
        // The cast holds because onCreateViewHolder only ever returns a PlayListHolder.
        PlayListHolder playListHolder = (PlayListHolder) holder;
        if (item != null) {
            // Both branches set all four flags, because a recycled holder may last have shown the
            // other kind of cell.
            holder.setVisible(R.id.layout_image, true);
            holder.setVisible(R.id.layout_option, false);
            holder.setVisible(R.id.layout_title, true);
            holder.setVisible(R.id.layout_view_all, false);
            playListHolder.nameView.setText(item.getName());
            String nameUser = item.getNameUser();
            // The creator line is hidden when the user name is null or empty; otherwise it is
            // formatted through the create_by string.
            if(TextUtils.isEmpty(nameUser)) {
                playListHolder.createByView.setVisibility(View.GONE);
            } else {
                playListHolder.createByView.setVisibility(View.VISIBLE);
                playListHolder.createByView.setText(context.getString(R.string.create_by, nameUser));
            }
            // The playlist's avatar list is spread over the four avatar views and the grid frame.
            ImageBusiness.loadPlaylistGrid(item.getListAvatar(),
                    playListHolder.avatarView1, playListHolder.avatarView2,
                    playListHolder.avatarView3, playListHolder.avatarView4, playListHolder.gridFrame);
            playListHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onPlaylistClick(item);
                }
            });
        } else if (hasMore()) {
            holder.setVisible(R.id.layout_image, false);
            holder.setVisible(R.id.layout_option, false);
            holder.setVisible(R.id.layout_title, false);
            holder.setVisible(R.id.layout_view_all, true);
            playListHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onCategoryClick(view, getTag());
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_playlist_music, null);
        return new PlayListHolder(view);
    }

}
