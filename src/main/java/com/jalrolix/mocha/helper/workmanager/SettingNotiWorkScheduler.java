/*
 * Schedules or cancels the one-time SettingNotiWork job by its tag.
 */
package com.jalrolix.mocha.helper.workmanager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import c.g.b.menu.Logger;

import java.util.concurrent.TimeUnit;

public class SettingNotiWorkScheduler {

    public static void scheduleSettingNotiWork(long timeDelay) {
        // A negative delay schedules nothing and leaves existing work in place; otherwise earlier
        // tagged work is cancelled so only one job stays pending.
        if (timeDelay < 0) return;

        WorkManager.getInstance().cancelAllWorkByTag(SettingNotiWork.WORK_TAG);

        // The delay is in milliseconds, so 3600000 runs the job no sooner than one hour later.
        OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(SettingNotiWork.class)
                .setInitialDelay(timeDelay, TimeUnit.MILLISECONDS)
                .addTag(SettingNotiWork.WORK_TAG)
                .build();

        WorkManager.getInstance().enqueue(myWork);

    }

    public static void cancelSettingNotiWork() {
        try {
            WorkManager.getInstance().cancelAllWorkByTag(SettingNotiWork.WORK_TAG);
        } catch (Exception ex) {
            Logger.e("SettingWorkManager", "cancelSettingNotiWork", ex);
        }
    }
}
