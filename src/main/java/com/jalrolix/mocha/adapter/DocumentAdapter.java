/*
 * Backs a RecyclerView with a list of DocumentItem objects, inflating one document layout for
 * every row whatever the view type. Each row gets a DocumentItemHolder that carries the per-item
 * listener given at construction. Once an ItemClickListener is set, new holders receive it and
 * every bind also calls bindItemClick. The item list may be null, and then the list shows no rows.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.DocumentItem;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.DocumentItemHolder;
import com.jalrolix.mocha.holder.DocumentItemHolder.DocumentItemListener;
import com.jalrolix.mocha.ui.ItemClickListener;

import c.g.b.menu.Logger;

import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static private final String TAG = DocumentAdapter.class.getSimpleName();
    /**
     * May stay null until setItems or the three-argument constructor runs; getItemCount treats
     * null as an empty list.
     */
    private ArrayList<DocumentItem> items;
    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener listener;
    private DocumentItemListener holderListener;

    public DocumentAdapter(Context applicationContext) {
        this.context = applicationContext;
        inflater = LayoutInflater.from(context);
    }

    public DocumentAdapter(Context applicationContext, ArrayList<DocumentItem> items, DocumentItemListener holderListener) {
        this(applicationContext);
        this.items = items;
        this.holderListener = holderListener;
    }

    public void setItems(ArrayList<DocumentItem> items) {
        this.items = items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row position, not the item's
        // content.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // data binding
        Logger.i(TAG, "onBindViewHolder: " + position);
        // Every holder built in onCreateViewHolder is a DocumentItemHolder held as a BaseHolder,
        // so this cast holds for holders made by this adapter.
        BaseHolder hd = (BaseHolder) holder;
        hd.bind(getItem(position));
        if (listener != null) {
            hd.bindItemClick(position, getItem(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseHolder holder;
        View view = inflater.inflate(R.layout.holder_document_class, parent, false);
        holder = new DocumentItemHolder(view, context, holderListener);
        // Only holders created after setListener get the click listener here, while every later
        // bind still calls bindItemClick once a listener exists.
        if (listener != null)
            holder.setItemClickListener(listener);
        return holder;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
