/*
 * Layout style of a close button plus the side it sits on.
 */
package com.moengage.inapp.model.style;

import com.moengage.inapp.model.enums.ClosePosition;

public class CloseStyle extends InAppStyle {
    public ClosePosition position;
}
