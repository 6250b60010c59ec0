/*
 * Event that triggered a campaign request, with its name, attributes and time. InAppRepository
 * nests it under triggerMeta in the request body.
 */
package com.moengage.inapp.model;

import org.json.JSONObject;

public class TriggerRequestMeta {
    public String eventName;
    public JSONObject attributes;
    /**
     * ISO-8601 time of the event.
     */
    public String timestamp;

    public TriggerRequestMeta(String eventName, JSONObject attributes, String timestamp) {
        this.eventName = eventName;
        this.attributes = attributes;
        this.timestamp = timestamp;
    }
}
