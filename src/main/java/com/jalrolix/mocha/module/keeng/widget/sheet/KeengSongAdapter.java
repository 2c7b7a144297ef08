package com.jalrolix.mocha.module.keeng.widget.sheet;



public class KeengSongAdapter {
}
