package app.menu;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The listen-together music bar above the chat: the song, its progress, and play/pause, next and
 * close. The host handles the buttons (setOnClickListener, by view id media_play, media_next,
 * media_close) and is asked to refresh through the Callback when the song ends.
 */
public class MediaPlayerView {
    /** MusicPlayer play states. */
    private static final int STATE_PREPARING = 3;
    private static final int STATE_PLAYING = 5;

    public interface Callback {
        /** The bar's song or state changed outside the host's own actions. */
        void scheduleRefresh(boolean isForcePlaying);
    }

    private final View root;
    private final ApplicationController application;
    private final ImageView playButton, nextButton, closeButton, avatarView;
    private final TextView songNameView, singerView;
    private final ProgressBar progressBar;
    private Callback callback;
    private MediaModel song;

    public MediaPlayerView(View root, ApplicationController application) {
        this.root = root;
        this.application = application;
        playButton = (ImageView) root.findViewById(R.id.media_play);
        nextButton = (ImageView) root.findViewById(R.id.media_next);
        closeButton = (ImageView) root.findViewById(R.id.media_close);
        avatarView = (ImageView) root.findViewById(R.id.media_avatar);
        songNameView = (TextView) root.findViewById(R.id.media_song_name);
        singerView = (TextView) root.findViewById(R.id.media_singer);
        progressBar = (ProgressBar) root.findViewById(R.id.media_progress);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The host handles play/pause, next and close by the clicked view's id. */
    public void setOnClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    public void setVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getVisibility() {
        return root.getVisibility();
    }

    /** The song already playing when the chat opens; the bar shows only when there is one. */
    public void setMediaInfo(MediaModel media, ArrayList<MediaModel> playlist, ThreadModel thread) {
        setSong(media);
        nextButton.setVisibility(playlist != null && playlist.size() > 1 ? View.VISIBLE : View.GONE);
        setVisible(media != null);
    }

    public void bind(MediaModel media, int playState, ThreadModel thread) {
        setSong(media);
        updateState(playState);
    }

    public void setSong(MediaModel media) {
        boolean changed = song != media;
        song = media;
        if (media == null) {
            songNameView.setText("");
            singerView.setText("");
            application.getAvatarLoader().setKeengAvatar(avatarView, "");
        } else {
            songNameView.setText(TextUtils.isEmpty(media.getName()) ? "" : media.getName());
            singerView.setText(TextUtils.isEmpty(media.getSinger()) ? "" : media.getSinger());
            application.getAvatarLoader().setKeengAvatar(avatarView, media.getImage());
        }
        if (changed) {
            setProgress(0);
        }
    }

    public void updateState(int playState) {
        playButton.setImageResource(playState == STATE_PLAYING ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
        playButton.setEnabled(playState != STATE_PREPARING);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        if (percent >= 100 && callback != null) {
            callback.scheduleRefresh(false);
        }
    }

    public void updateProgress(int percent, int position) {
        setProgress(percent);
    }
}
