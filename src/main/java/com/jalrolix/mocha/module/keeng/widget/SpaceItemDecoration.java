package com.jalrolix.mocha.module.keeng.widget;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
}
