package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

/**
 * The film screen's side of a loading step.
 */
public interface MovieDetailViewContract {
    /**
     * The screen's data has finished loading.
     */
    void onLoadFinished();
}
