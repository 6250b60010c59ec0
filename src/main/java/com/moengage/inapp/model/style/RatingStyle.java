/*
 * Star rating style: a required star count, plus optional half steps, star color, height and
 * border.
 */
package com.moengage.inapp.model.style;

import com.moengage.inapp.model.Border;
import com.moengage.inapp.model.Color;

public class RatingStyle extends InAppStyle {
    public int numberOfStars;
    public boolean isHalfStepAllowed;
    public Color color;
    /**
     * In dp.
     */
    public double realHeight;
    public Border border;
}
