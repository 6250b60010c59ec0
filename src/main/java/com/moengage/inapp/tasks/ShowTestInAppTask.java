/*
 * Fetches a draft in-app campaign by id and shows it on the current activity for testing,
 * reporting most reasons it cannot do so in an alert dialog. execute runs a fixed chain of checks:
 * module enabled, non-empty id, not a tablet, then a successful response that carries a payload.
 * Self-handled payloads are handed to the controller, while all others are built into a view,
 * checked for size and orientation, and added to the current activity's view hierarchy.
 * showErrorDialog is the shared error path and needs a current activity. The task declares itself
 * synchronous.
 */
package com.moengage.inapp.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.executor.SDKTask;
import com.moengage.core.executor.TaskResult;
import com.moengage.inapp.InAppController;
import com.moengage.inapp.InAppInjector;
import com.moengage.inapp.InAppUtils;
import com.moengage.inapp.ViewCreationMeta;
import com.moengage.inapp.model.TestCampaignResponse;
import com.moengage.inapp.repository.InAppRepository;

public class ShowTestInAppTask extends SDKTask {
    private static final String TAG = "INAPP_ShowTestInAppTask";

    /**
     * Draft campaign id, used both as the fetch key and as the Draft-id appended to several error
     * dialog messages.
     */
    private String campaignId;

    public ShowTestInAppTask(Context context, String campaignId) {
        super(context);
        this.campaignId = campaignId;
    }

    @Override
    public TaskResult execute() {
        try {
            Logger.v(TAG + " execute() : Executing ShowTestInAppTask.");
            // A disabled module returns with no dialog and without touching taskResult, unlike the
            // empty-id case below, which explicitly marks failure.
            if (!InAppController.getInstance().isModuleEnabled(context)) {
                Logger.v(TAG + " execute() : InApp Module is disabled. Cannot show in-app.");
                return taskResult;
            }
            if (MoEUtils.isEmptyString(campaignId)) {
                Logger.e(TAG + " execute() : Empty campaign id. Cannot show test in-app.");
                taskResult.setIsSuccess(false);
                return taskResult;
            }
            // The tablet check runs before any fetch, so no payload is requested on tablets.
            if (InAppController.getInstance().isTablet(context)) {
                Logger.e(TAG
                        + " execute() : Cannot show in-app on tablet.");
                showErrorDialog("Cannot show in-app on Tablet devices.");
                return taskResult;
            }
            InAppRepository inAppRepository = InAppInjector.getInstance().getInAppRepository(context);
            TestCampaignResponse testCampaignResponse = inAppRepository
                    .fetchTestCampaignPayload(campaignId);
            // A null response means the fetch itself produced nothing, so only the generic text
            // plus the draft id is shown.
            if (testCampaignResponse == null) {
                showErrorDialog("Something went wrong. Could not show in-app.\n Try again or Contact MoEngage Support.\n Draft-id: "
                        + campaignId);
                return taskResult;
            }
            if (!testCampaignResponse.isSuccess) {
                String errorMsg = testCampaignResponse.errorMessage;
                // Server error text is preferred; if it is empty the generic text is used, so a
                // response with an empty errorMessage for id abc shows the generic text followed
                // by a Draft-id: abc line.
                if (MoEUtils.isEmptyString(errorMsg)) {
                    errorMsg = "Something went wrong. Could not show in-app.\n Try again or Contact MoEngage Support.";
                }
                showErrorDialog(errorMsg + "\n Draft-id: " + campaignId);
                return taskResult;
            }
            // A successful response without a payload ends with only a log entry and no dialog.
            if (testCampaignResponse.campaignPayload == null) {
                Logger.v(TAG
                        + " execute() : Campaign payload empty.");
                return taskResult;
            }

            // Comparing from the literal keeps a null templateType from throwing; self-handled
            // payloads are passed to the controller and reported as success without building any
            // view.
            if("SELF_HANDLED".equals(testCampaignResponse.campaignPayload.templateType)){
                InAppController.getInstance().onSelfHandledAvailable(testCampaignResponse.campaignPayload);
                taskResult.setIsSuccess(true);
                return taskResult;
            }


            // Screen size and status bar height are passed to the view builder as its sizing
            // inputs.
            ViewCreationMeta viewCreationMeta = new ViewCreationMeta(InAppUtils.getScreenDimension(context),
                    InAppUtils.getStatusBarHeight(context));
            View v = InAppController.getInstance().buildInApp(testCampaignResponse.campaignPayload, viewCreationMeta);
            if (v == null) {
                Logger.e(TAG + " execute() : Cannot show in-app. View creation failed.");
                showErrorDialog("Something went wrong in creating the in-app view. Cannot show in-app.\n" +
                        "Try again or Contact MoEngage Support.\n" +
                        "Draft-id: " + campaignId);
                return taskResult;
            }
            // check for in-app size exceeding screen.
            if (InAppUtils.isInAppExceedingScreen(InAppUtils.getUnspecifiedViewDimension(v),
                    InAppUtils.getScreenDimension(context))) {
                showErrorDialog("Created in-app exceeds screen dimensions.\n" +
                        " Cannot show in-app, please check and edit the in-app template on MoEngage Dashboard.");
                return taskResult;
            }
            // Orientation is checked only after the view has been built and measured, so a
            // landscape device still goes through view creation before getting the dialog.
            if (InAppController.getInstance().isLandscapeMode(context)) {
                Logger.e(TAG
                        + " execute() : Cannot show in-app in landscape mode.");
                showErrorDialog("Cannot show in-app in landscape mode.");
                return taskResult;
            }

            // The view is attached to whichever activity the controller currently tracks, together
            // with the payload.
            InAppController.getInstance().addInAppToViewHierarchy(
                    InAppController.getInstance().getCurrentActivity(), v, testCampaignResponse.campaignPayload);

            taskResult.setIsSuccess(true);
            Logger.v(TAG + " execute() : Completed executing ShowTestInAppTask.");
            return taskResult;
        } catch (Exception e) {
            // Any exception is logged and execution falls through to return taskResult without
            // marking success.
            Logger.e(TAG + " execute() : ", e);
        }
        return taskResult;
    }

    /**
     * Builds the dialog on the calling thread but creates and shows it through runOnUiThread,
     * since dialogs must be shown on the UI thread; with no current activity the message is only
     * logged.
     */
    private void showErrorDialog(String message) {
        Activity activity = InAppController.getInstance().getCurrentActivity();
        if (activity == null) {
            Logger.e(TAG
                    + " showErrorDialog() : Cannot show error dialog. Activity instance is null.");
            return;
        }
        // Declared final so the Runnable below can capture it.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(message)
                .setTitle("Test in-app error")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.create().show();
            }
        });
    }

    @Override
    public String getTaskTag() {
        return "TEST_INAPP_TASK";
    }

    @Override
    public boolean isSynchronous() {
        // Marked synchronous, unlike the trigger and state-update tasks.
        return true;
    }
}
