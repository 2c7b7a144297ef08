/*
 * Shows a horizontal row of data-plus options with their volume and price. A tap selects every
 * option up to and including the tapped one and reports the tapped item through SelectListener.
 * Selection is stored on the DataPlus items themselves, so the list passed to setDataList carries
 * the state and each bind only reads it.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.module.selfcare.model.DataPlus;

import java.util.ArrayList;

public class SCDataPlusAdapter extends RecyclerView.Adapter<SCDataPlusAdapter.ViewHolder> {
    private Context context;
    private ArrayList<DataPlus> dataList;
    private SelectListener listener;

    public SCDataPlusAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify the adapter; the caller must refresh the list after setting it.
     */
    public void setDataList(ArrayList<DataPlus> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        DataPlus dataPlus = dataList.get(position);
        if (dataPlus != null) {
            // Volume and price are each converted with intValue before formatting; a null value
            // shows as blank.
            viewHolder.txtData.setText(dataPlus.getVolume() == null ? "" : SelfCareUtils.formatMoneyPlain(dataPlus.getVolume().intValue()));
            viewHolder.txtMoney.setText(dataPlus.getPrice() != null ? SelfCareUtils.formatMoneyPlain(dataPlus.getPrice().intValue()) : "");

            // Both lines are reset to visible first, because recycled rows may have hidden ones.
            // The first item then hides its left line and the last its right, so a single item
            // hides both.
            viewHolder.lineLeft.setVisibility(View.VISIBLE);
            viewHolder.lineRight.setVisibility(View.VISIBLE);
            if (position == 0) {
                viewHolder.lineLeft.setVisibility(View.INVISIBLE);
            }
            if (position == dataList.size() - 1) {
                viewHolder.lineRight.setVisibility(View.INVISIBLE);
            }

            // Selected items use color_selfcare and the primary oval; all others are reset to the
            // gray style.
            if (dataPlus.isSelect()) {
                viewHolder.txtData.setTextColor(context.getResources().getColor(R.color.color_selfcare));
                viewHolder.txtDataUnit.setTextColor(context.getResources().getColor(R.color.color_selfcare));
                viewHolder.txtMoney.setTextColor(context.getResources().getColor(R.color.color_selfcare));
                viewHolder.txtMoneyUnit.setTextColor(context.getResources().getColor(R.color.color_selfcare));
                viewHolder.btnSelect.setBackgroundResource(R.drawable.bg_oval_primary);
            } else {
                viewHolder.txtData.setTextColor(context.getResources().getColor(R.color.sc_text_data_plus));
                viewHolder.txtDataUnit.setTextColor(context.getResources().getColor(R.color.sc_text_data_plus));
                viewHolder.txtMoney.setTextColor(context.getResources().getColor(R.color.sc_text_data_plus));
                viewHolder.txtMoneyUnit.setTextColor(context.getResources().getColor(R.color.sc_text_data_plus));
                viewHolder.btnSelect.setBackgroundResource(R.drawable.bg_oval_gray);
            }

            // Selection builds up along the row: with 5 items, tapping index 2 selects 0, 1 and 2
            // and clears 3 and 4. notifyDataSetChanged rebinds every row, so each listener
            // captures its current position again.
            viewHolder.itemView.setOnClickListener(v -> {
                for (int i = 0; i < dataList.size(); i++) {
                    if (i <= position) {
                        dataList.get(i).setSelect(true);
                    } else {
                        dataList.get(i).setSelect(false);
                    }
                }
                notifyDataSetChanged();

                // The listener receives only the tapped item, although earlier ones are also
                // marked selected.
                if (listener != null) {
                    listener.onDataPlusSelected(dataList.get(position));
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_data_plus, null);
        return new ViewHolder(itemView);
    }

    /**
     * Optional; without a listener, taps only update the selection.
     */
    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped DataPlus after the selection has been updated.
     */
    public interface SelectListener {
        void onDataPlusSelected(DataPlus dataPlus);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_data)
        TextView txtData;
        @BindView(R.id.txt_data_unit)
        TextView txtDataUnit;
        @BindView(R.id.line_left)
        View lineLeft;
        @BindView(R.id.btn_select)
        View btnSelect;
        @BindView(R.id.line_right)
        View lineRight;
        @BindView(R.id.txt_money)
        TextView txtMoney;
        @BindView(R.id.txt_money_unit)
        TextView txtMoneyUnit;

        /**
         * Fills the annotated fields from itemView, so they are ready for onBindViewHolder.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(SCDataPlusAdapter.ViewHolder.this, itemView);
        }
    }
}
