/*
 * One process-wide config object whose public fields the app writes and SDK code reads.
 */
package com.moengage.core;

/**
 * Settings the app sets before the SDK starts.
 */
public class SdkConfig {
    private static final SdkConfig config = new SdkConfig();

    public String appId;
    /**
     * Base URL of the campaign server, without a trailing slash.
     */
    public String baseUrl;
    public boolean isNavBarOptedOut;
    /**
     * Read by InAppController.isModuleEnabled.
     */
    public boolean isInAppOptedOut;

    public static SdkConfig getConfig() {
        return config;
    }
}
