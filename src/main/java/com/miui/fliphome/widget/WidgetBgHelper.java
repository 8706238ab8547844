/*
 * Works out and applies the backgrounds of widget cards: either a blur stack of blend colors or a
 * plain color. The choice depends on whether the home desk is showing, whether the foreground app
 * is full screen, the app's navigation bar color, night mode and a color sampled from the
 * wallpaper. The IBackgroundStatus callbacks only update the volatile flags and schedule
 * mUpdateBgRunnable on the main executor; that runnable clears isUpdating and reports the flags to
 * the IBackgroundListener. The public updateBackground overloads take the views to restyle. Each
 * one builds a BackgroundState, sets up the container blur, pushes variables to the MAML views and
 * animates every layout from the previously stored state. WallpaperHelper samples wallpaper colors
 * for two rotations off the main thread and posts the same runnable once it has them.
 */
package com.miui.fliphome.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;
import com.miui.fliphome.utils.BlurColorUtil;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.wallpaper.WallpaperColorChangedListener;
import com.miui.fliphome.widget.ui.WidgetFrameLayout;
import com.miui.fliphome.widget.ui.maml.FlipMaMlHostView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import miuix.animation.Folme;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewPropertyExt;

public class WidgetBgHelper implements IBackgroundStatus {

    /**
     * Shared by every translateBackground call and retargeted to whichever view is passed. It is
     * never started; its value is set directly through setCurrentFraction.
     */
    private ObjectAnimator mColorAnimator;
    private final String TAG = "WidgetBgHelper";
    /**
     * The flags are volatile so that the main-thread runnable sees the latest values written by
     * callbacks on other threads.
     */
    private volatile boolean isDesk;
    private volatile boolean isFullScreen;
    private volatile int appColor;
    /**
     * True from the moment an update is scheduled until mUpdateBgRunnable runs. While it is set,
     * app-color, full-screen, rotation and home-to-app callbacks only record their value and do
     * not reschedule, because the pending runnable reads the current flags when it runs.
     */
    private volatile boolean isUpdating;
    /**
     * Holds a Surface rotation value. After construction only 0 or 2 is stored, because
     * onRotationChanged ignores every other value.
     */
    private volatile int rotation;
    private volatile boolean isLauncherStopped = false;
    private final WallpaperHelper mWallpaperHelper;
    private final Context mContext;
    /**
     * Colors are resolved from resources once, in the constructor.
     */
    private BackgroundParams mBgParams;
    /**
     * The last state applied to the layouts; null until the first updateBackground(View, ...)
     * call. It is the starting point of blend animations and the source of the colors used by
     * translateBackground.
     */
    private BackgroundState mBackgroundState;
    private Runnable mUpdateBgRunnable;


    /**
     * Starts with desk and full screen off, reads the current navigation bar color and display
     * rotation, and registers WallpaperHelper for wallpaper color changes.
     */
    public WidgetBgHelper(IBackgroundListener listener) {
        mContext = FlipApplication.getInstance();
        isDesk = false;
        isFullScreen = false;
        appColor = getCurrentAppColor();
        rotation = mContext.getSystemService(WindowManager.class).getDefaultDisplay().getRotation();
        mWallpaperHelper = new WallpaperHelper();
        mBgParams = new BackgroundParams(mContext);
        // isUpdating is cleared before the listener is notified, so any change reported from here
        // on can schedule a new update. Note that isDark here always comes from the app color,
        // even when the desk is showing.
        mUpdateBgRunnable = () -> {

            isUpdating = false;
            listener.onUpdate(isDesk, isFullScreen, BlurColorUtil.isColorDark(appColor));
        };

    }

    /**
     * Asks the window manager service, through reflection, for getCurrentNavigationBarColor. A
     * null result falls back to Color.BLACK, which counts as dark.
     */
    private int getCurrentAppColor() {
        Object color = ReflectUtils.callObjectMethod(WindowManagerGlobal.getWindowManagerService(),
                int.class, "getCurrentNavigationBarColor", null);
        FLLog.i(TAG, "getCurrentAppColor() color: " + color);
        return color == null ? Color.BLACK : (int) color;
    }

    @Override
    public void onUiModeChanged() {
        // Does nothing until a first state has been applied; otherwise it updates without delay so
        // the night-mode colors change at once.
        if (mBackgroundState != null) {
            updateBackground(false);
        }
    }

    @Override
    public void onDeskChanged(boolean bool) {
        // Repeated values are ignored. Only entering the desk schedules an immediate update;
        // leaving it just records the flag.
        if (isDesk == bool) {
            return;
        }
        isDesk = bool;
        if (bool) {
            updateBackground(false);
        }
    }

    @Override
    public void onAppColorChanged(int color) {
        // A color of 0 is treated as "no color" and dropped. While the desk is showing, the color
        // is stored but no update is scheduled; the next app-side update will use it.
        if (appColor == color || color == 0) {
            return;
        }
        appColor = color;
        if (!isDesk && !isUpdating) {
            updateBackground(true);
        }
    }

    @Override
    public void onFullScreenChanged(boolean bool) {
        if (isFullScreen == bool) {
            return;
        }
        // The flag is stored even when no update is scheduled, so a pending or later update still
        // reads it.
        isFullScreen = bool;

        if (!isDesk && !isUpdating) {
            updateBackground(true);
        }
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Only rotations 0 and 2 (0° and 180°) are tracked; 90° and 270° leave the stored value
        // unchanged.
        if (rotation != 0 && rotation != 2) {
            return;
        }
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        // The update is skipped when both sampled wallpaper colors are equal, including when both
        // are null, because the background would look the same.
        if (isDesk && !isUpdating && !mWallpaperHelper.isSameColorOfRotations()) {
            updateBackground(false);
        }
    }

    @Override
    public void onHomeToApp() {
        // If an update is already pending it will read the current flags, so no second one is
        // queued.
        if (isUpdating) {
            return;
        }
        updateBackground(true);
    }

    @Override
    public void onRecycled() {
        // Removes the pending update, drops the runnable and unregisters the wallpaper listener.
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mUpdateBgRunnable);
        mUpdateBgRunnable = null;
        mWallpaperHelper.recycle();
    }

    private void updateBackground(boolean isDelay) {
        isUpdating = true;

        // Removing any pending run before reposting collapses a burst of changes into a single
        // callback. App-side changes wait 300 ms; desk, rotation and ui-mode changes use 0 ms.
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mUpdateBgRunnable);
        Executors.MAIN_EXECUTOR.executeDelay(mUpdateBgRunnable, isDelay ? 300 : 0);
    }

    /**
     * Restyles the layouts for the current flags. A null mamlViews returns early, but an empty
     * list is accepted. The dark test uses night mode on the desk and the app color otherwise.
     */
    public void updateBackground(View viewGroup, List<FrameLayout> layoutList,
                                 List<View> mamlViews, int unFocusPosition) {
        if (layoutList == null || layoutList.isEmpty() || mamlViews == null) {
            return;
        }
        boolean isBlur = BlurColorUtil.isSupportBlur(mContext);
        double blurType = getDeskTopPureBlur(isBlur);
        BackgroundState state = new BackgroundState();
        state.isBlur = isBlur;
        FLLog.i(TAG, "update() isDesk: " + isDesk + " isBlur:" + isBlur + " isFull: " + isFullScreen + " color: " + appColor + " unFocusPosition: " + unFocusPosition + " mamlview size: " + mamlViews.size());
        boolean isNightMode = (mContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean isDark = isDesk ? isNightMode
                : BlurColorUtil.isColorDark(appColor);
        state.mamlTextColor = isDark ? BackgroundParams.MAML_TEXT_COLOR_WHITE
                : BackgroundParams.MAML_TEXT_COLOR_BLACK;

        if (isBlur) {
            if (isDesk) {
                setBlurStateOfHome(state, isDark);
            } else {
                setDefaultBlurState(state);
            }
        } else {
            // Without blur, a full-screen app follows night mode rather than its navigation bar
            // color; a half-screen app and the desk keep isDark.
            boolean isAppDark = isFullScreen ? isNightMode : isDark;
            setSolidColorState(state, isAppDark);
        }
        // Blur mode 1 with the default radius lets the container blur what is behind it; mode 0
        // turns that blur off on the non-blur path.
        if (state.isBlur) {
            BlurColorUtil.setBackgroundBlurMode(viewGroup, 1);
            BlurColorUtil.setBackgroundBlurRadius(viewGroup, BackgroundParams.BlUR_RADIUS_DEFAULT);
            BlurColorUtil.setPassWindowBlurEnable(viewGroup, true);
        } else {
            BlurColorUtil.setBackgroundBlurMode(viewGroup, 0);
        }
        refreshMamlParams(mamlViews, blurType, state.mamlTextColor);
        for (int i = 0; i < layoutList.size(); i++) {
            View v = layoutList.get(i);
            // Each layout is tagged with the state and the desk flag in effect when it was styled.
            v.setTag(new Pair<>(state, isDesk));
            // unFocusPosition selects the one layout that gets the unfocused colors. With three
            // layouts and unFocusPosition 1, layouts 0 and 2 get the first colors and layout 1
            // gets the second. A value outside the indices, such as -1, leaves every layout
            // focused.
            setBgOfState(state, mBackgroundState, v, unFocusPosition != i);
        }
        // Stored only after all layouts are styled, so the next call animates from this state and
        // translateBackground uses it.
        mBackgroundState = state;
    }

    /**
     * A variant of updateBackground that also uses the sampled wallpaper color on the desk. It
     * builds blur stacks, or pre-blends solid colors in software, from that color. Unlike the
     * other overload, it does not tag the layouts.
     */
    public void updateBackgroundToN8(View viewGroup, List<FrameLayout> layoutList,
                                     List<View> mamlViews, int unFocusPosition) {
        if (layoutList == null || layoutList.isEmpty() || mamlViews == null) {
            return;
        }
        boolean isBlur = BlurColorUtil.isSupportBlur(mContext);
        double blurType = getDeskTopPureBlur(isBlur);

        BackgroundState state = new BackgroundState();
        state.isBlur = isBlur;
        FLLog.i(TAG, "update() isDesk: " + isDesk + " isBlur:" + isBlur + " isFull: " + isFullScreen + " color: " + appColor + " unFocusPosition: " + unFocusPosition + " mamlview size: " + mamlViews.size());
        if (isBlur) {
            if (isDesk) {
                Integer wallpaperColor = mWallpaperHelper.getColor(rotation);
                // No sampled color yet: the default app blur is used, but the text color follows
                // the dark-text flag last reported by the wallpaper.
                if (wallpaperColor == null) {
                    setDefaultBlurState(state);
                    state.mamlTextColor = mWallpaperHelper.isDarkWallpaper
                            ? BackgroundParams.MAML_TEXT_COLOR_WHITE
                            : BackgroundParams.MAML_TEXT_COLOR_BLACK;
                } else {
                    state.mamlTextColor = BlurColorUtil.isColorDark(wallpaperColor)
                            ? BackgroundParams.MAML_TEXT_COLOR_WHITE
                            : BackgroundParams.MAML_TEXT_COLOR_BLACK;
                    // Focused stack: the wallpaper color at half alpha in linear light, then the
                    // desk color in lab mode.
                    ArrayList<Point> blendFirstColors = new ArrayList<>();
                    blendFirstColors.add(
                        new Point(BlurColorUtil.getColorWithAlpha(0.5f, wallpaperColor),
                                BackgroundParams.MODE_LINEAR_LIGHT));
                    blendFirstColors.add(
                        new Point(mBgParams.BLUR_DESK_COLOR_ONE,
                                BackgroundParams.MODE_LAB));
                    // Copied so that adding the unfocus layer does not change the focused list.
                    ArrayList<Point> blendSecondColors = new ArrayList<>(blendFirstColors);
                    blendSecondColors.add(new Point(mBgParams.BLUR_DESK_COLOR_UN_FOCUS,
                            BackgroundParams.MODE_SRC_OVER));
                    state.blendFirstColors = blendFirstColors;
                    state.blendSecondColors = blendSecondColors;
                    state.blendSecondColor = mBgParams.BLUR_DESK_COLOR_UN_FOCUS;
                }
            } else {
                setDefaultBlurState(state);
            }
        } else {
            if (isDesk) {
                Integer wallpaperColor = mWallpaperHelper.getColor(rotation);
                if (wallpaperColor == null) {
                    setSolidColorState(state);
                } else {
                    state.mamlTextColor = BlurColorUtil.isColorDark(wallpaperColor)
                            ? BackgroundParams.MAML_TEXT_COLOR_WHITE
                            : BackgroundParams.MAML_TEXT_COLOR_BLACK;
                    // The same layering computed as one opaque color, because this path has no
                    // blur: linear light of the wallpaper over itself at half alpha, then lab with
                    // the desk color, then the unfocus color source-over for the second color.
                    int blendFirstColor = BlurColorUtil.blendLinearLight(wallpaperColor,
                            BlurColorUtil.getColorWithAlpha(0.5f, wallpaperColor));
                    blendFirstColor = BlurColorUtil.labColor(blendFirstColor,
                            mBgParams.BLUR_DESK_COLOR_ONE);
                    state.firstColor = blendFirstColor;
                    state.secondColor = BlurColorUtil.blendSrcOver(blendFirstColor,
                            mBgParams.BLUR_DESK_COLOR_UN_FOCUS);
                }
            } else {
                if (isFullScreen) {
                    setSolidColorState(state);
                } else {
                    state.mamlTextColor = BlurColorUtil.isColorDark(appColor)
                            ? BackgroundParams.MAML_TEXT_COLOR_WHITE
                            : BackgroundParams.MAML_TEXT_COLOR_BLACK;
                    // Half-screen app without blur: color burn of the app color with the first
                    // default color, then the second default color source-over.
                    int blendFirstColor = BlurColorUtil.blendColorBurn(appColor,
                            mBgParams.BLUR_DEFAULT_COLOR_ONE);
                    blendFirstColor = BlurColorUtil.blendSrcOver(blendFirstColor,
                            mBgParams.BLUR_DEFAULT_COLOR_TWO);
                    state.firstColor = blendFirstColor;
                    state.secondColor = BlurColorUtil.blendSrcOver(blendFirstColor,
                            mBgParams.BLUR_DEFAULT_COLOR_UN_FOCUS);
                }
            }
        }
        if (state.isBlur) {
            BlurColorUtil.setBackgroundBlurMode(viewGroup, 1);
            BlurColorUtil.setBackgroundBlurRadius(viewGroup, BackgroundParams.BlUR_RADIUS_DEFAULT);
            BlurColorUtil.setPassWindowBlurEnable(viewGroup, true);
        } else {
            BlurColorUtil.setBackgroundBlurMode(viewGroup, 0);
        }
        refreshMamlParams(mamlViews, blurType, state.mamlTextColor);
        for (int i = 0; i < layoutList.size(); i++) {
            View v = layoutList.get(i);
            setBgOfState(state, mBackgroundState,  v, unFocusPosition != i);
        }
        mBackgroundState = state;
    }

    /**
     * Solid colors for an explicit dark flag: dark or light colors for focused cards, with
     * matching unfocused variants.
     */
    private void setSolidColorState(BackgroundState state, boolean isDark) {
        state.mamlTextColor = isDark ? BackgroundParams.MAML_TEXT_COLOR_WHITE
                : BackgroundParams.MAML_TEXT_COLOR_BLACK;
        state.firstColor = isDark ? mBgParams.UN_BLUR_DARK_COLOR : mBgParams.UN_BLUR_LIGHT_COLOR;
        state.secondColor = isDark ? mBgParams.UN_BLUR_DARK_COLOR_UN_FOCUS
                : mBgParams.UN_BLUR_LIGHT_COLOR_UN_FOCUS;
        FLLog.d(TAG, "setSolidColorState: unBlur " + (isDark ? "dark" : "light"));
    }

    /**
     * Desk blur stack chosen by two conditions: dark or light, and whether a wallpaper color was
     * sampled for the current rotation. That gives four stacks. Dark with a wallpaper color uses
     * screen plus color burn; dark without one uses lab plus color burn; light with one uses color
     * dodge; light without one uses lab only.
     */
    private void setBlurStateOfHome(BackgroundState state, boolean isDark) {
        ArrayList<Point> blendFirstColors = new ArrayList<>();
        Integer wallpaperColor = mWallpaperHelper.getColor(rotation);
        if (isDark && wallpaperColor != null) {
            blendFirstColors.add(new Point(mBgParams.BLUR_COLOR_OF_MODE_SCREEN, BackgroundParams.MODE_SCREEN));
            blendFirstColors.add(
                    new Point(mBgParams.BLUR_COLOR_OF_MODE_COLOR_BURN, BackgroundParams.MODE_COLOR_BURN));
            FLLog.d(TAG, "setHomeBlurState: dark unSolid");
        } else if (isDark) {
            blendFirstColors.add(
                    new Point(mBgParams.BLUR_COLOR_SOLID_COLOR_DARK_OF_MODE_LAB, BackgroundParams.MODE_LAB));
            blendFirstColors.add(
                    new Point(mBgParams.BLUR_COLOR_SOLID_COLOR_DARK_OF_MODE_COLOR_BURN,
                            BackgroundParams.MODE_COLOR_BURN));
            FLLog.d(TAG, "setHomeBlurState: dark Solid");
        } else if (wallpaperColor != null) {
            blendFirstColors.add(
                    new Point(mBgParams.BLUR_COLOR_OF_MODE_COLOR_DODGE, BackgroundParams.MODE_COLOR_DODGE));
            FLLog.d(TAG, "setHomeBlurState: light unSolid");
        } else {
            blendFirstColors.add(
                    new Point(mBgParams.BLUR_COLOR_SOLID_COLOR_LIGHT_OF_MODE_LAB, BackgroundParams.MODE_LAB));
            FLLog.d(TAG, "setHomeBlurState: light Solid");
        }
        // The unfocused stack is the focused stack plus one layer. Its color is also kept alone in
        // blendSecondColor so that translateBackground can fade it.
        ArrayList<Point> blendSecondColors = new ArrayList<>(blendFirstColors);
        if (isDark) {
            blendSecondColors.add(new Point(mBgParams.BLUR_COLOR_UN_FOCUS_DARK, BackgroundParams.MODE_LAB));
            state.blendSecondColor = mBgParams.BLUR_COLOR_UN_FOCUS_DARK;
        } else {
            blendSecondColors.add(new Point(mBgParams.BLUR_COLOR_UN_FOCUS_LIGHT, BackgroundParams.MODE_LAB));
            state.blendSecondColor = mBgParams.BLUR_COLOR_UN_FOCUS_LIGHT;
        }
        state.blendFirstColors = blendFirstColors;
        state.blendSecondColors = blendSecondColors;
    }

    /**
     * Blends a view between its unfocused look at position 0 and its focused look at position 1.
     * It does nothing before the first update or for views that have no background color.
     */
    public void translateBackground(View v, float position) {
        if (mBackgroundState == null  || isViewWithoutColor(v)) {
            return;
        }
        if (mBackgroundState.isBlur) {
            // Scales the unfocus layer's own alpha by 1 - position. With an alpha of 0.4 and
            // position 0.25, the layer is drawn at 0.3; at position 1 it disappears, leaving the
            // focused stack.
            int unFocusColor = BlurColorUtil.getColorWithAlpha(
                    (1 - position) * Color.valueOf(mBackgroundState.blendSecondColor).alpha(),
                    mBackgroundState.blendSecondColor);
            ArrayList<Point> secondColors = new ArrayList<>(mBackgroundState.blendFirstColors);
            secondColors.add(new Point(unFocusColor, BackgroundParams.MODE_SRC_OVER));
            BlurColorUtil.setBackgroundBlendColors(v, secondColors);
        } else {
            if (mColorAnimator == null) {
                // ofArgb interpolates in ARGB from secondColor (fraction 0) to firstColor
                // (fraction 1) and writes the result through setBackgroundColor.
                mColorAnimator = ObjectAnimator.ofArgb(v, "backgroundColor", new int[] {
                        mBackgroundState.secondColor, mBackgroundState.firstColor });
            } else {
                mColorAnimator.setTarget(v);
                mColorAnimator.setIntValues(mBackgroundState.secondColor, mBackgroundState.firstColor);
            }
            // Sets the animated value directly from position; the animator is never started.
            mColorAnimator.setCurrentFraction(position);
        }
    }

    /**
     * Applies one state to one view, with isTop choosing between the first and second color set.
     * Views that have no background color are made transparent and lose their blend colors.
     */
    public static void setBgOfState(BackgroundState state, BackgroundState originalState, View view,
                                    boolean isTop) {
        if (isViewWithoutColor(view)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            BlurColorUtil.clearBackgroundBlendColors(view);
            return;
        }
        if (state.isBlur) {
            BlurColorUtil.setViewBlurMode(view, 1);
            // The background drawable is removed so that only the blend colors over the blur show.
            view.setBackground(null);

            // With no previous state there is nothing to fade from, so the target stack is applied
            // at once.
            if (originalState == null) {
                BlurColorUtil.setBackgroundBlendColors(view,
                        isTop ? state.blendFirstColors : state.blendSecondColors);
            } else {
                changeBlendOfAnimation(state, originalState, view, isTop);
            }
        } else {
            // Blend colors are cleared first so that the solid color is not drawn under a leftover
            // blur stack.
            BlurColorUtil.clearBackgroundBlendColors(view);
            int color = isTop ? state.firstColor : state.secondColor;
            changeColorOfAnimation(view, color);
        }

    }

    /**
     * Any view that is not a WidgetFrameLayout counts as having no background color, and so does a
     * WidgetFrameLayout that asks for a transparent background.
     */
    private static boolean isViewWithoutColor(View view) {
        if (view instanceof WidgetFrameLayout) {
            return ((WidgetFrameLayout) view).isNeedBackgroundTransparent();
        }
        return true;
    }

    /**
     * Cross-fades from the old state's stack to the new one by drawing both stacks together with
     * opposite alpha progress. If either stack is null, for example when the previous state had no
     * blur, the target stack is applied at once.
     */
    private static void changeBlendOfAnimation(BackgroundState state, BackgroundState originalState,
                                               View view, boolean isTop) {

        ArrayList<Point> firstColors = isTop ? originalState.blendFirstColors : originalState.blendSecondColors;
        ArrayList<Point> secondColors = isTop ? state.blendFirstColors : state.blendSecondColors;
        if (firstColors == null || secondColors == null) {
            BlurColorUtil.setBackgroundBlendColors(view,
                    isTop ? state.blendFirstColors : state.blendSecondColors);
            return;
        }
        ValueAnimator animator;
        // An animator left in the view tag is reused. Its listeners are removed before cancel so
        // that the old end listener cannot fire on cancel and apply a stale stack.
        if (view.getTag() != null && view.getTag() instanceof ValueAnimator) {
            animator = ((ValueAnimator) view.getTag());
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        } else {
            // Runs from 0.1 to 0.9 so that neither stack is ever fully invisible during the fade;
            // the end listener then applies the exact target.
            animator = ValueAnimator.ofFloat(0.1f, 0.9f).setDuration(200);
            view.setTag(animator);
        }

        // fade out the old blend colors while fading in the new ones
        animator.addUpdateListener(animation -> {
            // The old layers get 1 - alpha and the new layers get alpha. At 0.5 both are at half
            // strength, and two old plus three new layers give five layers in all.
            float alpha = (float) animation.getAnimatedValue();
            ArrayList<Point> blendColor = new ArrayList<>();
            int color;
            for (int i = 0; i < firstColors.size(); i++) {
                color = BlurColorUtil.getColorWithAlphaProgress(1 - alpha,
                        firstColors.get(i).x);
                blendColor.add(new Point(color, firstColors.get(i).y));
            }
            for (int i = 0; i < secondColors.size(); i++) {
                color = BlurColorUtil.getColorWithAlphaProgress(alpha,
                        secondColors.get(i).x);
                blendColor.add(new Point(color, secondColors.get(i).y));
            }
            BlurColorUtil.setBackgroundBlendColors(view, blendColor);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The last animated frame stops at 0.9, so the end sets the target stack without
                // the old layers.
                BlurColorUtil.setBackgroundBlendColors(view,
                        isTop ? state.blendFirstColors : state.blendSecondColors);
            }
        });
        animator.start();

    }
    private static void changeColorOfAnimation(View view, int color) {
        // Folme animates the background property from its current value to the target color.
        AnimState to = new AnimState().add(ViewPropertyExt.BACKGROUND, color);
        Folme.useAt(view).state().to(to);
    }
        
    /**
     * Blur stack for an app in front: color burn with the first default color, then the second
     * default color source-over. Text is white when the app is full screen or its color is dark.
     */
    private void setDefaultBlurState(BackgroundState state) {
        state.mamlTextColor = (isFullScreen || BlurColorUtil.isColorDark(appColor))
                ? BackgroundParams.MAML_TEXT_COLOR_WHITE : BackgroundParams.MAML_TEXT_COLOR_BLACK;
        ArrayList<Point> blendFirstColors = new ArrayList<>();
        blendFirstColors.add(
                new Point(mBgParams.BLUR_DEFAULT_COLOR_ONE,
                        BackgroundParams.MODE_COLOR_BURN));
        blendFirstColors.add(new Point(mBgParams.BLUR_DEFAULT_COLOR_TWO,
                BackgroundParams.MODE_SRC_OVER));

        // The dark unfocus color is used only for a half-screen app with a dark navigation bar
        // color.
        int unFocusColor = (!isFullScreen && BlurColorUtil.isColorDark(appColor))
                ? mBgParams.BLUR_DEFAULT_COLOR_UN_FOCUS_DARK : mBgParams.BLUR_DEFAULT_COLOR_UN_FOCUS;
        ArrayList<Point> blendSecondColors = new ArrayList<>(blendFirstColors);
        blendSecondColors.add(new Point(unFocusColor, BackgroundParams.MODE_SRC_OVER));
        state.blendFirstColors = blendFirstColors;
        state.blendSecondColors = blendSecondColors;
        state.blendSecondColor = unFocusColor;
        FLLog.d(TAG, "setDefaultBlurState: blur app");
    }

    /**
     * Solid colors chosen only from the current night-mode bit of the resource configuration,
     * whatever the app color is.
     */
    private void setSolidColorState(BackgroundState state) {

        //一直取夜间模式
        boolean isNightMode = (mContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        state.mamlTextColor = isNightMode ? BackgroundParams.MAML_TEXT_COLOR_WHITE
                : BackgroundParams.MAML_TEXT_COLOR_BLACK;
        state.firstColor = isNightMode ? mBgParams.UN_BLUR_DARK_COLOR : mBgParams.UN_BLUR_LIGHT_COLOR;
        state.secondColor = isNightMode ? mBgParams.UN_BLUR_DARK_COLOR_UN_FOCUS
                : mBgParams.UN_BLUR_LIGHT_COLOR_UN_FOCUS;
    }

    /**
     * Pushes the scene code and text-color code into every non-null MAML view, then asks it to
     * redraw and sends it a "colorChanged" command. Each entry must be a FlipMaMlHostView, or the
     * cast throws ClassCastException. wallpaperAura receives the text-color code: 0 for white text
     * and 1 for black.
     */
    private void refreshMamlParams(List<View> mamlViews, double blurType, double wallpaperAura) {
        if (mamlViews == null) {
            return;
        }
        for (View view : mamlViews) {
            if (view == null) {
                continue;
            }
            FlipMaMlHostView maMl = (FlipMaMlHostView) view;
            maMl.putVariableNumber("desktop_pure_blur", blurType);
            maMl.putVariableNumber("applied_light_wallpaper", wallpaperAura);
            maMl.requestUpdate();
            maMl.sendCommand("colorChanged");
        }
    }

    /**
     * Maps the scene to one of six codes: desk 0 or 1, half-screen app 2 or 3, full-screen app 4
     * or 5, with the odd value used when blur is supported. For example, blur on with a
     * full-screen app gives FULL_APP_PURE_BLUR, which is 5.
     */
    private int getDeskTopPureBlur(boolean isBlur) {
        if (isBlur) {
            if (isDesk) {
                return BackgroundParams.DESK_TOP_PURE_BLUR;
            }
            return isFullScreen ? BackgroundParams.FULL_APP_PURE_BLUR : BackgroundParams.HALF_APP_PURE_BLUR;
        } else {
            if (isDesk) {
                return BackgroundParams.DESK_TOP_NO_PURE_BLUR;
            }
            return isFullScreen ? BackgroundParams.FULL_APP_NO_PURE_BLUR : BackgroundParams.HALF_APP_NO_PURE_BLUR;
        }
    }

    /**
     * Mode constants are blend-mode ids stored as Point.y next to a color in Point.x. The color
     * fields are read once from resources per instance.
     */
    static class BackgroundParams {
        /**
         * Used on every blur path as the container's blur radius.
         */
        static final int BlUR_RADIUS_DEFAULT = 100;
        static final int BlUR_RADIUS_OF_N8 = 100;
        static final int MODE_LAB = 106;
        static final int MODE_COLOR_DODGE = 18;
        static final int MODE_COLOR_BURN = 19;
        static final int MODE_SRC_OVER = 3;
        static final int MODE_SCREEN = 14;
        static final int MODE_LINEAR_LIGHT = 100;
        // mamlTextColor
        static final int MAML_TEXT_COLOR_WHITE = 0;
        static final int MAML_TEXT_COLOR_BLACK = 1;
        //solid blur
        final int BLUR_COLOR_UN_FOCUS_DARK;
        final int BLUR_COLOR_UN_FOCUS_LIGHT;
        final int BLUR_COLOR_SOLID_COLOR_DARK_OF_MODE_COLOR_BURN;
        final int BLUR_COLOR_SOLID_COLOR_DARK_OF_MODE_LAB;
        final int BLUR_COLOR_SOLID_COLOR_LIGHT_OF_MODE_LAB;
        final int BLUR_COLOR_OF_MODE_COLOR_BURN;
        final int BLUR_COLOR_OF_MODE_COLOR_DODGE;
        final int BLUR_COLOR_OF_MODE_SCREEN;
        //default blur
        final int BLUR_DEFAULT_COLOR_TWO;
        final int BLUR_DEFAULT_COLOR_ONE;
        final int BLUR_DEFAULT_COLOR_UN_FOCUS;
        final int BLUR_DEFAULT_COLOR_UN_FOCUS_DARK;
        //desk-top blur
        final int BLUR_DESK_COLOR_ONE;
        final int BLUR_DESK_COLOR_UN_FOCUS;
        // app no blur
        final int UN_BLUR_DARK_COLOR;
        final int UN_BLUR_LIGHT_COLOR;
        final int UN_BLUR_DARK_COLOR_UN_FOCUS;
        final int UN_BLUR_LIGHT_COLOR_UN_FOCUS;

        /**
         * Scene codes handed to the MAML views as desktop_pure_blur.
         */
        static final int DESK_TOP_NO_PURE_BLUR = 0;
        static final int DESK_TOP_PURE_BLUR = 1;
        static final int HALF_APP_NO_PURE_BLUR = 2;
        static final int HALF_APP_PURE_BLUR = 3;
        static final int FULL_APP_NO_PURE_BLUR = 4;
        static final int FULL_APP_PURE_BLUR = 5;

        public BackgroundParams(Context mContext) {
            BLUR_DESK_COLOR_ONE = mContext.getColor(R.color.widget_blur_desk_color_one);
            BLUR_DESK_COLOR_UN_FOCUS =
                    mContext.getColor(R.color.widget_blur_desk_color_un_focus);

            BLUR_DEFAULT_COLOR_ONE = mContext.getColor(R.color.widget_blur_default_color_one);
            BLUR_DEFAULT_COLOR_TWO = mContext.getColor(R.color.widget_blur_default_color_two);
            BLUR_DEFAULT_COLOR_UN_FOCUS =
                    mContext.getColor(R.color.widget_blur_default_color_un_focus);
            BLUR_DEFAULT_COLOR_UN_FOCUS_DARK =
                    mContext.getColor(R.color.widget_blur_default_color_un_focus_dark);

            UN_BLUR_LIGHT_COLOR = mContext.getColor(R.color.widget_un_blur_light_color);
            UN_BLUR_LIGHT_COLOR_UN_FOCUS =
                    mContext.getColor(R.color.widget_un_blur_light_color_un_focus);
            UN_BLUR_DARK_COLOR = mContext.getColor(R.color.widget_un_blur_dark_color);
            UN_BLUR_DARK_COLOR_UN_FOCUS =
                    mContext.getColor(R.color.widget_un_blur_dark_color_un_focus);

            BLUR_COLOR_OF_MODE_SCREEN = mContext.getColor(R.color.widget_blur_screen);
            BLUR_COLOR_OF_MODE_COLOR_DODGE = mContext.getColor(R.color.widget_blur_color_dodge);
            BLUR_COLOR_OF_MODE_COLOR_BURN = mContext.getColor(R.color.widget_blur_color_burn);
            BLUR_COLOR_SOLID_COLOR_LIGHT_OF_MODE_LAB = mContext.getColor(
                    R.color.widget_blur_lab_solid_color_light);
            BLUR_COLOR_SOLID_COLOR_DARK_OF_MODE_LAB =
                    mContext.getColor(R.color.widget_blur_lab_solid_color_dark);
            BLUR_COLOR_SOLID_COLOR_DARK_OF_MODE_COLOR_BURN =
                    mContext.getColor(R.color.widget_blur_color_burn_solid_color_dark);
            BLUR_COLOR_UN_FOCUS_DARK =
                    mContext.getColor(R.color.widget_blur_color_un_focus_dark);
            BLUR_COLOR_UN_FOCUS_LIGHT =
                mContext.getColor(R.color.widget_blur_color_un_focus_light);
        }
    }

    /**
     * Called from the main executor each time a scheduled update runs.
     */
    public interface IBackgroundListener {
        void onUpdate(boolean isDesk, boolean isFullScreen, boolean isDark);

    }

    /**
     * The result of one update. firstColor and secondColor, or the two blend stacks, hold the
     * focused and unfocused looks; blendSecondColor is the unfocus layer on its own. Fields left
     * unset keep Java defaults: zero or null.
     */
    public static class BackgroundState {
        // no blur
        int firstColor;
        int secondColor;
        // blur
        ArrayList<Point> blendFirstColors;
        ArrayList<Point> blendSecondColors;
        int blendSecondColor;
        // maml
        int mamlTextColor;
        // normal
        boolean isBlur;

    }

    /**
     * Samples the wallpaper color behind the card area for rotations 0 and 180. It registers
     * itself as a wallpaper color listener when built and unregisters in recycle.
     */
    class WallpaperHelper implements WallpaperColorChangedListener {
        private final String TAG = "WallpaperHelper";
        /**
         * The dark-text flag from the last wallpaper color callback; false until the first one
         * arrives.
         */
        private boolean isDarkWallpaper;
        /**
         * Null until the first refresh completes, or when no palette color could be read.
         */
        private volatile Integer colorOfRotation0;
        private volatile Integer colorOfRotation180;

        public WallpaperHelper() {
            FlipApplication.getInstance().getDesktopWallpaperManager()
                    .addOnWallpaperColorChangedListener(this);
        }

        public Integer getColor(int rotation) {
            FLLog.i(TAG, "getColor()  rotation:" + rotation + " colors: " + colorOfRotation0 + "," + colorOfRotation180);
            // Rotation 2 reads the 180° sample; any other value reads the 0° sample.
            return rotation == 2 ? colorOfRotation180 : colorOfRotation0;
        }

        public boolean isSameColorOfRotations() {
            return Objects.equals(colorOfRotation0, colorOfRotation180);
        }

        private void refreshColorsAsync() {
            // Sampling runs on the UI helper executor. The runnable is then posted straight to the
            // main executor without going through updateBackground, so isUpdating is not set for
            // it.
            Executors.UI_HELPER_EXECUTOR.execute(() -> {
                colorOfRotation0 = getColorOfRect(getRectOfRotation(0));
                colorOfRotation180 = getColorOfRect(getRectOfRotation(2));
                FLLog.i(TAG, "refreshColors()  colors:" + colorOfRotation0 + "," + colorOfRotation180);
                Executors.MAIN_EXECUTOR.execute(mUpdateBgRunnable);
            });
        }

        /**
         * Returns a watch-sized rectangle: bottom-left for rotation 0, top-right otherwise. For a
         * 1000x2000 device and a 400x300 watch, rotation 0 gives (0,1700,400,2000) and rotation 2
         * gives (600,0,1000,300).
         */
        private Rect getRectOfRotation(int rotate) {
            int sceneWidth = DeviceConfig.INSTANCE.getDeviceWidth();
            int sceneHeight = DeviceConfig.INSTANCE.getDeviceHeight();
            int widthPixels = FlipApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.watch_width);
            int heightPixels = FlipApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.watch_height);
            return rotate == 0 ? new Rect(0, sceneHeight - heightPixels, widthPixels, sceneHeight)
                    : new Rect(sceneWidth - widthPixels, 0, sceneWidth, heightPixels);
        }

        /**
         * Reads the "neutral-variant50" entry of the wallpaper palette for the rectangle. It
         * returns null when there is no palette or no such key.
         */
        private Integer getColorOfRect(Rect rect) {
            Map<String, Integer> wallpaperPalette = FlipApplication.getInstance()
                    .getDesktopWallpaperManager().getWallpaperPalette(rect);
            return wallpaperPalette == null ? null : wallpaperPalette.get("neutral-variant50");
        }

        @Override
        public void onWallpaperColorChanged(boolean isDarkText) {
            // The flag is stored before the refresh, so a desk update without a sampled color
            // already uses the new text color.
            isDarkWallpaper = isDarkText;
            refreshColorsAsync();
        }

        /**
         * Only unregisters the listener. Sampled colors and the dark flag keep their last values.
         */
        public void recycle() {
            FlipApplication.getInstance().getDesktopWallpaperManager()
                    .removeWallpaperColorChangedListener(this);
        }
    }
}
