package com.jalrolix.mocha.ui.view.tab_video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.model.tab_video.Channel;

import c.g.b.menu.ListUtils;

/**
 * The button of a video channel. A channel with its own Android app offers to open it; any other
 * channel is subscribed to or left with a tap, which flips the channel's follow state and count
 * before the listener hears of it.
 */
public class SubscribeChannelLayout extends FrameLayout {
    private final TextView button;
    private Channel channel;
    private SubscribeListener listener;

    public interface SubscribeListener {
        /** The follow state of the channel was flipped by a tap. */
        void onSubscribe(Channel channel);

        /** The channel's app is to be opened; preInstall tells whether it is installed. */
        void onOpenApp(Channel channel, boolean preInstall);
    }

    public SubscribeChannelLayout(Context context) {
        this(context, null);
    }

    public SubscribeChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(v -> onTap());
    }

    public void setSubscribeChannelListener(SubscribeListener listener) {
        this.listener = listener;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
        bind();
    }

    private void onTap() {
        if (channel == null) return;
        if (!TextUtils.isEmpty(channel.getPackageAndroid())) {
            if (listener != null) {
                listener.onOpenApp(channel, ListUtils.isAppInstalled(getContext(), channel.getPackageAndroid()));
            }
            return;
        }
        boolean follow = !channel.isFollow();
        channel.setFollow(follow);
        channel.setNumFollow(Math.max(0, channel.getNumFollow() + (follow ? 1 : -1)));
        bind();
        if (listener != null) listener.onSubscribe(channel);
    }

    private void bind() {
        if (channel == null) return;
        boolean hasApp = !TextUtils.isEmpty(channel.getPackageAndroid());
        boolean followed = !hasApp && channel.isFollow();
        button.setText(hasApp ? R.string.channel_open_app : followed ? R.string.subscribed : R.string.subscribe);
        button.setBackgroundColor(ContextCompat.getColor(getContext(), followed ? R.color.gray : R.color.bg_mocha));
        button.setTextColor(0xFFFFFFFF);
    }
}
