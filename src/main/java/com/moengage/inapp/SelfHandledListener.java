/*
 * Callback through which the SDK hands self-handled campaign payloads to the app.
 */
package com.moengage.inapp;

import com.moengage.inapp.model.CampaignPayload;

/**
 * Set by the app to show SELF_HANDLED campaigns itself; called on the main thread.
 */
public interface SelfHandledListener {
    void onSelfHandledAvailable(CampaignPayload payload);
}
