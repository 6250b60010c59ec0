/*
 * Pairs a stored campaign's meta with its state, both read from one database row.
 */
package com.moengage.inapp.model.meta;

/**
 * A synced campaign with its local state.
 */
public class InAppCampaign {
    public CampaignMeta campaignMeta;
    public CampaignState campaignState;
}
