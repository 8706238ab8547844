package com.miui.fliphome.recents;

import android.view.View;

import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.LauncherStateManager;
import com.miui.fliphome.anim.AnimatorSetBuilder;
import com.miui.fliphome.recents.views.RecentsContainer;

/**
 * Shows the recents container in the overview state and hides it in the others; an animated exit
 * fades it out over the state's duration first. Its alpha is otherwise left to the views and
 * gestures that drive it.
 */
public class RecentsViewStateController implements LauncherStateManager.StateHandler {
    private final FlipLauncher mLauncher;
    private boolean mFadingOut;

    public RecentsViewStateController(FlipLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void setState(LauncherState state) {
        RecentsContainer container = mLauncher.getRecentsContainer();
        if (container == null) {
            return;
        }
        cancelFadeOut(container);
        container.setVisibility(state == LauncherState.OVERVIEW ? View.VISIBLE : View.INVISIBLE);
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
        cancelFadeOut(container);
        mFadingOut = true;
        long duration = config.getPropertySetter(builder).getDuration();
        container.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            mFadingOut = false;
            container.setVisibility(View.INVISIBLE);
            container.setAlpha(1f);
        }).start();
    }

    /** Stops a running fade-out (its end action is dropped) and undoes its alpha. */
    private void cancelFadeOut(RecentsContainer container) {
        if (mFadingOut) {
            mFadingOut = false;
            container.animate().cancel();
            container.setAlpha(1f);
        }
    }
}
