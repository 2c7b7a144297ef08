package com.jalrolix.mocha.adapter.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.message.CodeLabel;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.chat.typing.TypingSongHolder;
import com.jalrolix.mocha.holder.chat.typing.TypingTextHolder;
import com.jalrolix.mocha.holder.chat.typing.TypingVideoHolder;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The suggestion list of the chat input's typing commands ("@music", "@video"): a command row for
 * a CodeLabel, a video row for a MediaModel of type 3, and a song row for any other item (a song
 * MediaModel or a search result).
 */
public class TypingItemAdapter extends RecyclerView.Adapter<BaseHolder> {
    public static final int TYPE_COMMAND = 0;
    public static final int TYPE_SONG = 1;
    public static final int TYPE_VIDEO = 2;
    /** MediaModel type of a video. */
    private static final int MEDIA_TYPE_VIDEO = 3;

    /** What a tap on a row reports. */
    public interface ItemListener {
        /** A song row: the MediaModel or the search result it shows. */
        void onItemSelected(Object item);

        void onVideoClick(MediaModel video);

        void onTypingItemClick(CodeLabel item);
    }

    private final ApplicationController app;
    private final LayoutInflater inflater;
    private final ItemListener listener;
    private ArrayList<Object> items = new ArrayList<>();

    public TypingItemAdapter(ApplicationController app, ItemListener listener) {
        this.app = app;
        this.inflater = LayoutInflater.from(app);
        this.listener = listener;
    }

    /** Copies the list; call notifyDataSetChanged afterwards. */
    public void setItems(ArrayList<?> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<Object>(items);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof CodeLabel) {
            return TYPE_COMMAND;
        }
        if (item instanceof MediaModel && ((MediaModel) item).getType() == MEDIA_TYPE_VIDEO) {
            return TYPE_VIDEO;
        }
        return TYPE_SONG;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_COMMAND) {
            View view = inflater.inflate(R.layout.holder_typing_item, parent, false);
            return new TypingTextHolder(app, view, listener);
        } else if (viewType == TYPE_VIDEO) {
            View view = inflater.inflate(R.layout.holder_typing_video, parent, false);
            return new TypingVideoHolder(app, view, listener);
        }
        View view = inflater.inflate(R.layout.holder_typing_song, parent, false);
        return new TypingSongHolder(app, view, listener);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
