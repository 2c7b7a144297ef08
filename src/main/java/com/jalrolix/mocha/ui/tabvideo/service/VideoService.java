/*
 * Keeps a video session playing in a small draggable window drawn over other apps. start sends the
 * video and a SessionPool session name to onStartCommand, which checks the overlay permission,
 * closes a different session that floated before, builds the window once and attaches that
 * session's player to it. A tap without dragging hands the video back to VideoPlayerActivity, and
 * the close label stops the service. onDestroy removes the window and closes whatever session the
 * service still holds. The ACTION_PAUSE broadcast only pauses playback; the window stays.
 */
package com.jalrolix.mocha.ui.tabvideo.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.session.SessionPool;
import app.session.VideoPlayer;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;

/**
 * The floating video: a small window over other apps that keeps playing the session a video
 * screen popped out (same SessionPool name). It can be dragged; a tap on it reopens the video
 * screen, its close button stops it. Music starting (MusicPlayer) or a call stops it too, and
 * the PAUSE_VIDEO_SERVICE broadcast pauses it.
 */
public class VideoService extends Service {
    private static final String TAG = "VideoService";
    /**
     * Broadcasting this action pauses the floating player without closing its window.
     */
    public static final String ACTION_PAUSE = "com.jalrolix.mocha.ui.tabvideo.service.PAUSE_VIDEO_SERVICE";
    private static final String EXTRA_VIDEO = "VIDEO";
    private static final String EXTRA_PLAYER_TAG = "PLAYER_TAG";
    private static final String EXTRA_FEATURE = "FEATURE";

    private WindowManager windowManager;
    private FrameLayout floatingView;
    private FrameLayout videoFrame;
    /**
     * Player of the session named playerTag; null until onStartCommand attaches one, and again
     * after onDestroy.
     */
    private VideoPlayer videoPlayer;
    /**
     * Name of the SessionPool session this service holds and closes on destroy; null once
     * openVideoScreen has handed it over.
     */
    private String playerTag;
    private Video video;

    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (videoPlayer != null) videoPlayer.setPlayWhenReady(false);
        }
    };

    /**
     * Pops the session {@code playerTag} (already playing {@code video}) out into the floating
     * window. {@code feature} names what the user went on to do (e.g. "comment").
     */
    public static void start(Context context, Video video, String playerTag, String feature) {
        // A null context or video starts nothing; a null playerTag makes onStartCommand stop the
        // service.
        if (context == null || video == null) return;
        Intent intent = new Intent(context, VideoService.class);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.putExtra(EXTRA_PLAYER_TAG, playerTag);
        intent.putExtra(EXTRA_FEATURE, feature);
        context.startService(intent);
    }

    /**
     * Closes the floating video, if one plays.
     */
    public static void stopVideo(Context context) {
        if (context == null) return;
        context.stopService(new Intent(context, VideoService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Registered once per service life and unregistered in onDestroy; later start calls reuse
        // it.
        registerReceiver(pauseReceiver, new IntentFilter(ACTION_PAUSE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no session to show, so the service ends at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String tag = intent.getStringExtra(EXTRA_PLAYER_TAG);
        Video newVideo = (Video) intent.getSerializableExtra(EXTRA_VIDEO);
        // Without the overlay permission the window cannot be added, so the service stops.
        if (tag == null || newVideo == null || !canDrawOverlays()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A repeated start with the same tag keeps its session playing.
        if (playerTag != null && !playerTag.equals(tag)) {
            // Another video pops out: the one floating so far stops.
            SessionPool.getInstance().closeSession(playerTag);
        }
        playerTag = tag;
        video = newVideo;
        Logger.d(TAG, "pop out " + video.getId() + " feature: " + intent.getStringExtra(EXTRA_FEATURE));
        // Must run before attachView: it creates videoFrame, and it does nothing when the window
        // already exists.
        showWindow();
        videoPlayer = SessionPool.getInstance().getOrCreateSession(playerTag);
        if (videoPlayer != null) {
            videoPlayer.attachView(videoFrame);
            videoPlayer.getPlayerView().setUseController(false);
            videoPlayer.setPopOut(true);
            videoPlayer.setInBackground(false);
            // A session that already holds a video keeps playing where it is; only an empty one is
            // prepared with the passed video.
            if (videoPlayer.getVideo() == null) {
                videoPlayer.prepare(video);
            }
            videoPlayer.setPlayWhenReady(true);
        }
        // START_NOT_STICKY: after the process is killed the system does not recreate the service
        // unless a start is pending.
        return START_NOT_STICKY;
    }

    private boolean canDrawOverlays() {
        // Before Android 6.0 the overlay permission needs no runtime check; later versions ask
        // Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showWindow() {
        // A non-null floatingView means the window is already on screen.
        if (floatingView != null) return;
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(240 * density);
        // A 16:9 box: at density 2 the width is 480 px and the height is 480 * 9 / 16 = 270 px.
        int height = width * 9 / 16;
        floatingView = new FrameLayout(this);
        floatingView.setBackgroundColor(Color.BLACK);
        videoFrame = new FrameLayout(this);
        floatingView.addView(videoFrame, new FrameLayout.LayoutParams(width, height));
        TextView close = new TextView(this);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        int pad = Math.round(6 * density);
        close.setPadding(pad, pad, pad, pad);
        // Closing goes through stopSelf, so onDestroy removes the window and closes the session.
        close.setOnClickListener(v -> stopSelf());
        floatingView.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // From Android 8.0 overlays must use TYPE_APPLICATION_OVERLAY; older versions take
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath; the window starts 16 dp
        // from the left and 96 dp from the top.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = Math.round(16 * density);
        params.y = Math.round(96 * density);
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private int startX, startY;
            private float touchX, touchY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Drag offsets are measured in raw screen coordinates from where the
                        // finger went down and added to the window position saved here.
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = Math.round(event.getRawX() - touchX);
                        int dy = Math.round(event.getRawY() - touchY);
                        // Past 10 px on either axis the gesture counts as a drag: down at x 100
                        // and moving to x 130 gives dx 30, moved becomes true, and the window
                        // shifts 30 px right. Smaller moves still shift it.
                        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) moved = true;
                        params.x = startX + dx;
                        params.y = startY + dy;
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only a touch that never went past 10 px acts as a tap.
                        if (!moved) openVideoScreen();
                        return true;
                    default:
                        return false;
                }
            }
        });
        try {
            windowManager.addView(floatingView, params);
        } catch (Exception e) {
            Logger.error(TAG, "addView", e);
            floatingView = null;
            stopSelf();
        }
    }

    /**
     * Back to the video screen, which plays the video itself again.
     */
    private void openVideoScreen() {
        // Prefers the video the session plays now, which can differ from the one passed to start.
        Video current = videoPlayer != null && videoPlayer.getVideo() != null ? videoPlayer.getVideo() : video;
        // The session is closed now, before the screen opens a session of the same name.
        if (playerTag != null) {
            SessionPool.getInstance().closeSession(playerTag);
            // Clearing the tag keeps onDestroy, which runs after stopSelf, from closing a session
            // the new screen may already have opened under the same name.
            playerTag = null;
        }
        stopSelf();
        VideoPlayerActivity.start(this, current, "floating", true);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pauseReceiver);
        if (floatingView != null) {
            try {
                // A failure here is only logged, so the session below is still closed.
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                Logger.error(TAG, "removeView", e);
            }
            floatingView = null;
        }
        if (playerTag != null) {
            SessionPool.getInstance().closeSession(playerTag);
            playerTag = null;
        }
        videoPlayer = null;
        super.onDestroy();
    }
}
