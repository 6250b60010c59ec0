/*
 * Sets up the SDK and builds, in code, a screen of buttons that drive the in-app module. onCreate
 * first writes the app id and server URL into the shared SdkConfig. It then gets MoEHelper, whose
 * first call starts the SDK and queues the campaign sync, and registers a listener for
 * self-handled campaigns. Each button only queues work: tracking an event may lead to a trigger
 * campaign, and the draft button queues a task with the typed id. Results reach the screen later,
 * on the main thread.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.SdkConfig;
import com.moengage.core.executor.TaskManager;
import com.moengage.inapp.InAppController;
import com.moengage.inapp.SelfHandledListener;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.enums.StateUpdateType;
import com.moengage.inapp.tasks.ShowTestInAppTask;
import com.moengage.inapp.tasks.UpdateCampaignStateTask;

import org.json.JSONObject;

import java.util.Collections;

/**
 * An app's side of the in-app module: it sets the SDK up, tracks events, shows drafts by id and
 * shows self-handled campaigns itself.
 */
public class ExampleActivity extends Activity {
    /** System property with the campaign server's base URL. */
    public static final String SERVER_PROPERTY = "inapp.server";

    Button trackPurchase;
    Button trackOffer;
    EditText draftId;
    Button showDraft;
    TextView selfHandledText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkConfig.getConfig().appId = "example-app";
        // The URL is read from a system property and falls back to a local address when the
        // property is unset. SdkConfig holds settings that are read once the SDK starts, so both
        // values are written before MoEHelper.getInstance below.
        SdkConfig.getConfig().baseUrl = System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8765");
        final MoEHelper helper = MoEHelper.getInstance(this);
        InAppController.getInstance().setSelfHandledListener(new SelfHandledListener() {
            @Override
            public void onSelfHandledAvailable(CampaignPayload payload) {
                // selfHandledText is assigned later in onCreate. The controller posts this call to
                // the main thread, so it runs only after onCreate has returned and the field is
                // set.
                selfHandledText.setText(payload.customPayload);
                // After showing the payload itself, the app queues the SHOWN state update for the
                // campaign, as the SDK does for in-apps it adds.
                TaskManager.getInstance().addTaskToQueue(new UpdateCampaignStateTask(
                        ExampleActivity.this, payload.campaignId, StateUpdateType.SHOWN, true));
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        trackPurchase = addButton(layout, "Buy shoes", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The one-entry map gives the attributes {"item":"shoe"}, which a trigger
                // condition can match key by key.
                helper.trackEvent("purchase", new JSONObject(Collections.singletonMap("item", "shoe")));
            }
        });
        trackOffer = addButton(layout, "View offer", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.trackEvent("view_offer", new JSONObject());
            }
        });
        draftId = new EditText(this);
        draftId.setHint("Draft id");
        layout.addView(draftId);
        showDraft = addButton(layout, "Show draft", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, on the main thread. An empty field still queues
                // the task.
                TaskManager.getInstance().addTaskToQueue(
                        new ShowTestInAppTask(ExampleActivity.this, draftId.getText().toString()));
            }
        });
        selfHandledText = new TextView(this);
        layout.addView(selfHandledText);
        setContentView(layout);
    }

    /**
     * Creates a button, wires its listener and appends it to the vertical layout. It returns the
     * button so onCreate can keep it in a field for the runner to press.
     */
    private Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }
}
