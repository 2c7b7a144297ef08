/*
 * Takes a channel name and description, hands them to the injected CreateChannelPresenter and
 * waits under a loading dialog. The presenter answers through one of two methods. onChannelCreated
 * opens the new channel and closes this screen; onCreateFailed shows a toast. The injected fields
 * are null until injector.inject runs in onCreate.
 */
package com.jalrolix.mocha.ui.tabvideo.activity.createChannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.image.loader.ImageLoaderContract;
import app.tabvideo.bridge.VideoTabView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.ui.tabvideo.BaseActivity;

import javax.inject.Inject;

/**
 * Creates the user's video channel from a name and a description, then opens it.
 */
public class CreateChannelActivity extends BaseActivity {

    @Inject
    CreateChannelPresenter presenter;
    @Inject
    VideoTabView videoTabView;
    @Inject
    ImageLoaderContract imageLoader;

    private EditText edName;
    private EditText edDescription;

    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CreateChannelActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before imageLoader and presenter are used below, as both are null
        // until then.
        injector.inject(this);
        setContentView(R.layout.activity_create_channel);
        edName = findViewById(R.id.ed_channel_name);
        edDescription = findViewById(R.id.ed_channel_description);
        ImageView ivAvatar = findViewById(R.id.iv_channel_avatar);
        // No image source is passed, only the df_image_home_16_9 drawable.
        imageLoader.loadInto(null, R.drawable.df_image_home_16_9, ivAvatar);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_create_channel).setOnClickListener(v -> {
            // A name of only spaces trims to empty and is refused with a toast, so nothing is
            // sent. The description is trimmed too but may be empty.
            String name = edName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToastRes(R.string.channel_name_empty);
                return;
            }
            showLoadingWithRes("", R.string.loading);
            presenter.createChannel(name, edDescription.getText().toString().trim());
        });
    }

    void onChannelCreated(Channel channel) {
        dismissLoadingDialog();
        videoTabView.openChannel(this, channel);
        // Finishing after openChannel removes the form, so back does not return to it once the
        // channel exists.
        finish();
    }

    void onCreateFailed(@Nullable String message) {
        dismissLoadingDialog();
        // A null or empty message, as onNoChannels sends, falls back to the generic error string.
        if (TextUtils.isEmpty(message)) {
            showToastRes(R.string.e601_error_but_undefined);
        } else {
            showToast(message);
        }
    }
}
