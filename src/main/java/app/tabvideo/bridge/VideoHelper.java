package app.tabvideo.bridge;

import app.database.dao.VideoStore;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Video;
import com.natcom.superapp.R;

/**
 * Video actions shared by the video tab's screens.
 */
public final class VideoHelper {
    private VideoHelper() {
    }

    /**
     * Saves the video to the library, or removes it when it is saved already, and tells every
     * screen of the tab (their onSaveChanged).
     */
    public static void followVideo(BaseSlidingFragmentActivity activity, Video video) {
        if (activity == null || video == null) return;
        ApplicationController app = (ApplicationController) activity.getApplication();
        video.setSave(!video.isSave());
        VideoStore.getInstance(app).updateSaved(video);
        if (app.getTabVideoEventDispatcher() != null) {
            app.getTabVideoEventDispatcher().onVideoSelected(video);
        }
        activity.showToastRes(video.isSave() ? R.string.videoSavedToLibrary : R.string.videoRemovedFromSaved);
    }
}
