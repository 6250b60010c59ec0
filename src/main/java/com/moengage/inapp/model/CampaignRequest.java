/*
 * Everything needed to ask the server for one campaign's payload: app and device ids, the screen,
 * the active contexts and the triggering event. InAppRepository copies each field into the POST
 * body.
 */
package com.moengage.inapp.model;

import java.util.Set;

public class CampaignRequest {
    public BaseRequest baseRequest;
    public String campaignId;
    public String screenName;
    public Set<String> contexts;
    public TriggerRequestMeta triggerMeta;

    public CampaignRequest(BaseRequest baseRequest, String campaignId, String screenName,
                           Set<String> contexts, TriggerRequestMeta triggerMeta) {
        this.baseRequest = baseRequest;
        this.campaignId = campaignId;
        this.screenName = screenName;
        this.contexts = contexts;
        this.triggerMeta = triggerMeta;
    }
}
