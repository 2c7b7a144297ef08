/*
 * Binds a channel feed row. It converts the feed's channel into a Channel, then fills the title,
 * follower count, round avatar and 16:9 cover, and wires taps on the content area and on the
 * subscribe control. A subscribe tap first goes through the anonymous-login check. It then
 * refreshes the count, writes the new follow state back into the feed model, and only then
 * notifies the listener. Both bind and the subscribe callback use updateFollowCount, so the count
 * is formatted the same way on both paths.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import c.g.b.menu.ListUtils;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.ui.view.tab_video.SubscribeChannelLayout;

public class ChannelHolder extends OnMediaFeedHolder {

    private TextView titleView;
    private TextView followCountView;
    private ImageView coverView;
    private ImageView avatarView;
    private SubscribeChannelLayout subscribeLayout;
    private BaseSlidingFragmentActivity activity;
    private View contentView;

    public ChannelHolder(View rowView, ApplicationController app, BaseSlidingFragmentActivity activity) {
        super(rowView, app);
        this.activity = activity;
        titleView = rowView.findViewById(R.id.tv_title);
        followCountView = rowView.findViewById(R.id.tv_number_follow);
        coverView = rowView.findViewById(R.id.iv_cover);
        avatarView = rowView.findViewById(R.id.iv_avatar);
        contentView = rowView.findViewById(R.id.feed_content);
        subscribeLayout = rowView.findViewById(R.id.button_channel_subscription);
    }

    @Override
    public void bind(Object object) {
        bindCommon(object);
        // feedModel belongs to the base class and is read after bindCommon has run. If the
        // conversion returns null, bind stops here and leaves the title, count, images and
        // listeners untouched.
        Channel channel = Channel.convertFromChannelOnMedia(feedModel.getFeedContent().getChannel());
        if (channel == null) return;
        titleView.setText(channel.getName());
        updateFollowCount(channel);
        ImageBusiness.loadChannelAvatarCircle(channel.getUrlImage(), avatarView);
        ImageBusiness.loadImage16x9(coverView, channel.getUrlImageCover());

        if (contentView != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onFeedClick(feedModel);
                    }
                }
            });
        }

        subscribeLayout.setChannel(channel);
        subscribeLayout.setSubscribeChannelListener(new SubscribeChannelLayout.SubscribeListener() {
            @Override
            public void onSubscribe(Channel channel1) {
                // Anonymous users get the login popup and nothing more: the count, the feed model
                // and the listener are left unchanged.
                if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                    activity.showLoginPopup();
                    return;
                }
                updateFollowCount(channel1);

                // Copying the count and follow flag into the feed's own channel keeps a later
                // rebind of this row in step with the subscription just made.
                if (feedModel != null && feedModel.getFeedContent() != null && feedModel.getFeedContent().getChannel() != null) {
                    feedModel.getFeedContent().getChannel().setNumFollow(channel1.getNumFollow());
                    feedModel.getFeedContent().getChannel().setFollow(channel1.isFollow());
                }
                if (getListener() != null) {
                    getListener().onFeedChannelClick(feedModel, channel1);
                }
            }

            @Override
            public void onOpenApp(Channel channel1, boolean preInstall) {
                ListUtils.openApp(activity, channel1.getPackageAndroid());
            }
        });
    }

    private void updateFollowCount(Channel channel) {
        if (channel != null) {
            // A zero or negative count hides the label with INVISIBLE, which keeps its space, and
            // clears the text. A positive count is shortened by formatShortNumber and placed into
            // the people_subscription string. A null channel leaves the label as it was.
            if (channel.getNumFollow() <= 0) {
                followCountView.setVisibility(View.INVISIBLE);
                followCountView.setText("");
            } else {
                followCountView.setVisibility(View.VISIBLE);
                followCountView.setText(String.format(activity.getString(R.string.people_subscription), ListUtils.formatShortNumber(channel.getNumFollow())));
            }
        }
    }
}
