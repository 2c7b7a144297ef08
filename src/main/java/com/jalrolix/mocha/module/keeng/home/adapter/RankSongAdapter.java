/*
 * Lists the top songs of one RankModel as numbered rows. getItemCount caps the rows at 5, getItem
 * reads the chart's song list and returns null on any exception, and getItemViewType gives the
 * first row type 105 and the rest 106. onBindViewHolder fills only RankViewHolder instances. The
 * first row is highlighted and shows the chart cover, every row shows a position badge, singer and
 * image, and taps go to the ItemClickListener.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.image.loader.ImageLoader;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.base.BaseMediaAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.RankViewHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.RankModel;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

public class RankSongAdapter extends BaseMediaAdapter {
    /**
     * The whole chart is kept; row lookups, the first-row cover and the click callbacks all read
     * from it.
     */
    private RankModel rankModel;
    ItemClickListener itemClickListener;

    RankSongAdapter(Context context, RankModel rankModel, ItemClickListener clickListener) {
        super(context, "");
        this.rankModel = rankModel;
        this.itemClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder holder, int position) {
        if (holder instanceof RankViewHolder) {
            AllModel item = getItem(position);
            if (item != null) {
                RankViewHolder rankHolder = (RankViewHolder) holder;
                rankHolder.name.setText(item.getName());
                // The shown rank is one-based: position 0 displays "1".
                rankHolder.position.setText(String.valueOf(position + 1));
                // Only the first row's name and badge background are marked selected; the others
                // are set to false so a recycled first row does not keep that state.
                rankHolder.name.setSelected(position == 0);
                rankHolder.positionBg.setSelected(position == 0);
                // Badges ic_position_01 to ic_position_03 mark the first three rows, and every
                // later row gets ic_position_04.
                if (position == 0) {
                    rankHolder.position.setBackgroundResource(R.drawable.ic_position_01);
                    // The avatar is null-checked before the chart image is loaded into it with
                    // rounded corners; a tap opens the rank only when context is a
                    // TabKeengActivity.
                    if (rankHolder.avatar != null) {
                        ImageLoader.loadWithTransforms(rankModel.getImage(), rankHolder.avatar, ApplicationController.getInstance().getRoundedCorners());
                        rankHolder.avatar.setOnClickListener(v -> {
                            if (context instanceof TabKeengActivity) {
                                ((TabKeengActivity) context).openRank(rankModel);
                            }
                        });
                    }
                } else if (position == 1) {
                    rankHolder.position.setBackgroundResource(R.drawable.ic_position_02);
                } else if (position == 2) {
                    rankHolder.position.setBackgroundResource(R.drawable.ic_position_03);
                } else
                    rankHolder.position.setBackgroundResource(R.drawable.ic_position_04);
                // The singer line is hidden when the singer is null or empty, and shown again
                // otherwise, since recycled rows may have hidden it.
                if (TextUtils.isEmpty(item.getSinger())) {
                    rankHolder.singer.setVisibility(View.GONE);
                } else {
                    rankHolder.singer.setVisibility(View.VISIBLE);
                    rankHolder.singer.setText(item.getSinger());
                }
                // The row position is passed to the loader together with the app's default margin.
                ImageBusiness.loadSongRounded(item.getImage(), rankHolder.image, position,
                        ApplicationController.getInstance().getDefaultMargin());

                // Tapping the row reports the chart and the row index through onRankSongClick,
                // while tapping the badge background reports only this song through
                // onAllModelClick.
                if (rankHolder.root != null) {
                    rankHolder.root.setOnClickListener(v -> {
                        if (itemClickListener != null)
                            itemClickListener.onRankSongClick(rankModel, position);
                    });
                }
                if (rankHolder.positionBg != null) {
                    rankHolder.positionBg.setOnClickListener(v -> {
                        if (itemClickListener != null)
                            itemClickListener.onAllModelClick(item);
                    });
                }
            }
        }
    }

    public AllModel getItem(int position) {
        // Any exception, such as a null chart, a null song list or an index out of range, is
        // logged under tag and turns into null.
        try {
            return rankModel.getListSong().get(position);
        } catch (Exception e) {
            KeengLogger.error(tag, e);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        // Example: a chart with 12 songs shows 5 rows, one with 3 songs shows 3.
        if (rankModel != null) {
            int size = rankModel.getListSong().size();
            return size > 5 ? 5 : size;
        } else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is returned when getItem yields null; otherwise the first row is 105 and every
        // later row 106.
        int type = 0;
        AllModel item = getItem(position);
        if (item != null) {
            // the first song uses the top-1 layout, the others the plain position layout
            if (position == 0)
                type = 105;
            else
                type = 106;
        }
        return type;
    }
}
