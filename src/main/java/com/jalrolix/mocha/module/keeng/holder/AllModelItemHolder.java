/*
 * Binds one AllModel into a list row and sends taps to the KeengActionListener held by
 * KeengBaseViewHolder. The adapter calls the setters before bind, because bind reads the flags to
 * decide what is visible. The enabled and selection flags are read again at tap time, so a change
 * takes effect on the next tap without a rebind. Each looked-up view may be null when the row's
 * layout lacks that id, and every use checks for it.
 */
package com.jalrolix.mocha.module.keeng.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.KeengActionListener;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;

/**
 * A song, album or video row (or grid cell) of the Keeng lists. A tap plays the item, the option
 * button opens its menu. The flags say what the row shows: the cover, the rank number, the
 * singer; in selection mode and when disabled the row does not react.
 */
public class AllModelItemHolder extends KeengBaseViewHolder implements View.OnClickListener {
    /**
     * These views are looked up once in the constructor and reused on every bind of a recycled
     * row.
     */
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView singerView;
    private final TextView listenView;
    private final TextView rankView;
    private final View optionView;
    /**
     * By default the row is enabled and shows the cover, and the player, selection, rank and
     * singer modes are off. The flags are not reset by bind, so a recycled holder keeps whatever
     * the adapter last set unless the adapter sets each one again.
     */
    private boolean enabled = true;
    private boolean playerMode;
    private boolean selectionMode;
    private boolean showCover = true;
    private boolean showRank;
    private boolean singerMode;

    public AllModelItemHolder(View itemView, KeengActionListener listener) {
        super(itemView, listener);
        imageView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
        singerView = itemView.findViewById(R.id.singer);
        listenView = itemView.findViewById(R.id.listen_no);
        rankView = itemView.findViewById(R.id.tv_rank);
        optionView = itemView.findViewById(R.id.button_option);
        itemView.setOnClickListener(this);
        // The option button gets its own listener so onClick can tell it apart from a tap on the
        // row by comparing the view.
        if (optionView != null) optionView.setOnClickListener(this);
    }

    /**
     * Read in bind for the row's view state and in onClick, where false drops every tap.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Player mode only hides the option button; taps on the row still report a play.
     */
    public void setPlayerMode(boolean playerMode) {
        this.playerMode = playerMode;
    }

    /**
     * Selection mode hides the option button, and onClick also ignores taps while it is on.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    /**
     * The rank number comes from the adapter position, not from the item.
     */
    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    public void setSingerMode(boolean singerMode) {
        this.singerMode = singerMode;
    }

    public void bind(Context context, AllModel item) {
        // A null item hides the whole row rather than leaving the last item's text on a recycled
        // view; VISIBLE below restores it for the next real item.
        if (item == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        itemView.setEnabled(enabled);
        if (titleView != null) titleView.setText(item.getName());
        if (singerView != null) {
            // In singer mode the list belongs to one singer, so the name is not repeated.
            boolean hideSinger = singerMode || TextUtils.isEmpty(item.getSinger());
            singerView.setVisibility(hideSinger ? View.GONE : View.VISIBLE);
            // The text is set even when the view is hidden, so the previous item's singer cannot
            // reappear later.
            singerView.setText(item.getSinger());
        }
        if (listenView != null) {
            listenView.setVisibility(TextUtils.isEmpty(item.getListenNo()) ? View.GONE : View.VISIBLE);
            listenView.setText(item.getListenNo());
        }
        if (rankView != null) {
            rankView.setVisibility(showRank ? View.VISIBLE : View.GONE);
            // The rank is the position plus one, so position 0 shows "1" and position 9 shows
            // "10".
            rankView.setText(String.valueOf(getAdapterPosition() + 1));
        }
        if (optionView != null) {
            // The option button is hidden when either selection or player mode is on.
            optionView.setVisibility(selectionMode || playerMode ? View.GONE : View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(showCover ? View.VISIBLE : View.GONE);
            // The cover is loaded only when shown, and the adapter position is passed along with
            // it.
            if (showCover) ImageBusiness.loadImageByLong(item.getImage(), imageView, getAdapterPosition());
        }
    }

    @Override
    public void onClick(View view) {
        // The position is read at tap time, so it follows any moves made since bind.
        if (!enabled || selectionMode || listener == null) return;
        // The option button calls onMoreClick; a tap anywhere else on the row calls onPlayClick.
        if (view == optionView) {
            listener.onMoreClick(view, getAdapterPosition());
        } else {
            listener.onPlayClick(view, getAdapterPosition());
        }
    }
}
