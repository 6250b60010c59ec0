/*
 * Kinds of widget action; NAVIGATE is parsed into a NavigationAction and all others into a plain
 * Action.
 */
package com.moengage.inapp.model.enums;

public enum ActionType {
    DISMISS, NAVIGATE
}
