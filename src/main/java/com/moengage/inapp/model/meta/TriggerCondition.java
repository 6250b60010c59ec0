/*
 * Event name to match, plus optional attributes that are null when absent.
 */
package com.moengage.inapp.model.meta;

import org.json.JSONObject;

public class TriggerCondition {
    public String eventName;
    public JSONObject attributes;
}
