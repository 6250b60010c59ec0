/*
 * Parsed content of one campaign: a container tree with its alignment and cancel behaviour, or,
 * for SELF_HANDLED campaigns, only the raw custom payload with the rest left unset.
 */
package com.moengage.inapp.model;

import com.moengage.inapp.model.enums.TemplateAlignment;

public class CampaignPayload {
    public String campaignId;
    public String templateType;
    public InAppContainer primaryContainer;
    public TemplateAlignment alignment;
    public boolean isCancellable;
    /**
     * Id of the widget whose click is recorded as the campaign's click.
     */
    public int primaryWidget;
    /**
     * The raw content of a SELF_HANDLED campaign, for the app to show.
     */
    public String customPayload;
}
