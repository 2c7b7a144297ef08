package com.jalrolix.mocha.adapter.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.PageList;
import com.jalrolix.mocha.holder.x.HorizontalListHolder;
import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.List;

import app.core.base.model.SectionHeader;
import app.listener.EmptyItemActionListener;
import app.listener.ItemActionListener;

/**
 * A list of people, groups and official pages (String items are section titles). A tap reports
 * onItemClick, or onItemEdit (open the chat) when the list is one to pick a chat from; a long
 * press onItemLongClick; a contact who does not use the app has an invite button (onItemSelect),
 * and with the row actions on an app user has a chat button (onItemEdit). With headers enabled
 * the first letter of the names heads each group of rows. A PageList is a strip of official pages
 * (a tap on a page reports onItemClick with the page), a SectionHeader the divider between two
 * sections.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ROW = 0;
    private static final int TYPE_PAGES = 1;
    private static final int TYPE_DIVIDER = 2;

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

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof PageList) return TYPE_PAGES;
        if (item instanceof SectionHeader) return TYPE_DIVIDER;
        return TYPE_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PAGES) {
            return new HorizontalListHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holder_thread_pages, parent, false), parent.getContext(), new EmptyItemActionListener() {
                @Override
                public void onItemEdit(Object page) {
                    if (listener != null) listener.onItemClick(page);
                }
            });
        }
        if (viewType == TYPE_DIVIDER) {
            View divider = new View(parent.getContext());
            divider.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(parent.getResources().getDisplayMetrics().density)));
            divider.setBackgroundColor(0xFFE0E0E0);
            return new RecyclerView.ViewHolder(divider) {
            };
        }
        return new ContactRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final Object item = items.get(position);
        if (viewHolder instanceof HorizontalListHolder) {
            ((HorizontalListHolder) viewHolder).bind(item);
            return;
        }
        if (!(viewHolder instanceof ContactRowHolder)) return;
        ContactRowHolder holder = (ContactRowHolder) viewHolder;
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
