/*
 * Outer spacing of a styled element; any side missing from the JSON is parsed as 0.
 */
package com.moengage.inapp.model;

/**
 * Margin on each side, in percent of the screen's width (left, right) or height (top, bottom).
 */
public class Margin {
    public double left;
    public double right;
    public double top;
    public double bottom;
}
