package com.jalrolix.mocha.module.keeng.widget;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration3 extends RecyclerView.ItemDecoration {
}
