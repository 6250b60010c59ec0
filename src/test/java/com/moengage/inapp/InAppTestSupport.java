/*
 * Shared helpers for the in-app Robolectric tests. startServer nulls the SDK singletons and points
 * the config at a freshly started local server. awaitTask polls Robolectric's captured log for
 * task completions while pumping the main looper. The payload and view helpers turn sample
 * campaign files into built in-app views. startServer has to run before anything else in a test,
 * because it resets the static instance fields that the other helpers reach through getInstance.
 */
package com.moengage.inapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.SdkConfig;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.repository.ResponseParser;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.InAppServer;

/**
 * Starts the server stand-in, resets the SDK's singletons between tests and waits for queued tasks.
 */
final class InAppTestSupport {
    static final File CAMPAIGNS = new File("stubs/campaigns");

    private InAppTestSupport() {
    }

    /**
     * Starts a server stand-in on a free port and points the SDK's settings at it; the SDK's
     * singletons start anew.
     */
    static InAppServer startServer(File dataDir) throws Exception {
        // Nulls each class's static instance field by reflection, so state left by an earlier test
        // is not reused; if a class lacks that field, NoSuchFieldException leaves this method.
        for (Class<?> type : new Class<?>[]{MoEHelper.class, InAppController.class, InAppInjector.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Port 0 lets the system pick a free port, which is why baseUrl is read back from the
        // started server rather than fixed.
        InAppServer server = InAppServer.start(0, dataDir);
        SdkConfig.getConfig().appId = "test-app";
        SdkConfig.getConfig().baseUrl = server.baseUrl();
        return server;
    }

    /**
     * Waits until the task manager has completed the tagged task the given number of times in this
     * test, running the main looper meanwhile.
     *
     * @return the log line of the last completion
     */
    static String awaitTask(String taskTag, int count) throws InterruptedException {
        // The deadline is ten seconds. Each pass recounts every log line captured in this test, so
        // count is a running total: a count of 2 waits for the second completion of the tag.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = null;
            int completed = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The trailing space keeps a tag from also matching a longer tag that begins with
                // it.
                if (item.msg.contains("Completed task: " + taskTag + " ")) {
                    completed++;
                    last = item.msg;
                }
            }
            if (completed >= count) {
                // Idles the looper once more so that main-thread work posted by the finished task
                // runs before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return last;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Task " + taskTag + " completed " + completed + " of " + count + " times");
            }
            Thread.sleep(10);
        }
    }

    /**
     * @return a campaign file of the sample data as the server sends it
     */
    static JSONObject payloadJson(InAppServer server, String path) throws Exception {
        String json = new String(Files.readAllBytes(new File(CAMPAIGNS, path).toPath()), StandardCharsets.UTF_8);
        // Puts this run's base URL in place of the {server} placeholder, because the port differs
        // on each run.
        return new JSONObject(json.replace("{server}", server.baseUrl()));
    }

    static View build(Activity activity, JSONObject payloadJson) throws Exception {
        CampaignPayload payload = ResponseParser.campaignPayload(payloadJson);
        return InAppController.getInstance().buildInApp(payload, new ViewCreationMeta(
                InAppUtils.getScreenDimension(activity), InAppUtils.getStatusBarHeight(activity)));
    }

    /**
     * @return the in-app shown in the activity's content, or null
     */
    static View shownInApp(Activity activity) {
        // Looks up the id the view engine gives the first container, searching only inside the
        // activity's content view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewById(
                ViewEngine.CONTAINER_BASE_ID + 1);
    }
}
