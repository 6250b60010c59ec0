/*
 * Holds a condition and an attribute set and checks them key by key. An empty condition matches
 * any attributes.
 */
package com.moengage.evaluator;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Evaluates a campaign's attribute condition against an event's attributes.
 */
public class ConditionEvaluator {
    private final JSONObject condition;
    private final JSONObject attributes;

    public ConditionEvaluator(JSONObject condition, JSONObject attributes) {
        this.condition = condition;
        this.attributes = attributes;
    }

    /**
     * @return true when every key of the condition is in the attributes with an equal value;
     * numbers compare by value.
     */
    public boolean evaluate() {
        Iterator<String> keys = condition.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object expected = condition.opt(key);
            Object actual = attributes.opt(key);
            // Example: a condition value 5 matches an attribute 5.0, since both become 5.0. A
            // string "5" does not match the number 5, because equals also compares types.
            if (expected instanceof Number && actual instanceof Number) {
                if (((Number) expected).doubleValue() != ((Number) actual).doubleValue()) {
                    return false;
                }
            } else if (actual == null || !actual.equals(expected)) {
                return false;
            }
        }
        return true;
    }
}
