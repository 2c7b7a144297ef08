/*
 * Tracks whether the user has stayed in the foreground long enough to earn the daily online
 * reward, and requests that reward over XMPP. The single instance from getInstance holds a
 * main-thread Handler and an OnlineTimeData that is loaded from, and written back to, the
 * "PREF_DATA_ONLINE_SPOINT" preference. onForeground schedules claimRewardTask after the remaining
 * configured time; onBackground cancels it; the task stores the full time and sends the request on
 * a worker thread. After a reply with check value 0, the send time is stamped, and isSentToday
 * then stops both callbacks for the rest of that day.
 */
package com.jalrolix.mocha.module.spoint;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.TimeHelper;

import org.jivesoftware.smack.x.g_2;
import org.jivesoftware.smack.x.m;

public class OnlineSpointManager {
    private static final String TAG = OnlineSpointManager.class.getSimpleName();
    private static OnlineSpointManager instance;
    /**
     * Runs on the main looper once the configured online time has passed without onBackground
     * cancelling it.
     */
    Runnable claimRewardTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "S----------claim reward");
            saveData(true);// nếu có internet thì gửi ngay, ko có thì để lần sau gửi.
            // The full time saved just before is what resendRewardIfDue checks on a later
            // foreground, so a request that fails is sent again then.
            sendGetRewardIq();
        }
    };
    Handler handler;
    OnlineTimeData onlineData;
    private ApplicationController controller;

    public OnlineSpointManager(ApplicationController application) {
        this.controller = application;
        // Scheduled tasks and toasts always run on the main looper, whichever thread built the
        // manager.
        handler = new Handler(Looper.getMainLooper());
        String dataStr = application.getPref().getString("PREF_DATA_ONLINE_SPOINT", "");
        onlineData = new OnlineTimeData();
        // A missing or empty preference leaves both counters at zero.
        if (!TextUtils.isEmpty(dataStr)) {
            onlineData.loadFromString(dataStr);
        }
    }

    private void sendGetRewardIq() {
        // Without an authenticated XMPP session nothing is sent, and the stored state stays as it
        // was.
        if (controller.getXmppManager().isAuthenticated()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The background priority keeps the blocking IQ call
                    // off the UI's share of CPU.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    g_2 onlineSpointIq = new m();
                    onlineSpointIq.a(g_2.a_2.b);
                    try {
                        // sendIq blocks this worker thread; any exception it throws is logged and
                        // leaves the stored state unchanged.
                        m resposne = (m) controller.getXmppManager().sendIq(onlineSpointIq, false);
                        if (resposne != null && resposne.o() != null && resposne.o() == g_2.a_2.d) {
                            int check = resposne.q();
                            // Only a check value of 0 resets the time to 0 and stamps the send
                            // time; any other value is logged, and the full time is kept for a
                            // later resend.
                            if (check == 0) {
                                Logger.info(TAG, "S----------done sendIQGetReward");
                                onlineData.setLastTimeSendToServer(System.currentTimeMillis());
                                onlineData.setTimeOnline(0);
                                controller.getPref().edit().putString("PREF_DATA_ONLINE_SPOINT", onlineData.toString()).apply();

                                int bonus = resposne.p();
                                // showToast posts the toast back to the main thread.
                                showToast(controller.getResources().getString(R.string.online_spoint_bonus, bonus));
                            } else {
                                Logger.debug(TAG, "S----------error sendIQGetReward: " + check);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "S----------error sendIQGetReward", e);
                    }
                }
            }).start();
        }
    }

    public void onForeground() {
        // All four must hold: a JID number, a valid account, a non-anonymous login and a non-zero
        // configured online time.
        if (controller.getAccountManager().getJidNumber() != null && controller.getAccountManager().isValidAccount() && !controller.getAccountManager().isAnonymousLogin() && controller.getServerConfig().getOnlineSpointTime() != 0) {
            if (onlineData != null && !onlineData.isSentToday()) {
                // A reward that was earned but not yet received is resent instead of starting a
                // new countdown.
                if(resendRewardIfDue()) return;
                // Example: a configured time of 600000 and a stored time of 0 give a delay of
                // 600000 ms before claimRewardTask runs.
                long remainTime = controller.getServerConfig().getOnlineSpointTime() - onlineData.getTimeOnline();
                Logger.debug(TAG, "S----------onForeground remainTime: " + remainTime);
                long now = System.currentTimeMillis();
                handler.postDelayed(claimRewardTask, remainTime);
            }
        }
    }

    public void resetData() {
        // Both the preference and the in-memory data are cleared, so afterwards no online time is
        // counted and no reward counts as sent today.
        controller.getPref().edit().putString("PREF_DATA_ONLINE_SPOINT", "").apply();
        onlineData = new OnlineTimeData();
    }

    /**
     * Cancels the pending claim and stores 0, so leaving the foreground early restarts the
     * countdown from zero. A full time already stored stays, so resendRewardIfDue still sends.
     */
    public void onBackground() {
        if (controller.getAccountManager().getJidNumber() != null && controller.getAccountManager().isValidAccount() && !controller.getAccountManager().isAnonymousLogin() && controller.getServerConfig().getOnlineSpointTime() != 0) {
            if (onlineData != null && !onlineData.isSentToday()) {
                Logger.debug(TAG, "S----------onBackground");
                handler.removeCallbacks(claimRewardTask);
                if (onlineData.getTimeOnline() < controller.getServerConfig().getOnlineSpointTime()) {
                    saveData(false);
                }
            }
        }
    }

    /**
     * Synchronized so that simultaneous first calls create only one instance; later calls ignore
     * the controller they pass.
     */
    public static synchronized OnlineSpointManager getInstance(ApplicationController controller) {
        if (instance == null) {
            instance = new OnlineSpointManager(controller);
        }
        return instance;
    }

    /**
     * true stores the full configured time and false stores 0; the send time is kept either way,
     * and the preference is written with apply.
     */
    private void saveData(boolean isForeground) {
        if (isForeground) {
            onlineData.setTimeOnline(controller.getServerConfig().getOnlineSpointTime());
        } else {
            onlineData.setTimeOnline(0);
        }
        controller.getPref().edit().putString("PREF_DATA_ONLINE_SPOINT", onlineData.toString()).apply();
    }

    public boolean resendRewardIfDue() {
        // Resend the reward request when the full online time was reached but no reward was received today
        long lastTimeSendToServer = onlineData.getLastTimeSendToServer();
        long time = onlineData.getTimeOnline();
        // Example: a stored time of 600000, a configured time of 600000 and a last send on an
        // earlier day resend the request and return true, which makes onForeground skip
        // scheduling.
        if (time >= controller.getServerConfig().getOnlineSpointTime() && !TimeHelper.isToday(lastTimeSendToServer)) {
            Logger.info(TAG, "S----------resendIQGetReward");
            sendGetRewardIq();
            return true;
        }
        return false;
    }

    public void showToast(final String message) {
        // Posting to the main handler lets the IQ worker thread call showToast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View toastView = LayoutInflater.from(controller).inflate(R.layout.custom_toast_online_spoint, null, false);
                TextView tvMessage = (TextView) toastView.findViewById(R.id.text);
                Toast toast = new Toast(controller);
                // The toast sits at the top of the screen, 200 pixels down.
                toast.setGravity(Gravity.TOP, 0, 200);
                toast.setView(toastView);
                // An empty or null message falls back to a generic error string.
                if (TextUtils.isEmpty(message)) {
                    tvMessage.setText(R.string.e601_error_but_undefined);
                } else {
                    tvMessage.setText(message);
                }
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

}
