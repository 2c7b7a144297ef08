package com.jalrolix.mocha.ui.tabvideo.playVideo;

import app.tabvideo.di.TabVideoView;

public interface VideoPlayerView extends TabVideoView {
}
