/*
 * Delivery limits of one campaign; any missing field is parsed as false or 0.
 */
package com.moengage.inapp.model.meta;

public class DeliveryControl {
    public boolean persistent;
    /**
     * 0 means no limit.
     */
    public long maxCount;
    /**
     * Seconds between two shows of the campaign.
     */
    public long minimumDelay;
}
