/*
 * RGB color with integer channels and an opacity that the parser sets to 1 when it is absent.
 */
package com.moengage.inapp.model;

public class Color {
    public int red;
    public int green;
    public int blue;
    /**
     * From 0 to 1.
     */
    public float alpha;
}
