/*
 * Common base that gives every layout node the id that primaryWidget refers to.
 */
package com.moengage.inapp.model;

/**
 * What a {@link Widget} holds: an {@link InAppWidget} or an {@link InAppContainer}.
 */
public abstract class InAppWidgetBase {
    public int id;
}
