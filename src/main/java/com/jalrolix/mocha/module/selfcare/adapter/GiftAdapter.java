/*
 * Shows gifts as single-choice checkboxes in a RecyclerView. Each item_gift row binds a Gift's
 * name and select flag to its checkbox. A tap writes the checkbox state back to the Gift, clears
 * every other gift when this one becomes selected, rebinds all rows and reports the change to
 * GiftSelectListener. The selection is kept in the Gift objects themselves, so the caller's list
 * reflects it.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.R;

import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.model.Gift;

import java.util.ArrayList;

public class GiftAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    private GiftSelectListener listener;
    private ArrayList<Gift> gifts;

    public GiftAdapter(Context context) {
        super(context);
    }

    public void setGifts(ArrayList<Gift> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Gift gift = gifts.get(position);
        if (gift != null) {
            // R.id.checkbox resolves through androidx.appcompat.R, the R imported here, while the
            // layout comes from the app's own R.
            holder.setText(R.id.checkbox, TextUtils.isEmpty(gift.getName())?"":gift.getName());
            CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
            checkBox.setChecked(gift.isSelect());
            // Example with three gifts and gift 0 selected: tapping gift 2 sets it true and the
            // loop sets gifts 0 and 1 false. Unticking a selected gift leaves all three false.
            checkBox.setOnClickListener(view -> {
                gift.setSelect(checkBox.isChecked());
                if (gift.isSelect()) {
                    for (int i = 0; i < gifts.size(); i++) {
                        if (i != position) {
                            gifts.get(i).setSelect(false);
                        }
                    }
                }
                // The full rebind redraws every visible checkbox from the updated flags.
                notifyDataSetChanged();
                if (listener != null) {
                    // Reports the checkbox's new state; the listener is read at click time.
                    listener.onSelectChanged(gifts.get(position), checkBox.isChecked());
                }
            });
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.natcom.superapp.R.layout.item_gift, null);
        return new BaseViewHolder(view);
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    public interface GiftSelectListener {
        void onSelectChanged(Gift gift, boolean isSelect);
    }
}
