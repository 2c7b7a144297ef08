package app.session;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.Player;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.ui.view.tab_video.VideoPlaybackControlView;

/**
 * The view of a VideoPlayer session: the video surface kept at the video's aspect ratio, its
 * picture until the first frame (and at the end), a buffering spinner and the control bar. A tap
 * shows or hides the controls when they are in use.
 */
public class PlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    private final ImageView thumbnailView;
    private final ProgressBar bufferingView;
    private final VideoPlaybackControlView controller;
    private VideoPlayer player;
    private String coverUrl;
    private boolean useController = true;
    private int videoWidth;
    private int videoHeight;
    private float aspectRatio;

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setVisibility(GONE);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bufferingView = new ProgressBar(context);
        bufferingView.setVisibility(GONE);
        addView(bufferingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controller = new VideoPlaybackControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (!useController) return;
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        });
    }

    void setPlayer(VideoPlayer player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public VideoPlaybackControlView getController() {
        return controller;
    }

    /**
     * The quality button of the controls.
     */
    public View getQualityView() {
        return controller.getQualityView();
    }

    /**
     * Whether taps show the controls; without them the video only plays.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) controller.hide();
    }

    /**
     * Shows the full-screen button of the controls.
     */
    public void setFullscreenEnabled(boolean enabled) {
        controller.getViewFullSreen().setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Keeps the controls on screen (no hiding after a few seconds of playback).
     */
    public void setForceShowController(boolean force) {
        controller.setForceShow(force);
    }

    public void showController() {
        if (useController) controller.show();
    }

    /**
     * The picture shown at the end of the video (the video is already on screen).
     */
    public void setCover(String url) {
        coverUrl = url;
    }

    /**
     * Shows the video's picture until its first frame is drawn.
     */
    public void showThumbnail(String url) {
        coverUrl = url;
        loadPicture();
        thumbnailView.setVisibility(VISIBLE);
    }

    void hideThumbnail() {
        thumbnailView.setVisibility(GONE);
    }

    void showEndView() {
        if (!TextUtils.isEmpty(coverUrl)) {
            loadPicture();
            thumbnailView.setVisibility(VISIBLE);
        }
        controller.showEndView();
    }

    private void loadPicture() {
        ImageBusiness.loadImageRandomPlaceholder16x9(coverUrl, thumbnailView);
    }

    /**
     * The width-to-height ratio the video is drawn at, before its own size is known.
     */
    public void setRefreshMode(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    void onPlayerStateChanged(boolean playWhenReady, int state) {
        bufferingView.setVisibility(state == Player.STATE_BUFFERING && playWhenReady ? VISIBLE : GONE);
        if (state == Player.STATE_READY && playWhenReady) {
            thumbnailView.setVisibility(GONE);
        }
        controller.updateState();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        float ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : aspectRatio;
        if (ratio <= 0 || width <= 0 || height <= 0) return;
        int w = width;
        int h = Math.round(width / ratio);
        if (h > height) {
            h = height;
            w = Math.round(height * ratio);
        }
        int l = (width - w) / 2;
        int t = (height - h) / 2;
        textureView.layout(l, t, l + w, t + h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (player != null) player.setSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The view moves between screens: the player drops the old surface and gets a new one
        // when the view is attached again.
        if (player != null) player.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
