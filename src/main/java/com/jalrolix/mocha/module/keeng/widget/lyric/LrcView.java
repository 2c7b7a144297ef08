package com.jalrolix.mocha.module.keeng.widget.lyric;

import android.view.View;

public class LrcView extends View {
}
