/*
 * Turns one home section's children into two kinds of cells: a single cover when a child's object
 * is a Content, and a horizontal row when it is not, whose own adapter is another
 * BoxContentAdapter over that child's list. Every cover, at either level, sends its tap to
 * onContentClick and its more button to onContentMoreClick. Both switch on the content's display
 * type to pick the HomeEventListener callback. A row copies the parent's listener into its inner
 * adapter when it is built and again on each bind.
 */
package com.jalrolix.mocha.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.Content;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.home.utils.FileOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one home section (videos, films, music, news, tiin or comics). A section child
 * that holds one content is a cover with its name; a child that holds a list is a horizontal row
 * of such covers. A tap goes to the listener callback of the item's kind, which HomeContent stamped as
 * its display type: 4-5 video, 6 channel, 7-8 film, 9-10 music, 11-12 news, 13-14 tiin, and any
 * other (comics) the plain open. Each kind's callbacks sit in one listener interface (video:
 * ObjectFocusListener focused/joined/kicked = open/options/its channel; channel: ObjectIndexListener
 * selected/updated; film: ObjectActionListener bind/remove; music: ObjectMoveListener
 * opened/moved; news: ObjectPairListener queued/loaded; tiin: ObjectNameListener named/removed).
 */
public class BoxContentAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Each tap handler checks this for null, so taps that come before setListener do nothing.
     */
    private HomeEventListener listener;
    /**
     * setItems swaps this list without notifying, so the caller must call notifyDataSetChanged, as
     * RowHolder does. A null list counts as empty in getItemCount.
     */
    private List<Object> items = new ArrayList<>();

    public BoxContentAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(HomeEventListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Type 1 is given only to a TabHomeModel whose object is not a Content, meaning it holds a
     * list. A bare Content, or a TabHomeModel wrapping one, gives 0 and a cover. RowHolder relies
     * on this to cast without checking.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof TabHomeModel && !(((TabHomeModel) item).getObject() instanceof Content)) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new RowHolder(inflater.inflate(R.layout.holder_home_horizontal_content, parent, false));
        }
        return new ContentHolder(inflater.inflate(R.layout.holder_home_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    /**
     * The position is the index in this adapter's list, so for a cover inside a row it is the
     * index within the row. Example: display type 5 goes to onObjectFocused, while type 0 or 15
     * falls to onObjectPosition.
     */
    void onContentClick(Content content, int position) {
        if (listener == null) {
            return;
        }
        switch (content.getDisplayType()) {
            case 4:
            case 5:
                listener.onObjectFocused(content, position);
                break;
            case 6:
                listener.onObjectSelected(content, position);
                break;
            case 7:
            case 8:
                listener.onObjectBind(content, position);
                break;
            case 9:
            case 10:
                listener.onObjectOpened(content, position);
                break;
            case 11:
            case 12:
                listener.onObjectQueued(content, position);
                break;
            case 13:
            case 14:
                listener.onObjectNamed(content, position);
                break;
            default:
                listener.onObjectPosition(content, position);
                break;
        }
    }

    /** The more button: the options of the item's kind (comics have none). */
    void onContentMoreClick(Content content, int position) {
        if (listener == null) {
            return;
        }
        // Types outside 4 to 14 do nothing here, which matches bindData hiding the more button for
        // them.
        switch (content.getDisplayType()) {
            case 4:
            case 5:
                listener.onObjectJoined(content, position);
                break;
            case 6:
                listener.onObjectUpdated(content, position);
                break;
            case 7:
            case 8:
                listener.onObjectRemove(content, position);
                break;
            case 9:
            case 10:
                listener.onObjectMoved(content, position);
                break;
            case 11:
            case 12:
                listener.onObjectLoaded(content, position);
                break;
            case 13:
            case 14:
                listener.onObjectRemoved(content, position);
                break;
            default:
                break;
        }
    }

    private class ContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final ImageView moreView;

        ContentHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_cover);
            titleView = view.findViewById(R.id.tv_title);
            descriptionView = view.findViewById(R.id.tv_desc);
            moreView = view.findViewById(R.id.iv_more);
        }

        @Override
        public void bindData(Object item, final int position) {
            // A TabHomeModel is unwrapped to its object; anything that is not a Content after that
            // leaves the views untouched.
            if (item instanceof TabHomeModel) {
                item = ((TabHomeModel) item).getObject();
            }
            if (!(item instanceof Content)) {
                return;
            }
            final Content content = (Content) item;
            titleView.setText(content.getName());
            descriptionView.setText(content.getDescription());
            // Shows ic_default when the image url is empty, while the image loads, and when
            // loading fails.
            FileOpener.loadImage(coverView, content.getDisplayImage(), R.drawable.ic_default);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick(content, position);
                }
            });
            int type = content.getDisplayType();
            // Only display types 4 to 14, the ones onContentMoreClick acts on, show the button;
            // type 3, for example, hides it. Its click listener is set either way.
            moreView.setVisibility(type >= 4 && type <= 14 ? View.VISIBLE : View.GONE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentMoreClick(content, position);
                }
            });
            // A video's channel line opens its channel.
            if ((type == 4 || type == 5) && content.getChannelId() != 0) {
                // This overwrites the description written above, so the order matters: every bind
                // writes the plain description first, and only a channel video replaces it.
                descriptionView.setText(content.getChannelTitle());
                descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onObjectKicked(content, position);
                        }
                    }
                });
            } else {
                // A recycled holder that last showed a channel video needs both calls. Clearing
                // the listener does not undo the clickable flag that setOnClickListener turned on,
                // so setClickable(false) is what stops the line taking taps.
                descriptionView.setOnClickListener(null);
                descriptionView.setClickable(false);
            }
        }
    }

    private class RowHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private final BoxContentAdapter rowAdapter;

        RowHolder(View view) {
            super(view);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            rowAdapter = new BoxContentAdapter(inflater.getContext());
            // Copies the listener the parent holds now. bindData copies it again because
            // setListener on the parent does not reach the inner adapters.
            rowAdapter.setListener(listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(rowAdapter);
        }

        @Override
        public void bindData(Object item, int position) {
            rowAdapter.setListener(listener);
            // The cast holds because this holder is only created for view type 1, which
            // getItemViewType gives only to TabHomeModel items. The inner setItems does not
            // notify, so the refresh call is needed.
            rowAdapter.setItems(((TabHomeModel) item).getList());
            rowAdapter.notifyDataSetChanged();
        }
    }
}
