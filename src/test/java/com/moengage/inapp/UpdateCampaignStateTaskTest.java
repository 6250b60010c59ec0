/*
 * Checks that reporting a campaign as shown or clicked updates the state stored for it in the
 * local database. Each test starts a fresh stub server loaded with the campaign data and syncs the
 * campaign metas from it, so every campaign in that data is stored locally before any state update
 * runs. The tests then run UpdateCampaignStateTask and read the stored state back through the
 * repository.
 */
package com.moengage.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.moengage.core.MoEUtils;
import com.moengage.inapp.model.enums.StateUpdateType;
import com.moengage.inapp.model.meta.CampaignState;
import com.moengage.inapp.repository.LocalRepository;
import com.moengage.inapp.tasks.InAppMetaSyncTask;
import com.moengage.inapp.tasks.UpdateCampaignStateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.InAppServer;

/**
 * Job 6: a campaign's shows and clicks recorded in the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCampaignStateTaskTest {
    private InAppServer server;
    private Context context;
    private LocalRepository localRepository;

    @Before
    public void setUp() throws Exception {
        server = InAppTestSupport.startServer(InAppTestSupport.CAMPAIGNS);
        context = RuntimeEnvironment.getApplication();
        // The sync must succeed first: without the stored metas, every state update below would
        // find no campaign and fail.
        assertTrue(new InAppMetaSyncTask(context).execute().isSuccess());
        localRepository = InAppInjector.getInstance().getInAppRepository(context).localRepository;
    }

    @After
    public void tearDown() {
        // Stopping the server after each test releases its port, since every test starts a new
        // one.
        server.stop();
    }

    /**
     * Reads the state back from storage on each call, so a value taken before a task runs stays a
     * snapshot and can be compared with later ones.
     */
    private CampaignState state(String campaignId) {
        return localRepository.getCampaignById(campaignId).campaignState;
    }

    @Test
    public void shownThenClickedUpdatesTheStoredState() {
        // Taken in seconds before the task runs, so the recorded show time can only be equal to it
        // or later.
        long before = MoEUtils.currentSeconds();
        assertTrue(new UpdateCampaignStateTask(context, StateUpdateType.SHOWN, "live-popup").execute().isSuccess());
        CampaignState shown = state("live-popup");
        assertEquals(1, shown.showCount);
        assertTrue(shown.lastShowTime >= before);
        assertFalse(shown.isClicked);
        // A show also updates the global state, whose last show time must match the campaign's
        // own.
        assertEquals(shown.lastShowTime, localRepository.getGlobalState().lastShowTime);

        assertTrue(new UpdateCampaignStateTask(context, StateUpdateType.CLICKED, "live-popup").execute().isSuccess());
        CampaignState clicked = state("live-popup");
        // A click leaves the show count and show time as the show set them, and changes only the
        // clicked flag.
        assertEquals(1, clicked.showCount);
        assertEquals(shown.lastShowTime, clicked.lastShowTime);
        assertTrue(clicked.isClicked);
    }

    @Test
    public void unknownCampaignFails() {
        assertFalse(new UpdateCampaignStateTask(context, StateUpdateType.SHOWN, "unknown").execute().isSuccess());
    }

    @Test
    public void selfHandledReportChangesOnlySelfHandledCampaigns() {
        // With the last argument true, a report on this campaign fails and writes nothing: its
        // count and the global show time both stay at zero.
        assertFalse(new UpdateCampaignStateTask(context, "live-popup", StateUpdateType.SHOWN, true).execute().isSuccess());
        assertEquals(0, state("live-popup").showCount);
        assertEquals(0, localRepository.getGlobalState().lastShowTime);

        // The same report succeeds on this campaign and raises its count from 0 to 1.
        assertTrue(new UpdateCampaignStateTask(context, "self-handled-offer", StateUpdateType.SHOWN, true).execute().isSuccess());
        assertEquals(1, state("self-handled-offer").showCount);
    }
}
