/*
 * Fill of a styled element: an optional color and an optional image url.
 */
package com.moengage.inapp.model;

public class Background {
    public Color color;
    /**
     * Url of the background image, or null.
     */
    public String content;
}
