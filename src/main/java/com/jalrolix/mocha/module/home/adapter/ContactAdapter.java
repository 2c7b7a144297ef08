/*
 * Shows recent chat threads as fixed-width cells with an avatar and a name, and passes a tap on a
 * cell to HomeEventListener.onThreadClicked with that thread. Each cell's width is the screen's
 * short side divided by the column count, and it is fixed when the view is created.
 */
package com.jalrolix.mocha.module.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.ItemWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick contacts of the home tab: the avatar and name of each recent chat, a given number of
 * cells across the screen; a tap opens the chat through the HomeEventListener.
 */
public class ContactAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
    private final Activity activity;
    private final LayoutInflater inflater;
    private HomeEventListener listener;
    private List<Object> items = new ArrayList<>();
    private int columns = 1;

    public ContactAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setListener(HomeEventListener listener) {
        this.listener = listener;
    }

    public void setColumns(int columns) {
        // Clamped to at least 1 so the width division never divides by zero; a count of 0 or less
        // gives one full-width cell.
        this.columns = Math.max(1, columns);
    }

    public void setItems(List<Object> items) {
        // Swaps the list without notifying, so the caller must refresh; a null list counts as
        // empty.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_home_contact, parent, false);
        // Example: a short side of 1080 px with 5 columns gives 216 px per cell. The width is only
        // set here, so a later setColumns changes only views created after it.
        view.getLayoutParams().width = ApplicationController.getInstance().getScreenShortSide() / columns;
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    private class ContactHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private final ImageView avatarView;
        private final TextView nameView;

        ContactHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.img_home_contact_avatar);
            nameView = view.findViewById(R.id.tv_home_contact_name);
        }

        @Override
        public void bindData(Object item, int position) {
            // Items that are not an ItemWrapper holding a thread are skipped without binding.
            if (!(item instanceof ItemWrapper) || ((ItemWrapper) item).getItem() == null) {
                return;
            }
            final ThreadModel thread = ((ItemWrapper) item).getItem();
            nameView.setText(thread.getDisplayName());
            ApplicationController.getInstance().getAvatarLoader().setThreadAvatar(avatarView, thread);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read on each tap, so a setListener call after binding
                    // still takes effect.
                    if (listener != null) {
                        listener.onThreadClicked(thread);
                    }
                }
            });
        }
    }
}
