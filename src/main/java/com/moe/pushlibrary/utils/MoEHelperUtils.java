/*
 * Helper that prepares event attributes for campaign evaluation.
 */
package com.moe.pushlibrary.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoEHelperUtils {

    /**
     * @return a copy of the attributes, or an empty object for null, so evaluation never changes
     * the event.
     */
    public static JSONObject transformEventAttributesForEvaluationPackage(JSONObject attributes) {
        if (attributes == null) {
            return new JSONObject();
        }
        try {
            // Serializing and re-parsing copies nested objects too. A parse failure, like null,
            // yields an empty object.
            return new JSONObject(attributes.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
