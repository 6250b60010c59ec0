/*
 * Layout of an image plus its real size, 0 when absent, and an optional border.
 */
package com.moengage.inapp.model.style;

import com.moengage.inapp.model.Border;

public class ImageStyle extends InAppStyle {
    public double realWidth;
    public double realHeight;
    public Border border;
}
