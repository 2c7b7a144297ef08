/*
 * Shows a row of user avatars with names for a feed. The caller supplies the users through
 * setListUserAction and the click callback through setListener. Each bound row loads its avatar at
 * the small-avatar size and passes a tap to FeedActionCallback.onUserLongClick with that row's
 * UserInfo. Neither setter refreshes the RecyclerView, so a new list shows only after the caller
 * notifies the adapter.
 */
package com.jalrolix.mocha.adapter.onmedia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.FeedActionCallback;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;

import java.util.ArrayList;

/**
 * The avatars of the users who acted on a feed, in a horizontal row under the feed. A tap on an
 * avatar opens that user.
 */
public class FeedActionAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final ApplicationController app;
    private final LayoutInflater inflater;
    /**
     * The dimension resource is read once and cast to int, which drops any fraction of a pixel;
     * every avatar load uses this same size.
     */
    private final int avatarSize;
    private ArrayList<UserInfo> listUserAction = new ArrayList<>();
    private FeedActionCallback listener;

    public FeedActionAdapter(ApplicationController app) {
        this.app = app;
        this.inflater = LayoutInflater.from(app);
        this.avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
    }

    public void setListUserAction(ArrayList<UserInfo> listUserAction) {
        // Stores the caller's list itself, not a copy, and does not notify the view; a null list
        // is allowed and gives zero rows.
        this.listUserAction = listUserAction;
    }

    public void setListener(FeedActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return listUserAction == null ? 0 : listUserAction.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActionUserHolder(inflater.inflate(R.layout.holder_onmedia_action_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        holder.bind(listUserAction.get(position));
    }

    private class ActionUserHolder extends BaseHolder {
        private final ImageView avatarView;
        private final TextView nameView;

        ActionUserHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.img_onmedia_avatar);
            nameView = view.findViewById(R.id.tvw_onmedia_user);
        }

        @Override
        public void bind(Object object) {
            final UserInfo userInfo = (UserInfo) object;
            nameView.setText(userInfo.getName());
            ImageLoader.getInstance(app).displaySquareImage(avatarView, userInfo.getAvatar(), avatarSize);
            // A new listener is set on every bind so that a recycled row reports the user it now
            // shows. The listener field is read when the tap happens, so a callback set after
            // binding still applies, and a null callback makes the tap do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserLongClick(userInfo);
                    }
                }
            });
        }
    }
}
