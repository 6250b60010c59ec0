/*
 * An immutable pair of the screen size and the status bar height, computed once per in-app and
 * passed to the view builder.
 */
package com.moengage.inapp;

import com.moengage.inapp.model.ViewDimension;

public class ViewCreationMeta {
    public final ViewDimension deviceDimensions;
    public final int statusBarHeight;

    public ViewCreationMeta(ViewDimension deviceDimensions, int statusBarHeight) {
        this.deviceDimensions = deviceDimensions;
        this.statusBarHeight = statusBarHeight;
    }
}
