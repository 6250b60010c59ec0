/*
 * Kind of leaf view; it picks the style class the parser builds, and CLOSE_BUTTON falls to
 * CloseStyle.
 */
package com.moengage.inapp.model.enums;

public enum ViewType {
    TEXT, IMAGE, BUTTON, RATING, CLOSE_BUTTON
}
