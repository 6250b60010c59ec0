/*
 * A singleton the app calls into. The first getInstance starts the SDK: it registers activity
 * lifecycle callbacks on the Application and queues the in-app meta sync. The resume and pause
 * callbacks keep InAppController's current activity up to date, and in-app display depends on that
 * activity. trackEvent wraps the event and queues a trigger task, and the app context set here is
 * what campaign contexts are matched against.
 */
package com.moe.pushlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.moe.pushlibrary.models.Event;
import com.moengage.core.executor.TaskManager;
import com.moengage.inapp.InAppController;
import com.moengage.inapp.tasks.InAppMetaSyncTask;
import com.moengage.inapp.tasks.ShowTriggerInAppTask;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's entry point to the SDK. Its first creation starts the SDK: it follows the app's
 * activities for the in-app module and queues the campaign sync.
 */
public class MoEHelper {
    private static MoEHelper instance;

    private final Context context;
    private Set<String> appContext = new HashSet<>();

    private MoEHelper(Context context) {
        this.context = context;
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            // The singleton holds the application context, never the caller's activity. start runs
            // once, inside the lock, so the callbacks and the sync are never registered twice.
            instance = new MoEHelper(context.getApplicationContext());
            instance.start();
        }
        return instance;
    }

    private void start() {
        ((Application) context).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Only resumed activities become current, so an activity that calls
                        // getInstance from its onCreate is registered when it resumes afterwards.
                        InAppController.getInstance().registerActivity(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // InAppController ignores a pause from any activity that is not the
                        // current one.
                        InAppController.getInstance().unregisterActivity(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
        // Queued after the callbacks are registered; it runs off the main thread on TaskManager.
        TaskManager.getInstance().addTaskToQueue(new InAppMetaSyncTask(context));
    }

    /**
     * Tracks an event of the app; a trigger campaign for it may be shown.
     */
    public void trackEvent(String eventName, JSONObject attributes) {
        // Returns at once; matching and showing happen later, in the queued task.
        TaskManager.getInstance().addTaskToQueue(
                new ShowTriggerInAppTask(context, new Event(eventName, attributes)));
    }

    /**
     * Sets the app's current context tags, matched against a campaign's contexts.
     */
    public void setAppContext(Set<String> appContext) {
        // Keeps the caller's set itself, not a copy, so later changes to that set show through
        // getAppContext.
        this.appContext = appContext;
    }

    public Set<String> getAppContext() {
        return appContext;
    }
}
