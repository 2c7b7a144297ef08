package com.jalrolix.mocha.ui.tabvideo.channelDetail;

import com.jalrolix.mocha.ui.tabvideo.BaseActivity;

public class ChannelDetailActivity extends BaseActivity {
}
