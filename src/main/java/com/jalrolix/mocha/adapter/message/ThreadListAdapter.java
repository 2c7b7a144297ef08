package com.jalrolix.mocha.adapter.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.PageList;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.SectionViewHolder;
import com.jalrolix.mocha.holder.ThreadBannerViewHolder;
import com.jalrolix.mocha.holder.x.HorizontalListHolder;
import com.jalrolix.mocha.holder.x.ThreadHolder;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.EmptyItemActionListener;

/**
 * The home chat list: threads, banners, the official pages strip (a PageList) and section titles
 * (a String). A tap or long press on a row goes to the click listener with the row's item. In
 * select mode each thread row shows its checkbox, checked when the thread is selected
 * (ThreadModel.isArchived, the flag the list uses for selection).
 */
public class ThreadListAdapter extends RecyclerView.Adapter<BaseHolder> {
    private static final int TYPE_THREAD = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_PAGES = 2;
    private static final int TYPE_SECTION = 3;

    private final BaseSlidingFragmentActivity activity;
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private ArrayList<Object> items = new ArrayList<>();
    private ItemClickListener clickListener;
    private boolean selectMode;

    public ThreadListAdapter(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        this.app = (ApplicationController) activity.getApplication();
        this.inflater = LayoutInflater.from(activity);
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof BannerMocha) return TYPE_BANNER;
        if (item instanceof PageList) return TYPE_PAGES;
        if (item instanceof String) return TYPE_SECTION;
        return TYPE_THREAD;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BANNER:
                return new ThreadBannerViewHolder(inflater.inflate(R.layout.holder_thread_banner, parent, false), app);
            case TYPE_PAGES:
                return new HorizontalListHolder(inflater.inflate(R.layout.holder_thread_pages, parent, false),
                        activity, new EmptyItemActionListener() {
                    @Override
                    public void onItemEdit(Object item) {
                        if (clickListener != null && item instanceof OfficialPage) {
                            clickListener.onItemClick(null, -1, item);
                        }
                    }
                });
            case TYPE_SECTION:
                return new SectionViewHolder(inflater.inflate(R.layout.holder_thread_section, parent, false), app);
            default:
                return new ThreadHolder(inflater.inflate(R.layout.holder_thread_row, parent, false), app, null);
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, final int position) {
        final Object item = items.get(position);
        holder.bind(item);
        if (item instanceof ThreadModel) {
            boolean selected = selectMode && ((ThreadModel) item).isArchived();
            View checkbox = holder.itemView.findViewById(R.id.holder_checkbox);
            checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            checkbox.setSelected(selected);
            holder.itemView.setSelected(selected);
        }
        if (item instanceof ThreadModel || item instanceof BannerMocha) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onItemClick(view, position, item);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (clickListener != null) clickListener.onItemLongClick(view, position, item);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
