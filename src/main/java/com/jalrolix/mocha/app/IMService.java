package com.jalrolix.mocha.app;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.natcom.superapp.R;

/**
 * The app's foreground service: it keeps the process alive while music plays from the
 * notification, and takes the notification's buttons (next, play/pause, previous, close) to the
 * music player. It stops when the music notification is cleared.
 */
public class IMService extends Service {
    public static final String ACTION_KEENG = "com.jalrolix.mocha.keeng";
    public static final String EXTRA_ACTION = "com.jalrolix.mocha.action";
    private static final int NOTIFICATION_TYPE_SERVICE = 2147483643;
    private static volatile boolean running = false;
    private boolean foreground = false;

    public static boolean isRunning() {
        return running;
    }

    /** The music notification is gone: the service has nothing left to keep. */
    public static void onMusicNotificationCleared(Context context) {
        if (running) {
            context.stopService(new Intent(context, IMService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApplicationController app = (ApplicationController) getApplication();
        if (!foreground) {
            // started as a foreground service: its own ongoing notification on the app's channel
            Notification notification = new NotificationCompat.Builder(this, app.getChannelId(NOTIFICATION_TYPE_SERVICE))
                    .setSmallIcon(R.drawable.ic_message_notify)
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true)
                    .build();
            app.notifyChannel(NOTIFICATION_TYPE_SERVICE, notification, NOTIFICATION_TYPE_SERVICE);
            startForeground(NOTIFICATION_TYPE_SERVICE, notification);
            foreground = true;
        }
        if (intent != null && ACTION_KEENG.equals(intent.getAction()) && app.getMusicPlayer() != null) {
            app.getMusicPlayer().handleNotificationAction(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        foreground = false;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
