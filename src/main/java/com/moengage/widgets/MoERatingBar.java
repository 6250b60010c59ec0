/*
 * Extends the platform RatingBar so that a single color can tint its stars.
 */
package com.moengage.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.RatingBar;

public class MoERatingBar extends RatingBar {

    public MoERatingBar(Context context) {
        super(context);
    }

    /**
     * Tints the stars with the color.
     */
    public void setColor(int color) {
        // ColorStateList.valueOf gives one color for every state, so the stars keep this tint when
        // pressed or focused.
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
