/*
 * Content string and style of one widget; the style's subclass depends on the view type.
 */
package com.moengage.inapp.model;

import com.moengage.inapp.model.style.InAppStyle;

public class InAppComponent {
    public String content;
    public InAppStyle style;
}
