package app.tabvideo.di;

/**
 * A presenter of the video tab: told when its screen has nothing to show, and released with its
 * screen.
 */
public interface VideoListener {

    void onNoData();

    void dispose();
}
