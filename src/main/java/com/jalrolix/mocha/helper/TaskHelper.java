package com.jalrolix.mocha.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks at this app's own tasks: whether a screen of a class is in one of them, and whether a
 * screen is the only one left in its task (so that back would leave the app).
 */
public class TaskHelper {
    private static TaskHelper instance;

    private TaskHelper() {
    }

    public static synchronized TaskHelper getInstance() {
        if (instance == null) {
            instance = new TaskHelper();
        }
        return instance;
    }

    /** True when an activity of className is the top or the root of one of the app's tasks. */
    public boolean isActivityRunning(Context context, String className) {
        for (ActivityManager.RecentTaskInfo info : tasks(context)) {
            if (is(info.topActivity, className) || is(info.baseActivity, className)) {
                return true;
            }
        }
        return false;
    }

    /** True when className is on top of a task that holds no other activity. */
    public boolean isLastActivityInTask(Context context, String className) {
        for (ActivityManager.RecentTaskInfo info : tasks(context)) {
            if (is(info.topActivity, className)) {
                return info.numActivities <= 1;
            }
        }
        return false;
    }

    private static boolean is(ComponentName component, String className) {
        return component != null && component.getClassName().equals(className);
    }

    private static ArrayList<ActivityManager.RecentTaskInfo> tasks(Context context) {
        ArrayList<ActivityManager.RecentTaskInfo> result = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return result;
        List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
        if (appTasks == null) return result;
        for (ActivityManager.AppTask task : appTasks) {
            try {
                result.add(task.getTaskInfo());
            } catch (IllegalArgumentException e) {
                // the task went away meanwhile
            }
        }
        return result;
    }
}
