/*
 * Typeface name, size and color for the text of a text or button widget.
 */
package com.moengage.inapp.model;

public class Font {
    public String name;
    public float size;
    public Color color;
}
