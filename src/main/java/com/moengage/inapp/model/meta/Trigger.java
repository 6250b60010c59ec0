/*
 * What makes a campaign eligible: a single primary event condition.
 */
package com.moengage.inapp.model.meta;

public class Trigger {
    public TriggerCondition primaryCondition;
}
