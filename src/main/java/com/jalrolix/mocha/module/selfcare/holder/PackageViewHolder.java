/*
 * Shows a titled list of subscribed packages or services as a nested vertical list. The rows come
 * from PackageAdapter, which receives the PackageListener given to the constructor, and the title
 * text is chosen from the holder's type on each bind.
 */
package com.jalrolix.mocha.module.selfcare.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.adapter.PackageAdapter;
import com.jalrolix.mocha.module.selfcare.listener.PackageListener;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;

import java.util.ArrayList;

public class PackageViewHolder extends BaseViewHolder {

    private Context context;
    private TextView titleView;
    private RecyclerView recyclerView;
    private PackageAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Chooses the title only: 1 means the packages title, and any other value means the services
     * title.
     */
    private int type;

    public PackageViewHolder(Context context, View itemView, PackageListener listener, int type) {
        super(itemView);
        this.context = context;
        this.type = type;
        titleView = itemView.findViewById(R.id.tvTitle);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        // The listener is handed to the inner adapter and is not used by this holder itself.
        adapter = new PackageAdapter(context, listener);
        if (recyclerView.getItemDecorationCount() <= 0) {
            layoutManager = new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * The title is recomputed from type on every bind, and the items list is passed straight to
     * the adapter before a full redraw.
     */
    public void bindPackages(ArrayList<SCPackage> items) {
        if (type == 1) titleView.setText(context.getString(R.string.sc_package_subscribed));
        else titleView.setText(context.getString(R.string.sc_services_subscribed));
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

}
