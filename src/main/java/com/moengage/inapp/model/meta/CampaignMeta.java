/*
 * Synced rules of one campaign: its trigger event, its delivery limits and the contexts it applies
 * to.
 */
package com.moengage.inapp.model.meta;

import java.util.List;

public class CampaignMeta {
    public String campaignId;
    public String templateType;
    public Trigger trigger;
    public DeliveryControl deliveryControl;
    public List<String> contexts;
}
