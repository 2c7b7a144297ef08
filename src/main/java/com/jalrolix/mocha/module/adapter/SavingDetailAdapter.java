/*
 * Lists the entries of one saving group, each row showing the other party, a price, a time, a
 * duration and an image. The activity supplies the inflater context and, through its application,
 * the phone book that turns a number into a contact name. getItem does the bounds checking that
 * the view type and binding rely on, and a missing entry falls back to an empty row.
 * SavingOverviewAdapter creates one of these for each group row it binds.
 */
package com.jalrolix.mocha.module.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.keeng.base.KeengViewHolder;
import com.jalrolix.mocha.module.saving.model.SavingDetailModel;

import java.util.List;

public class SavingDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseSlidingFragmentActivity activity;
    private ApplicationController appController;
    private List<SavingDetailModel.Details> details;

    public SavingDetailAdapter(BaseSlidingFragmentActivity activity, List<SavingDetailModel.Details> details) {
        this.activity = activity;
        this.details = details;
        // The activity's Application is cast here, so the activity must be non-null and its
        // application must be an ApplicationController.
        appController = (ApplicationController) activity.getApplication();
    }

    /**
     * A null list, or a negative or out-of-range position, gives null instead of throwing.
     */
    public SavingDetailModel.Details getItem(int position) {
        if (details != null && details.size() > position && position >= 0) {
            return details.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Gives zero for both a null list and an empty one.
        if (details == null || details.isEmpty())
            return 0;
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        SavingDetailModel.Details item = getItem(position);
        if (item != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SavingDetailModel.Details item = getItem(position);
        int viewType = getItemViewType(position);
        if (item != null && holder instanceof KeengViewHolder) {
            KeengViewHolder viewHolder = (KeengViewHolder) holder;
            if (viewType == 1) {
                // Show the contact name when known, otherwise the raw number
                Contact contact = appController.getPhoneBook().getContact(item.getToUser());
                if(contact != null && !TextUtils.isEmpty(contact.getName())){
                    viewHolder.setHtmlText(R.id.tv_user, contact.getName());
                } else {
                    viewHolder.setHtmlText(R.id.tv_user, item.getToUser());
                }
                // Price, time and duration are set on every bind so a recycled row never shows the
                // previous entry's values.
                viewHolder.setHtmlText(R.id.tv_price, item.getPrice());
                viewHolder.setHtmlText(R.id.tv_time_detail, item.getTimeDetail());
                viewHolder.setHtmlText(R.id.tv_duration, item.getDuration());
                // Image loading is skipped when the layout has no icon view.
                ImageView imageView = (ImageView) viewHolder.findView(R.id.icon);
                if (imageView != null) {
                    Glide.with(activity)
                            .load(item.getImageUrl())
                            .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)).into(imageView);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 inflates the per-entry layout; any other type gets the empty layout.
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.holder_saving_detail_of_item, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.holder_empty, parent, false);
        }
        return new KeengViewHolder(view);
    }
}
