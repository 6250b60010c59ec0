/*
 * Layout fields shared by every style. When absent, width is parsed as 0, height as -2 and display
 * as true.
 */
package com.moengage.inapp.model.style;

import com.moengage.inapp.model.Margin;
import com.moengage.inapp.model.Padding;

public class InAppStyle {
    /**
     * Percent of the screen's width.
     */
    public double width;
    /**
     * Percent of the screen's height; -2 wraps the content.
     */
    public double height;
    public Margin margin;
    public Padding padding;
    public boolean display;
}
