/*
 * Lists a guest book's pages for editing. Each row is a PageEditHolder whose page buttons report
 * to the PageEditListener given at construction, while a tap or long press on the row itself goes
 * to the RecyclerClickListener with the position and page as they were when bound. setPages swaps
 * the list without notifying the adapter, so the change shows only after a notify call.
 */
package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.guestbook.PageEditHolder;
import com.jalrolix.mocha.ui.recycler.RecyclerClickListener;

import java.util.ArrayList;

/**
 * The pages of a guest book, one PageEditHolder each. The page's own buttons go to the
 * PageEditListener; a tap or long press on the row goes to the RecyclerClickListener.
 */
public class PageAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<GuestBookPage> pages;
    private final PageEditHolder.PageEditListener listener;
    private RecyclerClickListener recyclerClickListener;

    public PageAdapter(Context context, ArrayList<GuestBookPage> pages, PageEditHolder.PageEditListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pages = pages;
        this.listener = listener;
    }

    /**
     * Replaces the list by reference; nothing is redrawn until the adapter is notified.
     */
    public void setPages(ArrayList<GuestBookPage> pages) {
        this.pages = pages;
    }

    public void setRecyclerClickListener(RecyclerClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row shares the one PageEditListener; only the row click listeners differ from bind
        // to bind.
        return new PageEditHolder(inflater.inflate(R.layout.holder_guest_book_page_edit, parent, false), context, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, final int position) {
        final GuestBookPage page = pages.get(position);
        holder.bind(page);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerClickListener != null) {
                    recyclerClickListener.onClick(view, position, page);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (recyclerClickListener != null) {
                    recyclerClickListener.onLongClick(view, position, page);
                }
                // The long press is always consumed, even with no RecyclerClickListener set, so no
                // tap fires after it.
                return true;
            }
        });
    }
}
