package com.jalrolix.mocha.adapter.onmedia;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.onmedia.AutoPlayVideoHolder;

import java.util.ArrayList;

/**
 * A list of auto-playing feed videos, one AutoPlayVideoHolder each. When a video ends the next row
 * takes over; the full-screen button turns the host screen to landscape and back.
 */
public class OnMediaAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private ArrayList<AutoPlayVideoModel> videos;
    private RecyclerView recyclerView;
    private boolean fullScreen = false;

    public OnMediaAdapter(ApplicationController app, ArrayList<AutoPlayVideoModel> videos) {
        this.app = app;
        this.inflater = LayoutInflater.from(app);
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AutoPlayVideoHolder(inflater.inflate(R.layout.holder_autoplay_video, parent, false), app, this);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Switches the host activity between landscape (full screen) and portrait.
     */
    public void toggleFullScreen() {
        Activity activity = recyclerView == null ? null : findActivity(recyclerView.getContext());
        if (activity == null) {
            return;
        }
        fullScreen = !fullScreen;
        activity.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Called when the video of the given row ends. When a next row exists, it is scrolled into
     * view and made the active player, and true tells the finished row to stay paused; at the end
     * of the list false is returned.
     */
    public boolean onVideoCompleted(int position) {
        int next = position + 1;
        if (recyclerView == null || next >= getItemCount()) {
            return false;
        }
        recyclerView.smoothScrollToPosition(next);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(next);
        if (holder instanceof AutoPlayVideoHolder) {
            ((AutoPlayVideoHolder) holder).setActive();
        } else {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        rv.removeOnScrollListener(this);
                        RecyclerView.ViewHolder target = rv.findViewHolderForAdapterPosition(next);
                        if (target instanceof AutoPlayVideoHolder) {
                            ((AutoPlayVideoHolder) target).setActive();
                        }
                    }
                }
            });
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
