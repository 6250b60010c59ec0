/*
 * Four pixel insets with a readable toString.
 */
package com.moengage.inapp.model;

/**
 * Spacing on each side, in pixels.
 */
public class Spacing {
    public int left;
    public int right;
    public int top;
    public int bottom;

    public Spacing(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        // For example, new Spacing(4, 4, 8, 0) prints {left: 4, right: 4, top: 8, bottom: 0}.
        return "{left: " + left + ", right: " + right + ", top: " + top + ", bottom: " + bottom + "}";
    }
}
