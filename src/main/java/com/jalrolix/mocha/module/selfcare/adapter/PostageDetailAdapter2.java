/*
 * Lists SCPostageDetail records in one layout, choosing which fields to show from the viewType
 * fixed at construction rather than per row. Types 0, 1 and 4 show the number, the amount with a "
 * Kip" suffix and an HH:mm:ss start time. Type 3 puts the duration value with " MB" in the name
 * slot and an HH:mm time in the duration slot. The list is set through setPostageDetails and read
 * by getItemCount and onBindViewHolder.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.keeng.utils.TimeUtils;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.model.SCPostageDetail;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PostageDetailAdapter2 extends BaseRecyclerAdapter<BaseViewHolder> {

    private ArrayList<SCPostageDetail> postageDetails;
    /**
     * Set once in the constructor and used for every row; the viewType parameter passed to
     * onCreateViewHolder is not consulted.
     */
    private int viewType;
    private String timeFormatPattern = "HH:mm:ss";
    /**
     * Both formatters use Locale.US, so digits and separators do not follow the device locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern, Locale.US);
    private SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);


    public PostageDetailAdapter2(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
    }

    public void setPostageDetails(ArrayList<SCPostageDetail> postageDetails) {
        this.postageDetails = postageDetails;
    }

    @Override
    public int getItemCount() {
        return postageDetails != null ? postageDetails.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // A null entry returns before the switch, so neither fields nor icon are set for that row.
        SCPostageDetail scPostageDetail = postageDetails.get(position);
        if (scPostageDetail == null) {
            return;
        }

        // type 0 shows the call duration, types 1 and 4 hide it, type 3 shows data volume
        switch (viewType) {
            case 1:
            case 4:
                holder.setText(R.id.tvName, !TextUtils.isEmpty(scPostageDetail.getIsdn()) ? scPostageDetail.getIsdn() : "");
                holder.setText(R.id.tvValue, (SelfCareUtils.formatMoneyPlain(scPostageDetail.getValue()) + " Kip"));
                holder.setText(R.id.tvTime, timeFormat.format(scPostageDetail.getStart_time()));
                // Every row in this adapter shares the same viewType, so a view hidden here never
                // has to be shown again on a recycled row.
                holder.setVisible(R.id.tvDuration, false);
                break;

            case 0:
                holder.setText(R.id.tvName, !TextUtils.isEmpty(scPostageDetail.getIsdn()) ? scPostageDetail.getIsdn() : "");
                holder.setText(R.id.tvValue, (SelfCareUtils.formatMoneyPlain(scPostageDetail.getValue()) + " Kip"));
                holder.setText(R.id.tvTime, timeFormat.format(scPostageDetail.getStart_time()));
                // The duration is multiplied by 1000 and truncated to long before formatting, so
                // 2.5 becomes 2500.
                holder.setText(R.id.tvDuration, TimeUtils.formatDuration((long) (scPostageDetail.getDuration() * 1000)));
                break;

            case 3:
                holder.setText(R.id.tvName, scPostageDetail.getDuration() + " MB");
                holder.setText(R.id.tvDuration, shortTimeFormat.format(scPostageDetail.getStart_time()));
                holder.setVisible(R.id.tvTime, false);
                holder.setVisible(R.id.tvValue, false);
                break;
        }
        // Runs for every viewType, so a value that matches no case gets only the icon.
        holder.setImage(R.id.imvImage, scPostageDetail.getIcon());
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_postage_detail, null);
        return new BaseViewHolder(view);
    }

}
