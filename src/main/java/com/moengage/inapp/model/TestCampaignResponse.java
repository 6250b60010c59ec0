/*
 * Outcome of fetching a draft campaign: either success with a payload, or failure with the
 * server's message.
 */
package com.moengage.inapp.model;

public class TestCampaignResponse {
    public boolean isSuccess;
    public String errorMessage;
    public CampaignPayload campaignPayload;
}
