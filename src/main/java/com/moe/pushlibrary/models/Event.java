/*
 * Carries an event's name and attributes from trackEvent to the trigger task.
 */
package com.moe.pushlibrary.models;

import org.json.JSONObject;

public class Event {
    public String eventName;
    public JSONObject attributes;

    public Event(String eventName, JSONObject attributes) {
        this.eventName = eventName;
        this.attributes = attributes;
    }
}
