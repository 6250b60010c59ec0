/*
 * A process-wide singleton at the centre of in-app display. MoEHelper's lifecycle callbacks feed
 * registerActivity and unregisterActivity, so getCurrentActivity returns the resumed activity or
 * null. buildAndShowInApp builds the view on that activity, rejects views larger than the screen
 * and landscape mode, then posts the add to the main thread. isInAppShowing allows one in-app at a
 * time: it is set when the view is added, cleared by handleDismiss and checked by
 * canShowInAppForConfig. Shown and clicked states are recorded through queued
 * UpdateCampaignStateTasks, and self-handled campaigns go to the app's listener instead of a view.
 */
package com.moengage.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.moengage.core.Logger;
import com.moengage.core.SdkConfig;
import com.moengage.core.executor.TaskManager;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.enums.StateUpdateType;
import com.moengage.inapp.model.meta.InAppCampaign;
import com.moengage.inapp.tasks.UpdateCampaignStateTask;

import java.util.List;

/**
 * Joins the in-app module: follows the resumed activity, builds and shows in-apps, and hands
 * self-handled campaigns to the app.
 */
public class InAppController {
    private static final String TAG = "INAPP_InAppController";
    private static InAppController instance;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
     * posts it.
     */
    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Written and read only through synchronized methods, so a reader on another thread sees the
     * latest value.
     */
    private Activity currentActivity;
    /**
     * Volatile so that a value written on one thread is seen by readers on other threads, such as
     * ExampleRunner polling isInAppSynced.
     */
    private volatile boolean isInAppSynced;
    /**
     * True from the moment an in-app is added until handleDismiss.
     */
    private volatile boolean isInAppShowing;
    private SelfHandledListener selfHandledListener;

    public static synchronized InAppController getInstance() {
        if (instance == null) {
            instance = new InAppController();
        }
        return instance;
    }

    /**
     * Depends only on the opt-out flag in SdkConfig; the context is not used.
     */
    public boolean isModuleEnabled(Context context) {
        return !SdkConfig.getConfig().isInAppOptedOut;
    }

    public boolean isInAppSynced() {
        return isInAppSynced;
    }

    public void setInAppSynced(boolean isInAppSynced) {
        this.isInAppSynced = isInAppSynced;
    }

    public boolean isTablet(Context context) {
        // The mask keeps only the size bits. The size constants increase with screen size, so
        // LARGE and XLARGE both count as tablets.
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public synchronized void registerActivity(Activity activity) {
        currentActivity = activity;
    }

    public synchronized void unregisterActivity(Activity activity) {
        // A pause from any other activity leaves the current one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * @return the resumed activity, or null when none is.
     */
    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getCurrentActivityName() {
        Activity activity = getCurrentActivity();
        return activity == null ? null : activity.getClass().getName();
    }

    /**
     * @return the in-app view built on the resumed activity, or null.
     */
    public View buildInApp(CampaignPayload payload, ViewCreationMeta viewCreationMeta) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Logger.e(TAG + " buildInApp() : No activity is resumed. Cannot build in-app.");
            return null;
        }
        return new ViewEngine(activity, payload, viewCreationMeta).createInApp();
    }

    /**
     * Adds the in-app to the activity's content on the main thread and records it shown.
     */
    public void addInAppToViewHierarchy(final Activity activity, final View view, final CampaignPayload payload) {
        // Posted because views may only be added on the main thread.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
                // The flag and the SHOWN update follow the add inside the same runnable, so they
                // happen only once the view is in the hierarchy.
                isInAppShowing = true;
                TaskManager.getInstance().addTaskToQueue(new UpdateCampaignStateTask(
                        activity.getApplicationContext(), StateUpdateType.SHOWN, payload.campaignId));
            }
        });
    }

    public void buildAndShowInApp(Context context, InAppCampaign campaign, CampaignPayload payload) {
        // Screen size and status bar height are read from the passed context and handed to the
        // view builder.
        ViewCreationMeta viewCreationMeta = new ViewCreationMeta(InAppUtils.getScreenDimension(context),
                InAppUtils.getStatusBarHeight(context));
        View view = buildInApp(payload, viewCreationMeta);
        if (view == null) {
            Logger.e(TAG + " buildAndShowInApp() : View creation failed. Campaign-id: " + campaign.campaignMeta.campaignId);
            return;
        }
        // The view is measured without limits. For example, a 1200-pixel-wide view on a 1080-pixel
        // screen is dropped with only a log line.
        if (InAppUtils.isInAppExceedingScreen(InAppUtils.getUnspecifiedViewDimension(view),
                viewCreationMeta.deviceDimensions)) {
            Logger.e(TAG + " buildAndShowInApp() : In-app exceeds the screen. Campaign-id: " + campaign.campaignMeta.campaignId);
            return;
        }
        // This check comes after building, so a landscape refusal still costs one view build.
        if (isLandscapeMode(context)) {
            Logger.e(TAG + " buildAndShowInApp() : Cannot show in-app in landscape mode.");
            return;
        }
        addInAppToViewHierarchy(getCurrentActivity(), view, payload);
    }

    /**
     * @return false when no activity is resumed or an in-app is already showing.
     */
    public boolean canShowInAppForConfig(Context context, List<InAppCampaign> campaigns) {
        // The missing activity is checked first, so when neither an activity nor room is
        // available, the log names the missing activity.
        String refusal = getCurrentActivity() == null ? "No activity is resumed."
                : isInAppShowing ? "An in-app is already showing." : null;
        if (refusal == null) {
            return true;
        }
        // Ids are joined with trailing spaces, for example "c1 c2 ", and are used only for the log
        // line.
        StringBuilder campaignIds = new StringBuilder();
        for (InAppCampaign campaign : campaigns) {
            campaignIds.append(campaign.campaignMeta.campaignId).append(' ');
        }
        Logger.e(TAG + " canShowInAppForConfig() : " + refusal + " Cannot show campaigns: " + campaignIds);
        return false;
    }

    public void handleDismiss(CampaignPayload payload) {
        Logger.v(TAG + " handleDismiss() : Dismissed campaign-id: " + payload.campaignId);
        // Clearing the flag is what lets canShowInAppForConfig accept the next campaign.
        isInAppShowing = false;
    }

    public void logPrimaryWidgetClicked(Context context, String campaignId) {
        // Queued, so the click is recorded off the main thread after this method returns.
        TaskManager.getInstance().addTaskToQueue(
                new UpdateCampaignStateTask(context, StateUpdateType.CLICKED, campaignId));
    }

    public void setSelfHandledListener(SelfHandledListener listener) {
        selfHandledListener = listener;
    }

    /**
     * Hands a self-handled campaign to the app's listener on the main thread.
     */
    public void onSelfHandledAvailable(final CampaignPayload payload) {
        // Read once into a local so that the posted runnable uses the same listener the null check
        // saw, even if it is replaced meanwhile.
        final SelfHandledListener listener = selfHandledListener;
        if (listener == null) {
            Logger.e(TAG + " onSelfHandledAvailable() : No listener set. Campaign-id: " + payload.campaignId);
            return;
        }
        // Posted so the app's listener may touch its views. Without a listener, the campaign is
        // only logged and dropped.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSelfHandledAvailable(payload);
            }
        });
    }
}
