/*
 * Runs as a started service that adds a cover bubble to the window manager. The bubble is added
 * only once, and only when the overlay permission is granted. A tap opens KeengPlayerActivity, and
 * the close button calls closeMusic on the app's player. Both taps then call stopSelf, and dismiss
 * stops the service from outside. Each of these paths ends in onDestroy, which removes the bubble.
 */
package com.jalrolix.mocha.module.keeng.widget.floatingView;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.module.keeng.KeengPlayerActivity;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;

/**
 * The music bubble shown over other apps after the player screen is left while a song plays: the
 * song's cover; a tap reopens the player, the close button stops the music and the bubble. It
 * needs the overlay permission; without it nothing is shown.
 */
public class MusicFloatingView extends Service {
    /**
     * Both stay null when the bubble was never shown, for example without the permission.
     */
    private WindowManager windowManager;
    private View bubble;

    /**
     * Removes the bubble (the player screen or a chat takes the music over).
     */
    public static void dismiss(Context context) {
        // Stopping the service runs onDestroy, which removes the bubble.
        context.stopService(new Intent(context, MusicFloatingView.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check stops a repeated start command from adding a second bubble.
        if (bubble == null && canDrawOverlays()) {
            showBubble();
        }
        return START_NOT_STICKY;
    }

    private boolean canDrawOverlays() {
        // Before Android 6.0 there is no runtime overlay permission, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    private void showBubble() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with no parent, so the layout's root parameters are dropped; the window
        // parameters below set the size instead.
        bubble = LayoutInflater.from(this).inflate(R.layout.layout_music_floating, null);
        ImageView cover = bubble.findViewById(R.id.image);
        // The cover is taken once, when the bubble appears, and is not refreshed if the song
        // changes.
        MediaModel song = ((ApplicationController) getApplication()).getMusicPlayer().getCurrentSong();
        if (song != null) ImageBusiness.loadImage16x9(song.getImage(), cover);
        bubble.setOnClickListener(v -> {
            Intent open = new Intent(this, KeengPlayerActivity.class);
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings
            // back an existing player screen and removes any screens above it.
            open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(open);
            stopSelf();
        });
        bubble.findViewById(R.id.iv_close).setOnClickListener(v -> {
            ((ApplicationController) getApplication()).getMusicPlayer().closeMusic();
            stopSelf();
        });
        // Android 8.0 and later only allow TYPE_APPLICATION_OVERLAY for overlays; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(bubble, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the bubble is never added when the permission was missing. Clearing the
        // field stops a second removal.
        if (bubble != null && windowManager != null) {
            windowManager.removeView(bubble);
            bubble = null;
        }
    }
}
