/*
 * Fills one search-result row from a Video and forwards taps on it to the search listener.
 * bindData stores the item in the video field only when it is a Video, then sets each optional
 * view, skipping any that the row's layout lacks. The two click handlers read that same stored
 * video, so a tap before any Video has been bound does nothing. Which taps reach the listener
 * depends on its runtime type: row taps need a VideoSearchListener, and taps on the more button
 * need a KeengSearchListener.
 */
package com.jalrolix.mocha.module.search.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.utils.TimeUtils;
import com.jalrolix.mocha.module.search.HomeImageLoader;
import com.jalrolix.mocha.module.search.listener.KeengSearchListener;
import com.jalrolix.mocha.module.search.listener.SearchListener;
import com.jalrolix.mocha.module.search.listener.VideoSearchListener;

public class VideoDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    /**
     * Root row view, the one required binding here; its click goes to onClickItem.
     */
    @BindView(R.id.layout_root)
    View viewRoot;
    /**
     * This and every field below is bound only when the layout has the view, so each may be null
     * and bindData checks it before use.
     */
    @Nullable
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @Nullable
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @Nullable
    @BindView(R.id.tv_view_all)
    TextView tvViewAll;
    @Nullable
    @BindView(R.id.tv_channel)
    TextView tvChannel;
    @Nullable
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @Nullable
    @BindView(R.id.tv_view)
    TextView tvView;
    @Nullable
    @BindView(R.id.tv_created_date)
    TextView tvCreateDate;
    @Nullable
    @BindView(R.id.cv_duration)
    CardView cvDuration;
    /**
     * Set once in the constructor; the click handlers narrow it by runtime type.
     */
    private SearchListener listener;
    /**
     * Last bound Video, kept so clicks act on the item currently shown.
     */
    private Video video;

    public VideoDetailHolder(View view, Activity activity,
                             SearchListener listener, int type) {
        super(view);
        this.listener = listener;
    }

    /**
     * An item that is not a Video leaves every view and the stored video as the previous bind left
     * them.
     */
    public void bindData(Object item, int position, String contentSearch) {
        if (item instanceof Video) {
            video = (Video) item;

            if (tvViewAll != null)tvViewAll.setVisibility(View.GONE);
            if (tvTitle != null){
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(video.getTitle());
            }
            if (tvDescription != null) {
                tvDescription.setText(video.getDescription());
                // TextUtils.isEmpty treats null and "" alike, so both hide the description.
                tvDescription.setVisibility(TextUtils.isEmpty(video.getDescription()) ? View.GONE : View.VISIBLE);
            }
            // The row is shown when a channel name exists and hidden otherwise.
            if (tvChannel != null && video.getChannel() != null && video.getChannel().getName() != null) {
                tvChannel.setVisibility(View.VISIBLE);
                // trim removes surrounding whitespace from the channel name before display.
                tvChannel.setText(video.getChannel().getName().trim());
            } else if (tvChannel != null) {
                tvChannel.setVisibility(View.GONE);
            }
            // Like the channel row, the duration card is hidden when the duration is empty.
            if (cvDuration != null && tvDuration != null && !TextUtils.isEmpty(video.getDuration())) {
                cvDuration.setVisibility(View.VISIBLE);
                tvDuration.setText(video.getDuration());
            } else if (cvDuration != null) {
                cvDuration.setVisibility(View.GONE);
            }

            if (tvView != null){
                tvView.setVisibility(View.VISIBLE);
                // A count of 0 or 1 uses R.string.view and anything larger uses
                // R.string.video_views; e.g. 1 picks the first resource and 250 the second, each
                // filled with ListUtils.formatViewCount of the count.
                tvView.setText(video.getTotalView() <= 1 ?
                        String.format(tvView.getContext().getString(R.string.view),
                                ListUtils.formatViewCount(video.getTotalView())) :
                        String.format(tvView.getContext().getString(R.string.video_views),
                                ListUtils.formatViewCount(video.getTotalView())));
            }

            if (tvCreateDate != null) {
                tvCreateDate.setVisibility(View.VISIBLE);
                // A positive creation time wins and a positive publish time is the fallback; when
                // neither is positive the text keeps its previous value.
                if (video.getTimeCreate() > 0) {
                    tvCreateDate.setText(TimeUtils.formatTime(tvCreateDate.getContext().getResources(), video.getTimeCreate()));
                } else {
                    if (video.getPublishTime() > 0) {
                        tvCreateDate.setText(TimeUtils.formatTime(tvCreateDate.getContext().getResources(), video.getPublishTime()));
                    }
                }
            }

            HomeImageLoader.loadRounded16x9Image(video.getImagePath(), ivCover, 11);
        }
    }

    @OnClick(R.id.layout_root)
    public void onClickItem() {
        // Any other listener type ignores row taps.
        if (listener instanceof VideoSearchListener && video != null) {
            ((VideoSearchListener) listener).onVideoSelected(video);
        }
    }

    @OnClick(R.id.iv_more)
    public void onClickItemMore() {
        // The more-button tap goes through the base handleResult method, not a Video-specific
        // callback.
        if (listener instanceof KeengSearchListener && video != null) {
            listener.handleResult(video);
        }
    }
}
