/*
 * Look of a container: the base layout plus an optional background, border and animation, each
 * null when absent.
 */
package com.moengage.inapp.model.style;

import com.moengage.inapp.model.Animation;
import com.moengage.inapp.model.Background;
import com.moengage.inapp.model.Border;

public class ContainerStyle extends InAppStyle {
    public Background background;
    public Border border;
    public Animation animation;
}
