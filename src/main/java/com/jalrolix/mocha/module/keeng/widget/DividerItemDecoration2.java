package com.jalrolix.mocha.module.keeng.widget;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
}
