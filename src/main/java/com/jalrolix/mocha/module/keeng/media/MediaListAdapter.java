/*
 * Shows a list of MediaModel items as song-player rows, highlighting one selected position and
 * passing row and option-button taps to a KeengActionListener along with the holder's adapter
 * position. The caller supplies the list with setMediaList and the listener with setListener, and
 * onCreateViewHolder passes the current listener into each new holder. getItemViewType turns a
 * null lookup into type 0, which onCreateViewHolder maps to the holder_empty layout, while
 * non-null items get type 72 and a MediaViewHolder.
 */
package com.jalrolix.mocha.module.keeng.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.keeng.base.KeengActionListener;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.ArrayList;

public class MediaListAdapter extends BaseRecyclerAdapter<KeengBaseViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called; the setter
     * only stores the value, and rows already on screen change colour only when rebound.
     */
    private int selectedPosition = 0;
    private KeengActionListener listener;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public MediaListAdapter(Context c, String tag) {
        super(c, tag);
    }

    @Override
    public void onBindViewHolder(KeengBaseViewHolder baseHolder, int position) {
        if (baseHolder instanceof MediaViewHolder) {
            MediaViewHolder holder = (MediaViewHolder) baseHolder;
            MediaModel model = getItem(position);
            holder.bind(context, model);
            // Both branches set the colour and selected state because holders are reused across
            // positions and would otherwise keep the previous row's highlight.
            if (selectedPosition == position) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.v5_main_color));
                holder.titleView.setSelected(true);
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.v5_text));
                holder.titleView.setSelected(false);
            }

        }
    }

    /**
     * setMediaList stores the caller's list reference itself, so later changes to that list are
     * seen by getItem and getItemCount.
     */
    private ArrayList<MediaModel> mediaList;

    public MediaModel getItem(int position) {
        try {
            // A null list gives null, and a failing get such as an out-of-range index is logged
            // under the tag and also gives null, which getItemViewType turns into type 0.
            return mediaList != null ? mediaList.get(position) : null;
        } catch (ArrayIndexOutOfBoundsException e) {
            KeengLogger.error(this.tag, e);
            return null;
        } catch (Exception e) {
            KeengLogger.error(this.tag, e);
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        if (mediaList != null && mediaList.size() > 0) {
            return mediaList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: empty slot, 72: media item
        return getItem(position) == null ? 0
                : 72;
    }

    @Override
    public KeengBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        KeengBaseViewHolder holder;
        // Types 72 and 73 both build a MediaViewHolder on the song-player layout; every other
        // type, including the 0 used for null items, gets a plain KeengBaseViewHolder on the empty
        // layout.
        switch (viewType) {
            case 73: {
                View view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_player, parent, false);
                holder = new MediaViewHolder(view, listener);
            }
            break;
            case 72: {
                View view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_player, parent, false);
                holder = new MediaViewHolder(view, listener);
            }
            break;
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.holder_empty, parent, false);
                holder = new KeengBaseViewHolder(view, listener);
            }
            break;
        }
        return holder;
    }

    public void setMediaList(ArrayList<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }

    public void setListener(KeengActionListener listener) {
        this.listener = listener;
    }

    public class MediaViewHolder extends KeengBaseViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView singerView;
        public View optionView;
        public ImageView imageView;
        protected MediaModel media;
        private View mediaLayout;

        public MediaViewHolder(View convertView, KeengActionListener listener) {
            super(convertView, listener);
            imageView = (ImageView) convertView.findViewById(R.id.image);
            titleView = (TextView) convertView.findViewById(R.id.title);
            singerView = (TextView) convertView.findViewById(R.id.singer);
            TextView statusView = (TextView) convertView.findViewById(R.id.listen_no);
            optionView = convertView.findViewById(R.id.button_option);
            mediaLayout = convertView.findViewById(R.id.layout_media);
            // Click handling is attached only to the row and option views the layout actually
            // contains.
            if (mediaLayout != null) {
                mediaLayout.setOnClickListener(this);
            }
            if (optionView != null) {
                optionView.setOnClickListener(this);
            }
        }


        public void bind(Context c, MediaModel model) {
            this.media = model;
            if (c != null && media != null) {
                int type = media.getType();
                titleView.setText(media.getName());
                // Compound drawables are cleared first so a recycled holder does not keep the
                // ic_docquyen icon from a previous item.
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                singerView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                // TextUtils.isEmpty is true for null as well as empty text, so a missing singer
                // hides the line.
                if (TextUtils.isEmpty(media.getSinger())) {
                    singerView.setVisibility(View.GONE);
                } else {
                    singerView.setVisibility(View.VISIBLE);
                    singerView.setText(media.getSinger());
                }

                optionView.setVisibility(View.VISIBLE);
                // Type 1 passes 19 dp converted to pixels to loadSongRounded and adds the
                // ic_docquyen icon left of the singer when isMonopoly is true; any other type uses
                // loadImageByLong.
                switch (type) {
                    case 1: {
                        ImageBusiness.loadSongRounded(media.getImage(), imageView, getAdapterPosition(), ListUtils.dpToPx(19f));
                        if (media.isMonopoly()) {
                            singerView.setCompoundDrawablesWithIntrinsicBounds(c.getResources().getDrawable(R.drawable.ic_docquyen), null, null, null);
                        }
                    }
                    break;
                    default: {
                        ImageBusiness.loadImageByLong(media.getImage(), imageView, getAdapterPosition());
                    }
                    break;

                }
            } else {
                // With no context or no model, the whole media layout is hidden rather than left
                // showing the previous item's text.
                if (mediaLayout != null) {
                    mediaLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The row calls onPlayClick and the option button onMoreClick; each fires only when a
            // listener is set.
            switch (v.getId()) {
                case R.id.layout_media: {
                    if (listener != null)
                        listener.onPlayClick(v, getAdapterPosition());
                }
                break;
                case R.id.button_option: {
                    if (listener != null)
                        listener.onMoreClick(v, getAdapterPosition());
                }
                break;
            }
        }
    }


}
