package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;

import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;

public class VideoDetailFragment extends BaseVideoFragment {
}
