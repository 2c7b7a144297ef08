/*
 * Plays one feed video inline in a list row, using a MediaPlayer drawn onto a TextureView, with a
 * thumbnail, loading indicator, seek bar and controls around it. bind fills the static views from
 * the model. setActive then starts playback once the surface exists. It either plays directly or
 * asks the AutoPlayManager to load the media URL, which comes back through onUrlResponse.
 * playVideo creates the player and prepares it asynchronously, and onPrepared starts it only while
 * the holder is active, the manager has not started and the user has not paused. setInactive
 * stores the position in the model and pauses, and the model's saved position and user-pause flag
 * carry state between these calls and the manager.
 */
package com.jalrolix.mocha.holder.onmedia;

import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.onmedia.OnMediaAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.autoplay.AspectRelativeLayout;
import com.jalrolix.mocha.ui.autoplay.AutoPlayManager;

/**
 * The holder is its own listener for clicks, the seek bar, the texture surface and every
 * MediaPlayer callback it registers, so each player it creates reports back here.
 */
public class AutoPlayVideoHolder extends BaseHolder implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
	private static final String TAG = AutoPlayVideoHolder.class.getSimpleName();
	private TextureView textureView;
	private ImageView thumbnail;
	private ImageView playButton;
	private ImageView actionButton;
	private ProgressLoading loading;
	private TextView title;
	private TextView viewCount;
	private TextView currentTime;
	private TextView totalTime;
	private SeekBar seekBar;
	private View controlsLayout;
	private OnMediaAdapter adapter;
	private Resources resources;
	private AutoPlayManager autoPlayManager;
	private ApplicationController app;
	private MediaPlayer mediaPlayer;
	private int thumbWidth;
	private int thumbHeight;
	private AspectRelativeLayout videoLayout;
	/**
	 * True only between onPrepared and the next player creation or release; it gates the reuse
	 * branch of playVideo and the controls toggle in onClick.
	 */
	private boolean prepared;
	/**
	 * Set by setActive and cleared by setInactive; most callbacks and click handling do nothing
	 * while it is false.
	 */
	private boolean active;
	private AutoPlayVideoModel model;
	private int position;
	/**
	 * Recorded when the surface becomes available and used to fit the video in onVideoSizeChanged;
	 * both stay 0 until then.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	private View overlay;

	public AutoPlayVideoHolder(View view, ApplicationController app, OnMediaAdapter adapter) {
		super(view);
		this.app = app;
		this.adapter = adapter;
		resources = app.getResources();
		thumbWidth = app.getScreenShortSide();
		// Keeps a 16:9 thumbnail: a short side of 1080 gives 1080 * 9 / 16 = 607.5, rounded to
		// 608.
		thumbHeight = Math.round((float) thumbWidth * 9 / 16);
		videoLayout = view.findViewById(R.id.holder_autoplay_video_layout);
		textureView = view.findViewById(R.id.holder_autoplay_texture);
		thumbnail = view.findViewById(R.id.holder_autoplay_thumbnail);
		overlay = view.findViewById(R.id.holder_autoplay_overlay);
		loading = view.findViewById(R.id.holder_autoplay_loading);
		playButton = view.findViewById(R.id.holder_autoplay_button_play);
		actionButton = view.findViewById(R.id.img_toggle_screen);
		controlsLayout = view.findViewById(R.id.holder_autoplay_controls);
		seekBar = view.findViewById(R.id.holder_autoplay_seekbar);
		currentTime = view.findViewById(R.id.holder_autoplay_current_time);
		totalTime = view.findViewById(R.id.holder_autoplay_total_time);
		title = view.findViewById(R.id.holder_autoplay_title);
		viewCount = view.findViewById(R.id.holder_autoplay_view_count);
	}

	@Override
	public void bind(Object obj) {
		Logger.info(TAG, "bind ");
		// A snapshot of the adapter position, later passed to onVideoCompleted; it is not
		// refreshed if the item moves without a rebind.
		position = getAdapterPosition();
		autoPlayManager = AutoPlayManager.getInstance(app);
		model = (AutoPlayVideoModel) obj;
		model.bindHolder(this);
		bindData();
		setListeners();
	}

	private void setListeners() {
		actionButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		videoLayout.setOnClickListener(this);
		textureView.setSurfaceTextureListener(this);
	}

	private void bindData() {
		loading.setVisibility(View.GONE);
		refreshView();
		title.setText(model.getOnMediaModel().getFeedContent().getItemName());
		long imp = model.getOnMediaModel().getFeedContent().getCountView();
		// Negative counts show as 0, and counts of 0 or 1 use the singular string while 2 and more
		// use the plural one.
		imp = imp < 0 ? 0 : imp;
		viewCount.setText(String.format(imp <= 1 ? resources.getString(R.string.view) : resources.getString(R.string
				.video_views), ListUtils.formatNumber(imp)));
		ImageLoader.getInstance(app).displaySizedImage(thumbnail, model.getOnMediaModel().getFeedContent().getImageUrl
				(), thumbWidth, thumbHeight);
	}

	public void updateProgress() {
		autoPlayManager.drawTimeAndProgress(model, this, seekBar, currentTime, totalTime);
	}

	public void startPlayback() {
		String url = model.getOnMediaModel().getFeedContent().getMediaUrl();
		SurfaceTexture surface = textureView.getSurfaceTexture();
		startVideo(url, surface);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void refreshControls() {
		autoPlayManager.showControls(playButton, controlsLayout, false);
	}

	public boolean isActive() {
		return active;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void setActive() {
		Logger.info(TAG, "setActive ");
		active = true;
		// Hands the manager this holder and model before any playback begins, and shows controls
		// only if the user had paused this video.
		autoPlayManager.attachVideo(this, model);
		autoPlayManager.showControls(playButton, controlsLayout, model.isUserPause());
		// If the surface is not ready yet, onSurfaceTextureAvailable starts the video later,
		// because it also checks active.
		if (textureView.isAvailable()) {
			String url = model.getOnMediaModel().getFeedContent().getMediaUrl();
			SurfaceTexture surface = textureView.getSurfaceTexture();
			startVideo(url, surface);
		}
		// Active rows show the video clear; setInactive dims inactive rows to 0.8 alpha.
		overlay.setAlpha(0f);
		updatePlayIcon();
	}

	public void setInactive() {
		Logger.info(TAG, "onDeActive ");
		active = false;
		overlay.setAlpha(0.8f);
		if (mediaPlayer != null) {
			// Saves the position so a player prepared later can seek back to it in onPrepared.
			model.setCurrentDuration(mediaPlayer.getCurrentPosition());
			Logger.info(TAG, "CurrentDuration: " + model.getCurrentDuration());
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		autoPlayManager.showControls(playButton, controlsLayout, false);
	}

	public void onUrlResponse() {
		Logger.info(TAG, "onResponseUrl");
		if (active && textureView.isAvailable()) {
			// playVideo only loads a URL when no player exists, so the old player is released for
			// the new URL to be used.
			if (mediaPlayer != null) {
				releasePlayer();
			}
			String url = model.getOnMediaModel().getFeedContent().getMediaUrl();
			if (!TextUtils.isEmpty(url)) {
				SurfaceTexture surface = textureView.getSurfaceTexture();
				playVideo(url, surface);
			}
		}
	}

	// Without a url the manager loads it first; the holder is notified via onUrlResponse
	private void startVideo(String url, SurfaceTexture surface) {
		if (TextUtils.isEmpty(url)) {
			autoPlayManager.loadVideoUrl(app, model);
		} else {
			playVideo(url, surface);
		}
	}

	private void playVideo(String url, SurfaceTexture surface) {
		Logger.info(TAG, "playVideo: " + url);
		// A new Surface wraps the current texture on each call, so a reused player is rebound to
		// whichever texture is live.
		Surface mySurface = new Surface(surface);
		// Without a player, one is created and prepared asynchronously and playback starts in
		// onPrepared. With a player, only the surface is swapped, and it starts just when already
		// prepared, the manager has not started and the user has not paused.
		if (mediaPlayer == null) {
			Logger.info(TAG, "playVideo: new media");
			prepared = false;
			loading.setVisibility(View.VISIBLE);
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setSurface(mySurface);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Logger.error(TAG, "Exception", e);
				mediaPlayer = null;
			}
			autoPlayManager.logPlay(model, url);
		} else {
			Logger.info(TAG, "playVideo: start media: " + prepared + " - " + mediaPlayer + " ");
			mediaPlayer.setSurface(mySurface);
			if (prepared && !autoPlayManager.isStarted() && !model.isUserPause()) {
				// The reused player resumes from its own position, so the saved one is cleared to
				// stop a later prepare from seeking to it.
				model.setCurrentDuration(-1);
				mediaPlayer.start();
				thumbnail.setVisibility(View.GONE);
			} else {
				thumbnail.setVisibility(View.VISIBLE);
			}
		}
		updateProgress();
	}

	private void refreshView() {
		if (mediaPlayer != null && prepared) {
			thumbnail.setVisibility(View.GONE);
		} else {
			thumbnail.setVisibility(View.VISIBLE);
		}
		updatePlayIcon();
		updateProgress();
		autoPlayManager.showControls(playButton, controlsLayout, false);
	}

	private void updatePlayIcon() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			playButton.setImageResource(R.drawable.ic_pause_sieuhai);
		} else {
			playButton.setImageResource(R.drawable.ic_play_sieuhai);
		}
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
	}

	@Override
	public void onClick(View v) {
		if (active) {
			int id = v.getId();
			if (id == R.id.img_toggle_screen) {
				adapter.toggleFullScreen();
			} else if (id == R.id.holder_autoplay_button_play) {
				// Hides the thumbnail first so the video frame is visible once playback toggles.
				if (thumbnail.getVisibility() == View.VISIBLE) {
					thumbnail.setVisibility(View.GONE);
				}
				autoPlayManager.toggleVideo();
				updatePlayIcon();
			} else if (id == R.id.holder_autoplay_video_layout) {
				if (prepared) {
					// Controls are shown when currently hidden and hidden when shown; before
					// preparation, taps on the video do nothing.
					boolean visible = controlsLayout.getVisibility() == View.GONE;
					autoPlayManager.showControls(playButton, controlsLayout, visible);
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (active && fromUser && mediaPlayer != null) {
			int duration = mediaPlayer.getDuration();
			// Progress is a percentage of the duration: progress 25 on a 200000 ms video gives 25
			// * 200000 / 100 = 50000 ms. Only the labels change here; the seek itself happens on
			// release in onStopTrackingTouch.
			int seek = progress * duration / 100;
			currentTime.setText(ListUtils.formatDuration(seek));
			totalTime.setText(ListUtils.formatDuration(duration));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (active) {
			// Stops the manager's progress updates while the thumb is being dragged.
			autoPlayManager.stopProgress();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		autoPlayManager.seekToProgress(seekBar.getProgress());
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Logger.info(TAG, "onSurfaceTextureAvailable: " + position + " width: " + width + " height: " + height);
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		// An active row starts or fetches its video; an inactive row that still has a player only
		// gets the new surface and is not started.
		if (active) {
			String url = model.getOnMediaModel().getFeedContent().getMediaUrl();
			startVideo(url, surface);
		} else if (mediaPlayer != null) {
			mediaPlayer.setSurface(new Surface(surface));
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Logger.info(TAG, "onSurfaceTextureDestroyed: " + position);
		// An active holder keeps its player across surface loss; only inactive ones release it.
		// Returning true lets TextureView release the SurfaceTexture itself.
		if (!active) {
			releasePlayer();
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.info(TAG, "onCompletion: " + position + active);
		if (active) {
			// Clears the saved position; when the adapter returns true the model is marked
			// user-paused, so it is not started again automatically.
			model.setCurrentDuration(-1);
			if (adapter.onVideoCompleted(position)) {
				model.setUserPause(true);
			}
			updatePlayIcon();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info(TAG, "onError : " + what + " - " + extra);
		// Drops the failed player and hides the loading indicator so a later playVideo builds a
		// fresh player.
		releasePlayer();
		loading.setVisibility(View.GONE);
		autoPlayManager.notifyError();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info(TAG, "onPrepared : " + mp.getVideoWidth() + " height: " + mp.getVideoHeight());
		prepared = true;
		autoPlayManager.onPrepared(mp);
		loading.setVisibility(View.GONE);
		updateProgress();
		// Starts only when still active, the manager reports not started and the user has not
		// paused; a saved position above 0 is sought to after start and then cleared to -1.
		if (active && !autoPlayManager.isStarted() && !model.isUserPause()) {
			thumbnail.setVisibility(View.GONE);
			mp.start();
			if (model.getCurrentDuration() > 0) {
				mp.seekTo(model.getCurrentDuration());
				model.setCurrentDuration(-1);
			}
		} else {
			thumbnail.setVisibility(View.VISIBLE);
		}
		updatePlayIcon();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Logger.info(TAG, "onVideoSizeChanged : " + width + " height: " + height);
		model.setVideoSize(width, height);
		autoPlayManager.onSizeChanged(width, height);
		// Fits the video into the surface size recorded earlier; if the surface never became
		// available those sizes are still 0.
		autoPlayManager.adjustVideoTransform(textureView, surfaceWidth, surfaceHeight, width, height);
	}
}
