package com.jalrolix.mocha.module.keeng.widget.lyric;



public class LyricLoadTask {
}
