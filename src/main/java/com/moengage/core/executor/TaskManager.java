/*
 * addTaskToQueue hands a task over to run later. Nothing is returned to the caller, and the
 * outcome appears only in the log. A task's exceptions are caught inside the runnable, so a
 * failing task never stops later tasks.
 */
package com.moengage.core.executor;

import com.moengage.core.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread: synchronous ones one at a time in order on one worker, the
 * others on a small pool.
 */
public class TaskManager {
    private static final String TAG = "TaskManager";
    private static TaskManager instance;

    /**
     * A single thread gives synchronous tasks strict queue order: one finishes before the next
     * starts.
     */
    private final ExecutorService synchronousExecutor = Executors.newSingleThreadExecutor();
    /**
     * At most three tasks run here at once, with no guaranteed order among them.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void addTaskToQueue(final SDKTask task) {
        Logger.v(TAG + " addTaskToQueue() : Queued task: " + task.getTaskTag());
        // The executor is chosen at queue time from the task's own flag.
        ExecutorService service = task.isSynchronous() ? synchronousExecutor : executor;
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskResult result = task.execute();
                    // A null result is logged as not successful.
                    Logger.v(TAG + " run() : Completed task: " + task.getTaskTag() + " success: "
                            + (result != null && result.isSuccess()));
                } catch (Exception e) {
                    Logger.e(TAG + " run() : Completed task: " + task.getTaskTag() + " with error", e);
                }
            }
        });
    }
}
