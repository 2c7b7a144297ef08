package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

import androidx.recyclerview.widget.RecyclerView;

public class VideoRelatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
