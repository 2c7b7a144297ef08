/*
 * Builds the quality menu for a video and passes the picked resolution to a listener. setVideo
 * turns the video's resolution list into menu rows and adds a check mark to the row at the video's
 * current quality index. The menu listener set in the constructor forwards a picked row's data,
 * together with the video last given to setVideo, to OnQualityListener.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.dialog;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.model.tab_video.Resolution;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

/**
 * Offers the qualities (resolutions) of a video; the one playing is marked. The choice goes to
 * the OnQualityListener with its index.
 */
public class QualityVideoDialog extends OptionsDialog {

    public interface OnQualityListener {
        void onQualitySelected(int indexQuality, Video video, Resolution item);
    }

    private Video video;
    private OnQualityListener onQualityListener;

    public QualityVideoDialog(BaseSlidingFragmentActivity activity) {
        super(activity, true);
        setShowHeader(true);
        setMenuItemListener((index, data) -> {
            // A pick is dropped when no listener is set or when the row's data is not a
            // Resolution.
            if (onQualityListener != null && data instanceof Resolution) {
                onQualityListener.onQualitySelected(index, video, (Resolution) data);
            }
        });
    }

    public void setVideo(Video video) {
        this.video = video;
        ArrayList<ListItem> items = new ArrayList<>();
        // A null video or a null list gives an empty menu. For example, three resolutions with
        // index quality 1 put the check on the second row.
        ArrayList<Resolution> resolutions = video == null ? null : video.getListResolution();
        if (resolutions != null) {
            for (int i = 0; i < resolutions.size(); i++) {
                Resolution resolution = resolutions.get(i);
                String label = resolution.getKey();
                if (i == video.getIndexQuality()) label = label + " ✓";
                items.add(new ListItem(label, 0, resolution, i));
            }
        }
        setItems(items);
    }

    public void setOnQualityListener(OnQualityListener onQualityListener) {
        this.onQualityListener = onQualityListener;
    }
}
