/*
 * Builds an in-app message view tree from a campaign payload. createInApp calls
 * createPrimaryContainer, which takes the single pop-up container from the primary container's
 * widgets, builds it through createPopUp and the recursive createContainer, then adds and
 * positions a close button. Leaf widgets come from createWidget, which dispatches to text, image,
 * button and rating builders; each converts the payload's percentage sizes, margins and paddings
 * into pixels against the device dimensions given at construction. Instance state ties the steps
 * together: popUpId must be set before createContainer runs so the pop-up container is left
 * unstyled there, and popUpView must be set before alignCloseButton anchors the close button to
 * it. Clicks run each widget's actions through ActionManager, and a back key press can remove the
 * whole view.
 */
package com.moengage.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.SdkConfig;
import com.moengage.inapp.exceptions.CouldNotCreateViewException;
import com.moengage.inapp.exceptions.ImageNotFoundException;
import com.moengage.inapp.model.Border;
import com.moengage.inapp.model.CampaignPayload;
import com.moengage.inapp.model.Color;
import com.moengage.inapp.model.InAppComponent;
import com.moengage.inapp.model.InAppContainer;
import com.moengage.inapp.model.InAppWidget;
import com.moengage.inapp.model.Margin;
import com.moengage.inapp.model.Padding;
import com.moengage.inapp.model.Spacing;
import com.moengage.inapp.model.ViewDimension;
import com.moengage.inapp.model.Widget;
import com.moengage.inapp.model.actions.Action;
import com.moengage.inapp.model.enums.Orientation;
import com.moengage.inapp.model.enums.TemplateAlignment;
import com.moengage.inapp.model.enums.ViewType;
import com.moengage.inapp.model.enums.WidgetType;
import com.moengage.inapp.model.style.ButtonStyle;
import com.moengage.inapp.model.style.CloseStyle;
import com.moengage.inapp.model.style.ContainerStyle;
import com.moengage.inapp.model.style.ImageStyle;
import com.moengage.inapp.model.style.InAppStyle;
import com.moengage.inapp.model.style.RatingStyle;
import com.moengage.inapp.model.style.TextStyle;
import com.moengage.inapp.repository.InAppImageManager;
import com.moengage.widgets.MoERatingBar;

import java.io.File;
import java.util.List;

/**
 * 생성자에 {@link Activity} 와 {@link CampaignPayload} 를 전달하고
 * {@link #createInApp()} 을 호출하면 In-App {@link View} 를 만든다.
 */

public class ViewEngine {
    /**
     * Close-button sizes in dp, multiplied by densityScale when used: at density 3 the 42 dp box
     * becomes 126 px, the 24 dp icon 72 px, the 6 dp padding 18 px, and the 21 dp offset shifts
     * the button by 63 px.
     */
    private static final int CLOSE_BUTTON_MARGIN = 21;
    private static final int CLOSE_BUTTON_PADDING = 6;
    private static final int CLOSE_BUTTON_SIZE = 42;
    private static final int CLOSE_BUTTON_IMAGE_SIZE = 24;
    /**
     * Smaller icon size, used only when the template type is EMBEDDED.
     */
    private static final int CLOSE_BUTTON_IMAGE_SIZE_NUDGE = 16;

     /**
      * Offsets added to model ids to form view ids: widget id 5 becomes 30005 and container id 5
      * becomes 20005, so the two kinds cannot collide while model ids stay below 10000.
      * markClickedIfRequired depends on the widget offset.
      */
     static final int WIDGET_BASE_ID = 30000;
     static final int CONTAINER_BASE_ID = 20000;
    private static final String TAG = "INAPP_ViewEngine";

    /**
     * Device width and height in pixels; every percentage width, height, margin and padding is
     * resolved against these.
     */
    private ViewDimension parentViewDimensions;
    /**
     * Pixels per dp, used to scale close-button sizes, border widths and corner radii.
     */
    private float densityScale;
    private Context context;
    /**
     * Kept alongside context because actions and transformToPx need the activity itself.
     */
    private Activity activity;
    private InAppImageManager imageManager;
    private CampaignPayload campaignPayload;
    private int statusBarHeight;
    /**
     * Set in createPrimaryContainer before alignCloseButton runs; its id is the anchor for the
     * close button's alignment rules.
     */
    private View popUpView;
    /**
     * The root returned by createInApp, which is also handed to every action on click and animated
     * on back press.
     */
    private View inAppView;
    /**
     * Model id of the pop-up container; createContainer compares against it so it does not apply
     * margin, padding and style to that container, which createPopUp handles on its own wrapper
     * instead.
     */
    private int popUpId;

    /**
     * @param activity         뷰를 생성할 {@link Activity}
     * @param campaignPayload  container class that holds complete view tree
     * @param viewCreationMeta 기기 크기와 상태 표시줄 높이
     */

    public ViewEngine(Activity activity, CampaignPayload campaignPayload, ViewCreationMeta viewCreationMeta) {
        // Views are created with the application context, while the activity supplies display
        // density and is kept for actions. Dimensions and status bar height are read from the meta
        // object once and reused for every conversion.
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.campaignPayload = campaignPayload;
        this.imageManager = new InAppImageManager(activity.getApplicationContext());
        this.parentViewDimensions = viewCreationMeta.deviceDimensions;
        this.statusBarHeight = viewCreationMeta.statusBarHeight;
        this.densityScale = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * In-App 생성을 시작합니다.
     * 생성 중 발생한 예외는 기록되고 {@code null}을 리턴합니다.
     *
     * @return {@link View} 또는 {@code null}을 리턴합니다.
     */
    View createInApp() {

        try {
            // Any exception from the build, checked or not, ends in the catch below, so callers
            // only need to test the result for null.
            Logger.v(TAG + " createInApp() : Will try to create in-app view for campaign-id: " + campaignPayload.campaignId);
            Logger.v(TAG + " createInApp() : Device Dimensions: " + parentViewDimensions + "Status Bar height: " + statusBarHeight);
            inAppView = createPrimaryContainer(campaignPayload.primaryContainer);
            if (inAppView == null) {
                return null;
            }
            // Focus and a key listener are attached before returning so the back key reaches this
            // view.
            handleBackPress(inAppView);

            // 인앱 애니매이션 구현부

            Logger.v(TAG + " createInApp() : InApp creation complete, returning created view.");
            ContainerStyle style = (ContainerStyle) campaignPayload.primaryContainer.style;
            // An entry value of -1 means no entry animation; fillAfter keeps the view in its final
            // animated state instead of snapping back when the animation ends.
            if (null != style.animation && style.animation.entry != -1) {
                Animation animation = AnimationUtils.loadAnimation(context, style.animation.entry);
                animation.setFillAfter(true);
                inAppView.setAnimation(animation);
            }
            // A clickable root consumes touches that land on it, so taps on empty areas of the
            // in-app are not passed through to views beneath it.
            inAppView.setClickable(true);
            return inAppView;
        } catch (Exception exception) {
            Logger.e(TAG + " createInApp() : ", exception);
            // Two failure kinds are recorded as campaign stats: UnsupportedOperationException is
            // what createImageView throws when a GIF is needed but GIF support is absent, and
            // ImageNotFoundException covers failed image or GIF fetches. Other exceptions are only
            // logged.
            if (exception instanceof UnsupportedOperationException) {
                StatsLogger.getInstance().updateStatForCampaign(
                        campaignPayload.campaignId, MoEUtils.currentISOTime(), "IMP_GIF_LIB_MIS");
            } else if (exception instanceof ImageNotFoundException) {
                StatsLogger.getInstance().updateStatForCampaign(
                        campaignPayload.campaignId, MoEUtils.currentISOTime(), "IMP_IMG_FTH_FLR");
            }
            return null;
        }
    }

    /**
     * 사용자가 첫 번째 컨테이너의 최고 계층구조인 상위 레벨 컨테이너를 생성합니다.
     * 이것은 항상 팝업 컨테이너 인 ONE 자식 컨테이너를 가지고 있습니다.
     * 또한 닫기 버튼 위젯을 가지며, 표시 설정된 경우 닫기 버튼이 추가됩니다.
     *
     * @param container The wrapper level container as local object
     * @return {@link View} 생성 된 뷰
     * @throws CouldNotCreateViewException   팝업 또는 닫기 버튼을 만들 수 없는 경우
     * @throws ImageNotFoundException        이미지를 사용할 수 없거나 손상된 경우
     * @throws IllegalStateException         예기치 않은 위젯 유형
     */
    private View createPrimaryContainer(InAppContainer container) throws CouldNotCreateViewException, ImageNotFoundException, IllegalStateException {
        Logger.v(TAG + " createPrimaryContainer() : ");
        // The root is a RelativeLayout so the close button can be placed with alignment rules
        // relative to the pop-up.
        RelativeLayout primaryContainer = new RelativeLayout(context);
        primaryContainer.setId(container.id + CONTAINER_BASE_ID);
        // 자식 컨테이너는 항상 단일 컨테이너 위젯 형태이다.
        Widget popUpWidget = getWidgetFromList(container.widgets, WidgetType.CONTAINER);
        if (popUpWidget == null) {
            throw new IllegalStateException("Unexpected Widget type");
        }
        // 컨테이너는 자식 컨테이너입니다. (항상 팝업 컨테이너)
        //@@@@@@@@@@@@@@@@@ 팝업 layout 호출 @@@@@@@@@@@@@
        View popUp = createPopUp((InAppContainer) popUpWidget.inAppWidget);
        if (popUp == null) {
            throw new CouldNotCreateViewException("One of the container/widget creation wasn't successful cannot create view further");
        }
        // Stored before the close button is aligned, because alignCloseButton reads this view's
        // id.
        popUpView = popUp;
        primaryContainer.addView(popUp);
        // 컨테이너의 자식 위젯은 항상 하나의 닫기 버튼 위젯 형태이다.
        // 팝업 컨테이너에 대한 최상위 컨테이너의 자식
        Widget closeWidget = getWidgetFromList(container.widgets, WidgetType.WIDGET);
        if (closeWidget == null) {
            throw new IllegalStateException("Unexpected Widget type");
        }
        InAppWidget closeButtonWidget = (InAppWidget) closeWidget.inAppWidget;
        if (closeButtonWidget.viewType != ViewType.CLOSE_BUTTON) {
            throw new IllegalStateException("Unexpected Widget type. Expected widget " + "type is close button.");
        }
        ViewDimension dimensions = getViewDimensionsFromPercentage(container.style);
        Logger.v(TAG + " createPrimaryContainer() : Campaign Dimension: " + dimensions);

        // Measured while only the pop-up is inside, because the close button is added later. The
        // larger of the campaign height and this measured height wins: a WRAP_CONTENT height (-2)
        // against a measured 900 px gives 900.
        ViewDimension computedDimensions = getUnspecifiedViewDimension(primaryContainer);
        Logger.v(TAG + " createPrimaryContainer() : Computed Dimension: " + computedDimensions);

        dimensions.height = Math.max(dimensions.height, computedDimensions.height);
        // 닫기 버튼이 활성화되면 닫기 버튼을 만들어서 추가한다.
        //@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
        if (closeButtonWidget.component.style.display) {
            // The final height is passed in so createCloseButton can cap the button's height to
            // it; at density 3 a 126 px button inside a 900 px container keeps 126.
            View closeButton = createCloseButton(closeButtonWidget, dimensions);
            alignCloseButton(closeButton, (CloseStyle) closeButtonWidget.component.style);
            primaryContainer.addView(closeButton);
        }
        // 팝업 LAYOUT 설정
        RelativeLayout.LayoutParams campaignParams = new RelativeLayout.LayoutParams(dimensions.width, dimensions.height);
        // 마진값 조정 margin SET
        Spacing spacing = transformMargin(container.style.margin);
        // Margins are percentages: left and right of device width, top and bottom of device
        // height.
        campaignParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom);
        // 컨테이너에 레이아웃 설정
        primaryContainer.setLayoutParams(campaignParams);
        // 여기서 최상위 컨테이너에 패딩 추가한다.
        spacing = transformPadding(container.style.padding);
        primaryContainer.setPadding(spacing.left, spacing.top, spacing.right, spacing.bottom);
        //<<<< 여기서 inapp 팝업 디자인 설정한다.>>>>>
        styleContainer(primaryContainer, (ContainerStyle) container.style, dimensions);
        return primaryContainer;

    }

    /**
     * 이 메서드는 Widgets 목록에서 주어진 형태의 첫 번째 위젯을 찾습니다.
     *
     * @param widgetList   Widget들의 목록
     * @param desiredType  필터될 위젯 객체 형태
     * @return 일치하는 위젯 또는 null
     */
    private Widget getWidgetFromList(List<Widget> widgetList, WidgetType desiredType) {
        // Linear scan that returns the first match, so list order decides which widget is used; an
        // empty list or no match yields null.
        for (Widget w : widgetList) {
            if (w.type == desiredType) {
                return w;
            }
        }
        return null;
    }

    /**
     * 닫기 버튼을 올바른 위치에 배열합니다.
     *
     * @param view        {@link View} to be aligned.
     * @param closeStyle {@link CloseStyle}
     * @throws CouldNotCreateViewException 닫기 버튼의 위치가 없는 경우
     */
    private void alignCloseButton(View view, CloseStyle closeStyle) throws CouldNotCreateViewException {
        // A missing position fails the whole build instead of placing the button at a default
        // spot.
        if (closeStyle.position == null) {
            throw new CouldNotCreateViewException("Cannot create in-app position of close button is " + "missing Campaign-id:" + campaignPayload.campaignId);
        }
        // The cast relies on createCloseButton having set RelativeLayout params on this view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        switch (closeStyle.position) {
            case LEFT: {
                // For POP_UP the button is aligned to the pop-up's top-left corner and shifted by
                // the close style's left margin percentage minus 21 dp. At width 1080, density 3
                // and a 5% margin that is 54 - 63 = -9 px added to the existing left margin.
                if (campaignPayload.templateType.equals("POP_UP")) {
                    params.addRule(RelativeLayout.ALIGN_TOP, popUpView.getId());
                    params.addRule(RelativeLayout.ALIGN_LEFT, popUpView.getId());
                    params.leftMargin = (int) (params.leftMargin + (transformViewDimension(closeStyle.margin.left, parentViewDimensions.width) - CLOSE_BUTTON_MARGIN * densityScale));
                } else if ("EMBEDDED".equals(campaignPayload.templateType)) {
                    params.addRule(RelativeLayout.ALIGN_TOP, popUpView.getId());
                    params.addRule(RelativeLayout.ALIGN_LEFT, popUpView.getId());
                } else {
                    // Any other template type pins the button to the parent's left edge; when the
                    // navigation-bar opt-out flag is set, the top margin is set to the status bar
                    // height.
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    if (SdkConfig.getConfig().isNavBarOptedOut) {
                        params.topMargin = statusBarHeight;
                    }
                }
                break;
            }
            case RIGHT: {
                if (campaignPayload.templateType.equals("POP_UP")) {
                    // Mirrors the left case, using the right margin percentage and the right
                    // edges.
                    params.rightMargin = (int) (params.rightMargin + (transformViewDimension(closeStyle.margin.right, parentViewDimensions.width) - CLOSE_BUTTON_MARGIN * densityScale));
                    params.addRule(RelativeLayout.ALIGN_TOP, popUpView.getId());
                    params.addRule(RelativeLayout.ALIGN_RIGHT, popUpView.getId());
                }else if ("EMBEDDED".equals(campaignPayload.templateType)) {
                    params.addRule(RelativeLayout.ALIGN_TOP, popUpView.getId());
                    params.addRule(RelativeLayout.ALIGN_RIGHT, popUpView.getId());
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    if (SdkConfig.getConfig().isNavBarOptedOut) {
                        params.topMargin = statusBarHeight;
                    }
                }
                break;
            }
        }
        // For POP_UP the button is raised by 21 dp, 63 px at density 3; since the button is 42 dp
        // tall it straddles the pop-up's top edge.
        if (campaignPayload.templateType.equals("POP_UP")) { // 팝업의 닫기 버튼을 위쪽으로 이동
            params.topMargin = params.topMargin - (int) (CLOSE_BUTTON_MARGIN * densityScale);
        }
        // Setting the params again applies the rules and margins added above.
        view.setLayoutParams(params);
    }

    /**
     * CloseButton Style : SIZE & Margin
     * 이 메서드는 닫기 버튼을 만들고 반환합니다.
     *
     * @param viewDimensions {@link ViewDimension}
     * @return {@link View}
     */
    private View createCloseButton(InAppWidget inAppWidget, ViewDimension viewDimensions) {
        Logger.v(TAG + " createCloseButton() : Will create close button. " + inAppWidget);
        // 닫기 LAYOUT 이미지 설정
        Bitmap bitmap = imageManager.getImageFromUrl(context, inAppWidget.component.content, campaignPayload.campaignId);
        // 이미지를 얻지 못하면 기본 닫기 이미지를 사용한다.
        if (bitmap == null) {
            int imageResource = context.getResources().getIdentifier("moe_close", "drawable", context.getPackageName());
            bitmap = BitmapFactory.decodeResource(context.getResources(), imageResource);
        }
        ImageView imageView = new ImageView(context);
        //@@@@@@@@@@@@@@ 닫기 버튼 SIZE 조정 @@@@@@@@@@@@
        int viewSize = (int) (CLOSE_BUTTON_SIZE * densityScale);
        // Width is always 42 dp; height is 42 dp capped at the container height passed in.
        ViewDimension buttonDimensions = new ViewDimension(viewSize, Math.min(viewSize, viewDimensions.height));
        // close-button 이미지 크기
        boolean isEmbedded = campaignPayload.templateType.equals("EMBEDDED");
        // The icon is scaled to a square of 16 dp for EMBEDDED and 24 dp otherwise, which is 48 or
        // 72 px at density 3.
        float imageSize = isEmbedded ? CLOSE_BUTTON_IMAGE_SIZE_NUDGE : CLOSE_BUTTON_IMAGE_SIZE;
        int buttonSize = (int) (imageSize * densityScale);
        Bitmap scaledBitmap = getScaledBitmap(bitmap, new ViewDimension(buttonSize, buttonSize));
        imageView.setImageBitmap(scaledBitmap);
        // (close-button) 이미지를 컨테이너로 추가하기 위한 설정
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonDimensions.width, buttonDimensions.height);
        // 패딩 설정
        Spacing spacing;
        // EMBEDDED uses a 14 dp inset on two sides instead of the uniform 6 dp padding; with the
        // uniform padding at density 3, 18 + 72 + 18 = 108 px of the 126 px box is used.
        if (isEmbedded) {
            int margin = (int) (14 * densityScale);
            spacing = new Spacing(margin, 0, 0, margin);
        } else {
            int padding = (int) (CLOSE_BUTTON_PADDING * densityScale);
            spacing = new Spacing(padding, padding, padding, padding);
        }
        imageView.setPadding(spacing.left, spacing.top, spacing.right, spacing.bottom);
        imageView.setLayoutParams(params);
        imageView.setClickable(true);
        // Action LINK SET
        addAction(imageView, inAppWidget.actions);

        return imageView;

    }

    /**
     * popUp Dimensions 조정 및 마진 처리 기능
     *
     * @param popUpContainer InAppContainer
     * @return Popupview
     * @throws CouldNotCreateViewException 컨테이너를 만들 수 없는 경우
     * @throws ImageNotFoundException    이미지를 사용할 수 없는 경우
     */
    private View createPopUp(InAppContainer popUpContainer) throws CouldNotCreateViewException, ImageNotFoundException {
        // The pop-up is a RelativeLayout wrapping the LinearLayout from createContainer, so it can
        // hold a background image layered under the content.
        RelativeLayout popUpLayout = new RelativeLayout(context);
        // Must be set before createContainer, so that call recognises this container and leaves
        // its margin, padding and style to the wrapper built here.
        popUpId = popUpContainer.id;
        View container = createContainer(popUpContainer);
        if (container == null) {
            throw new CouldNotCreateViewException("One of the container/widget creation wasn't " + "successful cannot create view further");
        }
        // 컨테이너에 대한 Layout Set
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margin스타일 설정
        addMarginToLayout(params, popUpContainer.style);

        popUpLayout.setLayoutParams(params);

        // Width comes from the style percentage, but height is the measured height of the already
        // built content, so a background image laid out with these dimensions matches the
        // content's height.
        ViewDimension computedDimension = getViewDimensionsFromPercentage(popUpContainer.style);

        ViewDimension viewDimensions = new ViewDimension(computedDimension.width, getUnspecifiedViewDimension(container).height);
        Logger.v(TAG + " createPopUp() : Pop up view Dimensions: " + viewDimensions);
        // Styled before the content is added, so any background image becomes the first child and
        // draws beneath the content.
        styleContainer(popUpLayout, (ContainerStyle) popUpContainer.style, viewDimensions);
        // 여기서 container view는 container 설정이 들어감
        popUpLayout.addView(container);
        // 팝업을 부모 중앙에 배열
        alignContainer(popUpLayout, campaignPayload.alignment);
        // alignCloseButton anchors its rules to this id through popUpView.
        popUpLayout.setId(12345);
        return popUpLayout;
    }

    // 컨테이너를 세로, 가로 중앙에 정렬
    private void alignContainer(View container, final TemplateAlignment align) {
        // Rules are added to the view's existing RelativeLayout params, so the caller must have
        // set those params first.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL); // 가로 중앙정렬

        container.setLayoutParams(params);
    }

    /**
     * 주어진 일반 컨테이너는 layout와 container를 추가적으로 설정
     *
     * @param container  InAppContainer
     * @return 생성된 내부 컨테이너
     * @throws CouldNotCreateViewException 자식 위젯 또는 컨테이너를 만들 수 없는 경우
     * @throws ImageNotFoundException    이미지를 사용할 수 없는 경우
     */
    private View createContainer(InAppContainer container) throws CouldNotCreateViewException, ImageNotFoundException {
        // Children are built in list order into a LinearLayout, recursing for nested containers,
        // so the view tree mirrors the payload tree.
        LinearLayout containerLayout = new LinearLayout(context);
        switch (container.orientation) {
            case VERTICAL: {
                containerLayout.setOrientation(LinearLayout.VERTICAL);
                break;
            }
            case HORIZONTAL: {
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Horizontal rows centre their children horizontally here; children of vertical
                // containers are centred through setLayoutGravity instead.
                containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            }
        }
        // 참고 - 컨테이너의 자식 들은 컨테이너 형태 일수 도 있다.
        View childView = null;
        // Hidden widgets and containers are skipped with continue, so they add neither a view nor
        // an error.
        for (Widget widget : container.widgets) {
            switch (widget.type) {
                case WIDGET: {
                    InAppWidget inAppWidget = (InAppWidget) widget.inAppWidget;
                    if (!inAppWidget.component.style.display) {
                        Logger.v(TAG + " createContainer() : Display type of widget is false. Will not create widget. " + inAppWidget);
                        continue;
                    }
                    childView = createWidget(inAppWidget, container.orientation);
                    break;
                }
                case CONTAINER: {
                    InAppContainer inAppContainer = (InAppContainer) widget.inAppWidget;
                    if (!inAppContainer.style.display) {
                        Logger.v(TAG + " createContainer() : Display type of container is false. Will not create container. " + inAppContainer);
                        continue;
                    }
                    childView = createContainer(inAppContainer);
                    break;
                }
            }
            if (childView == null) {
                throw new CouldNotCreateViewException("One of the container/widget creation wasn't " + "successful cannot create view further");
            }
            containerLayout.addView(childView);
        }
        // Dimension check
        Logger.v(TAG + " createContainer() : " + container.style);
        // Sets RelativeLayout params with the percentage width and the larger of percentage and
        // measured height; the cast a few lines below depends on those params.
        setViewDimensionsPopUp(containerLayout, container.style);

        // 팝업 컨테이너가 아닌 경우에만 마진, 패딩, 스타일 적용
        if (popUpId != container.id) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            addMarginToLayout(params, container.style);
            containerLayout.setLayoutParams(params);
            Spacing spacing = transformPadding(container.style.padding);
            containerLayout.setPadding(spacing.left, spacing.top, spacing.right, spacing.bottom);
            styleContainer(containerLayout, (ContainerStyle) container.style);
        }
        // 컨테이너에 변경 될 된 새로운 ID값 추가
        containerLayout.setId(container.id + CONTAINER_BASE_ID);
        return containerLayout;
    }
    private void setViewDimensionsPopUp(View containerLayout, InAppStyle style) {
        // The view is measured unconstrained after its children are added, so the measured height
        // includes them. Example: a 30% height on a 2000 px screen gives 600 against a measured
        // 750, so 750 is used; width is always the percentage width.
        ViewDimension campaignDimensions = getViewDimensionsFromPercentage(style);
        Logger.v(TAG + " setViewDimensionsPopUp() : Campaign Dimension " + campaignDimensions);

        ViewDimension computedDimensions = getUnspecifiedViewDimension(containerLayout);
        Logger.v(TAG + " setViewDimensionsPopUp() : Computed dimension: " + computedDimensions);

        campaignDimensions.height = Math.max(campaignDimensions.height, computedDimensions.height);
        containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(campaignDimensions.width, campaignDimensions.height));
    }
    /**
     * 이 메소드는 위젯 스타일에 따라 처리 할 보기 유형을받습니다.
     *
     * @param inAppWidget {@link InAppWidget}
     * @return {@link View}
     * @throws ImageNotFoundException    이미지를 사용할 수 없는 경우
     * @throws CouldNotCreateViewException 알 수 없는 보기 유형인 경우
     */
    private View createWidget(InAppWidget inAppWidget, Orientation orientation) throws ImageNotFoundException, CouldNotCreateViewException {
        // Stays null when the view type matches none of the four cases, which then fails the build
        // below.
        View toReturn = null;
        Logger.v(TAG + " createWidget() : Creating widget: " + inAppWidget);
        switch (inAppWidget.viewType) {
            case TEXT: {
                // createTextView()
                toReturn = createTextView(inAppWidget, orientation);
                break;
            }
            case IMAGE: {
                // createImageView()
                toReturn = createImageView(inAppWidget, orientation);
                break;
            }
            case BUTTON: {
                // createButton()
                toReturn = createButton(inAppWidget, orientation);
                break;
            }
            case RATING: {
                // createRatingBar()
                toReturn = createRatingBar(inAppWidget, orientation);
                break;
            }
        }
        if (toReturn == null) {
            throw new CouldNotCreateViewException("View type not recognised. Type " + inAppWidget.viewType);
        }
        // inapp 위젯에 id 값 추가
        toReturn.setId(inAppWidget.id + WIDGET_BASE_ID);
        // inapp 위젯에 클릭 가능하도록 추가
        toReturn.setClickable(true);
        // 위젯 생성 후 Link 클릭 추가
        addAction(toReturn, inAppWidget.actions);
        return toReturn;
    }

    /**
     * 제공된 위젯 스타일에 따라 TextView 인스턴스를 생성하고 설정합니다.
     *
     * @param inAppWidget {@link InAppWidget}
     * @return {@link TextView}
     */
    private TextView createTextView(InAppWidget inAppWidget, Orientation orientation) {
        Logger.v(TAG + " createTextView() : Will create text widget: " + inAppWidget);
        // The font size goes to setTextSize in its default unit, scaled pixels.
        TextView textView = new TextView(context);

        setTextContent(textView, inAppWidget.component);
        TextStyle textStyle = (TextStyle) inAppWidget.component.style;
        textView.setTextSize(textStyle.font.size);

        if (textStyle.font.color != null) {
            textView.setTextColor(getColor(textStyle.font.color));
        }
        // The font is looked up by name among the app's font resources; getIdentifier returns 0
        // when no such font exists, leaving the default typeface.
        int fontId = context.getResources().getIdentifier(textStyle.font.name, "font", context.getPackageName());
        if (fontId > 0) {
            textView.setTypeface(ResourcesCompat.getFont(context, fontId));
        }

        ViewDimension textViewDimensions = getViewDimensionsFromPercentage(inAppWidget.component.style);
        Logger.v(TAG + " createTextView() : Campaign Dimension: " + textViewDimensions);

        // Height is always wrap-content here; only the percentage width from the style is kept.
        textViewDimensions.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        Spacing spacing = transformPadding(textStyle.padding);
        Logger.v(TAG + " createTextView() : Padding: " + spacing);
        textView.setPadding(spacing.left, spacing.top, spacing.right, spacing.bottom);

        Logger.v(TAG + " createTextView() : Final Dimensions: " + textViewDimensions);

        // 레이아웃 파라메터 설정 (text-dimension 조절)
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(textViewDimensions.width, textViewDimensions.height);
        setLayoutGravity(layoutParams, orientation);

        spacing = transformMargin(textStyle.margin);
        layoutParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom);
        textView.setLayoutParams(layoutParams);
        // text-content drawable 추가
        GradientDrawable drawable = new GradientDrawable();
        if (textStyle.background != null) {
            if (textStyle.background.color != null) {
            drawable.setColor(getColor(textStyle.background.color));
            }
        }
        if (textStyle.border != null) {
            getBorder(textStyle.border, drawable);
        }
        applyBackgroundToView(textView, drawable);
        // '텍스트 정렬' 센터 지정
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * @param inAppWidget {@link InAppWidget}
     * @param orientation {@link Orientation} 수직 또는 수평 방향
     * @return ImageView를 포함하는 {@link LinearLayout}
     * @throws ImageNotFoundException 이미지를 가져올 수 없는 경우
     */
    private LinearLayout createImageView(InAppWidget inAppWidget, Orientation orientation) throws ImageNotFoundException {
        // Returns a LinearLayout wrapping the ImageView so the border is drawn on the wrapper,
        // with the image inset by the border width.
        Logger.v(TAG + " createImageView() : Will create this widget: " + inAppWidget);
        ImageStyle imageStyle = (ImageStyle) inAppWidget.component.style;

        // A GIF without GIF support throws UnsupportedOperationException, which createInApp
        // records as a missing GIF library stat.
        if (InAppUtils.isGif(inAppWidget.component.content) && !InAppUtils.hasGifSupport()) {
            Logger.e(TAG + " createImageView() : Image is of gif type, gif dependency not add");
            throw new UnsupportedOperationException("library not support gif not added.");
        }

        ImageView imageView = new ImageView(context);
        if (InAppUtils.isGif(inAppWidget.component.content)) {
            // 이미지 URL로 부터 GIF 가져오기 시도
            final File gifFile = imageManager.getGifFromUrl(inAppWidget.component.content, campaignPayload.campaignId);
            // A null or nonexistent file fails the build with ImageNotFoundException.
            if (gifFile == null || !(gifFile.exists())) {
                throw new ImageNotFoundException("Gif Download failure");
            }

            Logger.v(TAG + " createImageView() : Real dimensions: " + new ViewDimension((int) imageStyle.realWidth, (int) imageStyle.realHeight));

            ViewDimension computedDimension = getViewDimensionsFromPercentage(imageStyle);
            Logger.v(TAG + " createImageView() : Campaign Dimension: " + computedDimension);

            // 너비당 높이 비율 유지
            computedDimension.height = (int) ((imageStyle.realHeight * computedDimension.width) / imageStyle.realWidth);
            Logger.v(TAG + " createImageView() : Final Dimensions: " + computedDimension);

            imageView.setLayoutParams(new LinearLayout.LayoutParams(computedDimension.width, computedDimension.height));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Glide's into has to run on the main thread, so the load is posted to the main
            // looper; the view is returned before the GIF is loaded.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(context).asGif().load(gifFile).fitCenter().into(imageView);
                }
            });
        } else {
            // 이미지 URL로 부터 이미지를 얻어오도록 시도
            Bitmap bitmap = imageManager.getImageFromUrl(context, inAppWidget.component.content, campaignPayload.campaignId);
            // 이미지 URL로 부터 이미지 획득이 실패 한 경우
            if (bitmap == null) {
                throw new ImageNotFoundException("Image Download failure");
            }
            ViewDimension computedDimensions = getViewDimensionsFromPercentage(inAppWidget.component.style);
            Logger.v(TAG + " createImageView() : Campaign Dimensions: " + computedDimensions);

            ViewDimension imageDimensions = new ViewDimension(bitmap.getWidth(), bitmap.getHeight());
            Logger.v(TAG + " createImageView() : Image dimensions: " + imageDimensions);

            // 높이 조정
            computedDimensions.height = (computedDimensions.width * imageDimensions.height) / imageDimensions.width;
            Logger.v(TAG + " createImageView() : Final dimensions: " + computedDimensions);

            imageView.setLayoutParams(new LinearLayout.LayoutParams(computedDimensions.width, computedDimensions.height));
            // The bitmap is rescaled to exactly the view size set in the params above.
            Bitmap scaledBitmap = getScaledBitmap(bitmap, computedDimensions);
            imageView.setImageBitmap(scaledBitmap);
        }
        Spacing spacing = transformPadding(imageStyle.padding);
        imageView.setPadding(spacing.left, spacing.top, spacing.right, spacing.bottom);

        LinearLayout containerLayout = new LinearLayout(context);
        // The wrapper copies the image view's width and height from its params; margin and gravity
        // go on the wrapper, not on the image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
        spacing = transformMargin(imageStyle.margin);// transform the margin
        layoutParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom);
        setLayoutGravity(layoutParams, orientation);
        containerLayout.setLayoutParams(layoutParams); // 레이아웃 설정

        // The border width in dp becomes padding in px on every side, so the stroke drawn on the
        // wrapper does not cover the image: 2 dp at density 3 gives 6 px.
        int borderPadding = 0;
        if (imageStyle.border != null) {
            borderPadding = transformToPx(imageStyle.border.width);
        }
        containerLayout.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
        if (imageStyle.border != null) {
            GradientDrawable drawable = getBorder(imageStyle.border);
            applyBackgroundToView(containerLayout, drawable);
        }

        containerLayout.addView(imageView);
        return containerLayout;
    }

    /**
     * 지정된 {@link InAppWidget}를 기반으로 정확하게 필요한 치수로 빌드 된 버튼을 만들거나 반환합니다.
      * @param inAppWidget
     * @param orientation
     * @return {@link Button}
     */
    private Button createButton(InAppWidget inAppWidget, Orientation orientation) {
        Logger.v(TAG + " createButton() : Will create button widget " + inAppWidget);
        // Built like the text view, except that its height can be raised to a minimum.
        Button button = new Button(context);
        setTextContent(button, inAppWidget.component);

        ButtonStyle buttonStyle = (ButtonStyle) inAppWidget.component.style;
        Logger.v(TAG + " createButton() : Style: " + buttonStyle);

        button.setTextSize(buttonStyle.font.size); // font size

        if (buttonStyle.font.color != null) {
            button.setTextColor(getColor(buttonStyle.font.color)); //font color
        }
        int fontId = context.getResources().getIdentifier(buttonStyle.font.name, "font", context.getPackageName());
        // font name
        if (fontId > 0) {
            button.setTypeface(ResourcesCompat.getFont(context, fontId));
        }

        ViewDimension computedDimension = getViewDimensionsFromPercentage(inAppWidget.component.style);
        Logger.v(TAG + " createButton() : Campaign Dimension: " + computedDimension);

        Spacing spacing = transformPadding(buttonStyle.padding);
        Logger.v(TAG + " createButton() : Padding: " + spacing);

        button.setPadding(spacing.left, spacing.top, spacing.right, spacing.bottom);

        // Measured after text and padding are set, so the measured height reflects both.
        ViewDimension calculatedDimensions = getUnspecifiedViewDimension(button);
        Logger.v(TAG + " createButton() : Calculated Dimensions: " + calculatedDimensions);

        int minHeight = transformToPx(buttonStyle.minHeight);
        Logger.v(TAG + " createButton() : Minimum height for widget: " + minHeight);
        // The minimum replaces the percentage height only when it exceeds the measured height: 48
        // dp at density 3 is 144 px against a measured 120 px, giving 144. Otherwise the
        // percentage height, possibly WRAP_CONTENT, is kept.
        if (minHeight > calculatedDimensions.height) {
            computedDimension.height = minHeight;
        }
        Logger.v(TAG + " createButton() : Final Dimensions: " + computedDimension);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(computedDimension.width, computedDimension.height);
        setLayoutGravity(layoutParams, orientation);
        spacing = transformMargin(buttonStyle.margin);
        layoutParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom);
        button.setLayoutParams(layoutParams);
        // button drawable 추가
        GradientDrawable drawable = new GradientDrawable();
        if (buttonStyle.background != null) {
            if (buttonStyle.background.color != null) {
            drawable.setColor(getColor(buttonStyle.background.color));
            }
        }
        if (buttonStyle.border != null) {
            getBorder(buttonStyle.border, drawable);
        }
        applyBackgroundToView(button, drawable);
        // '버튼 텍스트 정렬' 센터 지정
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * Rating Bar View 생성
     *
     * @param inAppWidget {@link InAppWidget}
     * @param orientation {@link Orientation} 수직 또는 수평 방향
     * @return {@link MoERatingBar}
     */
    private MoERatingBar createRatingBar(InAppWidget inAppWidget, Orientation orientation) {
        Logger.v(TAG + " createRatingBar() : Will create rating widget: " + inAppWidget);
        MoERatingBar ratingBar = new MoERatingBar(context);
        // Not an indicator, so the user can change the rating by touch.
        ratingBar.setIsIndicator(false);
        RatingStyle ratingStyle = (RatingStyle) inAppWidget.component.style;
        ratingBar.setNumStars(ratingStyle.numberOfStars);
        // Half steps allow values such as 3.5; otherwise only whole stars can be chosen.
        if (ratingStyle.isHalfStepAllowed) {
            ratingBar.setStepSize(0.5f);
        } else {
            ratingBar.setStepSize(1f);
        }
        ratingBar.setColor(getColor(ratingStyle.color));
        int width = getViewDimensionsFromPercentage(ratingStyle).width;
        // Height is the style's real height in dp times density rather than a percentage, while
        // width is a percentage of device width.
        int height = (int) (ratingStyle.realHeight * densityScale);
        ViewDimension computedDimensions = new ViewDimension(width, height);
        Logger.v(TAG + " createRatingBar() : Campaign dimensions: " + computedDimensions);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(computedDimensions.width, computedDimensions.height);
        setLayoutGravity(layoutParams, orientation);

        Spacing spacing = transformMargin(ratingStyle.margin);
        layoutParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom);
        ratingBar.setLayoutParams(layoutParams);

        // Only a border is applied; unlike the text and button builders, no background fill color
        // is set.
        GradientDrawable drawable = new GradientDrawable();
        if (ratingStyle.border != null) {
            getBorder(ratingStyle.border, drawable);
        }
        applyBackgroundToView(ratingBar, drawable);
        return ratingBar;
    }
    // 뷰에 배경 드로어블 적용
    private void applyBackgroundToView(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Returns a new drawable that carries only corner radius and stroke.
     */
    private GradientDrawable getBorder(Border border) {
        GradientDrawable drawable = new GradientDrawable();
        return getBorder(border, drawable);
    }
    // Border Size 적용
    private GradientDrawable getBorder(Border border, GradientDrawable drawable) {

        // Radius and stroke width are in dp and scaled by density; a zero radius leaves square
        // corners, and a stroke needs both a color and a non-zero width. A width of 2 at density 3
        // draws a 6 px stroke.
        if (border.radius != 0) {
            drawable.setCornerRadius((float) border.radius * densityScale);
        }
        if (border.color != null && border.width != 0) {
            drawable.setStroke((int) (border.width * densityScale), getColor(border.color));
        }

        // The same drawable passed in is returned, so callers may ignore the return value.
        return drawable;
    }

    /**
     * 주어진 CallToAction(actionType)을 수신하고 onClickListener를 사용하여 뷰를 추가합니다.
     *
     * @param forView 이 actionType이 진행될 뷰
     * @param actions 클릭 시 실행할 {@link Action} 목록
     */
    private void addAction(View forView, final List<Action> actions) {
        // With no action list no listener is set, so the view can still be clickable but does
        // nothing when tapped.
        if (actions == null) {
            Logger.v(TAG + " addAction() : View does not have any actionType.");
            return;
        }
        Logger.v(TAG + " addAction() : Will try to execute actionType: " + actions);
        forView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The primary-widget click is logged before any action runs; a new ActionManager
                // is created for each click and the actions run in list order, each given the root
                // in-app view.
                markClickedIfRequired(view.getId());
                ActionManager actionManager = new ActionManager();
                for (Action action : actions) {
                    Logger.v(TAG + " onClick() : Will execute actionType: " + action);
                    actionManager.onActionPerformed(activity, inAppView, action, campaignPayload);
                }
            }
        });
    }

    /**
     * 클릭된 뷰가 주 위젯이면 클릭을 기록합니다.
     */
    private void markClickedIfRequired(int id) {
        // View ids carry the widget offset, so primary widget 3 matches view id 30003.
        if (campaignPayload.primaryWidget + WIDGET_BASE_ID == id) {
            InAppController.getInstance().logPrimaryWidgetClicked(context, campaignPayload.campaignId);
        }
    }

    /**
     * 주어진 비트맵을 지정된 크기로 조정합니다.
     *
     * @param bitmap     스케일로 변환 할 비트 맵
     * @param dimensions 비트 맵의 새 크기
     * @return 비율이 조정 된 새로운 비트 맵.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, ViewDimension dimensions) {
        // Scales with filtering to exactly the given size, ignoring the source aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, dimensions.width, dimensions.height, true);
    }

    // --------------------------------------------------
    // Helper Functions
    // --------------------------------------------------

    private void setTextContent(TextView textView, InAppComponent data) {
        // All-caps is switched off so button text keeps the case given in the payload.
        textView.setText(data.content);
        textView.setAllCaps(false);
    }

    private void addMarginToLayout(RelativeLayout.LayoutParams params, InAppStyle style) {
        // Horizontal margins are percentages of device width and vertical ones of device height; a
        // zero value gives 0 px directly.
        Margin margin = style.margin;
        params.leftMargin = (margin.left == 0) ? 0 : transformViewDimension(margin.left, parentViewDimensions.width);
        params.rightMargin = (margin.right == 0) ? 0 : transformViewDimension(margin.right, parentViewDimensions.width);
        params.topMargin = (margin.top == 0) ? 0 : transformViewDimension(margin.top, parentViewDimensions.height);
        params.bottomMargin = (margin.bottom == 0) ? 0 : transformViewDimension(margin.bottom, parentViewDimensions.height);
    }

    /**
     * 이 메소드는 제약 없이 측정한 뷰의 크기를 반환합니다.
     *
     * @param view 크기를 측정할 View
     * @return {@link ViewDimension}
     */
    private ViewDimension getUnspecifiedViewDimension(View view) {

        // UNSPECIFIED lets the view report the size its content wants, independent of the screen
        // or any parent constraint.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return new ViewDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * 스타일의 퍼센트 크기를 부모 뷰 크기 기준의 픽셀 크기로 변환합니다.
     *
     * @param style
     * @return
     */
    private ViewDimension getViewDimensionsFromPercentage(InAppStyle style) {
        // Width is a percentage of device width: 80 on a 1080 px screen gives 864 px.
        int width = transformViewDimension(style.width, parentViewDimensions.width);
        // A height of WRAP_CONTENT (-2) is passed through unscaled. Any later Math.max against a
        // measured height then picks the measured value.
        int height = (style.height == ViewGroup.LayoutParams.WRAP_CONTENT) ? ViewGroup.LayoutParams.WRAP_CONTENT : transformViewDimension(style.height, parentViewDimensions.height);
        return new ViewDimension(width, height);
    }

    private int transformViewDimension(double percent, int ofValue) {
        // The result is truncated toward zero: 33.3% of 1080 is 359.64, giving 359.
        return (int) (percent * ofValue / 100);
    }

    private void styleContainer(LinearLayout container, ContainerStyle containerStyle) {
        // 배경색 지정
        // popTemplate Background 색상값 추가 부분
        if (containerStyle.background != null) {
            // The color is set directly first; when a border exists, it is replaced below by a
            // drawable carrying the same color together with the border, because a later
            // background replaces the earlier one.
            if (containerStyle.background.color != null) {
            container.setBackgroundColor(getColor(containerStyle.background.color));
            }
        }
        // 컨테이너 border 추가
        if (containerStyle.border != null) {
            GradientDrawable drawable = getBorder(containerStyle.border);
            if (containerStyle.background != null) {
                if (containerStyle.background.color != null) {
                drawable.setColor(getColor(containerStyle.background.color));
                }
            }
            applyBackgroundToView(container, drawable);
        }
    }

    // 팝업 컨테이너의 배경 및 테두리 설정 메소드
    private void styleContainer(RelativeLayout container, ContainerStyle containerStyle, ViewDimension viewDimensions) throws ImageNotFoundException {

        // With no background object nothing is applied here, not even the border.
        if (containerStyle.background == null) {
            return;
        }
        int borderWidth = 0;
        if (containerStyle.border != null) {
            // The border width is truncated to whole dp before scaling: 2.5 becomes 2 and, at
            // density 3, 6 px.
            borderWidth = (int) ((int) containerStyle.border.width * densityScale);
        }
        // Each padding value is increased by the border width so content stays inside the stroke:
        // 10 px padding with a 6 px border becomes 16 px.
        if (borderWidth != 0) {
            Spacing padding = new Spacing(container.getPaddingLeft(), container.getPaddingRight(), container.getPaddingTop(), container.getPaddingBottom());
            container.setPadding(padding.left + borderWidth, padding.top + borderWidth, padding.right + borderWidth, padding.bottom + borderWidth);
        }
        // 배경 이미지 (또는 GIF) 설치
        if (containerStyle.background.content != null) {
            // popTemplate Background 이미지 추가 부분
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(viewDimensions.width, viewDimensions.height));
            if (InAppUtils.isGif(containerStyle.background.content)) {
                final File gifFile = imageManager.getGifFromUrl(containerStyle.background.content, campaignPayload.campaignId);
                if (gifFile == null || !(gifFile.exists())) {
                    throw new ImageNotFoundException("Gif Download failure");
                }
                // The Glide load is posted to the controller's main-thread handler, so the GIF
                // appears only after this method returns.
                InAppController.getInstance().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context).asGif().load(gifFile).centerCrop().into(imageView);
                    }
                });
            } else {
                Bitmap bitmap = imageManager.getImageFromUrl(context, containerStyle.background.content, campaignPayload.campaignId);
                if (bitmap == null) {
                    throw new ImageNotFoundException("Image Download failure");
                }
                imageView.setImageBitmap(bitmap);
                // FIT_XY stretches the bitmap to the view size without keeping its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            container.addView(imageView);
        }
        // 배경색 및 테두리 설치
        GradientDrawable drawable = new GradientDrawable();
        if (containerStyle.background.color != null) {
            drawable.setColor(getColor(containerStyle.background.color));
        }
        if (containerStyle.border != null) {
            getBorder(containerStyle.border, drawable);
        }
        applyBackgroundToView(container, drawable);
    }

    private void handleBackPress(View inAppView) {
        // The view is made focusable in touch mode and given focus so key events reach its
        // listener.
        inAppView.setFocusableInTouchMode(true);
        inAppView.requestFocus();
        inAppView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled; the matching key-up and every other key return false
                // and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 하드웨어 back 키 이벤트
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            Logger.v(TAG + " handleBackPress() : on back button pressed");
                            // For cancellable campaigns the exit animation is set, the view is
                            // removed, the controller is told about the dismissal, and the event
                            // is consumed. A non-cancellable in-app stays, and the event is
                            // consumed too.
                            if (campaignPayload.isCancellable) {
                                ContainerStyle style = (ContainerStyle) campaignPayload.primaryContainer.style;
                                com.moengage.inapp.model.Animation animation = style.animation;
                                if (null != animation && animation.exit != -1) {
                                    Animation exitAnimation = AnimationUtils.loadAnimation(context, animation.exit);
                                    exitAnimation.setFillAfter(true);
                                    inAppView.setAnimation(exitAnimation);
                                }
                                ((ViewGroup) v.getParent()).removeView(v);
                                InAppController.getInstance().handleDismiss(campaignPayload);
                                return true;
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private int getColor(Color color) {
        // Alpha is a fraction scaled to 0-255 and rounded, so 0.5 gives 128; red, green and blue
        // are passed as given.
        return android.graphics.Color.argb((int) (color.alpha * 255 + 0.5f), color.red, color.green, color.blue);
    }

    private Spacing transformPadding(Padding padding) {
        // Same percentage rules as margins: horizontal sides against device width, vertical sides
        // against device height, zero kept at 0 px.
        Spacing spacing = new Spacing(
                (padding.left == 0) ? 0 : transformViewDimension(padding.left, parentViewDimensions.width),
                (padding.right == 0) ? 0 : transformViewDimension(padding.right, parentViewDimensions.width),
                (padding.top == 0) ? 0 : transformViewDimension(padding.top, parentViewDimensions.height),
                (padding.bottom == 0) ? 0 : transformViewDimension(padding.bottom, parentViewDimensions.height)
        );
        Logger.v(TAG + " transformPadding() : Padding: " + spacing);
        return spacing;
    }

    private Spacing transformMargin(Margin margin) {
        Spacing spacing = new Spacing((margin.left == 0) ? 0 : transformViewDimension(margin.left, parentViewDimensions.width),
                (margin.right == 0) ? 0 : transformViewDimension(margin.right, parentViewDimensions.width),
                (margin.top == 0) ? 0 : transformViewDimension(margin.top, parentViewDimensions.height),
                (margin.bottom == 0) ? 0 : transformViewDimension(margin.bottom, parentViewDimensions.height)
        );
        Logger.v(TAG + " transformMargin() : Margin: " + spacing);
        return spacing;
    }

    private int transformToPx(double height) {
        Resources r = activity.getResources();
        // Converts dp to px with the display metrics: 48 at density 2.75 gives 132.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) height, r.getDisplayMetrics());
    }

    private void setLayoutGravity(LinearLayout.LayoutParams layoutParams, Orientation orientation) {
        // Only children of vertical layouts are centred horizontally here; horizontal layouts set
        // gravity on the container in createContainer.
        if (Orientation.VERTICAL == orientation) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
    }
}
