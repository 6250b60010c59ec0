/*
 * Robolectric tests that build in-app views from sample popup payloads and check the resulting
 * tree. They also cover the cases in which building yields no view, and what clicks and the back
 * key do once the view is attached to a resumed activity. Payloads are edited as JSON before
 * building, to exercise an animation, a missing close position, a hidden widget and a
 * non-cancellable campaign. Views are found by a base id plus an ordinal.
 */
package com.moengage.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.repository.ResponseParser;
import com.moengage.widgets.MoERatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1, rendering a campaign payload into an in-app view, and job 2, acting on its clicks and
 * back key.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderInAppTest extends ResumedActivityTestBase {
    @Test
    public void buildsThePopUpTree() throws Exception {
        JSONObject json = InAppTestSupport.payloadJson(server, "live/live-popup.json");
        // Adds entry and exit animations so that the built container carries an Animation, which
        // is checked further down.
        json.getJSONObject("primaryContainer").getJSONObject("style")
                .put("animation", new JSONObject("{\"entry\": \"fade_in\", \"exit\": \"fade_out\"}"));
        View inApp = InAppTestSupport.build(activity, json);

        // The primary container is the first container, so its id is CONTAINER_BASE_ID + 1;
        // widgets are numbered from WIDGET_BASE_ID + 1, with text 1, image 2, rating 3 and button
        // 4.
        assertEquals(ViewEngine.CONTAINER_BASE_ID + 1, inApp.getId());
        TextView text = inApp.findViewById(ViewEngine.WIDGET_BASE_ID + 1);
        assertEquals("Shoes are 20% off today", text.getText().toString());
        assertEquals(android.graphics.Color.rgb(33, 33, 33), text.getCurrentTextColor());
        Button button = inApp.findViewById(ViewEngine.WIDGET_BASE_ID + 4);
        assertEquals("Shop now", button.getText().toString());
        assertEquals(android.graphics.Color.rgb(25, 90, 200),
                ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        // The 40x20 image fills half of the 320px screen, keeping its ratio.
        LinearLayout imageWrapper = inApp.findViewById(ViewEngine.WIDGET_BASE_ID + 2);
        // The image view is the wrapper's first child; scaling by 4 gives 40 * 4 = 160 wide and 20
        // * 4 = 80 high.
        Bitmap image = ((BitmapDrawable) ((ImageView) imageWrapper.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(160, image.getWidth());
        assertEquals(80, image.getHeight());
        MoERatingBar rating = inApp.findViewById(ViewEngine.WIDGET_BASE_ID + 3);
        assertEquals(5, rating.getNumStars());
        assertEquals(android.graphics.Color.rgb(255, 180, 0), rating.getProgressTintList().getDefaultColor());
        // The close button falls back to moe_close and sits on the popup's top right corner.
        ViewGroup primaryContainer = (ViewGroup) inApp;
        // The close button is added last, so it is the container's final child.
        ImageView close = (ImageView) primaryContainer.getChildAt(primaryContainer.getChildCount() - 1);
        assertNotNull(close.getDrawable());
        // getRules holds one anchor value per RelativeLayout verb; the right and top alignment
        // entries are read here.
        int[] rules = ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules();
        assertEquals(12345, rules[RelativeLayout.ALIGN_RIGHT]);
        assertEquals(12345, rules[RelativeLayout.ALIGN_TOP]);
        // The animation is present only because the payload was given an entry animation above.
        assertNotNull(inApp.getAnimation());

        // A GIF is handed to Glide, which decodes it on its own threads and shows it animated.
        View gifInApp = InAppTestSupport.build(activity, InAppTestSupport.payloadJson(server, "test/draft-gif.json"));
        ImageView gif = (ImageView) ((ViewGroup) gifInApp.findViewById(ViewEngine.WIDGET_BASE_ID + 2)).getChildAt(0);
        // Glide delivers its result through the main looper, so the loop keeps idling that looper
        // for up to ten seconds until a drawable appears.
        long deadline = System.currentTimeMillis() + 10000;
        while (gif.getDrawable() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The cast fails the test if the GIF was set as something other than a GifDrawable.
        assertEquals(1, ((GifDrawable) gif.getDrawable()).getFrameCount());
    }

    @Test
    public void failedPartsGiveNoView() throws Exception {
        // A failed image download gives a null view and makes the server record exactly one stat,
        // with reason IMP_IMG_FTH_FLR.
        assertNull(InAppTestSupport.build(activity, InAppTestSupport.payloadJson(server, "test/draft-no-image.json")));
        assertTrue(server.stats.toString(), server.stats.size() == 1
                && new JSONObject(server.stats.get(0)).getString("reason").equals("IMP_IMG_FTH_FLR"));

        JSONObject noClosePosition = InAppTestSupport.payloadJson(server, "live/live-popup.json");
        // With its position removed, the close button cannot be placed, and the whole in-app is
        // refused.
        closeButton(noClosePosition).getJSONObject("component").getJSONObject("style").remove("position");
        assertNull(InAppTestSupport.build(activity, noClosePosition));

        JSONObject hiddenText = InAppTestSupport.payloadJson(server, "live/live-popup.json");
        // Hiding the first inner widget drops only that view: the text is absent while the button
        // is still built.
        popUpWidgets(hiddenText).getJSONObject(0).getJSONObject("inAppWidget").getJSONObject("component")
                .getJSONObject("style").put("display", false);
        View inApp = InAppTestSupport.build(activity, hiddenText);
        assertNull(inApp.findViewById(ViewEngine.WIDGET_BASE_ID + 1));
        assertNotNull(inApp.findViewById(ViewEngine.WIDGET_BASE_ID + 4));
    }

    @Test
    public void clicksAndBackKeyActOnTheShownInApp() throws Exception {
        // Waits for the startup sync so the campaign exists locally, letting its clicked state be
        // stored and read back below.
        InAppTestSupport.awaitTask("INAPP_META_SYNC_TASK", 1);
        JSONObject json = InAppTestSupport.payloadJson(server, "live/live-popup.json");
        CampaignPayload payload = ResponseParser.campaignPayload(json);
        View inApp = InAppTestSupport.build(activity, json);
        InAppController.getInstance().addInAppToViewHierarchy(activity, inApp, payload);
        // Attaching the in-app queues a campaign state update; it must finish first so that the
        // click's update is the second completion.
        InAppTestSupport.awaitTask("UPDATE_CAMPAIGN_STATE_TASK", 1);
        assertNotNull(InAppTestSupport.shownInApp(activity));

        // Clicking the button starts a view intent for its link and, once the second state update
        // ends, the campaign is stored as clicked.
        inApp.findViewById(ViewEngine.WIDGET_BASE_ID + 4).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("https://shop.example/shoes", navigation.getDataString());
        InAppTestSupport.awaitTask("UPDATE_CAMPAIGN_STATE_TASK", 2);
        assertTrue(InAppInjector.getInstance().getInAppRepository(activity).localRepository
                .getCampaignById("live-popup").campaignState.isClicked);

        ViewGroup primaryContainer = (ViewGroup) inApp;
        // Clicks the close button, which is the container's last child, and that removes the
        // in-app from the content view.
        primaryContainer.getChildAt(primaryContainer.getChildCount() - 1).performClick();
        assertNull(InAppTestSupport.shownInApp(activity));

        View again = InAppTestSupport.build(activity, json);
        InAppController.getInstance().addInAppToViewHierarchy(activity, again, payload);
        // Idles the looper so the attach work posted to the main thread ends before the key event
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(InAppTestSupport.shownInApp(activity));
        // The second build reused the campaign's downloaded image.
        assertEquals(1, java.util.Collections.frequency(server.requests, "GET /images/red.png"));

        // The back key leaves a non-cancellable in-app on the screen, and is consumed.
        json.put("isCancellable", false);
        View kept = InAppTestSupport.build(activity, json);
        InAppController.getInstance().addInAppToViewHierarchy(activity, kept, ResponseParser.campaignPayload(json));
        shadowOf(Looper.getMainLooper()).idle();
        // A true return from dispatchKeyEvent shows the back key was consumed even though the
        // in-app stayed.
        assertTrue(kept.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotNull(InAppTestSupport.shownInApp(activity));
    }

    private static JSONObject closeButton(JSONObject payload) throws Exception {
        // In the sample popup, the close button is the second widget of the primary container.
        return payload.getJSONObject("primaryContainer").getJSONArray("widgets").getJSONObject(1)
                .getJSONObject("inAppWidget");
    }

    private static org.json.JSONArray popUpWidgets(JSONObject payload) throws Exception {
        // The popup's inner widgets sit in the first widget of the primary container; entry 0 of
        // this array is the text widget.
        return payload.getJSONObject("primaryContainer").getJSONArray("widgets").getJSONObject(0)
                .getJSONObject("inAppWidget").getJSONArray("widgets");
    }
}
