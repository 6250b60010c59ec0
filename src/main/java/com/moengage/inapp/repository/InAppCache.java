/*
 * Shared in-memory copy of the stored trigger event names; InAppRepository.updateCache replaces
 * the whole set.
 */
package com.moengage.inapp.repository;

import java.util.Set;

public class InAppCache {
    /**
     * Names of the events that trigger a stored campaign.
     */
    public volatile Set<String> triggerEvents;
}
