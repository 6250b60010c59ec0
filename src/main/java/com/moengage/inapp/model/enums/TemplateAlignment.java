/*
 * Vertical placement of a campaign on screen; CENTER when the payload gives none.
 */
package com.moengage.inapp.model.enums;

public enum TemplateAlignment {
    TOP, CENTER, BOTTOM
}
