/*
 * Drives ExampleActivity under Robolectric against a local InAppServer that serves stub campaigns
 * from a directory. run starts the server and publishes its URL through the system property the
 * activity reads. It then builds the activity, waits for the campaign sync and presses the buttons
 * in a fixed order. press takes a snapshot of the screen, clicks, and polls until something new
 * appears. The server is stopped in finally whatever happens.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moengage.inapp.InAppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.InAppServer;

/**
 * Runs the example app on Robolectric against the server stand-in, presses its buttons in turn and
 * prints what each press put on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    private ExampleActivity activity;

    @Test
    public void run() throws Exception {
        InAppServer server = InAppServer.start(0, new File("stubs/campaigns"));
        try {
            // This must come before buildActivity, because onCreate reads the property once.
            System.setProperty(ExampleActivity.SERVER_PROPERTY, server.baseUrl());
            activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Polls at most 100 times at 100 ms, about 10 s. A sync that never finishes only shows
            // as false in the next line; it does not fail the run.
            for (int i = 0; i < 100 && !InAppController.getInstance().isInAppSynced(); i++) {
                Thread.sleep(100);
            }
            System.out.println("Campaigns synced: " + InAppController.getInstance().isInAppSynced());
            press(activity.trackOffer);
            press(activity.trackPurchase);
            activity.draftId.setText("draft-1");
            press(activity.showDraft);
            activity.draftId.setText("no-such-draft");
            press(activity.showDraft);
        } finally {
            server.stop();
        }
    }

    /**
     * Clicks the button and waits up to 10 s for an in-app, a dialog or a self-handled text.
     */
    private void press(TextView button) throws InterruptedException {
        // Three snapshots are taken before the click: the content frame's child count, the latest
        // dialog and the self-handled text. Anything that differs afterwards counts as the press's
        // result.
        ViewGroup content = activity.findViewById(android.R.id.content);
        int shownBefore = content.getChildCount();
        AlertDialog dialogBefore = ShadowAlertDialog.getLatestAlertDialog();
        String textBefore = activity.selfHandledText.getText().toString();
        button.performClick();
        String screen = "nothing";
        // The "nothing" marker is also the loop condition, so polling stops at the first change
        // found or after 100 passes.
        for (int i = 0; i < 100 && screen.equals("nothing"); i++) {
            Thread.sleep(100);
            // Runs what the SDK posted to the main looper, such as adding the in-app view or
            // calling the self-handled listener, so those effects become visible to the checks
            // below.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Checks run in a fixed order: in-app first, then dialog, then text. The in-app is the
            // first child added after the snapshot, at index shownBefore.
            if (content.getChildCount() > shownBefore) {
                screen = "in-app " + describe(content.getChildAt(shownBefore));
            } else if (dialog != dialogBefore) {
                // Dialogs are compared by reference, so only a newly created dialog counts.
                screen = "dialog \"" + shadowOf(dialog).getMessage() + "\"";
            } else if (!activity.selfHandledText.getText().toString().equals(textBefore)) {
                screen = "self-handled text " + activity.selfHandledText.getText();
            }
        }
        System.out.println("Pressed \"" + button.getText() + "\": " + screen);
    }

    /**
     * @return the view's class, its text if it has one, and its children
     */
    private static String describe(View view) {
        // Recurses into groups. For example, a LinearLayout holding a TextView "Hi" and a Button
        // "OK" gives LinearLayout [TextView "Hi", Button "OK"]; a Button counts as a TextView
        // here.
        StringBuilder description = new StringBuilder(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            description.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            description.append(" [");
            for (int i = 0; i < group.getChildCount(); i++) {
                description.append(i == 0 ? "" : ", ").append(describe(group.getChildAt(i)));
            }
            description.append(']');
        }
        return description.toString();
    }
}
