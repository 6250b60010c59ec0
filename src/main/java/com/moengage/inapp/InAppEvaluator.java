/*
 * Filters trigger candidates against the delivery rules and returns the first one that passes. The
 * global delay is checked once, for the whole list, before any campaign is looked at.
 */
package com.moengage.inapp;

import com.moengage.core.Logger;
import com.moengage.inapp.model.meta.CampaignMeta;
import com.moengage.inapp.model.meta.CampaignState;
import com.moengage.inapp.model.meta.GlobalState;
import com.moengage.inapp.model.meta.InAppCampaign;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Picks the campaign to show from the campaigns that match an event.
 */
public class InAppEvaluator {
    private static final String TAG = "INAPP_InAppEvaluator";

    /**
     * @return the first campaign, in list order, that the global delay, its contexts and its
     * delivery control allow, or null.
     */
    public InAppCampaign getEligibleCampaignFromList(List<InAppCampaign> campaigns,
                                                     GlobalState globalState, Set<String> appContext) {
        long now = globalState.currentDeviceTime;
        // All times are in GlobalState's units. For example, last show 1000, delay 900 and now
        // 1500 give 500 < 900, so nothing is shown.
        if (now - globalState.lastShowTime < globalState.globalDelay) {
            Logger.v(TAG + " getEligibleCampaignFromList() : Global delay has not passed.");
            return null;
        }
        for (InAppCampaign campaign : campaigns) {
            CampaignMeta meta = campaign.campaignMeta;
            CampaignState state = campaign.campaignState;
            // A campaign with no contexts matches any app context. Otherwise it needs at least one
            // tag in common with the app's set.
            if (!meta.contexts.isEmpty() && Collections.disjoint(meta.contexts, appContext)) {
                Logger.v(TAG + " getEligibleCampaignFromList() : App context does not match. Campaign-id: " + meta.campaignId);
            } else if (meta.deliveryControl.maxCount != 0 && state.showCount >= meta.deliveryControl.maxCount) {
                Logger.v(TAG + " getEligibleCampaignFromList() : Max count reached. Campaign-id: " + meta.campaignId);
            } else if (now - state.lastShowTime < meta.deliveryControl.minimumDelay) {
                Logger.v(TAG + " getEligibleCampaignFromList() : Minimum delay has not passed. Campaign-id: " + meta.campaignId);
            } else {
                // List order is the priority: once one campaign passes, later campaigns are not
                // examined.
                return campaign;
            }
        }
        return null;
    }
}
