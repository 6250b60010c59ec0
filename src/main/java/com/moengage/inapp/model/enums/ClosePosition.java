/*
 * Side on which a close button sits; null when the style gives none.
 */
package com.moengage.inapp.model.enums;

public enum ClosePosition {
    LEFT, RIGHT
}
