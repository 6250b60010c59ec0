/*
 * Tells whether a layout node is a leaf widget or a nested container.
 */
package com.moengage.inapp.model.enums;

public enum WidgetType {
    WIDGET, CONTAINER
}
