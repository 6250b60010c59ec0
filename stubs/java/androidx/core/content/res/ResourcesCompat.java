/*
 * Stand-in for androidx.core's ResourcesCompat, whose AAR needs androidx parts that no reachable
 * registry serves. Only getFont is here: it loads the font resource through Android.
 */
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

public final class ResourcesCompat {

    /**
     * @return the font, or null (the default typeface) before Android 8.0, where resources hold
     * no fonts.
     */
    public static Typeface getFont(Context context, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getResources().getFont(id) : null;
    }
}
