/*
 * Lists an album's songs and videos in a RecyclerView. getItemViewType maps item type 1 to view
 * code 30 and type 3 to 32, onCreateViewHolder inflates the song, video or empty layout for that
 * code, and onBindViewHolder fills the views for those two types. Clicks go to an optional
 * KeengItemListener: the whole row reports its position, and a song's option button reports its
 * AllModel. Items of any other type get the empty layout and only the row click handler.
 */
package com.jalrolix.mocha.module.keeng.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengItemListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class AlbumDetailAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    private List<AllModel> items;
    /**
     * May stay null; every click handler checks it when the click happens, so setListener can be
     * called after rows are bound.
     */
    private KeengItemListener listener;

    public AlbumDetailAdapter(Context context, List<AllModel> items) {
        super(context);
        this.items = items;
    }

    public void setListener(KeengItemListener listener) {
        this.listener = listener;
    }

    public AllModel getItem(int position) {
        // A negative position, a position past the end and a null list all give null instead of
        // throwing.
        if (position < 0 || items == null || items.size() <= position) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AllModel allModel = getItem(position);
        if (allModel != null) {
            if (allModel.getType() == 1) {
                return 30;
            } else if (allModel.getType() == 3) {
                return 32;
            }
        }
        // Null items and any type other than 1 or 3 give 0, which onCreateViewHolder turns into
        // the empty layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") int position) {
        AllModel allModel = getItem(position);
        // A null item returns before any view or click handler is set.
        if (allModel == null) return;
        switch (allModel.getType()) {
            case 3:
                holder.setText(R.id.tv_title, allModel.getName());
                String singer = allModel.getSinger();
                if (TextUtils.isEmpty(singer)) {
                    holder.setVisible(R.id.tv_description, false);
                } else {
                    if (holder.getView(R.id.tv_description) instanceof TextView) {
                        TextView tvDescription = (TextView) holder.getView(R.id.tv_description);
                        // Visibility is set back explicitly because holders are reused, and a row
                        // that hid the description earlier would otherwise stay hidden; for the
                        // same reason the left drawable is cleared when isDocQuyen is false.
                        tvDescription.setVisibility(View.VISIBLE);
                        tvDescription.setText(singer);
                        if (allModel.isDocQuyen()) {
                            tvDescription.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_docquyen), null, null, null);
                        } else {
                            tvDescription.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                }
                if (holder.getView(R.id.iv_cover) instanceof ImageView) {
                    ImageView iv = (ImageView) holder.getView(R.id.iv_cover);
                    // Video covers go through loadVideoByLong, while song covers below go through
                    // loadSongRounded.
                    ImageBusiness.loadVideoByLong(allModel.getImage(), iv, position);
                }
                break;
            case 1:
                holder.setText(R.id.tv_title, allModel.getName());
                String songer = allModel.getSinger();
                if (TextUtils.isEmpty(songer)) {
                    holder.setVisible(R.id.tv_description, false);
                } else {
                    if (holder.getView(R.id.tv_description) instanceof TextView) {
                        TextView tvDescription = (TextView) holder.getView(R.id.tv_description);
                        tvDescription.setVisibility(View.VISIBLE);
                        tvDescription.setText(songer);
                        if (allModel.isDocQuyen()) {
                            // The ic_docquyen drawable is placed to the left of the singer text.
                            tvDescription.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_docquyen), null, null, null);
                        } else {
                            tvDescription.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                }
                // getListened picks the text: 0 or less hides the count, exactly 1 uses
                // m_listen_no filled with a literal "1", and anything larger uses m_listens_no
                // filled with getListenNo's value instead of the raw count.
                if (allModel.getListened() < 1) {
                    holder.setVisible(R.id.tv_listen_no, false);
                } else if (allModel.getListened() == 1) {
                    holder.setVisible(R.id.tv_listen_no, true);
                    holder.setText(R.id.tv_listen_no, context.getResources().getString(R.string.m_listen_no, "1"));
                } else {
                    holder.setVisible(R.id.tv_listen_no, true);
                    holder.setText(R.id.tv_listen_no, context.getResources().getString(R.string.m_listens_no, allModel.getListenNo()));
                }
                if (holder.getView(R.id.iv_cover) instanceof ImageView) {
                    ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
                    // The last argument is 19 dp converted to pixels.
                    ImageBusiness.loadSongRounded(allModel.getImage(), ivCover, position, ListUtils.dpToPx(19.0F));
                }
                // The option button passes the whole AllModel, while the row click below passes
                // the position.
                holder.setOnClickListener(R.id.button_option, v -> {
                    if (listener != null) listener.onItemClick(v, allModel);
                });
                break;
        }
        // Set for every non-null item, including types with no view filling, and uses the position
        // captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, position);
        });
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int typeView) {
        int resViewLayout;
        // Codes 30 and 32 match the codes getItemViewType gives types 1 and 3.
        switch (typeView) {
            case 30:
                resViewLayout = R.layout.holder_detail_album_type_song;
                break;
            case 32:
                resViewLayout = R.layout.holder_detail_album_type_video;
                break;
            default:
                // Code 0 and any other unmatched code inflate holder_empty.
                resViewLayout = R.layout.holder_empty;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(resViewLayout, null);
        return new BaseViewHolder(v);
    }
}
