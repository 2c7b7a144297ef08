package com.jalrolix.mocha.adapter.contact;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;
import java.util.List;

import app.listener.ItemActionListener;

/**
 * A list of people, groups and official pages (String items are section titles). A tap reports
 * onItemClick, or onItemEdit (open the chat) when the list is one to pick a chat from; a long
 * press onItemLongClick; a contact who does not use the app has an invite button (onItemSelect),
 * and with the row actions on an app user has a chat button (onItemEdit). With headers enabled
 * the first letter of the names heads each group of rows.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactRowHolder> {
    private final ApplicationController app;
    private final List<Object> items = new ArrayList<>();
    private final boolean showActions;
    private final boolean chatOnClick;
    private boolean headersEnabled;
    private ItemActionListener listener;

    public ContactAdapter(ApplicationController app, List<?> items) {
        this(app, items, true, false);
    }

    public ContactAdapter(ApplicationController app, List<?> items, boolean showActions, boolean chatOnClick) {
        this.app = app;
        this.showActions = showActions;
        this.chatOnClick = chatOnClick;
        setItems(items);
    }

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) items.addAll(list);
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setHeadersEnabled(boolean enabled) {
        this.headersEnabled = enabled;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ContactRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactRowHolder holder, int position) {
        final Object item = items.get(position);
        holder.bind(app, item, headersEnabled ? headerOf(position) : null, false);
        if (ContactRowHolder.isSection(item)) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) return;
            if (chatOnClick) listener.onItemEdit(item);
            else listener.onItemClick(item);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(item);
            return listener != null;
        });
        if (item instanceof Contact) {
            Contact contact = (Contact) item;
            if (!contact.isReengUser()) {
                holder.inviteButton.setVisibility(View.VISIBLE);
                holder.inviteButton.setOnClickListener(v -> {
                    if (listener != null) listener.onItemSelect(item);
                });
            } else if (showActions) {
                holder.chatButton.setVisibility(View.VISIBLE);
                holder.chatButton.setOnClickListener(v -> {
                    if (listener != null) listener.onItemEdit(item);
                });
            }
        }
    }

    /** The letter above the row when its name starts a new letter, else null. */
    private String headerOf(int position) {
        String letter = ContactRowHolder.firstLetter(items.get(position));
        if (letter == null) return null;
        if (position > 0 && letter.equals(ContactRowHolder.firstLetter(items.get(position - 1)))) return null;
        return letter;
    }
}
