/*
 * Robolectric tests that queue ShowTestInAppTask for a draft id and, once it completes, check
 * whether an in-app was shown or which alert dialog message appeared. The cases cover a known
 * draft, an unknown id, a stopped server, tablet and landscape configurations, a blank id, and a
 * self-handled draft that goes to a listener instead of the screen.
 */
package com.moengage.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.moengage.core.executor.TaskManager;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.tasks.ShowTestInAppTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 3: a draft campaign shown by id, or the error dialog of each failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowTestInAppTaskTest extends ResumedActivityTestBase {
    private String showDraft(String campaignId) throws InterruptedException {
        // Each test queues one task, so its first completion is enough; the returned log line ends
        // with the task's success flag.
        TaskManager.getInstance().addTaskToQueue(new ShowTestInAppTask(activity, campaignId));
        return InAppTestSupport.awaitTask("TEST_INAPP_TASK", 1);
    }

    private static String dialogMessage() {
        // Robolectric keeps the latest dialog shown; null here means no dialog appeared in this
        // test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void showsTheDraftInTheActivity() throws Exception {
        showDraft("draft-1");
        assertNotNull(InAppTestSupport.shownInApp(activity));
        assertNull(dialogMessage());
    }

    @Test
    public void unknownDraftShowsTheServersMessage() throws Exception {
        showDraft("nope");
        // The dialog shows the server's message followed by a newline, a space and the draft id.
        assertEquals("No draft campaign with id nope\n Draft-id: nope", dialogMessage());
        assertNull(InAppTestSupport.shownInApp(activity));
    }

    @Test
    public void unreachableServerShowsTheGenericMessage() throws Exception {
        // Stopping the server makes the draft fetch fail, which gives the generic message followed
        // by the draft id.
        server.stop();
        showDraft("draft-1");
        assertTrue(dialogMessage(), dialogMessage().startsWith("Something went wrong. Could not show in-app."));
        assertTrue(dialogMessage(), dialogMessage().endsWith("Draft-id: draft-1"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletShowsItsDialogAndFetchesNothing() throws Exception {
        showDraft("draft-1");
        assertEquals("Cannot show in-app on Tablet devices.", dialogMessage());
        assertFalse(server.requests.toString(), server.requests.contains("GET /inapp/test/draft-1"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsItsDialog() throws Exception {
        showDraft("draft-1");
        assertEquals("Cannot show in-app in landscape mode.", dialogMessage());
        assertNull(InAppTestSupport.shownInApp(activity));
    }

    @Test
    public void emptyIdFailsWithoutDialog() throws Exception {
        // A blank id ends the task with success false and shows no dialog.
        assertTrue(showDraft(" ").endsWith("success: false"));
        assertNull(dialogMessage());
    }

    @Test
    public void selfHandledDraftGoesToTheListener() throws Exception {
        final List<CampaignPayload> received = new ArrayList<>();
        InAppController.getInstance().setSelfHandledListener(new SelfHandledListener() {
            @Override
            public void onSelfHandledAvailable(CampaignPayload payload) {
                received.add(payload);
            }
        });
        // A self-handled draft succeeds without adding a view, and the listener receives the
        // payload with its custom payload string unchanged.
        assertTrue(showDraft("draft-self-handled").endsWith("success: true"));
        assertEquals(1, received.size());
        assertEquals("{\"title\": \"Draft offer\"}", received.get(0).customPayload);
        assertNull(InAppTestSupport.shownInApp(activity));
    }
}
