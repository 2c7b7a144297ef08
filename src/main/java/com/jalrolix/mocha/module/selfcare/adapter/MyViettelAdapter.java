/*
 * Turns a mixed list of model objects into rows: the class of each item picks the view type, the
 * layout and the binding, and an unknown class gets an empty view. Each bind sets the texts and
 * click handlers again, because holders are recycled across positions. Package lists are built
 * inside a row by inflating one view per package. Every click goes to one listener, which is
 * checked for null at click time, so it may be set after binding.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.selfcare.listener.MyViettelListener;
import com.jalrolix.mocha.module.selfcare.model.AccountInfo;
import com.jalrolix.mocha.module.selfcare.model.DataPlusSection;
import com.jalrolix.mocha.module.selfcare.model.HeaderSection;
import com.jalrolix.mocha.module.selfcare.model.HotSection;
import com.jalrolix.mocha.module.selfcare.model.PackageItem;
import com.natcom.superapp.R;

import java.util.List;

/**
 * The My Viettel list: the account, the shortcuts row, the data-plus and the hot packages. It shows
 * the screen's own list (setItems keeps the reference), so the screen changes the list and calls
 * notifyDataSetChanged. Held packages offer cancel, packages on offer offer buy.
 */
public class MyViettelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType picks these from the item's class; items of any other class map to
     * TYPE_EMPTY.
     */
    private static final int TYPE_ACCOUNT = 1;
    private static final int TYPE_SHORTCUTS = 2;
    private static final int TYPE_DATA_PLUS = 3;
    private static final int TYPE_HOT = 4;
    private static final int TYPE_EMPTY = 0;

    private final Activity activity;
    private final LayoutInflater inflater;
    private MyViettelListener listener;
    private List<Object> items;

    public MyViettelAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setListener(MyViettelListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order; an item that matches none of them, for example a plain
        // string, becomes TYPE_EMPTY.
        Object item = items.get(position);
        if (item instanceof AccountInfo) return TYPE_ACCOUNT;
        if (item instanceof HeaderSection) return TYPE_SHORTCUTS;
        if (item instanceof DataPlusSection) return TYPE_DATA_PLUS;
        if (item instanceof HotSection) return TYPE_HOT;
        return TYPE_EMPTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ACCOUNT:
                return new RowHolder(inflater.inflate(R.layout.holder_my_viettel_account, parent, false));
            case TYPE_SHORTCUTS:
                return new RowHolder(inflater.inflate(R.layout.holder_my_viettel_shortcuts, parent, false));
            // Both section kinds share one layout holding tv_title and layout_packages; only their
            // binding differs.
            case TYPE_DATA_PLUS:
            case TYPE_HOT:
                return new RowHolder(inflater.inflate(R.layout.holder_my_viettel_section, parent, false));
            default:
                // A bare view with no children; onBindViewHolder has no branch for such items, so
                // nothing is bound to it.
                return new RowHolder(new View(activity));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = items.get(position);
        if (item instanceof AccountInfo) {
            AccountInfo account = (AccountInfo) item;
            setText(view, R.id.tv_name, account.getDisplayName());
            setText(view, R.id.tv_phone_number, TextHelper.formatPhoneNumber(account.getPhoneNumber()));
            // An empty or null balance clears the text instead of showing the format string with
            // nothing in it.
            setText(view, R.id.tv_balance, TextUtils.isEmpty(account.getBalance()) ? ""
                    : activity.getString(R.string.my_viettel_balance, account.getBalance()));
            View switchButton = view.findViewById(R.id.button_switch_viettel);
            // The switch button shows only when the account's flag is false, and its click goes to
            // the listener's switch callback.
            switchButton.setVisibility(account.isViettel() ? View.GONE : View.VISIBLE);
            switchButton.setOnClickListener(v -> {
                if (listener != null) listener.onSwitchToViettelClick();
            });
            // The account row lists the packages the account already holds, so they get cancel
            // buttons.
            bindPackages(view, account.getDataPackages(), false);
        } else if (item instanceof HeaderSection) {
            // Each shortcut button forwards its own callback; the shortcuts row carries no data of
            // its own.
            view.findViewById(R.id.button_charging_history).setOnClickListener(v -> {
                if (listener != null) listener.onChargingHistoryClick();
            });
            view.findViewById(R.id.button_top_up).setOnClickListener(v -> {
                if (listener != null) listener.onTopUpClick();
            });
            view.findViewById(R.id.button_viettel_plus).setOnClickListener(v -> {
                if (listener != null) listener.onViettelPlusClick();
            });
            view.findViewById(R.id.button_shop).setOnClickListener(v -> {
                if (listener != null) listener.onShopClick();
            });
        } else if (item instanceof DataPlusSection) {
            DataPlusSection section = (DataPlusSection) item;
            // The title depends on hasDataPackages: true gives the more-data text, false the
            // data-packages text.
            setText(view, R.id.tv_title, activity.getString(section.hasDataPackages()
                    ? R.string.my_viettel_more_data : R.string.my_viettel_data_packages));
            bindPackages(view, section.getItems(), true);
        } else if (item instanceof HotSection) {
            setText(view, R.id.tv_title, activity.getString(R.string.my_viettel_hot_packages));
            bindPackages(view, ((HotSection) item).getItems(), true);
        }
    }

    /**
     * Fills the row's package list. Packages on offer get a buy button, held ones a cancel button.
     */
    private void bindPackages(View row, List<PackageItem> packages, boolean onOffer) {
        // The container must be emptied first, because a recycled row still holds the package
        // views of its earlier item; without this, packages would pile up.
        LinearLayout container = row.findViewById(R.id.layout_packages);
        container.removeAllViews();
        // A null list leaves the section with no packages.
        if (packages == null) return;
        for (final PackageItem item : packages) {
            View packageView = inflater.inflate(R.layout.item_my_viettel_package, container, false);
            setText(packageView, R.id.tv_name, item.getName());
            setText(packageView, R.id.tv_description, item.getDescription());
            setText(packageView, R.id.tv_price, item.getPrice());
            TextView action = packageView.findViewById(R.id.button_action);
            action.setText(onOffer ? R.string.buy : R.string.cancel);
            // The click uses the onOffer value and the item captured for this package: a buy
            // button calls onPayClick, a cancel button calls onCancelClick.
            action.setOnClickListener(v -> {
                if (listener == null) return;
                if (onOffer) listener.onPayClick(item);
                else listener.onCancelClick(item);
            });
            // A tap anywhere else on the package view opens its detail through the listener.
            packageView.setOnClickListener(v -> {
                if (listener != null) listener.onItemDetailClick(item);
            });
            container.addView(packageView);
        }
    }

    /**
     * The id must exist in the parent view; a missing one makes setText throw on null.
     */
    private static void setText(View parent, int id, CharSequence text) {
        TextView view = parent.findViewById(id);
        view.setText(text);
    }

    /**
     * Holds no view references; binding looks up its views in itemView each time.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
