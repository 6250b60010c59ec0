/*
 * Base for SDK work units queued on TaskManager, which picks an executor by isSynchronous and logs
 * getTaskTag.
 */
package com.moengage.core.executor;

import android.content.Context;

/**
 * A unit of work run off the main thread by {@link TaskManager}.
 */
public abstract class SDKTask {
    protected Context context;
    protected TaskResult taskResult;

    public SDKTask(Context context) {
        this.context = context;
        // Each task starts with its own result, which stays unsuccessful until the task sets it.
        this.taskResult = new TaskResult();
    }

    /**
     * @return the result of the task, or null.
     */
    public abstract TaskResult execute();

    public abstract String getTaskTag();

    /**
     * @return true for a task that must run one at a time, in the order queued.
     */
    public abstract boolean isSynchronous();
}
