/*
 * Direction in which a container lays out its children; VERTICAL when none is given.
 */
package com.moengage.inapp.model.enums;

public enum Orientation {
    VERTICAL, HORIZONTAL
}
