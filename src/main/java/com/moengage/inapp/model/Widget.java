/*
 * Tagged child of a container; type tells whether inAppWidget holds an InAppWidget or an
 * InAppContainer.
 */
package com.moengage.inapp.model;

import com.moengage.inapp.model.enums.WidgetType;

public class Widget {
    public WidgetType type;
    public InAppWidgetBase inAppWidget;
}
