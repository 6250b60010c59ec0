/*
 * Turns the server's JSON into model objects through static methods that call one another.
 * campaignPayload walks down from the primary container; container recurses into nested containers
 * and hands leaves to widget, which picks a style class by view type and parses the actions. Small
 * readers build colors, borders and backgrounds. campaignMeta serves both the sync and the reading
 * of stored rows. Required keys are read with get methods, which throw JSONException when a key is
 * missing; optional keys use opt methods with defaults. Enum names go through valueOf, which
 * throws IllegalArgumentException on an unknown name.
 */
package com.moengage.inapp.repository;

import com.moengage.inapp.model.Animation;
import com.moengage.inapp.model.Background;
import com.moengage.inapp.model.Border;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.Color;
import com.moengage.inapp.model.Font;
import com.moengage.inapp.model.InAppComponent;
import com.moengage.inapp.model.InAppContainer;
import com.moengage.inapp.model.InAppWidget;
import com.moengage.inapp.model.Margin;
import com.moengage.inapp.model.Padding;
import com.moengage.inapp.model.Widget;
import com.moengage.inapp.model.actions.Action;
import com.moengage.inapp.model.actions.NavigationAction;
import com.moengage.inapp.model.enums.ActionType;
import com.moengage.inapp.model.enums.ClosePosition;
import com.moengage.inapp.model.enums.Orientation;
import com.moengage.inapp.model.enums.TemplateAlignment;
import com.moengage.inapp.model.enums.ViewType;
import com.moengage.inapp.model.enums.WidgetType;
import com.moengage.inapp.model.meta.CampaignMeta;
import com.moengage.inapp.model.meta.DeliveryControl;
import com.moengage.inapp.model.meta.Trigger;
import com.moengage.inapp.model.meta.TriggerCondition;
import com.moengage.inapp.model.style.ButtonStyle;
import com.moengage.inapp.model.style.CloseStyle;
import com.moengage.inapp.model.style.ContainerStyle;
import com.moengage.inapp.model.style.ImageStyle;
import com.moengage.inapp.model.style.InAppStyle;
import com.moengage.inapp.model.style.RatingStyle;
import com.moengage.inapp.model.style.TextStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON into the models. The JSON keys are the models' field names.
 */
public class ResponseParser {

    public static CampaignPayload campaignPayload(JSONObject json) throws JSONException {
        CampaignPayload payload = new CampaignPayload();
        payload.campaignId = json.getString("campaignId");
        payload.templateType = json.getString("templateType");
        // A SELF_HANDLED campaign returns here, so its primaryContainer and alignment stay null
        // and its primaryWidget stays 0, not -1.
        if ("SELF_HANDLED".equals(payload.templateType)) {
            payload.customPayload = json.getString("customPayload");
            return payload;
        }
        payload.primaryContainer = container(json.getJSONObject("primaryContainer"));
        // A missing alignment becomes CENTER. An unknown name throws IllegalArgumentException
        // rather than JSONException, which the callers in InAppRepository still catch as
        // Exception.
        payload.alignment = TemplateAlignment.valueOf(json.optString("alignment", "CENTER"));
        payload.isCancellable = json.optBoolean("isCancellable");
        // -1 when absent; a missing isCancellable is false.
        payload.primaryWidget = json.optInt("primaryWidget", -1);
        return payload;
    }

    /**
     * Requires campaignId, templateType, trigger.primaryCondition.eventName and the
     * deliveryControl object; every other value has a default.
     */
    public static CampaignMeta campaignMeta(JSONObject json) throws JSONException {
        CampaignMeta meta = new CampaignMeta();
        meta.campaignId = json.getString("campaignId");
        meta.templateType = json.getString("templateType");
        JSONObject condition = json.getJSONObject("trigger").getJSONObject("primaryCondition");
        meta.trigger = new Trigger();
        meta.trigger.primaryCondition = new TriggerCondition();
        meta.trigger.primaryCondition.eventName = condition.getString("eventName");
        // Null when the attributes are absent or are not a JSON object.
        meta.trigger.primaryCondition.attributes = condition.optJSONObject("attributes");
        JSONObject deliveryControl = json.getJSONObject("deliveryControl");
        meta.deliveryControl = new DeliveryControl();
        meta.deliveryControl.persistent = deliveryControl.optBoolean("persistent");
        // A missing maxCount or minimumDelay becomes 0, and a missing persistent becomes false.
        meta.deliveryControl.maxCount = deliveryControl.optLong("maxCount");
        meta.deliveryControl.minimumDelay = deliveryControl.optLong("minimumDelay");
        meta.contexts = new ArrayList<>();
        JSONArray contexts = json.optJSONArray("contexts");
        // The null check in the loop condition turns a missing contexts array into an empty list,
        // so the list is never null.
        for (int i = 0; contexts != null && i < contexts.length(); i++) {
            meta.contexts.add(contexts.getString(i));
        }
        return meta;
    }

    /**
     * Calls itself for each nested container, so the depth of the JSON sets the depth of
     * recursion. id, style and widgets are required; orientation defaults to VERTICAL.
     */
    private static InAppContainer container(JSONObject json) throws JSONException {
        InAppContainer container = new InAppContainer();
        container.id = json.getInt("id");
        JSONObject style = json.getJSONObject("style");
        container.style = containerStyle(style);
        container.orientation = Orientation.valueOf(json.optString("orientation", "VERTICAL"));
        container.widgets = new ArrayList<>();
        JSONArray widgets = json.getJSONArray("widgets");
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widgetJson = widgets.getJSONObject(i);
            Widget widget = new Widget();
            widget.type = WidgetType.valueOf(widgetJson.getString("type"));
            JSONObject inAppWidget = widgetJson.getJSONObject("inAppWidget");
            // type decides which parser reads the node; a missing type throws JSONException, and
            // an unknown one throws IllegalArgumentException.
            widget.inAppWidget = widget.type == WidgetType.CONTAINER ? container(inAppWidget) : widget(inAppWidget);
            container.widgets.add(widget);
        }
        return container;
    }

    /**
     * id, viewType, component and the component's style are required; a missing content becomes
     * the empty string.
     */
    private static InAppWidget widget(JSONObject json) throws JSONException {
        InAppWidget widget = new InAppWidget();
        widget.id = json.getInt("id");
        widget.viewType = ViewType.valueOf(json.getString("viewType"));
        JSONObject component = json.getJSONObject("component");
        widget.component = new InAppComponent();
        widget.component.content = component.optString("content");
        widget.component.style = widgetStyle(widget.viewType, component.getJSONObject("style"));
        // When the key is absent, actions stay null rather than an empty list, so callers must
        // check for null.
        JSONArray actions = json.optJSONArray("actions");
        if (actions != null) {
            widget.actions = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                widget.actions.add(action(actions.getJSONObject(i)));
            }
        }
        return widget;
    }

    /**
     * @return the style class that the view type picks, filled from the json.
     */
    private static InAppStyle widgetStyle(ViewType viewType, JSONObject json) throws JSONException {
        // Example: a BUTTON reads its font and the rest of the text style as TEXT does, then adds
        // minHeight; CLOSE_BUTTON reaches the default branch.
        switch (viewType) {
            case TEXT:
                return textStyle(new TextStyle(), json);
            case BUTTON: {
                ButtonStyle style = textStyle(new ButtonStyle(), json);
                style.minHeight = json.optDouble("minHeight", 0);
                return style;
            }
            case IMAGE: {
                ImageStyle style = baseStyle(new ImageStyle(), json);
                style.realWidth = json.optDouble("realWidth", 0);
                style.realHeight = json.optDouble("realHeight", 0);
                style.border = border(json.optJSONObject("border"));
                return style;
            }
            case RATING: {
                RatingStyle style = baseStyle(new RatingStyle(), json);
                // numberOfStars is required, so a rating without it makes the whole payload fail.
                style.numberOfStars = json.getInt("numberOfStars");
                style.isHalfStepAllowed = json.optBoolean("isHalfStepAllowed");
                style.color = color(json.optJSONObject("color"));
                style.realHeight = json.optDouble("realHeight", 0);
                style.border = border(json.optJSONObject("border"));
                return style;
            }
            default: {
                CloseStyle style = baseStyle(new CloseStyle(), json);
                // A missing position leaves the field null; a present but unknown name throws.
                String position = json.optString("position", null);
                style.position = position == null ? null : ClosePosition.valueOf(position);
                return style;
            }
        }
    }

    /**
     * Throws no checked exception, because every key read here is optional.
     */
    private static ContainerStyle containerStyle(JSONObject json) {
        ContainerStyle style = baseStyle(new ContainerStyle(), json);
        style.background = background(json.optJSONObject("background"));
        style.border = border(json.optJSONObject("border"));
        JSONObject animation = json.optJSONObject("animation");
        if (animation != null) {
            style.animation = new Animation();
            // Names are resolved against android.R.anim; a missing or unknown name finds no field
            // and yields -1.
            style.animation.entry = animationId(animation.optString("entry"));
            style.animation.exit = animationId(animation.optString("exit"));
        }
        return style;
    }

    /**
     * Generic, so that BUTTON can reuse it and still get a ButtonStyle back; the font object, with
     * a numeric size, is required.
     */
    private static <T extends TextStyle> T textStyle(T style, JSONObject json) throws JSONException {
        baseStyle(style, json);
        JSONObject font = json.getJSONObject("font");
        style.font = new Font();
        style.font.name = font.optString("name");
        style.font.size = (float) font.getDouble("size");
        style.font.color = color(font.optJSONObject("color"));
        style.background = background(json.optJSONObject("background"));
        style.border = border(json.optJSONObject("border"));
        return style;
    }

    /**
     * Fills the fields that every style shares and returns the same object, so callers can keep
     * its subclass type.
     */
    private static <T extends InAppStyle> T baseStyle(T style, JSONObject json) {
        style.width = json.optDouble("width", 0);
        style.height = json.optDouble("height", -2);
        style.display = json.optBoolean("display", true);
        // Margin and padding are percentages; a side that is not given is 0.
        JSONObject margin = json.has("margin") ? json.optJSONObject("margin") : new JSONObject();
        style.margin = new Margin();
        // For example, {"margin":{"left":5}} gives a left margin of 5 and 0 on the other three
        // sides.
        style.margin.left = margin.optDouble("left", 0);
        style.margin.right = margin.optDouble("right", 0);
        style.margin.top = margin.optDouble("top", 0);
        style.margin.bottom = margin.optDouble("bottom", 0);
        JSONObject padding = json.has("padding") ? json.optJSONObject("padding") : new JSONObject();
        style.padding = new Padding();
        style.padding.left = padding.optDouble("left", 0);
        style.padding.right = padding.optDouble("right", 0);
        style.padding.top = padding.optDouble("top", 0);
        style.padding.bottom = padding.optDouble("bottom", 0);
        return style;
    }

    private static Background background(JSONObject json) {
        if (json == null) {
            return null;
        }
        Background background = new Background();
        background.color = color(json.optJSONObject("color"));
        // The null fallback keeps content null when no image url is given, so callers test for
        // null, not for an empty string.
        background.content = json.optString("content", null);
        return background;
    }

    private static Border border(JSONObject json) {
        if (json == null) {
            return null;
        }
        Border border = new Border();
        // A missing radius or width becomes 0, and a missing color leaves null.
        border.radius = json.optDouble("radius", 0);
        border.width = json.optDouble("width", 0);
        border.color = color(json.optJSONObject("color"));
        return border;
    }

    private static Color color(JSONObject json) {
        if (json == null) {
            return null;
        }
        Color color = new Color();
        // Missing channels become 0 and a missing alpha becomes 1, so {"red":255} gives opaque
        // red.
        color.red = json.optInt("red");
        color.green = json.optInt("green");
        color.blue = json.optInt("blue");
        color.alpha = (float) json.optDouble("alpha", 1);
        return color;
    }

    private static Action action(JSONObject json) throws JSONException {
        // A NAVIGATE action must carry a url; any other type, such as DISMISS, becomes a plain
        // Action with no extra fields.
        ActionType actionType = ActionType.valueOf(json.getString("actionType"));
        Action action;
        if (actionType == ActionType.NAVIGATE) {
            NavigationAction navigationAction = new NavigationAction();
            navigationAction.url = json.getString("url");
            action = navigationAction;
        } else {
            action = new Action();
        }
        action.actionType = actionType;
        return action;
    }

    /**
     * @return the framework's anim resource of that name, or -1.
     */
    private static int animationId(String name) {
        try {
            // Reflection reads the public static field of that name from android.R.anim, so
            // fade_in yields the framework's fade-in id. Any failure, including an unknown name,
            // returns -1.
            return android.R.anim.class.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
