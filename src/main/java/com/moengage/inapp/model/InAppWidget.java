/*
 * Leaf of the layout tree: a view of one type, with its content, its style and the actions that a
 * click on it runs.
 */
package com.moengage.inapp.model;

import com.moengage.inapp.model.actions.Action;
import com.moengage.inapp.model.enums.ViewType;

import java.util.List;

public class InAppWidget extends InAppWidgetBase {
    public ViewType viewType;
    public InAppComponent component;
    /**
     * Null when the widget has no actions.
     */
    public List<Action> actions;
}
