/*
 * getItemViewType maps each item to a view type by its class, onCreateViewHolder creates the
 * matching holder, and each holder then binds the item and wires its own click through
 * ItemClickListener. The list is set by reference through setItems, which does not notify, so the
 * caller refreshes the view. The listener is handed to every holder on each bind.
 */
package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.guestbook.CoverItem;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.GuestBookBackground;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.guestbook.BackgroundHolder;
import com.jalrolix.mocha.holder.guestbook.BackgroundNameHolder;
import com.jalrolix.mocha.holder.guestbook.CoverHolder;
import com.jalrolix.mocha.holder.guestbook.DividerHolder;
import com.jalrolix.mocha.holder.guestbook.EmptyHolder;
import com.jalrolix.mocha.holder.guestbook.ImageHolder;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/**
 * Three-column grid of guest-book items. The cell follows the item's class: template covers,
 * backgrounds, books and pages show their image, a String is a full-width section title, and a
 * null item keeps an empty cell.
 */
public class GridItemAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * The type ids only need to be distinct; onCreateViewHolder maps each one to a holder and a
     * layout.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_COVER = 2;
    private static final int TYPE_BACKGROUND = 3;
    private static final int TYPE_BOOK = 4;
    private static final int TYPE_PAGE = 5;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * May mix classes; null entries are allowed and become empty cells.
     */
    private ArrayList<?> items;
    private ItemClickListener itemClickListener;

    public GridItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<?> items) {
        // Kept by reference and not followed by a notify, so the caller calls
        // notifyDataSetChanged.
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item matches no instanceof test and falls through to TYPE_EMPTY, as does any
        // class not listed; the order of the tests matters only when a class extends another class
        // in the list.
        Object item = items.get(position);
        if (item instanceof String) {
            return TYPE_DIVIDER;
        } else if (item instanceof CoverItem) {
            return TYPE_COVER;
        } else if (item instanceof GuestBookBackground) {
            return TYPE_BACKGROUND;
        } else if (item instanceof GuestBook) {
            return TYPE_BOOK;
        } else if (item instanceof GuestBookPage) {
            return TYPE_PAGE;
        }
        return TYPE_EMPTY;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Covers, backgrounds, books and pages all inflate holder_guest_book_grid_item and differ
        // only in the holder class: a GuestBook gets a BackgroundNameHolder and a GuestBookPage a
        // BackgroundHolder.
        switch (viewType) {
            case TYPE_DIVIDER:
                return new DividerHolder(inflater.inflate(R.layout.holder_guest_book_divider, parent, false), context);
            case TYPE_COVER:
                return new CoverHolder(inflater.inflate(R.layout.holder_guest_book_grid_item, parent, false), context);
            case TYPE_BACKGROUND:
                return new ImageHolder(inflater.inflate(R.layout.holder_guest_book_grid_item, parent, false), context);
            case TYPE_BOOK:
                return new BackgroundNameHolder(inflater.inflate(R.layout.holder_guest_book_grid_item, parent, false), context);
            case TYPE_PAGE:
                return new BackgroundHolder(inflater.inflate(R.layout.holder_guest_book_grid_item, parent, false), context);
            default:
                // TYPE_EMPTY and any unknown type get the empty layout.
                return new EmptyHolder(inflater.inflate(R.layout.holder_guest_book_empty, parent, false), context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        Object item = items.get(position);
        // Every holder, the empty one included, gets bind with the raw item, which may be null.
        holder.bind(item);
        // Set on every bind so a reused holder carries the current listener, even when that
        // listener is null.
        holder.setItemClickListener(itemClickListener);
        // Section titles and empty cells are not items to pick.
        if (item != null && !(item instanceof String)) {
            // Passes the position bound now, so a click reports that position; titles and null
            // cells never get bindItemClick.
            holder.bindItemClick(position, item);
        }
    }
}
