/*
 * Decides, after an event is tracked, whether a trigger-based in-app campaign should be shown, and
 * shows it. execute narrows the candidates in steps: module enabled and campaigns synced, event
 * name in the cached trigger-event set, campaigns stored for that event, those whose trigger
 * attribute condition matches the event attributes, a config check by the controller, and finally
 * a single eligible campaign chosen by InAppEvaluator from global state and the app context. It
 * then requests that campaign's payload, tagged with the event name, its attributes and the
 * current ISO time. Self-handled payloads go to the controller's callback, while others are built
 * and shown.
 */
package com.moengage.inapp.tasks;

import android.content.Context;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.executor.SDKTask;
import com.moengage.core.executor.TaskResult;
import com.moengage.evaluator.ConditionEvaluator;
import com.moengage.inapp.InAppController;
import com.moengage.inapp.InAppEvaluator;
import com.moengage.inapp.InAppInjector;
import com.moengage.inapp.InAppUtils;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.CampaignRequest;
import com.moengage.inapp.model.TriggerRequestMeta;
import com.moengage.inapp.model.meta.InAppCampaign;
import com.moengage.inapp.model.meta.Trigger;
import com.moengage.inapp.repository.InAppRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ShowTriggerInAppTask extends SDKTask {
    private static final String TAG = "INAPP_ShowTriggerInAppTask";
    private Event event;
    /**
     * Controller singleton captured at construction and reused throughout execute.
     */
    private InAppController controller;

    public ShowTriggerInAppTask(Context context, Event event) {
        super(context);
        this.event = event;
        this.controller = InAppController.getInstance();
    }

    @Override
    public TaskResult execute() {
        Logger.v(TAG + " execute() : started execution");
        try {
            if (!controller.isModuleEnabled(context)) {
                Logger.v(TAG + " execute() : InApp Module is disabled. Cannot show in-app.");
                return taskResult;
            }
            // Before sync completes nothing further is checked and null is returned instead of
            // taskResult, as in the two exits below for non-trigger events and missing campaigns.
            if (!controller.isInAppSynced()) {
                Logger.e(TAG + " execute() : Cannot show trigger in-app as sync is pending");
                return null;
            }

            InAppUtils.logCurrentInAppState(context);

            InAppRepository inAppRepository = InAppInjector.getInstance().getInAppRepository(context);
            InAppEvaluator inAppEvaluator = new InAppEvaluator();

            // The cached set lets non-trigger events exit before any stored campaigns are queried.
            Set<String> triggerEvents = inAppRepository.cache.triggerEvents;
            if (triggerEvents == null || !triggerEvents.contains(event.eventName)) {
                Logger.v(TAG + " execute() : Given event is not a trigger event, event name: " + event.eventName);
                return null;
            }

            // A null list for an event that passed the cache check means the cache and local store
            // disagree, hence the error log.
            List<InAppCampaign> campaignList = inAppRepository.localRepository.getCampaignsForEvent(event.eventName);
            if (campaignList == null) {
                Logger.e(TAG + " execute() : No campaign for given event, This is strange.");
                return null;
            }

            List<InAppCampaign> selectedList = new ArrayList<>();
            for (InAppCampaign campaign : campaignList) {
                // Attributes are converted into the JSON form the condition evaluator reads; the
                // same conversion is repeated when building the request below.
                JSONObject attributeJson = MoEHelperUtils.transformEventAttributesForEvaluationPackage(event.attributes);
                if (evaluateCondition(campaign.campaignMeta.trigger, attributeJson)) {
                    selectedList.add(campaign);
                }
            }

            if (selectedList.size() == 0) {
                Logger.e(TAG + " execute() : No campaign satisfies the filter condition.");
                return taskResult;
            }

            // The controller can reject the whole selected list; no further reason is logged here.
            if (!controller.canShowInAppForConfig(context, selectedList)) {
                return taskResult;
            }

            // Of several matching campaigns only one is returned, or null if none is eligible.
            InAppCampaign selectedCampaign = inAppEvaluator.getEligibleCampaignFromList(selectedList,
                    inAppRepository.localRepository.getGlobalState(),
                    MoEHelper.getInstance(context).getAppContext());
            if (selectedCampaign == null) {
                Logger.v(TAG + " execute() : Did not find any suitable in-app");
                return taskResult;
            }
            CampaignRequest request = new CampaignRequest(inAppRepository.localRepository.baseRequest(),
                    selectedCampaign.campaignMeta.campaignId, controller.getCurrentActivityName(),
                    MoEHelper.getInstance(context).getAppContext(),
                    new TriggerRequestMeta(event.eventName,
                            MoEHelperUtils.transformEventAttributesForEvaluationPackage(event.attributes),
                            MoEUtils.currentISOTime()));
            // The selected campaign's persistent delivery flag is passed along with the request.
            CampaignPayload payload = inAppRepository.fetchCampaignPayload(request, selectedCampaign.campaignMeta.deliveryControl.persistent);

            if (payload == null) {
                Logger.v(TAG + " execute() : Campaign Payload is empty. Cannot show campaign.");
                return taskResult;
            }
            // Success is set as soon as a payload exists, before display, so it does not depend on
            // how building or showing the view turns out.
            taskResult.setIsSuccess(true);
            // Self-handled payloads go to the controller's callback; every other template is built
            // and shown for the selected campaign.
            if(payload.templateType.equals("SELF_HANDLED")){
                InAppController.getInstance().onSelfHandledAvailable(payload);
            }else{
                controller.buildAndShowInApp(context, selectedCampaign, payload);
            }
            Logger.v(TAG + " execute() : execution completed");
        } catch (Exception e) {
            Logger.e(TAG + " execute() : ", e);
        }
        return taskResult;
    }

    /**
     * A trigger with null or zero-length attribute filters matches every event; otherwise
     * ConditionEvaluator decides. Any exception, such as a missing primaryCondition, leaves the
     * result false, so zero-length attributes give true without evaluation while an evaluator
     * error gives false.
     */
    private boolean evaluateCondition(Trigger trigger, JSONObject attributeJson) {
        boolean conditionSatisfied = false;
        try {
            Logger.v(TAG + " execute() : Attribute JSON for evaluation" + attributeJson.toString());
            if (trigger.primaryCondition.attributes == null
                    || trigger.primaryCondition.attributes.length() == 0) {
                return true;
            }
            ConditionEvaluator conditionEvaluator = new ConditionEvaluator(trigger.primaryCondition.attributes, attributeJson);
            conditionSatisfied = conditionEvaluator.evaluate();
        } catch (Exception e) {
            Logger.e(TAG + " evaluateCondition() : ", e);
        }
        Logger.v(TAG + " evaluateCondition() : Evaluation result: " + conditionSatisfied);
        return conditionSatisfied;
    }

    @Override
    public String getTaskTag() {
        return "CHECK_AND_SHOW_TRIGGER_BASED_IN_APP_TASK";
    }

    @Override
    public boolean isSynchronous() {
        // Runs asynchronously, unlike the test task.
        return false;
    }
}
