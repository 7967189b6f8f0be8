package com.garvilix.delta.workbench.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds tasks until an event they wait for is notified. {@code when} and the notified event are bit
 * flags (2 home created, 4 home focused, 8 home given a new intent); a task runs once, on the main
 * thread, at the first notified event that shares a bit with its {@code when}.
 */
public final class TaskScheduler {

    private static final TaskScheduler DEFAULT = new TaskScheduler();

    private final List<TaskInfo> tasks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    public static TaskScheduler getDefault() {
        return DEFAULT;
    }

    public void scheduleUiTask(Runnable task, int when) {
        synchronized (tasks) {
            tasks.add(new TaskInfo(task, when, true));
        }
    }

    public void notify(int event) {
        List<TaskInfo> due = new ArrayList<>();
        synchronized (tasks) {
            for (Iterator<TaskInfo> it = tasks.iterator(); it.hasNext(); ) {
                TaskInfo info = it.next();
                if ((info.when & event) != 0) {
                    due.add(info);
                    it.remove();
                }
            }
        }
        for (TaskInfo info : due) {
            if (info.uiThread && Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(info.target);
            } else {
                info.target.run();
            }
        }
    }

    public void clear() {
        synchronized (tasks) {
            tasks.clear();
        }
    }
}
