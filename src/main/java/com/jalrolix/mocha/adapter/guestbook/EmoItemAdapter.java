/*
 * Shows the stickers of one group in holder_guest_book_emo cells. Each cell loads its image from a
 * URL that DomainConfig builds from the sticker's path, at a fixed square size taken from the
 * guest_book_emo_size dimension. A tap reports that sticker to OnEmoSelectedListener. The list and
 * the listener are fixed at construction.
 */
package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.guestbook.EmoSticker;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;

import java.util.ArrayList;

/**
 * The stickers of one emoticon group as a grid; a tap hands the sticker to the listener.
 */
public class EmoItemAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; null is allowed and counts as no stickers.
     */
    private final ArrayList<EmoSticker> stickers;
    private final OnEmoSelectedListener listener;
    private final int cellSize;

    public EmoItemAdapter(Context context, ArrayList<EmoSticker> stickers, OnEmoSelectedListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stickers = stickers;
        this.listener = listener;
        // Read once in pixels and used as both width and height for every image load.
        this.cellSize = context.getResources().getDimensionPixelSize(R.dimen.guest_book_emo_size);
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EmoHolder(inflater.inflate(R.layout.holder_guest_book_emo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        holder.bind(stickers.get(position));
    }

    public interface OnEmoSelectedListener {
        void onEmoSelected(EmoSticker sticker);
    }

    /**
     * An inner (non-static) class, so it can reach the adapter's context, cellSize and listener.
     */
    private class EmoHolder extends BaseHolder {
        private final ImageView imageView;

        EmoHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.guest_book_emo_image);
        }

        @Override
        public void bind(Object object) {
            // The cast holds because the adapter binds only entries of its sticker list.
            final EmoSticker sticker = (EmoSticker) object;
            String url = DomainConfig.getInstance(context).buildFileUrl(sticker.getPath());
            ImageLoader.getInstance(context).displayGuestBookEmoticon(imageView, url, cellSize, cellSize);
            // A new listener is set on each bind and captures this bind's sticker, so a reused
            // cell reports the sticker it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmoSelected(sticker);
                    }
                }
            });
        }
    }
}
