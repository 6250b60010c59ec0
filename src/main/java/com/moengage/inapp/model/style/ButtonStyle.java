/*
 * Text style of a button plus a minimum height, which is 0 when absent.
 */
package com.moengage.inapp.model.style;

public class ButtonStyle extends TextStyle {
    /**
     * In dp.
     */
    public double minHeight;
}
