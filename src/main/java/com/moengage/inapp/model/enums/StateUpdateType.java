/*
 * Kinds of campaign state change: being shown or being clicked.
 */
package com.moengage.inapp.model.enums;

public enum StateUpdateType {
    SHOWN, CLICKED
}
