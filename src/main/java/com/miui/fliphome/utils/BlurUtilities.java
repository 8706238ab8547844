/*
 * Applies blur to views by calling hidden View blur methods by name through ReflectUtils, and
 * combines those calls into presets for containers and single elements. Container presets set a
 * background blur mode, a radius and optional window-blur pass-through. Element presets set a view
 * blur mode, a rounded clip outline and two blend colors. The light or dark colors are chosen from
 * the application's night mode when the preset runs. Background blur support is read from a system
 * property once, at class initialization.
 */
package com.miui.fliphome.utils;

import android.content.res.Configuration;
import android.graphics.Outline;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.fliphome.FlipApplication;

public class BlurUtilities {
    private static final String TAG = "FlipLauncher.BlurUtilities";

    /**
     * Evaluated once during class initialization, so isBlurSupported does not see later changes to
     * the property.
     */
    private static final boolean IS_BACKGROUND_BLUR_SUPPORTED = isBackgroundBlurSupported();
    private static boolean IS_BACKGROUND_BLUR_ENABLED = false;

    public static final int CLEAR_BLUR = 0;
    public static final int DRAW_RECT_VIEW_AND_BLEND_WITH_BACKGROUND_BLUR = 1;

    public static final int NO_BLEND_DRAW_SELF = 0;
    public static final int SAVE_LAYER_FOR_CHILD_BLUR_AND_BLEND = 1;
    public static final int LINEAR_LIGHT = 100;
    public static final int SRC_OVER = 3;
    public static final int LAB = 106;

    public static final int SHORTCUT_MENU_BLUR_COLOR_LIGHT = 0x66b4b4b4;
    public static final int SHORTCUT_MENU_BLUR_COLOR_DARK = 0xb3767676;
    public static final int APP_SYSTEM_SHORTCUT_MENU_BLUR_COLOR_LIGHT_TOP = 0xb3ffffff;
    public static final int APP_SYSTEM_SHORTCUT_MENU_BLUR_COLOR_LIGHT_BOTTOM = 0xff2ef200;
    public static final int APP_SYSTEM_SHORTCUT_MENU_BLUR_COLOR_DARK_TOP = 0xb3242424;
    public static final int APP_SYSTEM_SHORTCUT_MENU_BLUR_COLOR_DARK_BOTTOM = 0xff1fa600;
    public static final int OVERVIEW_BG_BLUR_COLOR_0 = 0xff6b6b6b;
    public static final int OVERVIEW_BG_BLUR_COLOR_1 = 0xff1ab300;

    public static void setViewBackgroundBlur(View view, int dampingPlaneEnum) {
        ReflectUtils.invoke(
                View.class,
                view,
                "setMiBackgroundBlurMode",
                void.class,
                new Class[]{int.class},
                new Object[]{dampingPlaneEnum}
        );
    }

    public static void setViewBlur(View view, int blurMode) {
        ReflectUtils.invoke(
                View.class,
                view,
                "setMiViewBlurMode",
                void.class,
                new Class[]{int.class},
                new Object[]{blurMode}
        );
    }

    /**
     * Radii outside 0..200 are logged and no reflective call is made. Both 0 and 200 are accepted.
     */
    public static void setBlurRadius(View view, int radius) {
        if (radius < 0 || radius > 200) {
            Log.e(TAG, "setMiBackgroundBlurRadius error radius is " + radius + " "
                    + view.getClass().getName() + " hashcode " + view.hashCode());
        } else {
            ReflectUtils.invoke(
                    View.class,
                    view,
                    "setMiBackgroundBlurRadius",
                    void.class,
                    new Class[]{int.class},
                    new Object[]{radius}
            );
        }
    }

    public static void setPassWindowBlurEnable(View view, boolean value) {
        Log.d(TAG, "setViewBlur: " + " view " + view);
        ReflectUtils.invoke(
                View.class,
                view,
                "setPassWindowBlurEnabled",
                void.class,
                new Class[]{boolean.class},
                new Object[]{value}
        );
    }

    /**
     * Each call passes one color and mode to addMiBackgroundBlendColor. The presets call
     * resetBlurColor first when they need to start from no blend colors.
     */
    public static void setBlurColor(View view, int blendColor, int colorBlendMode) {
        ReflectUtils.invoke(
                View.class,
                view,
                "addMiBackgroundBlendColor",
                void.class,
                new Class[]{int.class, int.class},
                new Object[]{blendColor, colorBlendMode}
        );
    }

    public static void resetBlurColor(View view) {
        ReflectUtils.invoke(
                View.class,
                view,
                "clearMiBackgroundBlendColor",
                void.class,
                new Class[]{}
        );
    }

    /**
     * The outline reads the view's current width and height each time it is queried.
     */
    public static void setBlurRoundRect(View container, int radius) {
        container.setClipToOutline(true);
        container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(
                        /*left*/ 0, /*top*/ 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    /**
     * A radius of 0 is inside the range setBlurRadius accepts, so that reset step is applied.
     */
    public static void clearAllBlur(View view) {
        resetBlurColor(view);
        setViewBackgroundBlur(view, CLEAR_BLUR);
        setViewBlur(view, CLEAR_BLUR);
        setBlurRadius(view, 0);
        setPassWindowBlurEnable(view, false);
    }

    /**
     * blurRadius is used here as the clip corner radius, not passed to setBlurRadius. The bottom
     * color is added before the top one. When isContainer is true, the existing blend colors are
     * not cleared first.
     */
    public static void setElementBlur(View view, int blurMode, int blurRadius, boolean isContainer,
                                      int blurColorDarkBottom, int colorModeDarkBottom, int blurColorLightBottom, int colorModeLightBottom,
                                      int blurColorDarkTop, int colorModeDarkTop, int blurColorLightTop, int colorModeLightTop) {
        if(!isContainer){
            resetBlurColor(view);
        }
        setViewBlur(view, blurMode);
        setBlurRoundRect(view, blurRadius);
        if (isDarkMode()) {
            setBlurColor(view, blurColorDarkBottom, colorModeDarkBottom);
            setBlurColor(view, blurColorDarkTop, colorModeDarkTop);
        } else {
            setBlurColor(view, blurColorLightBottom, colorModeLightBottom);
            setBlurColor(view, blurColorLightTop, colorModeLightTop);
        }
    }

    /**
     * Reads night mode from the application configuration rather than from the view's context.
     */
    private static boolean isDarkMode() {
        return (FlipApplication.getInstance().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * When passWindowBlurEnable is false, the call is skipped rather than made with false.
     */
    public static void setContainerBlur(View container, int blurMode, boolean passWindowBlurEnable,
                                        int blurRadius, int blurColorDark, int colorModeDark, int blurColorLight,
                                        int colorModeLight) {
        resetBlurColor(container);
        setViewBackgroundBlur(container, blurMode);
        if (passWindowBlurEnable) {
            setPassWindowBlurEnable(container, true);
        }
        setBlurRadius(container, blurRadius);
        if (isDarkMode()) {
            setBlurColor(container, blurColorDark, colorModeDark);
        } else {
            setBlurColor(container, blurColorLight, colorModeLight);
        }
    }

    /**
     * Same as the colored overload but adds no blend color after the reset.
     */
    public static void setContainerBlur(View container, int blurMode, boolean passWindowBlurEnable,
                                        int blurRadius) {
        resetBlurColor(container);
        setViewBackgroundBlur(container, blurMode);
        if (passWindowBlurEnable) {
            setPassWindowBlurEnable(container, true);
        }
        setBlurRadius(container, blurRadius);
        Log.d(TAG, "setContainerBlur: Container=" + container
                + " BlurMode=" +
                blurMode
                + " BlurRadius=" + blurRadius);
    }

    /**
     * A null result also yields false through Boolean.TRUE.equals. Any exception is printed and
     * the method returns false.
     */
    public static boolean isBackgroundBlurSupported() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            return Boolean.TRUE.equals(
                    ReflectUtils.invokeObject(
                            systemPropertiesClass,
                            null,
                            "getBoolean",
                            boolean.class,
                            new Class[]{String.class, boolean.class},
                            "persist.sys.background_blur_supported",
                            false
                    )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isBlurSupported() {
        return IS_BACKGROUND_BLUR_SUPPORTED;
    }

    /**
     * Requires cached blur support, Utilities.isAboveLevel2 and a false DeviceConfig.isBeteOs, all
     * three together.
     */
    public static boolean isThreeLayerBlurSupported() {
        return isBlurSupported() && Utilities.isAboveLevel2() && !DeviceConfig.INSTANCE.isBeteOs();
    }
}
