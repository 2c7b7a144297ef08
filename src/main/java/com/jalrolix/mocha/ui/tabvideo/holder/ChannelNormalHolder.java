package com.jalrolix.mocha.ui.tabvideo.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter;

/**
 * One channel row: avatar, name, follower count and a follow button. While the list scrolls,
 * avatars are not loaded; onVisible loads them once it stops.
 */
public class ChannelNormalHolder extends TabVideoAdapter.ItemViewHolder {

    private static boolean scrolling;

    private final BaseSlidingFragmentActivity activity;
    private final ChannelActionListener listener;
    private final ImageView ivAvatar;
    private final TextView tvName;
    private final TextView tvFollow;
    private final TextView btnFollow;
    private ChannelItem item;
    private boolean avatarLoaded;

    public ChannelNormalHolder(BaseSlidingFragmentActivity activity, ViewGroup parent, ChannelActionListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.holder_channel_normal, parent, false));
        this.activity = activity;
        this.listener = listener;
        ivAvatar = itemView.findViewById(R.id.iv_channel_avatar);
        tvName = itemView.findViewById(R.id.tv_channel_name);
        tvFollow = itemView.findViewById(R.id.tv_channel_follow);
        btnFollow = itemView.findViewById(R.id.btn_channel_follow);
        btnFollow.setOnClickListener(v -> {
            if (item != null && listener != null) {
                listener.onClickFollow(item.getChannel());
            }
        });
    }

    public static void onScrollStarted() {
        scrolling = true;
    }

    public static void onScrollStopped() {
        scrolling = false;
    }

    public void bindData(ChannelItem item) {
        this.item = item;
        avatarLoaded = false;
        Channel channel = item.getChannel();
        tvName.setText(channel.getName());
        tvFollow.setText(activity.getString(R.string.people_subscription, String.valueOf(channel.getNumFollow())));
        updateSubscription();
        if (!scrolling) {
            onVisible();
        } else {
            ivAvatar.setImageResource(R.drawable.df_image_home_16_9);
        }
    }

    /**
     * Shows the follow state the channel holds now.
     */
    public void updateSubscription() {
        if (item == null) return;
        boolean follow = item.getChannel().isFollow();
        btnFollow.setText(follow ? R.string.subscribed : R.string.subscribe);
        btnFollow.setSelected(follow);
    }

    /**
     * Loads the avatar if it was skipped while the list scrolled.
     */
    public void onVisible() {
        if (item == null || avatarLoaded) return;
        avatarLoaded = true;
        Glide.with(activity).load(item.getChannel().getUrlImage())
                .apply(new RequestOptions().placeholder(R.drawable.df_image_home_16_9).circleCrop())
                .into(ivAvatar);
    }

    @Override
    public void onClick(View v) {
        if (item != null && listener != null) {
            listener.onClickChannel(item.getChannel());
        }
    }

    public interface ChannelActionListener extends TabVideoAdapter.ItemListener {

        void onChannelSelected(Channel channel, boolean animation);

        void onClickChannel(Channel channel);

        void onClickFollow(Channel channel);
    }

    /**
     * A channel as a list row. The subscription state is the part that changes in place.
     */
    public static class ChannelItem implements TabVideoAdapter.Copyable {
        private Channel channel;
        private int position;
        private String subscriptionState;

        public static ChannelItem create(Channel channel, int position, BaseSlidingFragmentActivity activity) {
            ChannelItem item = new ChannelItem();
            item.channel = channel;
            item.position = position;
            item.subscriptionState = String.valueOf(channel.isFollow());
            return item;
        }

        public Channel getChannel() {
            return channel;
        }

        public int getPosition() {
            return position;
        }

        public String getSubscriptionState() {
            return subscriptionState;
        }

        @Override
        public ChannelItem clone() {
            ChannelItem copy = new ChannelItem();
            copy.channel = channel;
            copy.position = position;
            copy.subscriptionState = subscriptionState;
            return copy;
        }

        @Override
        public String toString() {
            return "ChannelItem{" + (channel == null ? "" : channel.getId()) + ", " + subscriptionState + '}';
        }
    }
}
