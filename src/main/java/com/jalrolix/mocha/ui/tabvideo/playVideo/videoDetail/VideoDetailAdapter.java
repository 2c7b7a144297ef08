package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;



public class VideoDetailAdapter {
}
