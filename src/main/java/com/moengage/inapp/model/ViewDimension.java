/*
 * Width and height pair in pixels; toString prints, for example, {width: 1080, height: 1920}.
 */
package com.moengage.inapp.model;

/**
 * A width and a height in pixels.
 */
public class ViewDimension {
    public int width;
    public int height;

    public ViewDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "{width: " + width + ", height: " + height + "}";
    }
}
