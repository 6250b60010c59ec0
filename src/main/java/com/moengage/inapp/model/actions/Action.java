/*
 * Base of the actions a widget runs on click; DISMISS uses this class unchanged.
 */
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

public class Action {
    public ActionType actionType;
}
