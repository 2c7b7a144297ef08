/*
 * A WorkManager job that turns app notifications back on and informs SettingNotificationFragment
 * listeners through EventBus. doWork hands that work to the main thread and returns at once.
 */
package com.jalrolix.mocha.helper.workmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.call.AppSettings;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.setting.SettingNotificationFragment;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class SettingNotiWork extends Worker {
    /**
     * The simple class name serves as the tag the scheduler uses to add and cancel this job.
     */
    public static final String WORK_TAG = SettingNotiWork.class.getSimpleName();

    public SettingNotiWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The settings change and event post run later on the main thread; success is returned
        // before they run, and any exception there is swallowed.
        Executor mainExecutor = new MainThreadExecutor();
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppSettings.getInstance(ApplicationController.getInstance()).setNotificationEnabled(true, -1);

                    EventBus.getDefault().post(new SettingNotificationFragment.SettingNotiEvent(true));

                } catch (Exception ex) {

                }

            }
        });
        return Result.success();
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so each posted command runs on the UI thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            if (mHandler != null)
                mHandler.post(command);
        }
    }
}
