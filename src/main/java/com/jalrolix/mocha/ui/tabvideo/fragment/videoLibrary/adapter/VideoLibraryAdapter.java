package com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.adapter;



public class VideoLibraryAdapter {
}
