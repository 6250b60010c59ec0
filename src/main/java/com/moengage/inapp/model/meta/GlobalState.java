/*
 * Snapshot used to space in-apps apart: the server's global delay, the last show time and the
 * device clock, all read together in one call.
 */
package com.moengage.inapp.model.meta;

/**
 * Times in seconds.
 */
public class GlobalState {
    public long globalDelay;
    public long lastShowTime;
    public long currentDeviceTime;

    public GlobalState(long globalDelay, long lastShowTime, long currentDeviceTime) {
        this.globalDelay = globalDelay;
        this.lastShowTime = lastShowTime;
        this.currentDeviceTime = currentDeviceTime;
    }
}
