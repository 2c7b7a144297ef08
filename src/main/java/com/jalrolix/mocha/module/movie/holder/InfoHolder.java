package com.jalrolix.mocha.module.movie.holder;

import androidx.recyclerview.widget.RecyclerView;

public class InfoHolder extends RecyclerView.ViewHolder {
}
