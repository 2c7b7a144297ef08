/*
 * Shows OnMedia notifications with a single row type. Each holder is built with the application
 * and the shared ItemClickListener. On every bind it gets the notification and then its current
 * position and model for click handling. setData swaps the list reference without notifying the
 * view, so the caller has to refresh afterwards.
 */
package com.jalrolix.mocha.adapter.onmedia;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.onmedia.NotificationHolder;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/**
 * The OnMedia notification list, one NotificationHolder each. A tap on a row goes to the
 * ItemClickListener with the row's position and notification.
 */
public class NotifyAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private ArrayList<NotificationModel> notifications;
    private final ItemClickListener itemClickListener;

    public NotifyAdapter(ApplicationController app, ArrayList<NotificationModel> notifications,
                         ItemClickListener itemClickListener) {
        this.app = app;
        this.inflater = LayoutInflater.from(app);
        this.notifications = notifications;
        this.itemClickListener = itemClickListener;
    }

    public void setData(ArrayList<NotificationModel> notifications) {
        this.notifications = notifications;
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing.
     * onBindViewHolder does not use it and indexes the list directly.
     */
    public Object getItem(int position) {
        if (notifications == null || position < 0 || position >= notifications.size()) {
            return null;
        }
        return notifications.get(position);
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NotificationHolder holder = new NotificationHolder(
                inflater.inflate(R.layout.holder_onmedia_notification, parent, false), app);
        // The listener is attached once per holder, when the holder is created. The position and
        // item it reports come from bindItemClick on each bind.
        holder.setItemClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        NotificationModel notification = notifications.get(position);
        holder.bind(notification);
        // Runs after bind on every bind, so a recycled row reports the position and notification
        // it currently shows.
        holder.bindItemClick(position, notification);
    }
}
