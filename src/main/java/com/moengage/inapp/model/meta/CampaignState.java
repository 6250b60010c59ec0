/*
 * Local delivery record of one campaign: how often it was shown, when it was last shown, and
 * whether it was clicked. It is stored in the campaigns table.
 */
package com.moengage.inapp.model.meta;

public class CampaignState {
    public long showCount;
    /**
     * In seconds.
     */
    public long lastShowTime;
    public boolean isClicked;

    public CampaignState(long showCount, long lastShowTime, boolean isClicked) {
        this.showCount = showCount;
        this.lastShowTime = lastShowTime;
        this.isClicked = isClicked;
    }
}
