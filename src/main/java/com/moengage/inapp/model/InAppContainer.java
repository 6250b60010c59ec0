/*
 * Node of the layout tree whose child widgets, which may be containers themselves, are laid out in
 * one orientation.
 */
package com.moengage.inapp.model;

import com.moengage.inapp.model.enums.Orientation;
import com.moengage.inapp.model.style.InAppStyle;

import java.util.List;

public class InAppContainer extends InAppWidgetBase {
    public InAppStyle style;
    public List<Widget> widgets;
    public Orientation orientation;
}
