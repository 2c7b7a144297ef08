/*
 * Receives the result of a video load: a list, an error text, or an empty result.
 */
package app.video.callback;

import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

public interface VideoCallback {
    void onVideos(ArrayList<Video> videos);

    void onError(String error);

    void onEmpty();
}
