/*
 * Shows a ranked list of uploader revenues, fetched page by page through the injected presenter.
 * onViewReady asks for the first page, and the scroll listener asks for more once the last row is
 * visible, guarded by loading and hasMore. Each showRevenues answer replaces the whole revenues
 * list that RevenueAdapter reads from, so rank follows list position. showError keeps what is
 * listed and shows its message only when the list is empty.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.model.tab_video.VideoRevenue;
import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Screen 237 of SubscribeChannelActivity: the uploaders who earned most from their videos, by
 * rank. Scrolling to the end loads the next page.
 */
public class TopMoneyUploadFragment extends BaseVideoFragment implements TopMoneyUploadProvider, TopMoneyUploadView {

    @Inject
    TopMoneyUploadPresenter presenter;

    /**
     * The only data RevenueAdapter reads; showRevenues clears it first, so each answer must hold
     * every row to be shown.
     */
    private final ArrayList<VideoRevenue> revenues = new ArrayList<>();
    private RevenueAdapter adapter;
    private TextView tvEmpty;
    /**
     * From the latest answer; false stops the scroll listener from asking for more.
     */
    private boolean hasMore;
    /**
     * True while a request is out, so only one page is asked for at a time; both showRevenues and
     * showError clear it.
     */
    private boolean loading;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injector.inject(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_top_money_upload;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        tvEmpty = view.findViewById(R.id.tv_empty);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> activity.onBackPressed());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RevenueAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Fires once the last row is visible, with 20 rows when position 19 shows; true
                // asks for the next page rather than the first.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= revenues.size() - 1) {
                    loading = true;
                    presenter.loadRevenues(true);
                }
            }
        });
        // Set before the first request so scrolling meanwhile does not ask for another page.
        loading = true;
        presenter.loadRevenues(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.dispose();
    }

    @Override
    public void showRevenues(ArrayList<VideoRevenue> list, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        revenues.clear();
        revenues.addAll(list);
        // adapter and tvEmpty are null only before onViewReady.
        if (adapter != null) adapter.notifyDataSetChanged();
        if (tvEmpty != null) {
            tvEmpty.setText(R.string.no_data);
            tvEmpty.setVisibility(revenues.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showError() {
        // Clearing loading lets the next scroll to the end try again.
        loading = false;
        if (tvEmpty != null && revenues.isEmpty()) {
            tvEmpty.setText(R.string.e601_error_but_undefined);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    private class RevenueAdapter extends RecyclerView.Adapter<RevenueHolder> {

        @NonNull
        @Override
        public RevenueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RevenueHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_top_money_upload, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RevenueHolder holder, int position) {
            VideoRevenue revenue = revenues.get(position);
            // Rank is the 1-based list position: position 0 shows 1.
            holder.tvRank.setText(String.valueOf(position + 1));
            holder.tvName.setText(revenue.getName());
            holder.tvRevenue.setText(revenue.getRevenue());
            // The avatar is cropped to a circle, with the placeholder shown while it loads.
            Glide.with(holder.itemView).load(revenue.getAvatar())
                    .apply(new RequestOptions().placeholder(R.drawable.df_image_home_16_9).circleCrop())
                    .into(holder.ivAvatar);
        }

        @Override
        public int getItemCount() {
            return revenues.size();
        }
    }

    /**
     * Holds the four views of a row, looked up once when the row is created.
     */
    private static class RevenueHolder extends RecyclerView.ViewHolder {
        final TextView tvRank;
        final TextView tvName;
        final TextView tvRevenue;
        final ImageView ivAvatar;

        RevenueHolder(View view) {
            super(view);
            tvRank = view.findViewById(R.id.tv_rank);
            tvName = view.findViewById(R.id.tv_name);
            tvRevenue = view.findViewById(R.id.tv_revenue);
            ivAvatar = view.findViewById(R.id.iv_avatar);
        }
    }
}
