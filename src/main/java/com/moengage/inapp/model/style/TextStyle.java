/*
 * Look shared by text and button widgets: a required font plus an optional background and border.
 */
package com.moengage.inapp.model.style;

import com.moengage.inapp.model.Background;
import com.moengage.inapp.model.Border;
import com.moengage.inapp.model.Font;

public class TextStyle extends InAppStyle {
    public Font font;
    public Background background;
    public Border border;
}
