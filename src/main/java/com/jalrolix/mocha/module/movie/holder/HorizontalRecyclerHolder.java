package com.jalrolix.mocha.module.movie.holder;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecyclerHolder extends RecyclerView.ViewHolder {
}
