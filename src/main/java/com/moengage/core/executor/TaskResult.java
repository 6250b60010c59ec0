/*
 * The success flag a task returns; it is false until set.
 */
package com.moengage.core.executor;

public class TaskResult {
    private boolean isSuccess;

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
