/*
 * Plays one entry of the feed manager's discovery list full screen, chosen by the
 * "index_video_discovery" intent extra. onCreate finds the item, sets up the views and touch
 * handlers, and starts playback 200 ms later. Until the player reports it is prepared, a sized
 * thumbnail covers the video. Two touch handlers share infoOffset (the screen's long side) and the
 * isInfoDragging flag: while the info panel is being dragged, the detail layout ignores drags, and
 * pulling the detail layout down far enough slides it away and closes the screen. onPause saves
 * the playback position and onResume restores it.
 */
package com.jalrolix.mocha.activity;

import android.animation.Animator;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.call.FeedManager;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.TextureVideoView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;

public class OMDiscoveryDetailActivity extends BaseSlidingFragmentActivity {
	private static final String TAG = OMDiscoveryDetailActivity.class.getSimpleName();
	private FeedManager contentManager;
	private View loadingView;
	private TextureVideoView videoView;
	/**
	 * Index into contentManager.getDiscoveries(). It is -1 when the intent has no index, and then
	 * onCreate finishes the screen.
	 */
	private int currentIndex;
	private ContentDiscovery currentItem;
	private AspectImageView thumbImage;
	/**
	 * Requested thumbnail size in pixels, derived from the screen in onCreate and capped at 600 px
	 * wide.
	 */
	private int imageWidth, imageHeight;
	private ApplicationController applicationController;
	private Handler handler;
	/**
	 * savedPosition and wasPlaying are written by onPause only when the video was playing.
	 * onResume uses them and clears wasPlaying.
	 */
	private int savedPosition;
	private boolean wasPlaying;
	private View detailLayout;
	private View infoLayout;
	private TextView readMoreView;
	/**
	 * Set to the screen's long side in initViews, so a Y or translation of this value puts a view
	 * fully below the screen. It is the hidden position of the info panel and the slide-out
	 * distance of the detail layout.
	 */
	private int infoOffset;
	/**
	 * Set by any touch on the info panel and cleared only when its settle animation ends or is
	 * cancelled. While it is true, the detail layout's drag handler ignores moves.
	 */
	boolean isInfoDragging = false;
	/**
	 * The loading spinner stays visible until onVideoPrepared hides it 500 ms after preparation.
	 * Any current playback is stopped before the new source is set.
	 */
	private void playVideo(String url) {
		loadingView.setVisibility(View.VISIBLE);
		videoView.stop();
		videoView.setDataSource(url);
		videoView.start();
		videoView.setLooping(false);
		Logger.d(TAG, "play video: " + url);
	}

	/**
	 * Advances only when a later entry exists and is non-null; otherwise currentItem is replayed.
	 * Example: with 5 discoveries and currentIndex 4, the index stays 4 and the same video
	 * restarts. The thumbnail is shown again so it covers the surface until the new source is
	 * prepared.
	 */
	private void loadNextVideo() {
		int size = contentManager.getDiscoveries().size();
		if (currentIndex < size - 1) {
			currentIndex++;
			ContentDiscovery newNext = contentManager.getDiscoveries().get(currentIndex);
			if (newNext != null) {
				currentItem = newNext;
			}
		}
		ImageLoader.getInstance(applicationController).
				displaySizedImage(thumbImage, currentItem.getImageUrl(), imageWidth, imageHeight);
		thumbImage.setVisibility(View.VISIBLE);
		playVideo(currentItem.getVideoUrl());
		// setTransitionName exists only from API 21 (Lollipop).
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			thumbImage.setTransitionName(currentItem.getImageUrl());
		}
	}
	private void bindListeners(){
		readMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is first placed at the hidden offset so it always slides up the full
				// screen height, over 500 ms.
				infoLayout.setY(infoOffset);
				infoLayout.animate().translationY(0).setDuration(500).start();
			}
		});
		// onCreate registers this listener after the one from bindVideoListener. Its onVideoEnd
		// only logs.
		videoView.setListener(new TextureVideoView.VideoListener() {
			@Override
			public void onVideoPrepared() {
				Logger.d(TAG, "onVideoPrepared");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						thumbImage.setVisibility(View.GONE);
					}
				}, 500);

			}

			@Override
			public void onVideoStarted() {

			}

			@Override
			public void onVideoPaused() {

			}

			@Override
			public void onVideoEnd() {
				Logger.d(TAG, "onVideoEnd");
			}

			@Override
			public void onError() {

			}
		});
		// Drag handler for the info panel. It keeps the finger-to-panel offset from ACTION_DOWN so
		// the panel follows the finger without jumping, and it never lets the panel's top go above
		// Y 0.
		infoLayout.setOnTouchListener(new View.OnTouchListener() {
			float touchOffsetY = 0;
			float rawX = 0, rawY = 0;
			int stateIdle = 0, stateDragging = 1;
			int dragState = stateIdle;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rawX = event.getRawX();
				rawY = event.getRawY();
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						float x = v.getX();
						touchOffsetY = rawY - v.getY();
						dragState = stateDragging;
						isInfoDragging = true;
						break;
					case MotionEvent.ACTION_MOVE:
						isInfoDragging = true;
						if (dragState == stateDragging) {
							v.setY(rawY - touchOffsetY);
							if (v.getY() < 0) {
								v.setY(0);
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_UP:
						dragState = stateIdle;
						// On release, the panel closes if its top is at or below a third of
						// infoOffset and opens otherwise. Example: infoOffset 1920 gives a
						// threshold of 640, so release at Y 700 closes it and release at Y 500
						// opens it.
						if (v.getY() >= infoOffset/3) {
							infoLayout.animate().translationY(infoOffset).setDuration(500).setListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									isInfoDragging = false;
								}

								@Override
								public void onAnimationCancel(Animator animation) {
									isInfoDragging = false;
								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}
							}).start();
						} else {
							infoLayout.animate().translationY(0).setDuration(500).setListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									isInfoDragging = false;
								}

								@Override
								public void onAnimationCancel(Animator animation) {
									isInfoDragging = false;
								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}
							}).start();
						}
						break;
					default:
						break;
				}
				// Returning true consumes the whole gesture, so the later MOVE and UP events reach
				// this listener.
				return true;
			}
		});
		detailLayout.setOnTouchListener(new View.OnTouchListener() {
			float touchOffsetY = 0;
			float rawX = 0, rawY = 0;
			float infoTouchOffsetY = 0;
			int stateIdle = 0, stateDragging = 1;
			int dragState = stateIdle;
			{
				Resources r = getResources();
				float mHeight = r.getDimension(R.dimen.status_bar_height);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rawX = event.getRawX();
				rawY = event.getRawY();
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						float x = v.getX();
						touchOffsetY = rawY - v.getY();
						infoLayout.getX();
						// The info panel's own finger offset is recorded too. Once the detail
						// layout is pinned at the top, the same drag moves the info panel instead.
						infoTouchOffsetY = rawY - infoLayout.getY();
						dragState = stateDragging;
						break;
					case MotionEvent.ACTION_MOVE:
						if (dragState == stateDragging && !isInfoDragging) {
							v.setY(rawY - touchOffsetY);
								// An upward drag past the top pins the layout at 0 and hands the
								// motion to the info panel. A downward drag is capped at
								// infoOffset.
								if (v.getY() <= 0) {
									v.setY(0);
									infoLayout.setY(rawY-infoTouchOffsetY);
								} else if (v.getY() > infoOffset) {
									v.setY(infoOffset);
								}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_UP:
						dragState = stateIdle;
						// Release cases, checked in order: at the top, the info panel settles open
						// or closed around two thirds of infoOffset (1280 for 1920); beyond
						// infoOffset, the layout is clamped; at least a quarter down (480 for
						// 1920), it slides out and the screen closes; otherwise it springs back to
						// 0.
						if (v.getY() <= 0) {
							// detail view at the top: settle the info panel open or closed
							if (infoLayout.getY() < infoOffset*2/3)
							{
								infoLayout.animate().translationY(0).setDuration(500).start();
							}else {
								infoLayout.animate().translationY(infoOffset).setDuration(500).start();
							}
								v.setY(0);
						} else if (v.getY() > infoOffset) {
							v.setY(infoOffset);
						} else if(v.getY() >= infoOffset/4){
							v.animate().translationY(infoOffset).setDuration(500).setListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									// The screen closes whether the slide ends normally or is
									// cancelled.
									onBackPressed();
								}

								@Override
								public void onAnimationCancel(Animator animation) {
									onBackPressed();
								}

								@Override
								public void onAnimationRepeat(Animator animation) {

								}
							}).start();
						}else{
							v.animate().translationY(0).setDuration(500).start();
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}
	private void initViews() {
		// infoOffset must be set before infoLayout.setY below, so the panel starts hidden under
		// the screen.
		infoOffset = applicationController.getScreenLongSide();
		detailLayout = findViewById(R.id.layoutDiscoveryDetail);
		infoLayout = findViewById(R.id.layout_info);
		readMoreView = (TextView) findViewById(R.id.tvRead);
		infoLayout.setY(infoOffset);
		infoLayout.setVisibility(View.VISIBLE);
		thumbImage = (AspectImageView) findViewById(R.id.img_thumb_content_discovery);
		videoView = (TextureVideoView) findViewById(R.id.texturevideo);
		videoView.setScaleType(TextureVideoView.VideoScaleType.CENTER_CROP);
		View nextView = findViewById(R.id.view_next);
		View preView = findViewById(R.id.view_previous);
		loadingView = findViewById(R.id.view_progress_loading_video);
	}

	private void bindVideoListener(){
		videoView.setListener(new TextureVideoView.VideoListener() {
			@Override
			public void onVideoPrepared() {
				Logger.d(TAG, "onVideoPrepared");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						thumbImage.setVisibility(View.GONE);
					}
				}, 500);

			}

			@Override
			public void onVideoStarted() {

			}

			@Override
			public void onVideoPaused() {

			}

			@Override
			public void onVideoEnd() {
				Logger.d(TAG, "onVideoEnd");
				loadNextVideo();
			}

			@Override
			public void onError() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		if(videoView!=null){
			videoView.stop();
			// The thumbnail is shown again over the stopped video before back navigation runs.
			thumbImage.setVisibility(View.VISIBLE);
			Logger.d(TAG,"GONE videoview");
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		setStatusBarTheme(true);
		applicationController = (ApplicationController)getApplication();
		contentManager = applicationController.getFeedManager();
		handler = new Handler();
		supportPostponeEnterTransition();
		// -1 means no index was passed. It skips the lookup and leads to the error toast below.
		currentIndex = getIntent().getIntExtra("index_video_discovery", -1);
		if (currentIndex >=0) {
			currentItem = contentManager.getDiscoveries().get(currentIndex);
		}
		// Views must exist before the bind methods, which call methods on them.
		initViews();
		bindVideoListener();
		bindListeners();

		imageWidth = applicationController.getScreenShortSide();
		imageHeight = applicationController.getScreenLongSide();
		// Keeps the screen's aspect ratio when capping. Example: 1080×1920 gives a ratio of
		// 0.5625, a width of 600 and a height of round(600 / 0.5625) = 1067.
		float ratio = (float) imageWidth / (float) imageHeight;
		if (imageWidth > 600) {
			imageWidth = 600;
			imageHeight = Math.round((float) imageWidth / ratio);
		}

		if (currentItem == null) {
			showToastRes(R.string.e601_error_but_undefined);
			finish();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The item and URL are checked again when the delayed task runs; an empty
					// video URL shows only the thumbnail.
					if (currentItem != null && !TextUtils.isEmpty(currentItem.getVideoUrl())) {
						playVideo(currentItem.getVideoUrl());
					}
				}
			}, 200);

			ImageLoader.getInstance(this).displayImage(thumbImage, currentItem.getImageUrl());
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null && videoView.getMediaPlayer() != null) {
			// Releases the player's resources and drops the reference when the screen is
			// destroyed.
			videoView.getMediaPlayer().release();
			videoView.setMediaPlayer(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			Logger.d(TAG, "pause video");
			// The position is read before pausing, so onResume can seek back to it.
			savedPosition = videoView.getMediaPlayer().getCurrentPosition();
			wasPlaying = true;
			videoView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (wasPlaying) {
			// Playback restarts first and then seeks to the position saved in onPause.
			videoView.start();
			videoView.seekTo(savedPosition);
			wasPlaying = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
