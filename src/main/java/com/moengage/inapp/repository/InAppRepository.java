/*
 * Entry point of the in-app data layer. It builds JSON request bodies, calls the server through
 * ApiManager, parses the answers with ResponseParser and keeps synced campaigns in
 * LocalRepository. syncMeta replaces the stored campaign list and the global delay; updateCache
 * must run after it for the cached trigger event names to match the table. Every server call
 * catches all exceptions and logs them, so failures reach callers as null or false, never as a
 * throw.
 */
package com.moengage.inapp.repository;

import android.content.Context;
import android.net.Uri;

import com.moengage.core.Logger;
import com.moengage.inapp.model.BaseRequest;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.CampaignRequest;
import com.moengage.inapp.model.TestCampaignResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app module's data: the server's campaigns and the stored ones.
 */
public class InAppRepository {
    private static final String TAG = "INAPP_InAppRepository";

    /**
     * Its event set stays null until updateCache first runs.
     */
    public final InAppCache cache = new InAppCache();
    /**
     * Owns the SQLite helper and the preferences, and also supplies the app and device ids used in
     * requests.
     */
    public final LocalRepository localRepository;

    public InAppRepository(Context context) {
        localRepository = new LocalRepository(context);
    }

    /**
     * @return the draft campaign; on an error answer {@code isSuccess} is false with the server's
     * message; null when the server can't be reached or its answer read.
     */
    public TestCampaignResponse fetchTestCampaignPayload(String campaignId) {
        try {
            // The campaign id is URI-encoded, so characters such as / or a space stay inside one
            // path segment; no body is sent.
            ApiManager.Response response = ApiManager.execute("GET", "/inapp/test/" + Uri.encode(campaignId), null);
            TestCampaignResponse testCampaignResponse = new TestCampaignResponse();
            testCampaignResponse.isSuccess = response.isSuccess();
            // A 2xx answer must carry a parseable payload; if parsing fails, the catch returns
            // null instead of a failed response.
            if (response.isSuccess()) {
                testCampaignResponse.campaignPayload = ResponseParser.campaignPayload(new JSONObject(response.body));
            } else {
                // The null fallback leaves errorMessage null when the error body has no message;
                // an error body that isn't JSON throws, and the method returns null.
                testCampaignResponse.errorMessage = new JSONObject(response.body).optString("message", null);
            }
            return testCampaignResponse;
        } catch (Exception e) {
            Logger.e(TAG + " fetchTestCampaignPayload() : ", e);
            return null;
        }
    }

    /**
     * @return the campaign's payload, or null on any failure.
     */
    public CampaignPayload fetchCampaignPayload(CampaignRequest request, boolean persistent) {
        try {
            // request.triggerMeta is read field by field, so it must not be null; a
            // NullPointerException here is caught and returns null. The contexts set becomes a
            // JSON array, and persistent is sent alongside it.
            JSONObject body = baseRequestJson(request.baseRequest)
                    .put("campaignId", request.campaignId)
                    .put("screenName", request.screenName)
                    .put("contexts", new JSONArray(request.contexts))
                    .put("triggerMeta", new JSONObject()
                            .put("eventName", request.triggerMeta.eventName)
                            .put("attributes", request.triggerMeta.attributes)
                            .put("timestamp", request.triggerMeta.timestamp))
                    .put("persistent", persistent);
            ApiManager.Response response = ApiManager.execute("POST",
                    "/inapp/campaign/" + Uri.encode(request.campaignId), body);
            // An answer outside 2xx is logged with its code and body, then reported as null like
            // any other failure.
            if (!response.isSuccess()) {
                Logger.e(TAG + " fetchCampaignPayload() : Server answered " + response.code + " " + response.body);
                return null;
            }
            return ResponseParser.campaignPayload(new JSONObject(response.body));
        } catch (Exception e) {
            Logger.e(TAG + " fetchCampaignPayload() : ", e);
            return null;
        }
    }

    /**
     * Fetches the campaign metas and the global delay from the server and stores them.
     *
     * @return true when they were stored
     */
    public boolean syncMeta() {
        try {
            // The body carries only appId and the stored uniqueId, or a new one created on first
            // use.
            ApiManager.Response response = ApiManager.execute("POST", "/inapp/meta",
                    baseRequestJson(localRepository.baseRequest()));
            if (!response.isSuccess()) {
                Logger.e(TAG + " syncMeta() : Server answered " + response.code + " " + response.body);
                return false;
            }
            JSONObject json = new JSONObject(response.body);
            // A missing campaigns array throws before anything is stored. storeCampaigns runs in
            // one transaction, so a bad entry leaves the old table as it was.
            localRepository.storeCampaigns(json.getJSONArray("campaigns"));
            // Stored only after the campaigns were stored; a missing globalDelay stores 0.
            localRepository.storeGlobalDelay(json.optLong("globalDelay"));
            return true;
        } catch (Exception e) {
            Logger.e(TAG + " syncMeta() : ", e);
            return false;
        }
    }

    /**
     * Reads the trigger events of the stored campaigns into the cache.
     */
    public void updateCache() {
        // The whole set is replaced in one volatile write, so readers see either the old set or
        // the new one, never a half-built set.
        cache.triggerEvents = localRepository.getTriggerEvents();
    }

    /**
     * Shared start of every POST body; callers chain further put calls onto the object it returns.
     */
    private JSONObject baseRequestJson(BaseRequest baseRequest) throws JSONException {
        return new JSONObject()
                .put("appId", baseRequest.appId)
                .put("uniqueId", baseRequest.uniqueId);
    }
}
