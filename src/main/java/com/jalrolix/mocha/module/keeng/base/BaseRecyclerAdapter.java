package com.jalrolix.mocha.module.keeng.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the Keeng list adapters: the context the rows are built with and the tag they log
 * under.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final String tag;

    public BaseRecyclerAdapter(Context context) {
        this(context, "BaseRecyclerAdapter");
    }

    public BaseRecyclerAdapter(Context context, String logTag) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tag = logTag;
    }
}
