/*
 * Builds the savings screen: an optional header with totals and a pie chart, then one row per
 * saving group, each holding a nested list of that group's details. The header exists only while
 * statistics are set and the group list is not empty. It shifts every group down by one position,
 * and getItem undoes that shift before indexing. getItemViewType returns 2 for the header, 1 for a
 * group and 0 otherwise, and both onCreateViewHolder and onBindViewHolder branch on those three
 * values. setStatistics only stores the value and sends no change notification.
 */
package com.jalrolix.mocha.module.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import c.g.b.menu.ListUtils;

import com.github.mikephil.charting.charts.PieChart;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.base.KeengViewHolder;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.saving.model.SavingDetailModel;
import com.jalrolix.mocha.module.saving.model.SavingStatistics;

import java.util.List;

public class SavingOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ApplicationController appController;
    private BaseSlidingFragmentActivity activity;

    private SavingStatistics statistics;

    private List<SavingDetailModel.SavingDetails> savingDetails;

    public SavingOverviewAdapter(BaseSlidingFragmentActivity activity, List<SavingDetailModel.SavingDetails> savingDetails) {
        this.activity = activity;
        appController = (ApplicationController) activity.getApplication();
        this.savingDetails = savingDetails;
        appController.getResources();
    }

    public void setStatistics(SavingStatistics statistics) {
        this.statistics = statistics;
    }

    public SavingDetailModel.SavingDetails getItem(int position) {
        // The overview header takes the first position when statistics are set
        if (statistics != null) {
            // Example: with statistics set and 3 groups, adapter positions 1 to 3 map to list
            // indexes 0 to 2, while position 0 becomes -1 and yields null.
            position -= 1;
        }
        if (savingDetails != null && savingDetails.size() > position && position >= 0) {
            return savingDetails.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // With 3 groups and statistics set the count is 4; with no groups it is 0 even when
        // statistics are set, so the header never appears alone.
        int count = 0;
        if (savingDetails != null) {
            count = count + savingDetails.size();
        }
        if (count > 0 && statistics != null) {
            count = count + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Without statistics, position 0 is the first group, not a header.
        if (position == 0 && statistics != null) {
            return 2;
        }
        SavingDetailModel.SavingDetails item = getItem(position);
        if (item != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (holder instanceof KeengViewHolder) {
            KeengViewHolder viewHolder = (KeengViewHolder) holder;
            // The statistics are checked again so the header binds only while they are still set.
            if (viewType == 2 && statistics != null) {
                viewHolder.setHtmlText(R.id.tv_datetime, statistics.getRangeDate());
                viewHolder.setHtmlText(R.id.tv_total_saving, statistics.getTotalSaving());
                viewHolder.setHtmlText(R.id.tv_sms_out_saving_detail, statistics.getSmsOutSaving());
                viewHolder.setHtmlText(R.id.tv_call_out_saving_detail, statistics.getCallOutSaving());
                viewHolder.setHtmlText(R.id.tv_data_saving_detail, statistics.getDataSaving());

                // The texts above are set either way; each detail line is then shown only when
                // ListUtils.hasValue accepts its text.
                viewHolder.setVisible(R.id.layout_sms_out_saving_detail, ListUtils.hasValue(statistics.getSmsOutSaving()));
                viewHolder.setVisible(R.id.layout_call_out_saving_detail, ListUtils.hasValue(statistics.getCallOutSaving()));
                viewHolder.setVisible(R.id.layout_data_saving_detail, ListUtils.hasValue(statistics.getDataSaving()));

                PieChart chart = (PieChart) viewHolder.findView(R.id.chart_saving);
                // The pie chart is redrawn from the statistics on every header bind.
                ListUtils.drawPieChart(activity, statistics, chart, true);
            } else if (viewType == 1) {
                final SavingDetailModel.SavingDetails item = getItem(position);
                if (item != null) {
                    boolean hidePositionLine;
                    // The line is shown only for a group flagged first that is not at adapter
                    // position 0; with statistics set, the first group sits at position 1 and
                    // shows it.
                    hidePositionLine = item.isFirst() && position > 0;
                    viewHolder.setVisible(R.id.line, hidePositionLine);
                    // The more button follows the same first flag, whatever the position.
                    viewHolder.setVisible(R.id.button_more, item.isFirst());
                    viewHolder.setHtmlText(R.id.tv_datetime, item.getDate());

                    RecyclerView recyclerView = (RecyclerView) viewHolder.findView(R.id.recycler);
                    // Nested scrolling is turned off so the inner list does not scroll on its own
                    // inside the outer one; this setup runs only while the inner list has no item
                    // decorations.
                    if (recyclerView.getItemDecorationCount() <= 0) {
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                    }
                    // A new SavingDetailAdapter is attached on every bind, so the inner rows
                    // always show this group's details.
                    recyclerView.setAdapter(new SavingDetailAdapter(activity, item.getDetails()));
                }
            }
        }
    }

    @NonNull
    @Override
    public KeengViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // All three layouts are inflated with the application context, not the activity.
        if (viewType == 2) {
            view = LayoutInflater.from(appController).inflate(R.layout.holder_saving_overview, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(appController).inflate(R.layout.holder_saving_detail, parent, false);
        } else {
            view = LayoutInflater.from(appController).inflate(R.layout.holder_empty, parent, false);
        }
        return new KeengViewHolder(view);
    }

}
