/*
 * Acts as a launcher state handler that moves the shortcut menu layer to the alpha and scale of
 * the target state. Both setState and setStateWithAnimation feed a single helper, differing only
 * in the property setter they pass: the immediate path uses the no-animation setter. The helper
 * skips states reached from a full-screen gesture or flagged to ignore the overview animation. It
 * scales the setter's duration before asking the shared layer element to animate.
 */
package com.miui.fliphome;

import android.util.Log;

import com.miui.fliphome.anim.AnimatorSetBuilder;
import com.miui.fliphome.anim.PropertySetter;
import com.miui.fliphome.animate.PhysicBasedInterpolator;
import com.miui.fliphome.recents.TransitionAnimDurationHelper;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerParams;

public class Workspace implements LauncherStateManager.StateHandler{

    private static final String TAG = "FlipHome_Workspace";

    @Override
    public void setState(LauncherState state) {
        Log.e(TAG, "Workspace setState");
        setShortcutMenuLayerProperty(FlipApplication.getLauncher(), state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, AnimatorSetBuilder builder,
        LauncherStateManager.AnimationConfig config) {
        Log.e(TAG, "Workspace setStateWithAnimation");
        // The config derives a setter from the builder, and the helper below rescales that
        // setter's duration before use.
        setShortcutMenuLayerProperty(FlipApplication.getLauncher(), toState, config.getPropertySetter(builder));
    }

    private void setShortcutMenuLayerProperty(FlipLauncher launcher, LauncherState toState,
            PropertySetter setter) {
        // Nothing happens when there is no launcher or no shortcut menu layer.
        if (launcher != null && launcher.getShortcutMenuLayer() != null) {
            float shortcutMenuLayerAlpha = toState.getShortcutMenuLayerAlpha();
            float shortcutMenuLayerScale = toState.getShortcutMenuLayerScale();

            // The target values are read first, but a gesture-driven or ignore-overview state
            // returns here without touching the pivot, the duration or the layer.
            if (toState.mIsFromFsGesture || toState.mIsIgnoreOverviewAnim) {
                return;
            }

            // The pivot is set to the center, so scaling is symmetric. Integer division rounds
            // down, for example width 1081 gives pivot 540.
            launcher.getShortcutMenuLayer().setPivotX(launcher.getShortcutMenuLayer().getWidth() / 2);
            launcher.getShortcutMenuLayer().setPivotY(launcher.getShortcutMenuLayer().getHeight() / 2);

            PhysicBasedInterpolator physicInterpolator = new PhysicBasedInterpolator(0.99f, 0.6f);
            long duration = setter.getDuration();
            // Compound assignment converts back to long, so fractions are truncated. For example,
            // with a 300 ms duration, a ratio of 1 and a target alpha of 0, the result is 300 then
            // 210.
            duration *= TransitionAnimDurationHelper.getInstance().getAnimDurationRatio();
            if (shortcutMenuLayerAlpha == 0) {
                // 透明度为0时缩短动画时长
                duration *= 0.7f;
            }
            // The scaled duration is written back, so the setter carries it after this call.
            setter.setDuration(duration);

            Log.e(TAG, "setShortcutMenuLayerProperty"
                + "  state=" + toState.getClass().getSimpleName()
                + "   alpha=" + shortcutMenuLayerAlpha
                + "   scale=" + shortcutMenuLayerScale
            );
            // The same scale is passed for both axes, so the layer scales uniformly toward the
            // target state's values.
            ShortcutMenuLayerElement.Companion.getInstance().animTo(new ShortcutMenuLayerParams(shortcutMenuLayerAlpha, shortcutMenuLayerScale, shortcutMenuLayerScale));
        }
    }
}
