/*
 * Tests trigger-based in-apps end to end and in parts. A tracked event either shows a matching
 * popup, goes to a self-handled listener or does nothing. InAppEvaluator refuses campaigns by
 * context, max count, per-campaign delay and global state. ConditionEvaluator compares event
 * attributes. A repeated meta sync replaces the stored campaigns while keeping the state of those
 * that remain. These tests start the server themselves and stop it in finally.
 */
package com.moengage.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.Event;
import com.moengage.evaluator.ConditionEvaluator;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.meta.CampaignState;
import com.moengage.inapp.model.meta.GlobalState;
import com.moengage.inapp.model.meta.InAppCampaign;
import com.moengage.inapp.repository.InAppRepository;
import com.moengage.inapp.repository.ResponseParser;
import com.moengage.inapp.tasks.InAppMetaSyncTask;
import com.moengage.inapp.tasks.ShowTriggerInAppTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.InAppServer;

/**
 * Job 4, a trigger in-app shown for a tracked event, and job 5, the campaign sync at start.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerInAppTest {
    /**
     * Gives the sync test a writable folder, so it can rewrite meta.json without touching the
     * shared sample files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackedEventShowsTheMatchingCampaign() throws Exception {
        InAppServer server = InAppTestSupport.startServer(InAppTestSupport.CAMPAIGNS);
        try {
            MoEHelper helper = MoEHelper.getInstance(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Trigger checks need synced campaigns, so the test waits for the startup sync before
            // tracking events.
            InAppTestSupport.awaitTask("INAPP_META_SYNC_TASK", 1);
            assertTrue(InAppController.getInstance().isInAppSynced());

            // A purchase with item hat matches no campaign's condition, so nothing is shown.
            helper.trackEvent("purchase", new JSONObject().put("item", "hat"));
            InAppTestSupport.awaitTask("CHECK_AND_SHOW_TRIGGER_BASED_IN_APP_TASK", 1);
            assertNull(InAppTestSupport.shownInApp(activity));

            final List<CampaignPayload> selfHandled = new ArrayList<>();
            InAppController.getInstance().setSelfHandledListener(new SelfHandledListener() {
                @Override
                public void onSelfHandledAvailable(CampaignPayload payload) {
                    selfHandled.add(payload);
                }
            });
            // view_offer triggers the self-handled campaign, whose payload goes to the listener
            // instead of the screen.
            helper.trackEvent("view_offer", null);
            InAppTestSupport.awaitTask("CHECK_AND_SHOW_TRIGGER_BASED_IN_APP_TASK", 2);
            assertEquals("self-handled-offer", selfHandled.get(0).campaignId);
            assertEquals("SAVE10", new JSONObject(selfHandled.get(0).customPayload).getString("code"));

            helper.trackEvent("purchase", new JSONObject().put("item", "shoe"));
            // Completions are counted cumulatively, so the third completion is this event's check;
            // a shoe purchase matches the popup.
            InAppTestSupport.awaitTask("CHECK_AND_SHOW_TRIGGER_BASED_IN_APP_TASK", 3);
            assertNotNull(InAppTestSupport.shownInApp(activity));
            // Showing the popup fetched its payload with a POST for the campaign id.
            assertTrue(server.requests.contains("POST /inapp/campaign/live-popup"));

            // No second in-app while one is showing.
            int shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
            helper.trackEvent("purchase", new JSONObject().put("item", "shoe"));
            InAppTestSupport.awaitTask("CHECK_AND_SHOW_TRIGGER_BASED_IN_APP_TASK", 4);
            assertEquals(shown, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void eligibilityRulesRefuseCampaigns() throws Exception {
        long now = 10000;
        GlobalState global = new GlobalState(60, now - 100, now);
        InAppCampaign otherContext = campaign("other-context", "[\"cart\"]", 0, 0, 0, 0);
        InAppCampaign maxCountReached = campaign("max-count", "[]", 2, 0, 2, 0);
        InAppCampaign tooSoon = campaign("too-soon", "[]", 0, 300, 0, now - 100);
        InAppCampaign eligible = campaign("eligible", "[\"home\"]", 3, 60, 2, now - 100);
        List<InAppCampaign> campaigns = Arrays.asList(otherContext, maxCountReached, tooSoon, eligible);
        InAppEvaluator evaluator = new InAppEvaluator();

        // For home, the first three are refused: one lists only cart, one has 2 shows against a
        // max of 2, and one was shown 100 ago against a 300 minimum delay. eligible passes with 2
        // of 3 shows and 100 against 60.
        assertSame(eligible, evaluator.getEligibleCampaignFromList(campaigns, global, Collections.singleton("home")));
        // Without the eligible campaign, nothing in the list passes for home.
        assertNull(evaluator.getEligibleCampaignFromList(campaigns.subList(0, 3), global, Collections.singleton("home")));
        // Only otherContext lists cart, and with a max count of 0 and 0 shows it is still
        // accepted.
        assertSame(otherContext, evaluator.getEligibleCampaignFromList(campaigns, global, Collections.singleton("cart")));
        // Only the global state changes, from now - 100 to now - 30 in its second argument, and
        // this refuses even the eligible campaign.
        GlobalState withinGlobalDelay = new GlobalState(60, now - 30, now);
        assertNull(evaluator.getEligibleCampaignFromList(campaigns, withinGlobalDelay, Collections.singleton("home")));
    }

    private static InAppCampaign campaign(String id, String contexts, long maxCount, long minimumDelay,
                                          long showCount, long lastShowTime) throws Exception {
        InAppCampaign campaign = new InAppCampaign();
        // The meta JSON is built by string concatenation, so an id or contexts value containing a
        // quote would break the parse.
        campaign.campaignMeta = ResponseParser.campaignMeta(new JSONObject("{\"campaignId\": \"" + id
                + "\", \"templateType\": \"POP_UP\", \"trigger\": {\"primaryCondition\": {\"eventName\": \"e\"}},"
                + " \"deliveryControl\": {\"maxCount\": " + maxCount + ", \"minimumDelay\": " + minimumDelay
                + "}, \"contexts\": " + contexts + "}"));
        campaign.campaignState = new CampaignState(showCount, lastShowTime, false);
        return campaign;
    }

    @Test
    public void conditionMatchesEqualValuesOfEveryKey() throws Exception {
        JSONObject condition = new JSONObject("{\"item\": \"shoe\", \"size\": 42}");
        // Extra keys in the attributes are ignored and 42 equals 42.0, while a different value or
        // a missing key fails.
        assertTrue(new ConditionEvaluator(condition, new JSONObject("{\"item\": \"shoe\", \"size\": 42.0, \"x\": 1}")).evaluate());
        assertFalse(new ConditionEvaluator(condition, new JSONObject("{\"item\": \"hat\", \"size\": 42}")).evaluate());
        assertFalse(new ConditionEvaluator(condition, new JSONObject("{\"item\": \"shoe\"}")).evaluate());
    }

    @Test
    public void syncReplacesTheStoredCampaigns() throws Exception {
        // Copies meta.json into the temporary folder so the test can rewrite it between two syncs.
        File data = folder.newFolder();
        File meta = new File(data, "meta.json");
        Files.copy(new File(InAppTestSupport.CAMPAIGNS, "meta.json").toPath(), meta.toPath());
        InAppServer server = InAppTestSupport.startServer(data);
        try {
            Context context = RuntimeEnvironment.getApplication();
            InAppRepository repository = InAppInjector.getInstance().getInAppRepository(context);
            // Calls execute directly on the test thread, outside the task queue, so the sync has
            // finished when it returns.
            assertTrue(new InAppMetaSyncTask(context).execute().isSuccess());
            // Stores a distinct state, so the test can check that the next sync keeps it.
            repository.localRepository.updateCampaignState(new CampaignState(2, 500, true), "live-popup");
            assertTrue(repository.cache.triggerEvents.contains("view_offer"));
            // An event that triggers no campaign ends the task before any campaign is read.
            assertNull(new ShowTriggerInAppTask(context, new Event("logout", null)).execute());

            JSONObject keepPopUpOnly = new JSONObject(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8));
            // Drops the second campaign from the served metas before syncing again.
            keepPopUpOnly.getJSONArray("campaigns").remove(1);
            Files.write(meta.toPath(), keepPopUpOnly.toString().getBytes(StandardCharsets.UTF_8));
            assertTrue(new InAppMetaSyncTask(context).execute().isSuccess());

            // The dropped campaign is gone, while live-popup keeps the count 2, time 500 and
            // clicked flag it had before the sync.
            assertNull(repository.localRepository.getCampaignById("self-handled-offer"));
            CampaignState kept = repository.localRepository.getCampaignById("live-popup").campaignState;
            assertEquals(2, kept.showCount);
            assertEquals(500, kept.lastShowTime);
            assertTrue(kept.isClicked);
            // Trigger events are rebuilt from the remaining campaigns, leaving only purchase.
            assertEquals(Collections.singleton("purchase"), repository.cache.triggerEvents);
        } finally {
            server.stop();
        }
    }
}
