/*
 * Runs a synchronous SDK task that asks the in-app repository to sync campaign metas from the
 * server. Only when that sync returns true does it refresh the repository cache, mark the
 * controller as synced and set success on the shared taskResult. The same taskResult is returned
 * on both paths, and the final log line reports whatever success flag it holds.
 */
package com.moengage.inapp.tasks;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.executor.SDKTask;
import com.moengage.core.executor.TaskResult;
import com.moengage.inapp.InAppController;
import com.moengage.inapp.InAppInjector;
import com.moengage.inapp.repository.InAppRepository;

/**
 * Fetches the campaign metas from the server and stores them, so trigger campaigns exist locally.
 */
public class InAppMetaSyncTask extends SDKTask {
    private static final String TAG = "INAPP_InAppMetaSyncTask";

    public InAppMetaSyncTask(Context context) {
        super(context);
    }

    @Override
    public TaskResult execute() {
        Logger.v(TAG + " execute() : Will sync in-app metas.");
        InAppRepository inAppRepository = InAppInjector.getInstance().getInAppRepository(context);
        // updateCache and the synced flag are reached only after a successful sync, so a failed
        // sync leaves both as they were.
        if (inAppRepository.syncMeta()) {
            inAppRepository.updateCache();
            InAppController.getInstance().setInAppSynced(true);
            taskResult.setIsSuccess(true);
        }
        Logger.v(TAG + " execute() : Sync complete, success: " + taskResult.isSuccess());
        return taskResult;
    }

    @Override
    public String getTaskTag() {
        // The tests count completions of this exact tag in the log, so changing it breaks their
        // waits.
        return "INAPP_META_SYNC_TASK";
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }
}
