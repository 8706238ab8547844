package com.miui.fliphome.animate;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Every method has a default, so an implementer overrides only what its animation uses. A null
 * view or rect means there is nothing to animate.
 */
public interface LaunchAppAndBackHomeAnimTarget {
    /**
     * Return the ICON ImageView.
     */
    default View getIconImageView() {
        return null;
    }

    /**
     * Return the content's drawable, such as pictures, text, etc., except backgrounds.
     */
    default Drawable getContentDrawable() {
        return null;
    }

    /**
     * Return the ICON's original location on screen.
     */
    default Rect getIconImageViewOriginalLocation() {
        return null;
    }

    /**
     * Return whether targets support adaptive icon.
     */
    default boolean isSupportAdaptiveIcon() {
        return true;
    }

    /**
     * Return whether targets is a launcher view.
     */
    default boolean isLauncherView() {
        return true;
    }

    /**
     * Return whether targets should change icon alpha when as launching.
     */
    default boolean needChangeIconAlpha() {
        return false;
    }

    /**
     * Correct the floatIcon scale.
     */
    default float correctFloatIconScale(float floatIconScale) {
        return floatIconScale;
    }

    /**
     * Reset ImageView's visibility.
     */
    default void resetImageViewVisibility() {}

    /**
     * return transparent edge of the icon, default is 0.
     */
    default int getIconTransparentEdge() {
        return 0;
    }

    /**
     * return radius of the icon, default is 0.
     */
    default float getIconRadius() {
        return 0;
    }

    /**
     * end folme animation and reset frame
     */
    default void endFolmeAnim() {}

    /**
     * On enter home anim start.
     */
    default void onEnterHomeAnimStart() {}

    /**
     * On enter home anim finish.
     */
    default void onEnterHomeAnimFinish() {}

    /**
     * Return whether targets is attached to window.
     */
    default boolean isTargetAttachedToWindow() {
        // Only an implementer that is itself a View can report being attached. Any other
        // implementer always returns false.
        if (this instanceof View) {
            return ((View) this).isAttachedToWindow();
        }
        return false;
    }

    /**
     * On launch app animation start, sets the icon's alpha to 0f.
     */
    default void onLaunchAppAnimStart() {
        // getIconImageView() is called twice, so it should return the same view each time.
        if (getIconImageView() != null) {
            getIconImageView().setAlpha(0f);
        }
    }

    /**
     * The icon alpha mirrors the window alpha. A window at 0.3 leaves the icon at 0.7, so the icon
     * fades out as the app window fades in.
     */
    default void onLaunchAppWindowAlphaChange(final float appWindowAlpha) {
        if (getIconImageView() != null) {
            getIconImageView().setAlpha(1f - appWindowAlpha);
        }
    }

    /**
     * on launch app anim end, will set icon to visible.
     */
    default void onLaunchAppAnimEnd() {
        if (getIconImageView() != null) {
            getIconImageView().setAlpha(1f);
        }
    }
}
