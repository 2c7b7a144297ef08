package com.jalrolix.mocha.ui.tabvideo.playVideo;

import com.jalrolix.mocha.ui.tabvideo.BaseActivity;

public class VideoPlayerActivity extends BaseActivity {
}
