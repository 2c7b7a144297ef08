package com.jalrolix.mocha.ui.tabvideo.playVideo;



public interface VideoPlayerPresenter {
}
