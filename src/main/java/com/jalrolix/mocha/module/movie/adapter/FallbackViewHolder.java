package com.jalrolix.mocha.module.movie.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class FallbackViewHolder extends RecyclerView.ViewHolder {
}
