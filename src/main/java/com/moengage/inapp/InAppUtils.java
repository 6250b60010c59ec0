/*
 * Static helpers for in-app display: screen and status bar sizes, measuring a built view against
 * the screen, GIF detection, and a state dump to the log.
 */
package com.moengage.inapp;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.moengage.core.Logger;
import com.moengage.inapp.model.ViewDimension;
import com.moengage.inapp.model.meta.GlobalState;
import com.moengage.inapp.repository.InAppRepository;

import java.util.Locale;

public class InAppUtils {
    private static final String TAG = "INAPP_InAppUtils";

    public static ViewDimension getScreenDimension(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Raw pixel counts taken from the display metrics.
        return new ViewDimension(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * @return the framework's status bar height in pixels, or 0 when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the name does not exist, hence the fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isInAppExceedingScreen(ViewDimension inAppDimension, ViewDimension screenDimension) {
        // The comparison is strict: on a 1080x1920 screen a 1080-wide view fits and a 1081-wide
        // one exceeds. Either dimension alone is enough to reject.
        return inAppDimension.width > screenDimension.width || inAppDimension.height > screenDimension.height;
    }

    /**
     * @return the view's natural size, measured free of any parent limits.
     */
    public static ViewDimension getUnspecifiedViewDimension(View view) {
        // MeasureSpec.UNSPECIFIED is itself a valid spec of size 0 in unspecified mode, so each
        // dimension is measured with no upper bound.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return new ViewDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static void logCurrentInAppState(Context context) {
        // Goes through the injector, so calling this may create the repository.
        InAppRepository repository = InAppInjector.getInstance().getInAppRepository(context);
        GlobalState globalState = repository.localRepository.getGlobalState();
        Logger.v(TAG + " logCurrentInAppState() : Synced: " + InAppController.getInstance().isInAppSynced()
                + " Global delay: " + globalState.globalDelay
                + " Last show time: " + globalState.lastShowTime
                + " Current time: " + globalState.currentDeviceTime
                + " Trigger events: " + repository.cache.triggerEvents);
    }

    public static boolean isGif(String url) {
        // A case-insensitive suffix test on the whole string: "a.GIF" matches, but "a.gif?x=1"
        // does not.
        return url != null && url.toLowerCase(Locale.US).endsWith(".gif");
    }

    /**
     * @return true when the app ships the library that shows GIF images.
     */
    public static boolean hasGifSupport() {
        try {
            // Probing by class name needs no compile-time dependency on Glide. When the class is
            // absent, the lookup throws and the answer is false.
            Class.forName("com.bumptech.glide.Glide");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
