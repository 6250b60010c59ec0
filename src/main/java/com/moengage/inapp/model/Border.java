/*
 * Corner radius, stroke width and stroke color of a styled element.
 */
package com.moengage.inapp.model;

public class Border {
    public double radius;
    public double width;
    public Color color;
}
