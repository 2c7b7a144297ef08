/*
 * Binds a list of VideoFeedItem rows to a RecyclerView, picking a holder by the item's type
 * number. Types 1, 2 and 3 become a titled horizontal box with its own nested BoxAdapter, 5 a
 * title header, 7 a banner and 10 a native ad slot; any other number becomes a full video card.
 * Every tap goes to the single VideoItemActionListener, read at tap time, so it may be set after
 * binding. Top-level rows pass their feed row to the listener, while box elements pass themselves.
 * Images load through Glide, bound to the activity, with circle cropping for channel avatars.
 */
package com.jalrolix.mocha.module.videohome.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.model.tab_video.VideoBannerItem;
import com.jalrolix.mocha.module.videohome.listener.VideoItemActionListener;
import com.jalrolix.mocha.module.videohome.model.VideoFeedItem;
import com.vtm.adslib.template.TemplateView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a video feed page (see VideoFeedItem for the types): horizontal boxes of videos or
 * channels, box titles, video cards, a banner and native ads.
 */
public class VideoPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Replaced as a whole by setItems; the adapter reads this exact list on every count, type and
     * bind.
     */
    private List<VideoFeedItem> items = new ArrayList<>();
    /**
     * Read inside each click handler, so a listener set or changed after binding still receives
     * later taps; null makes taps do nothing.
     */
    private VideoItemActionListener listener;

    public VideoPagerAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The adapter shows the given list itself, so later changes to it show after
     * notifyDataSetChanged.
     */
    public void setItems(List<VideoFeedItem> list) {
        // null becomes an empty list so getItemCount never meets null; setItems does not notify,
        // so the caller must call notifyDataSetChanged.
        items = list != null ? list : new ArrayList<>();
    }

    public void setListener(VideoItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type number is used directly as the view type, so onCreateViewHolder's switch
        // decides every layout.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
            case 2:
            case 3:
                // Types 1, 2 and 3 share one box layout; BoxAdapter chooses videos or channels per
                // element, not by the row type.
                return new BoxHolder(inflater.inflate(R.layout.holder_video_box, parent, false));
            case 5:
                return new HeaderHolder(inflater.inflate(R.layout.holder_video_box_header, parent, false));
            case 7:
                return new BannerHolder(inflater.inflate(R.layout.holder_video_banner, parent, false));
            case 10:
                return new AdHolder(inflater.inflate(R.layout.holder_video_native_ad, parent, false));
            default:
                // The fallback for every other type, a feed video among them; VideoHolder.bind
                // returns early for rows whose data is not a Video.
                return new VideoHolder(inflater.inflate(R.layout.holder_video_feed, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoFeedItem item = items.get(position);
        // BoxHolder must be tested before HeaderHolder: it is a subclass, so the reverse order
        // would bind a box as a plain header and never give it its list.
        if (holder instanceof BoxHolder) {
            ((BoxHolder) holder).bind(item, position);
        } else if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(item, position);
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bind(item, position);
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).bind();
        } else if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).bind(item, item.getData(), position);
        }
    }

    private void loadImage(String url, ImageView target, boolean circle) {
        // The 16:9 home placeholder is shown while the image loads, for thumbnails, banners and
        // avatars alike.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.df_image_home_16_9);
        if (circle) options = options.circleCrop();
        // into() on a recycled ImageView replaces the request it had before, so a fast scroll does
        // not show an older row's image.
        Glide.with(activity).load(url).apply(options).into(target);
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvViewAll;

        HeaderHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvViewAll = view.findViewById(R.id.tv_view_all);
        }

        void bind(final VideoFeedItem item, final int position) {
            tvTitle.setText(item.getTitle());
            // A plain header always offers "view all"; BoxHolder calls this first and then sets
            // the visibility from its item.
            tvViewAll.setVisibility(View.VISIBLE);
            tvViewAll.setOnClickListener(v -> {
                // The position passed is the one at bind time.
                if (listener != null) listener.onHeaderClick(item, position);
            });
        }
    }

    /**
     * A titled horizontal list: videos (types 1 and 3) or channels (type 2).
     */
    private class BoxHolder extends HeaderHolder {
        final RecyclerView recyclerView;

        BoxHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_view);
            // The horizontal layout manager is set once per holder, so rebinding only swaps the
            // adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        void bind(final VideoFeedItem item, final int position) {
            super.bind(item, position);
            // Overrides the header's always-visible default with the item's own view-all flag.
            tvViewAll.setVisibility(item.isViewAll() ? View.VISIBLE : View.GONE);
            // A new BoxAdapter over the row's list on every bind; the list is read directly, not
            // copied.
            recyclerView.setAdapter(new BoxAdapter(item.getList()));
        }
    }

    private class BoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Elements are Channels or else treated as videos; there is no separate type check beyond
         * Channel.
         */
        private final List<Object> list;

        BoxAdapter(List<Object> list) {
            this.list = list;
        }

        @Override
        public int getItemViewType(int position) {
            // Local view types of the nested list only: Channel elements get 2, and every other
            // element gets 1 and a VideoHolder.
            return list.get(position) instanceof Channel ? 2 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new ChannelHolder(inflater.inflate(R.layout.holder_video_box_channel, parent, false));
            }
            // The box item layout goes through the same VideoHolder as feed cards; views the
            // layout lacks are skipped in bind.
            return new VideoHolder(inflater.inflate(R.layout.holder_video_box_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Inside a box the element is passed as both item and data, so listeners receive the
            // Video itself rather than a feed row.
            Object entity = list.get(position);
            if (holder instanceof ChannelHolder) {
                ((ChannelHolder) holder).bind((Channel) entity, position);
            } else {
                ((VideoHolder) holder).bind(entity, entity, position);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private class ChannelHolder extends RecyclerView.ViewHolder {
        final ImageView ivAvatar;
        final TextView tvName;
        final View btnMore;

        ChannelHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_channel_avatar);
            tvName = view.findViewById(R.id.tv_channel_name);
            btnMore = view.findViewById(R.id.iv_more);
        }

        void bind(final Channel channel, final int position) {
            tvName.setText(channel.getName());
            loadImage(channel.getUrlImage(), ivAvatar, true);
            itemView.setOnClickListener(v -> {
                // A tap on the whole row reports onChannelSubscribe, while the more icon reports
                // onChannelOptions.
                if (listener != null) listener.onChannelSubscribe(channel, position);
            });
            btnMore.setOnClickListener(v -> {
                if (listener != null) listener.onChannelOptions(channel, position);
            });
        }
    }

    /**
     * A video card. The item given back to the listener is the row (or the Video inside a box).
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvTitle;
        final TextView tvChannel;
        final View btnMore;
        final ImageView ivSave;

        VideoHolder(View view) {
            super(view);
            ivThumb = view.findViewById(R.id.iv_thumb);
            tvTitle = view.findViewById(R.id.tv_title);
            tvChannel = view.findViewById(R.id.tv_channel_name);
            btnMore = view.findViewById(R.id.iv_more);
            ivSave = view.findViewById(R.id.ivSave);
        }

        /**
         * item is what the listener receives and data is what is displayed; for feed rows these
         * differ, inside boxes they are the same object.
         */
        void bind(final Object item, Object data, final int position) {
            // Data that is not a Video is not shown, and the holder's views and click handlers are
            // left as they were.
            if (!(data instanceof Video)) return;
            Video video = (Video) data;
            tvTitle.setText(video.getTitle());
            // findViewById returns null when the inflated layout lacks an id, so these checks let
            // one holder serve both the feed and box layouts.
            if (tvChannel != null) {
                // A video without a channel shows an empty channel name.
                tvChannel.setText(video.getChannel() == null ? "" : video.getChannel().getName());
                tvChannel.setOnClickListener(v -> {
                    if (listener != null) listener.onVideoChannelClick(item, position);
                });
            }
            loadImage(video.getImagePath(), ivThumb, false);
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onFeedItemClick(item, position);
            });
            if (btnMore != null) {
                btnMore.setOnClickListener(v -> {
                    if (listener != null) listener.onVideoOptions(item, position);
                });
            }
            if (ivSave != null) {
                // The selected state shows whether the video is saved.
                ivSave.setSelected(video.isSave());
                ivSave.setOnClickListener(v -> {
                    // The tap only reports to the listener; the icon does not flip here, so it
                    // changes only when the item is updated and rebound.
                    if (listener != null) listener.onSaveClick(item, position);
                });
            }
        }
    }

    private class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView ivBanner;

        BannerHolder(View view) {
            super(view);
            ivBanner = view.findViewById(R.id.iv_banner);
        }

        void bind(final VideoFeedItem item, final int position) {
            // Data other than a VideoBannerItem loads no image, but the row's click handler is
            // still set below.
            if (item.getData() instanceof VideoBannerItem) {
                VideoBannerItem banner = (VideoBannerItem) item.getData();
                loadImage(banner.getImage(), ivBanner, false);
                // A null or empty title gives an empty content description.
                ivBanner.setContentDescription(TextUtils.isEmpty(banner.getTitle()) ? "" : banner.getTitle());
            }
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onFeedItemClick(item, position);
            });
        }
    }

    /**
     * A native ad, shown only when one is loaded; otherwise the row takes no room.
     */
    private class AdHolder extends RecyclerView.ViewHolder {
        final TemplateView templateView;

        AdHolder(View view) {
            super(view);
            templateView = view.findViewById(R.id.template_view);
        }

        void bind() {
            // Checked on every bind, so whether the ad shows depends on the ad state at the moment
            // the row is bound.
            boolean ready = NativeAdManager.getInstance().isNativeReady();
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Height 0 collapses the row when no ad is ready; a row bound before an ad loads stays
            // collapsed until it is bound again.
            params.height = ready ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            // The changed params are set back on the view so the new height is applied.
            itemView.setLayoutParams(params);
            if (ready) NativeAdManager.getInstance().show(templateView);
        }
    }
}
