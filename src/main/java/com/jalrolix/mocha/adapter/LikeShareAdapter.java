/*
 * Binds a list of UserInfo to OnMediaUserHolder rows inflated from holder_onmedia_user. Each
 * holder is given the application and the listener when it is created, so the holder can reach the
 * chat and profile callbacks. The adapter itself only hands the holder the user at each position.
 */
package com.jalrolix.mocha.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.holder.onmedia.OnMediaUserHolder;

import java.util.ArrayList;

/** The people who liked or shared a feed item; each row offers a chat and opens the profile. */
public class LikeShareAdapter extends RecyclerView.Adapter<OnMediaUserHolder> {
    /** A row's buttons. */
    public interface LikeShareAdapterListener {
        void onChatClick(UserInfo userInfo);

        void onUserClick(UserInfo userInfo);
    }

    private final ApplicationController application;
    private final LikeShareAdapterListener listener;
    /**
     * May be null, which getItemCount treats as zero rows. setData replaces it without a notify
     * call.
     */
    private ArrayList<UserInfo> users;

    public LikeShareAdapter(ApplicationController application, ArrayList<UserInfo> users,
                            LikeShareAdapterListener listener) {
        this.application = application;
        this.users = users;
        this.listener = listener;
    }

    public void setData(ArrayList<UserInfo> users) {
        this.users = users;
    }

    @NonNull
    @Override
    public OnMediaUserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The listener is fixed per holder at creation, so it is the same for every row and cannot
        // change after construction.
        return new OnMediaUserHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_onmedia_user, parent, false), application, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull OnMediaUserHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position in a
        // null list.
        return users == null ? 0 : users.size();
    }
}
