/*
 * Shows the user's group threads in a RecyclerView, binding each row from a ThreadModel. The
 * application's avatar loader fills the avatar views, the name is set as given, and the member
 * count is the size of the thread's phone number list, shown through a plural string. The adapter
 * reads its list by position, and setItems swaps that list without a notify call, so refreshing
 * the view is left to the caller. A tap goes only to the item click listener; a long press goes to
 * it and then to the view listener, with the action type fixed at construction.
 */
package com.jalrolix.mocha.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.OnViewObjectListener;

/**
 * The user's group chats: the group's avatar (its own picture or one made of its members'),
 * name and member count. A tap goes to the item click listener; a long press tells the view
 * listener the group with this list's action type.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {
    private final Activity activity;
    /**
     * Passed back unchanged with every long press, so one view listener can tell which list the
     * group came from.
     */
    private final int actionType;
    private final OnViewObjectListener listener;
    /**
     * Taken from the activity's application by a cast, so that application must be an
     * ApplicationController or the constructor throws ClassCastException.
     */
    private final ApplicationController app;
    /**
     * Never null: it starts empty and setItems turns null into an empty list, so getItemCount and
     * get never see null.
     */
    private ArrayList<ThreadModel> items = new ArrayList<>();
    /**
     * Optional. Without it a tap does nothing and a long press reaches only the view listener.
     */
    private ItemClickListener itemClickListener;

    public GroupAdapter(Activity activity, int actionType, OnViewObjectListener listener) {
        this.activity = activity;
        this.actionType = actionType;
        this.listener = listener;
        this.app = (ApplicationController) activity.getApplication();
    }

    public void setItems(ArrayList<ThreadModel> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_group_thread, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupHolder holder, int position) {
        final ThreadModel thread = items.get(position);
        // Both the image view and the rlAvatarGroup container found in the row are handed to the
        // avatar loader together with this thread.
        app.getAvatarLoader().setGroupAvatar(holder.avatar, holder.itemView.findViewById(R.id.rlAvatarGroup), thread);
        holder.name.setText(thread.getName());
        // A null phone list counts as zero members. The count is passed twice to
        // getQuantityString, once to pick the plural form and once as the format argument, e.g. 3
        // picks the form for 3 and fills in 3.
        int members = thread.getPhoneNumbers() == null ? 0 : thread.getPhoneNumbers().size();
        holder.members.setText(activity.getResources().getQuantityString(R.plurals.group_member_count, members, members));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so it follows later
            // moves; it can be NO_POSITION (-1) while the row is being removed.
            if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition(), thread);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemLongClick(v, holder.getAdapterPosition(), thread);
            if (listener != null) listener.onViewItemAction(v, thread, actionType);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView members;

        GroupHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_group_avatar);
            name = itemView.findViewById(R.id.tv_group_name);
            members = itemView.findViewById(R.id.tv_group_members);
        }
    }
}
