package com.jalrolix.mocha.module.keeng.widget.floatingView;



public class MusicFloatingView {
}
