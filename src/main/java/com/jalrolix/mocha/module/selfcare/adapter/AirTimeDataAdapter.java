/*
 * Lists airtime data offers as item_sc_airtime_data cards. As in the credit adapter, the visible
 * text and images are fixed by position: D2, D5 and L5 for positions 0 to 2. The SCAirTimeInfo at
 * that position is only passed to AirTimeListener.onAirTimeSelected from the borrow button. A null
 * item leaves both the texts and the button listener unset.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.listener.AirTimeListener;
import com.jalrolix.mocha.module.selfcare.model.SCAirTimeInfo;

import java.util.ArrayList;

public class AirTimeDataAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder> {
    private AirTimeListener listener;
    /**
     * Elements are cast to SCAirTimeInfo when bound, so only that type may be stored, whatever T
     * is.
     */
    private ArrayList<T> items;

    public AirTimeDataAdapter(Context context, AirTimeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_airtime_data, null);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        SCAirTimeInfo info = (SCAirTimeInfo) items.get(position);

        ImageView imvBg = (ImageView) holder.getView(R.id.bg_price);
        ImageView imgIcon = (ImageView) holder.getView(R.id.img_price);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_name);
        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);
        // The SIM label is shown or hidden per offer below.
        TextView tvSimType = (TextView) holder.getView(R.id.txt_group_name);

        // Both the fixed texts and the click listener are applied only for a non-null item.
        if (info != null) {
            // Position 0 shows D2 at 300 KIP with the prepaid SIM label. Position 1 shows D5 at
            // 800 KIP with the 3000 background and no label. Position 2 shows L5 at 800 KIP with
            // the literal text Net SIM.
            switch (position) {
                case 0:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_1000);
                    imgIcon.setImageResource(R.drawable.ic_d2);
                    tvTitle.setText("D2");
                    tvPrice.setText("300 KIP");
                    tvDesc.setText(context.getString(R.string.sc_d2_detail));
                    // Visibility is set in every case, not only when hiding, because cards are
                    // recycled; without it a card reused from position 1 would keep its label
                    // hidden.
                    tvSimType.setVisibility(View.VISIBLE);
                    tvSimType.setText(context.getString(R.string.sc_prepaid_sim));
                    break;
                case 1:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_3000);
                    imgIcon.setImageResource(R.drawable.ic_d5);
                    tvTitle.setText("D5");
                    tvPrice.setText("800 KIP");
                    tvDesc.setText(context.getString(R.string.sc_d5_detail));
                    tvSimType.setVisibility(View.GONE);
                    break;
                case 2:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_5000);
                    imgIcon.setImageResource(R.drawable.ic_l5);
                    tvTitle.setText("L5");
                    tvPrice.setText("800 KIP");
                    tvDesc.setText(context.getString(R.string.sc_l5_detail));
                    tvSimType.setVisibility(View.VISIBLE);
                    tvSimType.setText("Net SIM");
                    break;
            }

            // btn_borrow is cast to TextView, so the layout's view with that id must be a TextView
            // or a subclass.
            TextView btnBorrow = (TextView) holder.getView(R.id.btn_borrow);
            btnBorrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAirTimeSelected(info);
                    }
                }
            });
        }
    }
}
