/*
 * Lists postage detail entries. It creates a PostageViewHolder for each row from
 * item_sc_postage_detail_title and passes it the adapter's context and type. Binding hands each
 * SCPostageDetailInfo to the holder's bindPostage, which does the rendering.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.holder.PostageViewHolder;
import com.jalrolix.mocha.module.selfcare.model.SCPostageDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PostageDetailAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    private ArrayList<SCPostageDetailInfo> postageDetails;
    private int type = 0;

    public PostageDetailAdapter(Context context, int type) {
        super(context);
        // Starts with an empty list, so getItemCount returns 0 before setPostageDetails is called.
        postageDetails = new ArrayList<>();
        new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        this.type = type;
    }

    public void setPostageDetails(ArrayList<SCPostageDetailInfo> items) {
        this.postageDetails = items;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        if (postageDetails == null || postageDetails.size() == 0) return 0;
        return postageDetails.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // onCreateViewHolder returns a PostageViewHolder for every view type, so this downcast
        // always matches.
        PostageViewHolder postageViewHolder = (PostageViewHolder) holder;
        SCPostageDetailInfo postageDetail = postageDetails.get(position);
        postageViewHolder.bindPostage(postageDetail);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_postage_detail_title, null);
        // Every holder receives the same type, fixed when the adapter is constructed.
        return new PostageViewHolder(context, view, type);
    }

}
