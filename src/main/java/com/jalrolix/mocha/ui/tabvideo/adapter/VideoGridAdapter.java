package com.jalrolix.mocha.ui.tabvideo.adapter;



public class VideoGridAdapter {
}
