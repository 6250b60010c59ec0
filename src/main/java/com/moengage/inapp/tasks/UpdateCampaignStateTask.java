/*
 * Records a show or click of an in-app campaign in local storage, then refreshes the repository
 * cache. execute looks up the campaign by id, optionally requires it to be self-handled, derives a
 * new CampaignState from the stored one and writes it back. The task counts as successful only
 * when at least one stored campaign was updated. A show also stores the global last-show time.
 */
package com.moengage.inapp.tasks;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.executor.SDKTask;
import com.moengage.core.executor.TaskResult;
import com.moengage.inapp.InAppInjector;
import com.moengage.inapp.model.enums.StateUpdateType;
import com.moengage.inapp.model.meta.CampaignState;
import com.moengage.inapp.model.meta.InAppCampaign;
import com.moengage.inapp.repository.InAppRepository;

public class UpdateCampaignStateTask extends SDKTask {
    private static final String TAG = "INAPP_UpdateCampaignStateTask";

    private StateUpdateType updateType;
    private String campaignId;
    /**
     * When true, updates for campaigns whose stored template type is not self-handled are ignored.
     */
    private boolean isSelfHandled;

    /**
     * Convenience form for non-self-handled updates; its parameter order differs from the main
     * constructor.
     */
    public UpdateCampaignStateTask(Context context, StateUpdateType type, String campaignId) {
        this(context, campaignId, type,false);
    }

    public UpdateCampaignStateTask(Context context, String campaignId, StateUpdateType type,
                                   boolean isSelfHandled) {
        super(context);
        this.campaignId = campaignId;
        updateType = type;
        this.isSelfHandled = isSelfHandled;
    }

    @Override
    public TaskResult execute() {
        try {
            Logger.v(TAG + " execute() : Will log updated in-app state " + updateType
                    + " for campaign id " + campaignId);
            // Read once so that the campaign's lastShowTime and the global last-show time receive
            // the same value.
            long currentTimeInSeconds = MoEUtils.currentSeconds();
            InAppRepository inAppRepository = InAppInjector.getInstance().getInAppRepository(context);
            InAppCampaign campaign = inAppRepository.localRepository.getCampaignById(campaignId);
            if (campaign == null) {
                Logger.e(TAG + " execute() : Campaign not found. Cannot update stats.");
                return taskResult;
            }

            if(isSelfHandled && !campaign.campaignMeta.templateType.equals("SELF_HANDLED")) {
                Logger.v(TAG + " execute() : Expected template type was self-handled. Not" +
                        " a self handled campaign will ignore update.");
                return taskResult;
            }

            CampaignState updatedState = null;
            CampaignState state = campaign.campaignState;
            // With stored state showCount 2, lastShowTime 500 and not clicked, CLICKED gives 2,
            // 500, clicked, and SHOWN at time 900 gives 3, 900, not clicked; a click keeps the
            // show data and a show keeps the click flag.
            switch (updateType) {
                case CLICKED:
                    updatedState = new CampaignState(state.showCount,
                            state.lastShowTime, true);
                    break;
                case SHOWN:
                    updatedState = new CampaignState(state.showCount + 1,
                            currentTimeInSeconds, state.isClicked);
                    inAppRepository.localRepository.updateLastShowTime(currentTimeInSeconds);
            }
            // The cache is refreshed after the write whatever updateCount is, so later reads from
            // the cache reflect storage.
            int updateCount = inAppRepository.localRepository
                    .updateCampaignState(updatedState, campaign.campaignMeta.campaignId);
            // update cache afterwards.
            inAppRepository.updateCache();
            // An updateCount of 0 leaves the result unsuccessful even though the cache was
            // refreshed.
            if (updateCount > 0) {
                taskResult.setIsSuccess(true);
            }
            Logger.v(TAG + " execute() : Updated in-app state for campaign id: " + campaignId
                    + "updated campaign: " + updateCount);
            return taskResult;
        } catch (Exception e) {
            Logger.e(TAG + " execute() : ", e);
        }
        return taskResult;
    }

    @Override
    public String getTaskTag() {
        return "UPDATE_CAMPAIGN_STATE_TASK";
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }
}
