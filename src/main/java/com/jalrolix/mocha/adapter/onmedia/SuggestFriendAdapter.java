/*
 * Lists suggested users as cells, each with a name, an avatar and an add button. bind works out
 * the display name and avatar url, hands them to the app's AvatarLoader, and connects the two tap
 * targets to the callback. setUsers and setListener only replace references and do not refresh the
 * view. FeedAdapter's SuggestFriendHolder therefore calls notifyDataSetChanged after setUsers.
 */
package com.jalrolix.mocha.adapter.onmedia;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

import app.call.AvatarLoader;
import app.listener.FeedActionCallback;
import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.holder.BaseHolder;

import java.util.ArrayList;

/**
 * Suggested users as cells of a horizontal list. A tap on a cell opens the user
 * (FeedActionCallback.onUserLongClick), the button asks to add the user (onUserClick).
 */
public class SuggestFriendAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final LayoutInflater inflater;
    private final ApplicationController app;
    private ArrayList<UserInfo> users;
    private FeedActionCallback listener;

    public SuggestFriendAdapter(Context context, ArrayList<UserInfo> users) {
        this.inflater = LayoutInflater.from(context);
        // Casts the application context, so the context passed in must belong to an app whose
        // Application is ApplicationController; otherwise this throws ClassCastException.
        this.app = (ApplicationController) context.getApplicationContext();
        this.users = users;
    }

    public void setUsers(ArrayList<UserInfo> users) {
        this.users = users;
    }

    public void setListener(FeedActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells, since setUsers accepts whatever the feed model returns.
        return users == null ? 0 : users.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(inflater.inflate(R.layout.holder_onmedia_suggest_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        holder.bind(users.get(position));
    }

    private class UserHolder extends BaseHolder {
        private final ImageView avatarView;
        private final TextView avatarText;
        private final TextView nameView;
        private final View addButton;
        private final int avatarSize;

        UserHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.img_onmedia_avatar);
            avatarText = view.findViewById(R.id.tvw_onmedia_avatar);
            nameView = view.findViewById(R.id.tvw_onmedia_user);
            addButton = view.findViewById(R.id.button_add_friend);
            // Read again for every holder created; the resource value is cast to int, which drops
            // any fraction of a pixel.
            avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        }

        @Override
        public void bind(Object object) {
            final UserInfo userInfo = (UserInfo) object;
            String msisdn = userInfo.getMsisdn();
            // An empty or null name falls back to the msisdn formatted as a phone number. This
            // same string is shown in the cell and passed to the avatar loader below.
            String name = TextUtils.isEmpty(userInfo.getName()) ? ListUtils.formatPhoneNumber(msisdn) : userInfo.getName();
            nameView.setText(name);
            AvatarLoader avatarLoader = app.getAvatarLoader();
            // Same rule as the like/share rows: a Mocha user's avatar id builds the thumbnail url,
            // "0" means none, any other user carries the url itself.
            String avatarUrl = userInfo.isUserMocha() ?
                    "0".equals(userInfo.getAvatar()) ? "" :
                            avatarLoader.buildDefaultThumbnailUrl(userInfo.getAvatar(), msisdn, avatarSize)
                    : userInfo.getAvatar();
            // Both the image view and the text view are passed, together with the resolved url,
            // msisdn, display name and size. A "0" avatar id arrives here as an empty url.
            avatarLoader.setJidAvatar(avatarView, avatarText, avatarUrl, msisdn, name, avatarSize);
            // Listeners are set again on every bind to capture this row's UserInfo. The callback
            // field is read at tap time, so a null callback makes both taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserLongClick(userInfo);
                    }
                }
            });
            // The add button has its own listener, so a tap on it calls onUserClick and not the
            // cell's onUserLongClick.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(userInfo);
                    }
                }
            });
        }
    }
}
