/*
 * Builds the home tab's vertical list: each row's view type is its TabHomeModel section type, and
 * onCreateViewHolder maps that type to a holder class. Most holder classes are given the activity
 * and the listener when they are created. Binding passes the raw item and its position to the
 * holder. Rows that are not a TabHomeModel, and any type with no case, become a TextHolder.
 */
package com.jalrolix.mocha.module.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.home.model.TextHomeModel;
import com.jalrolix.mocha.module.tab_home.holder.AccountInfoHolder;
import com.jalrolix.mocha.module.tab_home.holder.BoxContentHolder;
import com.jalrolix.mocha.module.tab_home.holder.FeatureHolder;
import com.jalrolix.mocha.module.tab_home.holder.HorizontalContentHolder;
import com.jalrolix.mocha.module.tab_home.holder.SlideBannerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the home tab, by section type: 2 banners, 3 function shortcuts, 4 quick contacts,
 * 5-10 content sections, 33 the account card and 34 a text row. The list given to setItems is kept,
 * so the host edits it in place and notifies.
 */
public class HomeAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
    /**
     * The number of cells per row in the quick contacts row (type 4), passed to
     * HorizontalContentHolder.
     */
    private static final int QUICK_CONTACT_COLUMNS = 5;
    private final Activity activity;
    private final LayoutInflater inflater;
    private HomeEventListener listener;
    private List<? extends Object> items = new ArrayList<>();

    public HomeAdapter(Activity activity, HomeEventListener listener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    /**
     * Only TextHolder reads this field at tap time. The other holders are given the listener
     * current when they were built, so a later change reaches only holders built after it.
     */
    public void setListener(HomeEventListener listener) {
        this.listener = listener;
    }

    public void setItems(List<? extends Object> items) {
        this.items = items;
        // Notifies for the whole list, because the new list may differ in length and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item that is not a TabHomeModel gives -1, which has no case below and so becomes a
        // TextHolder.
        Object item = items.get(position);
        return item instanceof TabHomeModel ? ((TabHomeModel) item).getType() : -1;
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                return new SlideBannerHolder(inflater.inflate(R.layout.holder_box_banner_tab_home, parent, false), activity, listener, true);
            case 3:
                return new FeatureHolder(inflater.inflate(R.layout.holder_home_feature, parent, false), activity, listener);
            case 4:
                return new HorizontalContentHolder(inflater.inflate(R.layout.holder_home_horizontal_content, parent, false), activity, listener, QUICK_CONTACT_COLUMNS);
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // Sections 5 through 10 share one holder class and layout; nothing specific to the
                // section is passed at creation, only the bound item later.
                return new BoxContentHolder(inflater.inflate(R.layout.holder_home_box_content, parent, false), activity, listener);
            case 33:
                return new AccountInfoHolder(inflater.inflate(R.layout.holder_home_account_info, parent, false), listener);
            default:
                // Section 34, -1 and any unknown type all end up here.
                return new TextHolder(inflater.inflate(R.layout.holder_home_text, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    /**
     * A text row; a tap opens the row's section.
     */
    private class TextHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private final TextView titleView;
        private final TextView textView;

        TextHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            textView = view.findViewById(R.id.tv_desc);
        }

        @Override
        public void bindData(final Object item, final int position) {
            // Only TabHomeModel rows bind. The right text is set for a TextHomeModel and set to
            // null otherwise, so a recycled view does not keep an old value.
            if (!(item instanceof TabHomeModel)) {
                return;
            }
            titleView.setText(((TabHomeModel) item).getTitle());
            textView.setText(item instanceof TextHomeModel ? ((TextHomeModel) item).getRightText() : null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes back the whole row model and the position captured when the row
                        // was bound.
                        listener.onHomeItemClicked((TabHomeModel) item, position);
                    }
                }
            });
        }
    }
}
