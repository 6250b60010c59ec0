/*
 * Keeps synced campaigns in one SQLite table keyed by campaign id. Each row holds the trigger
 * event, the raw meta JSON and the delivery state. App-wide values live in the moe_inapp shared
 * preferences: the global delay, the last show time and a generated device id. storeCampaigns
 * rewrites the metas from a sync in one transaction and leaves show counts and click flags alone.
 * Reads rebuild InAppCampaign objects by parsing the stored JSON again with ResponseParser.
 * Preference writes use apply, so they show in memory at once and reach disk later.
 */
package com.moengage.inapp.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.SdkConfig;
import com.moengage.inapp.model.BaseRequest;
import com.moengage.inapp.model.meta.CampaignMeta;
import com.moengage.inapp.model.meta.CampaignState;
import com.moengage.inapp.model.meta.GlobalState;
import com.moengage.inapp.model.meta.InAppCampaign;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The synced campaigns with their state, in SQLite, and the global state in shared preferences.
 */
public class LocalRepository extends SQLiteOpenHelper {
    private static final String TAG = "INAPP_LocalRepository";
    private static final String DATABASE_NAME = "moe_inapp.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so any change to
     * the schema also needs code in onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CAMPAIGNS = "campaigns";
    private static final String COLUMN_CAMPAIGN_ID = "campaign_id";
    private static final String COLUMN_EVENT_NAME = "event_name";
    /**
     * Holds the campaign's meta JSON exactly as the server sent it; it is parsed again on every
     * read.
     */
    private static final String COLUMN_META = "meta";
    private static final String COLUMN_SHOW_COUNT = "show_count";
    private static final String COLUMN_LAST_SHOW_TIME = "last_show_time";
    private static final String COLUMN_IS_CLICKED = "is_clicked";

    private static final String PREFERENCES_NAME = "moe_inapp";
    private static final String KEY_GLOBAL_DELAY = "global_delay";
    /**
     * Shares its name with the table column but lives in a separate store: this key holds the last
     * time any in-app was shown.
     */
    private static final String KEY_LAST_SHOW_TIME = "last_show_time";
    private static final String KEY_UNIQUE_ID = "unique_id";

    private final SharedPreferences preferences;

    public LocalRepository(Context context) {
        // SQLiteOpenHelper opens the database file, and runs onCreate, only on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three state columns default to 0, so rows inserted by storeCampaigns start as never
        // shown and not clicked; is_clicked holds 1 or 0.
        db.execSQL("CREATE TABLE " + TABLE_CAMPAIGNS + " ("
                + COLUMN_CAMPAIGN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_EVENT_NAME + " TEXT, "
                + COLUMN_META + " TEXT, "
                + COLUMN_SHOW_COUNT + " INTEGER DEFAULT 0, "
                + COLUMN_LAST_SHOW_TIME + " INTEGER DEFAULT 0, "
                + COLUMN_IS_CLICKED + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema, so there is nothing to upgrade from.
    }

    /**
     * @return the stored campaigns triggered by the event, in the order they were first stored.
     */
    public List<InAppCampaign> getCampaignsForEvent(String eventName) {
        return queryCampaigns(COLUMN_EVENT_NAME + " = ?", eventName);
    }

    /**
     * @return the stored campaign, or null.
     */
    public InAppCampaign getCampaignById(String campaignId) {
        // campaign_id is the primary key, so at most one row matches.
        List<InAppCampaign> campaigns = queryCampaigns(COLUMN_CAMPAIGN_ID + " = ?", campaignId);
        return campaigns.isEmpty() ? null : campaigns.get(0);
    }

    /**
     * @return the number of rows changed.
     */
    public int updateCampaignState(CampaignState state, String campaignId) {
        ContentValues values = new ContentValues();
        // All three state fields are overwritten, so callers must pass the full state, not only
        // the part that changed.
        values.put(COLUMN_SHOW_COUNT, state.showCount);
        values.put(COLUMN_LAST_SHOW_TIME, state.lastShowTime);
        values.put(COLUMN_IS_CLICKED, state.isClicked ? 1 : 0);
        // Returns 0 when the campaign is no longer stored, for example after a sync removed it.
        return getWritableDatabase().update(TABLE_CAMPAIGNS, values, COLUMN_CAMPAIGN_ID + " = ?",
                new String[]{campaignId});
    }

    /**
     * Sets the time, in seconds, at which an in-app was last shown.
     */
    public void updateLastShowTime(long time) {
        preferences.edit().putLong(KEY_LAST_SHOW_TIME, time).apply();
    }

    public GlobalState getGlobalState() {
        // Both stored values are 0 before the first sync or show; the device time is read at call
        // time, so each call gives a fresh snapshot.
        return new GlobalState(preferences.getLong(KEY_GLOBAL_DELAY, 0),
                preferences.getLong(KEY_LAST_SHOW_TIME, 0), MoEUtils.currentSeconds());
    }

    public BaseRequest baseRequest() {
        // appId comes from the SDK config; the device id is created the first time it is needed.
        return new BaseRequest(SdkConfig.getConfig().appId, getUniqueId());
    }

    /**
     * Synchronized so that, within this instance, two threads asking at once can't each generate
     * and store a different UUID. apply makes the new value visible to later reads at once.
     */
    private synchronized String getUniqueId() {
        String uniqueId = preferences.getString(KEY_UNIQUE_ID, null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
        }
        return uniqueId;
    }

    /**
     * Stores the synced metas as received. A campaign already stored keeps its state; one no
     * longer sent is deleted.
     */
    void storeCampaigns(JSONArray metas) throws JSONException {
        // Everything below runs in one transaction. If any meta fails to parse, endTransaction
        // runs without setTransactionSuccessful, and all updates, inserts and deletes roll back.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Set<String> campaignIds = new HashSet<>();
            for (int i = 0; i < metas.length(); i++) {
                JSONObject json = metas.getJSONObject(i);
                CampaignMeta meta = ResponseParser.campaignMeta(json);
                // Ids seen in this sync; rows whose id is not in this set are deleted afterwards.
                campaignIds.add(meta.campaignId);
                ContentValues values = new ContentValues();
                values.put(COLUMN_EVENT_NAME, meta.trigger.primaryCondition.eventName);
                values.put(COLUMN_META, json.toString());
                String[] whereArgs = {meta.campaignId};
                // Updating first lets an existing row keep its show count, last show time and
                // click flag: a campaign shown 3 times still shows 3 after a sync. A new row is
                // inserted, with the state defaults, only when no row matched.
                if (db.update(TABLE_CAMPAIGNS, values, COLUMN_CAMPAIGN_ID + " = ?", whereArgs) == 0) {
                    // campaign_id is added only for the insert, because the update matches on it
                    // instead of setting it.
                    values.put(COLUMN_CAMPAIGN_ID, meta.campaignId);
                    db.insert(TABLE_CAMPAIGNS, null, values);
                }
            }
            // The cursor lists every stored id, including rows just inserted, which are in
            // campaignIds and stay. Any other id is deleted along with its state, and an empty
            // metas array deletes every row.
            Cursor cursor = db.query(TABLE_CAMPAIGNS, new String[]{COLUMN_CAMPAIGN_ID}, null, null,
                    null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String campaignId = cursor.getString(0);
                    if (!campaignIds.contains(campaignId)) {
                        db.delete(TABLE_CAMPAIGNS, COLUMN_CAMPAIGN_ID + " = ?", new String[]{campaignId});
                    }
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the least time, in seconds, between two in-apps.
     */
    void storeGlobalDelay(long globalDelay) {
        // apply writes in the background; getGlobalState reads the new value from memory at once.
        preferences.edit().putLong(KEY_GLOBAL_DELAY, globalDelay).apply();
    }

    /**
     * @return the names of the events that trigger a stored campaign.
     */
    Set<String> getTriggerEvents() {
        Set<String> events = new HashSet<>();
        // The first argument, true, makes the query DISTINCT; the HashSet would drop repeated
        // names anyway.
        Cursor cursor = getReadableDatabase().query(true, TABLE_CAMPAIGNS, new String[]{COLUMN_EVENT_NAME},
                null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private List<InAppCampaign> queryCampaigns(String selection, String argument) {
        List<InAppCampaign> campaigns = new ArrayList<>();
        // Ordering by rowid returns rows in insertion order, because syncs update existing rows in
        // place. A null column list selects every column, and each is looked up by name below.
        Cursor cursor = getReadableDatabase().query(TABLE_CAMPAIGNS, null, selection,
                new String[]{argument}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                InAppCampaign campaign = new InAppCampaign();
                // Each row's meta is parsed again from its stored JSON, so a change to
                // ResponseParser.campaignMeta also affects rows stored earlier.
                campaign.campaignMeta = ResponseParser.campaignMeta(
                        new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_META))));
                campaign.campaignState = new CampaignState(
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SHOW_COUNT)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LAST_SHOW_TIME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_CLICKED)) == 1);
                campaigns.add(campaign);
            }
        } catch (JSONException e) {
            Logger.e(TAG + " queryCampaigns() : Stored meta could not be read.", e);
        } finally {
            cursor.close();
        }
        return campaigns;
    }
}
