/*
 * Dispatches an in-app action by type. Dismiss takes the view off screen and tells
 * InAppController; navigate opens the action's URL through an ACTION_VIEW intent started from the
 * activity.
 */
package com.moengage.inapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.moengage.core.Logger;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.actions.Action;
import com.moengage.inapp.model.actions.NavigationAction;

/**
 * Carries out the action of a clicked in-app widget.
 */
public class ActionManager {
    private static final String TAG = "INAPP_ActionManager";

    public void onActionPerformed(Activity activity, View inAppView, Action action, CampaignPayload payload) {
        // Action types other than these two do nothing.
        switch (action.actionType) {
            case DISMISS: {
                // The parent is null if the view is already detached. The controller is still
                // told, so its showing flag is cleared either way.
                ViewGroup parent = (ViewGroup) inAppView.getParent();
                if (parent != null) {
                    parent.removeView(inAppView);
                }
                InAppController.getInstance().handleDismiss(payload);
                break;
            }
            case NAVIGATE: {
                // The cast requires NAVIGATE actions to be NavigationAction instances. The URL
                // goes to whichever app handles the intent.
                String url = ((NavigationAction) action).url;
                Logger.v(TAG + " onActionPerformed() : Navigating to " + url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            }
        }
    }
}
