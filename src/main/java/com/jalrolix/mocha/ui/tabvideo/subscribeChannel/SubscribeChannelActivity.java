/*
 * Hosts one of three screens in R.id.frame_content, chosen by the integer extra "TYPE" that start
 * puts into the intent. onCreate injects the three providers before inflating the layout, then
 * adds the fragment of the provider that matches the extra; any other value leaves the frame
 * empty. refreshChannelDetail passes a channel on to the detail provider, and
 * showChannelManagement stacks the management fragment on top with a back-stack entry.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.ui.tabvideo.BaseActivity;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.FragmentProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.ChannelDetailProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadProvider;

import javax.inject.Inject;

public class SubscribeChannelActivity extends BaseActivity {

    @Inject
    ChannelDetailProvider detailProvider;

    @Inject
    FragmentProvider channelManagementProvider;

    @Inject
    TopMoneyUploadProvider topMoneyUploadProvider;

    /**
     * A null context makes this a no-op, so no activity is started.
     */
    public static void start(Context context, int eventType) {
        if (context != null) {
            Intent intent = new Intent(context, SubscribeChannelActivity.class);
            intent.putExtra("TYPE", eventType);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the branches below, because they read the provider fields;
        // if a field is still null, its null check skips adding any fragment.
        injector.inject(this);
        setContentView(R.layout.activity_subcribe_channel);
        // A missing extra yields 0, which matches no branch, so the frame stays empty.
        int eventType = getIntent().getIntExtra("TYPE", 0);

        if (eventType == 235) {// show fragment detail
            if (detailProvider != null) {
                // commitAllowingStateLoss lets the add go through even after state has been saved.
                // No back-stack entry is recorded, so Back closes the activity rather than
                // removing this fragment.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_content, detailProvider.getFragment())
                        .commitAllowingStateLoss();
            }

        } else if (eventType == 236) {// show fragment channel management
            if (channelManagementProvider != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_content, channelManagementProvider.getFragment())
                        .commitAllowingStateLoss();
            }
        } else if (eventType == 237) {// show fragment top money upload
            if (topMoneyUploadProvider != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_content, topMoneyUploadProvider.getFragment())
                        .commitAllowingStateLoss();
            }

        }
    }

    /**
     * The management fragment calls this when a channel row is clicked, before the presenter opens
     * that channel.
     */
    public void refreshChannelDetail(Channel channel) {
        if (detailProvider != null) {
            detailProvider.updateChannel(channel);
        }
    }


    /**
     * Needs channelManagementProvider to be injected, because it is used without a null check. The
     * back-stack entry named "" lets Back pop this fragment and reveal what was under it.
     */
    public void showChannelManagement() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_content, channelManagementProvider.getFragment())
                .addToBackStack("")
                .commitAllowingStateLoss();
    }
}
