/*
 * Lists airtime credit offers in a RecyclerView, one item_sc_airtime_credit card per list entry.
 * The card's title, price, icons and description come only from the row position and the
 * constructor's type, not from the item. The item is read only to be handed to
 * AirTimeListener.onAirTimeSelected when the borrow button is tapped. Type 1 shows the AC1000 to
 * AC5000 set and any other value shows the PB set, each with five fixed positions.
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

public class AirTimeCreditAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder> {
    private AirTimeListener listener;
    /**
     * Declared with the generic T, but onBindViewHolder casts every element to SCAirTimeInfo, so
     * the list may only hold that type or binding throws ClassCastException.
     */
    private ArrayList<T> items;
    /**
     * 1 picks the AC offers and every other value, such as 2, picks the PB offers; the constructor
     * always overwrites this default.
     */
    private int type = 1;

    public AirTimeCreditAdapter(Context context, AirTimeListener listener, int type) {
        super(context);
        this.listener = listener;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // A null list, before setItems is called, counts as empty, so no rows are bound.
        return items != null ? items.size() : 0;
    }

    /**
     * Only stores the reference; no notify call is made here.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_airtime_credit, null);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // A null entry casts to null without error and is checked only when the button is wired
        // below.
        SCAirTimeInfo info = (SCAirTimeInfo) items.get(position);

        ImageView imvBg = (ImageView) holder.getView(R.id.bg_price);
        ImageView imgIcon = (ImageView) holder.getView(R.id.img_price);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_name);
        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);

        // Position picks a fixed offer. For example, type 1 at position 2 gives AC3000 at 600 KIP
        // with the 3000 background and icon. Positions 0 and 1 share the 1000 background but
        // differ in icon. Only positions 0 to 4 have a case; other positions leave the views as
        // inflated or last bound.
        if (type == 1) {
            switch (position) {
                case 0:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_1000);
                    imgIcon.setImageResource(R.drawable.ic_1000_kip);
                    tvTitle.setText("AC1000");
                    tvPrice.setText("200 KIP");
                    tvDesc.setText(context.getString(R.string.sc_ac1000_detail));
                    break;
                case 1:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_1000);
                    imgIcon.setImageResource(R.drawable.ic_2000_kip);
                    tvTitle.setText("AC2000");
                    tvPrice.setText("400 KIP");
                    tvDesc.setText(context.getString(R.string.sc_ac2000_detail));
                    break;
                case 2:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_3000);
                    imgIcon.setImageResource(R.drawable.ic_3000_kip);
                    tvTitle.setText("AC3000");
                    tvPrice.setText("600 KIP");
                    tvDesc.setText(context.getString(R.string.sc_ac3000_detail));
                    break;
                case 3:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_4000);
                    imgIcon.setImageResource(R.drawable.ic_4000_kip);
                    tvTitle.setText("AC4000");
                    tvPrice.setText("800 KIP");
                    tvDesc.setText(context.getString(R.string.sc_ac4000_detail));
                    break;
                case 4:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_5000);
                    imgIcon.setImageResource(R.drawable.ic_5000_kip);
                    tvTitle.setText("AC5000");
                    tvPrice.setText("1000 KIP");
                    tvDesc.setText(context.getString(R.string.sc_ac5000_detail));
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_1000);
                    imgIcon.setImageResource(R.drawable.ic_1000_kip);
                    tvTitle.setText("PB1000");
                    tvPrice.setText("150 KIP");
                    tvDesc.setText(context.getString(R.string.sc_pb1000_detail));
                    break;
                case 1:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_1000);
                    imgIcon.setImageResource(R.drawable.ic_2000_kip);
                    tvTitle.setText("PB2000");
                    tvPrice.setText("300 KIP");
                    tvDesc.setText(context.getString(R.string.sc_pb2000_detail));
                    break;
                case 2:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_3000);
                    imgIcon.setImageResource(R.drawable.ic_3000_kip);
                    tvTitle.setText("PB3000");
                    tvPrice.setText("450 KIP");
                    tvDesc.setText(context.getString(R.string.sc_pb3000_detail));
                    break;
                case 3:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_4000);
                    imgIcon.setImageResource(R.drawable.ic_4000_kip);
                    tvTitle.setText("PB4000");
                    tvPrice.setText("600 KIP");
                    tvDesc.setText(context.getString(R.string.sc_pb4000_detail));
                    break;
                case 4:
                    imvBg.setImageResource(R.drawable.ic_airtime_upper_5000);
                    imgIcon.setImageResource(R.drawable.ic_5000_kip);
                    tvTitle.setText("PB5000");
                    tvPrice.setText("750 KIP");
                    tvDesc.setText(context.getString(R.string.sc_pb5000_detail));
                    break;
            }
        }

        // A null entry still shows the fixed texts. Only a non-null item is attached to the borrow
        // button, and the listener is read at tap time.
        if (info != null) {
            holder.getView(R.id.btn_borrow).setOnClickListener(new View.OnClickListener() {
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
