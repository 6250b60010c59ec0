/*
 * A lazy singleton that sends one failure reason per call. Each call posts JSON with campaignId,
 * timestamp and reason to /inapp/stats through ApiManager.
 */
package com.moengage.inapp;

import com.moengage.core.Logger;
import com.moengage.inapp.repository.ApiManager;

import org.json.JSONObject;

/**
 * Reports why a campaign could not be shown to the server.
 */
public class StatsLogger {
    private static final String TAG = "INAPP_StatsLogger";
    private static StatsLogger instance;

    public static synchronized StatsLogger getInstance() {
        if (instance == null) {
            instance = new StatsLogger();
        }
        return instance;
    }

    /**
     * Posts the stat on the calling thread, which must not be the main thread.
     */
    public void updateStatForCampaign(String campaignId, String timestamp, String reason) {
        try {
            JSONObject stat = new JSONObject()
                    .put("campaignId", campaignId)
                    .put("timestamp", timestamp)
                    .put("reason", reason);
            ApiManager.Response response = ApiManager.execute("POST", "/inapp/stats", stat);
            // A non-success answer is only logged with its status code; nothing is retried or
            // reported back.
            if (!response.isSuccess()) {
                Logger.e(TAG + " updateStatForCampaign() : Server answered " + response.code);
            }
        } catch (Exception e) {
            // Catching Exception covers both JSON building and the request, so a failure never
            // reaches the calling task.
            Logger.e(TAG + " updateStatForCampaign() : ", e);
        }
    }
}
