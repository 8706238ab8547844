package com.miui.fliphome.recents;

import android.view.View;

import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.LauncherStateManager;
import com.miui.fliphome.anim.AnimatorSetBuilder;
import com.miui.fliphome.recents.views.RecentsContainer;

/**
 * Shows the recents container in the overview state and hides it in the others, fading it out
 * over the state change when that is animated.
 */
public class RecentsViewStateController implements LauncherStateManager.StateHandler {
    private final FlipLauncher mLauncher;

    public RecentsViewStateController(FlipLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void setState(LauncherState state) {
        RecentsContainer container = mLauncher.getRecentsContainer();
        if (container == null) {
            return;
        }
        container.animate().cancel();
        if (state == LauncherState.OVERVIEW) {
            show(container);
        } else {
            container.setAlpha(0f);
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, AnimatorSetBuilder builder,
            LauncherStateManager.AnimationConfig config) {
        RecentsContainer container = mLauncher.getRecentsContainer();
        if (container == null) {
            return;
        }
        if (toState == LauncherState.OVERVIEW || toState.mIsIgnoreOverviewAnim
                || container.getVisibility() != View.VISIBLE) {
            setState(toState);
            return;
        }
        long duration = config.getPropertySetter(builder).getDuration();
        container.animate().cancel();
        container.animate().alpha(0f).setDuration(duration)
                .withEndAction(() -> container.setVisibility(View.INVISIBLE)).start();
    }

    private static void show(RecentsContainer container) {
        container.setVisibility(View.VISIBLE);
        container.setAlpha(1f);
    }
}
