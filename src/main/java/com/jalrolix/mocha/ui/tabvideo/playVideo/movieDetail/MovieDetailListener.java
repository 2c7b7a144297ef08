package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

/**
 * Empty interface. It declares no methods.
 */
public interface MovieDetailListener {
}
