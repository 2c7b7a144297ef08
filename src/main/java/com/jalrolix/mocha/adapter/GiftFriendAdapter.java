package com.jalrolix.mocha.adapter;

import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.adapter.contact.ContactRowHolder;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.listener.OnViewObjectListener;

/**
 * The phone contacts to pick from (contact list, choose-a-number screens, the receivers of a lucky
 * money gift). A tap and a long press go to the ItemClickListener, a tap on the avatar asks the
 * OnViewObjectListener to open the contact (action 106). In multi-choice mode every row has a
 * check box that a tap toggles. With headers on, the first letter of the names heads each group.
 * The letters are also the sections of the list's fast-scroll index.
 */
public class GiftFriendAdapter extends RecyclerView.Adapter<ContactRowHolder> implements SectionIndexer {
    /** The action sent when a row's avatar is tapped: open the contact. */
    public static final int ACTION_OPEN_CONTACT = 106;

    private final ApplicationController app;
    private final OnViewObjectListener listener;
    private final int type;
    private final boolean headersEnabled;
    private final List<Object> items = new ArrayList<>();
    private final Set<Object> checked = new HashSet<>();
    private final ArrayList<String> sections = new ArrayList<>();
    private final ArrayList<Integer> sectionPositions = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private boolean multiChoice;

    public GiftFriendAdapter(ApplicationController app, List<?> items, OnViewObjectListener listener, int type) {
        this(app, items, listener, type, false);
    }

    /**
     * type: the screen (1 contact list: the row shows the status when there is one; others the
     * number).
     */
    public GiftFriendAdapter(ApplicationController app, List<?> items, OnViewObjectListener listener, int type,
                             boolean headersEnabled) {
        this.app = app;
        this.listener = listener;
        this.type = type;
        this.headersEnabled = headersEnabled;
        setItems(items);
    }

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) items.addAll(list);
        buildSections();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    /** The rows checked in multi-choice mode, in list order. */
    public ArrayList<Object> getCheckedItems() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object item : items) {
            if (checked.contains(item)) result.add(item);
        }
        return result;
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
    public void onBindViewHolder(@NonNull final ContactRowHolder holder, int position) {
        final Object item = items.get(position);
        String header = headersEnabled ? headerOf(position) : null;
        holder.bind(app, item, header, type != 1);
        if (multiChoice) {
            holder.showCheck(checked.contains(item));
        }
        holder.itemView.setOnClickListener(v -> {
            if (multiChoice) {
                if (!checked.remove(item)) checked.add(item);
                holder.showCheck(checked.contains(item));
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, holder.getAdapterPosition(), item);
            }
            return itemClickListener != null;
        });
        holder.setAvatarClickListener(listener == null ? null : v ->
                listener.onViewItemAction(v, item, ACTION_OPEN_CONTACT));
    }

    private String headerOf(int position) {
        String letter = ContactRowHolder.firstLetter(items.get(position));
        if (letter == null) return null;
        if (position > 0 && letter.equals(ContactRowHolder.firstLetter(items.get(position - 1)))) return null;
        return letter;
    }

    private void buildSections() {
        sections.clear();
        sectionPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            String letter = ContactRowHolder.firstLetter(items.get(i));
            if (letter != null && !sections.contains(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.isEmpty()) return 0;
        int index = Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1));
        return sectionPositions.get(index);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) <= position) section = i;
        }
        return section;
    }
}
