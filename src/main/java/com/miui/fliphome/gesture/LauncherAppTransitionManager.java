/*
 * Builds clip-reveal launch options that grow an activity from a view, or from a given screen
 * rectangle. It also holds no-op hooks and flags that newInstance's subclass can override. The
 * factory always returns that subclass, so callers get its behaviour through this base type.
 */
package com.miui.fliphome.gesture;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.miui.fliphome.FlipLauncher;

public class LauncherAppTransitionManager {
    public boolean mIsOpenAnimRunning;
    public static LauncherAppTransitionManager newInstance(Context context) {
        return new QuickstepAppTransitionManagerImpl(context);
    }

    public ActivityOptions getActivityLaunchOptions(FlipLauncher launcher, View v, Rect mTargetRect) {
        if (v == null) {
            return null;
        }
        // The target rectangle is in screen coordinates but the reveal is relative to the view.
        // For example, a target left of 100 with the view at x 40 gives an offset of 60.
        if (mTargetRect != null) {
            int[] locOnScreen = new int[2];
            v.getLocationOnScreen(locOnScreen);
            return ActivityOptions.makeClipRevealAnimation(v,
                    mTargetRect.left - locOnScreen[0], mTargetRect.top - locOnScreen[1],
                    mTargetRect.width(), mTargetRect.height());
        } else {
            return ActivityOptions.makeClipRevealAnimation(v, 0, 0, v.getWidth(), v.getHeight());
        }
    }

    /**
     * These hooks do nothing here, and isTaskLaunchAnimRunning is always false unless a subclass
     * overrides it.
     */
    public void onFsGestureStart() {

    }

    public boolean isOpenAnimRunning() {
        return mIsOpenAnimRunning;
    }

    public void registerRemoteTransitions() {

    }

    public void unregisterRemoteTransitions() {

    }

    public void cancelHomeFadeOutAnim() {

    }

    public boolean isTaskLaunchAnimRunning() {
        return false;
    }

    public void cancelHomeFadeInAnim() {

    }

    public void release() {

    }
}
