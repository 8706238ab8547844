/*
 * Tracks which LauncherState the launcher is in and moves it to another state, either at once or
 * through an AnimatorSet that the state handlers build. goToState usually resets the shared
 * AnimationConfig first. It then either applies the state to every StateHandler directly, or has
 * each handler add animators to an AnimatorSetBuilder and posts the built set to the front of the
 * main-thread queue. createAnimationToNewWorkspace instead wraps the set in an
 * AnimatorPlaybackController for user-driven transitions. When a transition starts, mState is
 * updated, the launcher is notified and a state number is written to system settings on a
 * background thread. When it ends, the stable-state history is updated and listeners are told.
 */
package com.miui.fliphome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.fliphome.anim.AnimatorPlaybackController;
import com.miui.fliphome.anim.AnimatorSetBuilder;
import com.miui.fliphome.anim.Interpolators;
import com.miui.fliphome.anim.PropertySetter;
import com.miui.fliphome.animator.AnimationSuccessListener;
import com.miui.fliphome.common.BackgroundThread;
import com.miui.fliphome.gesture.util.MultiAnimationEndDetector;
import com.miui.fliphome.touch.UiFactory;
import com.miui.fliphome.utils.LauncherStateSwitch;
import com.miui.fliphome.utils.MiuiSettingsUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class LauncherStateManager {
    public static final String TAG = "FlipHome_StateManager";
    /**
     * Optional override for the rest state; when it is null, getRestState falls back to NORMAL.
     */
    private LauncherState mRestState;

    /**
     * Holds the single in-flight transition: its duration, the AnimatorSet or playback controller,
     * the target state and an end detector. It listens on the set it is given, so a finished
     * animation clears itself from here.
     */
    public static class AnimationConfig extends AnimatorListenerAdapter {
        public long duration;

        private AnimatorSet mCurrentAnimation;

        /**
         * Used to animate Launcher state changes.
         */
        public AnimatorPlaybackController playbackController;

        /**
         * True when the state transition is controlled by the user.
         */
        public boolean userControlled;

        /**
         * Created lazily by getPropertySetter and cleared by reset, so a new duration only takes
         * effect after a reset.
         */
        private PropertySetter mPropertySetter;

        /**
         * Target of the tracked set; goToState compares it to avoid rebuilding an animation that
         * is already heading to the same state.
         */
        private LauncherState mTargetState;

        private MultiAnimationEndDetector mDetector;

        /**
         * Called to reset the state between runs
         */
        public void reset() {
            duration = 0;
            userControlled = false;
            mPropertySetter = null;
            mTargetState = null;

            // A controller-driven run is cancelled through its player, with onCancel dispatched at
            // once; otherwise the plain set is cut to zero duration and then cancelled.
            if (playbackController != null) {
                playbackController.getAnimationPlayer().cancel();
                // Call onCancel explicitly so that the listener gets a callback immediately.
                playbackController.dispatchOnCancel();

            } else if (mCurrentAnimation != null) {
                mCurrentAnimation.setDuration(0);
                mCurrentAnimation.cancel();
            }

            mCurrentAnimation = null;
            playbackController = null;
            // Any end detector installed by setCurrentAnimation(detector) is cancelled and dropped
            // as well.
            if (mDetector != null) {
                mDetector.cancel();
            }
            mDetector = null;
        }

        /**
         * Cancels only the controller and leaves mCurrentAnimation, the target state and the
         * duration in place.
         */
        public void resetPlaybackController() {
            if (playbackController != null) {
                playbackController.getAnimationPlayer().cancel();
                // Call onCancel explicitly so that the listener gets a callback immediately.
                playbackController.dispatchOnCancel();
            }
            playbackController = null;
        }

        /**
         * Returns the current property setter
         */
        public PropertySetter getPropertySetter(AnimatorSetBuilder builder) {
            // A duration of 0, as left by reset, gives NO_ANIM_PROPERTY_SETTER; any other duration
            // gives an animated setter built from it and the builder. The choice stays cached
            // until reset.
            if (mPropertySetter == null) {
                mPropertySetter = duration == 0 ? PropertySetter.NO_ANIM_PROPERTY_SETTER
                        : new PropertySetter.AnimatedPropertySetter(duration, builder);
            }
            return mPropertySetter;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only references that still point at the ended animation are cleared, so a newer
            // animation tracked in the meantime is kept.
            if (playbackController != null && playbackController.getTarget() == animation) {
                playbackController = null;
            }
            if (mCurrentAnimation == animation) {
                mCurrentAnimation = null;
            }
        }

        /**
         * @param state the state that the launcher is animating towards
         */
        public void setAnimation(AnimatorSet animation, LauncherState state) {
            // mConfig registers itself as a listener so that onAnimationEnd can clear this field;
            // setCurrentAnimation passes a null target state.
            mCurrentAnimation = animation;
            mTargetState = state;
            animation.addListener(this);
        }

        public void setDetector(MultiAnimationEndDetector detector) {
            mDetector = detector;
            if (mDetector != null) {
                // Once the detector reports its end, it is dropped, so a later reset does not
                // cancel it.
                mDetector.addEndRunnable(this::onDetectorEnd);
            }
        }

        private void onDetectorEnd() {
            mDetector = null;
        }
    }

    /**
     * setState applies a state immediately; setStateWithAnimation adds animators to the shared
     * builder and receives mConfig along with it.
     */
    public interface StateHandler {
        void setState(LauncherState state);

        void setStateWithAnimation(LauncherState toState, AnimatorSetBuilder builder,
                                   AnimationConfig config);
    }

    /**
     * Listeners are called in reverse order of registration, both at transition start and at
     * completion.
     */
    public interface StateListener {
        void onStateTransitionStart(LauncherState toState);

        void onStateTransitionComplete(LauncherState finalState);
    }

    private final FlipLauncher mLauncher;
    private final AnimationConfig mConfig = new AnimationConfig();
    private StateHandler[] mStateHandlers;
    private final ArrayList<StateListener> mListeners = new ArrayList<>();

    /**
     * The state currently applied or being animated to; it changes when a transition starts, not
     * when it ends.
     */
    private LauncherState mState = LauncherState.NORMAL;
    /**
     * Previous stable state as given by LauncherState.getHistoryForState, updated when a
     * transition ends.
     */
    private LauncherState mLastStableState = LauncherState.NORMAL;
    /**
     * The state reached by the last completed transition.
     */
    private LauncherState mCurrentStableState = LauncherState.NORMAL;

    private final Handler mUiHandler;

    public LauncherStateManager(FlipLauncher launcher) {
        // Main-looper handler used to start animations at the front of its queue.
        mUiHandler = new Handler(Looper.getMainLooper());
        mLauncher = launcher;
    }

    /**
     * Returns current state that can be applied to launcher.
     */
    public LauncherState getState() {
        return mState;
    }

    public StateHandler[] getStateHandlers() {
        // Handlers are fetched once from UiFactory on first use and reused afterwards.
        if (mStateHandlers == null) {
            mStateHandlers = UiFactory.getStateHandler(mLauncher);
        }
        return mStateHandlers;
    }

    public void addStateListener(StateListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        mListeners.remove(listener);
    }

    public void goToStateBack(LauncherState state) {
        // The back flag makes prepareForAtomicAnimation pick SCROLL_CUBIC for NORMAL, and lets
        // goToState refuse when the controller cannot cancel. The change is animated only when the
        // launcher is visible.
        state.back = true;
        goToState(state, mLauncher.isVisible());
        // prepareForAtomicAnimation clears the flag only on the animated path, so it is cleared
        // here for NORMAL as well; any other state keeps the flag set.
        if (state == LauncherState.NORMAL) {
            state.back = false;
        }
    }

    /**
     * Reapply mState without animation.
     */
    public void reApplyState() {
        cancelAnimation();
        // cancelAnimation goes through reset, which sets mCurrentAnimation to null, so after it
        // this check passes and every handler gets mState without animation.
        if (mConfig.mCurrentAnimation == null) {
            for (StateHandler handler : getStateHandlers()) {
                handler.setState(mState);
            }
        }
    }

    public void reApplyStateIfNeed() {
        // mState is snapped into place only while an animation is tracked.
        if (mConfig.mCurrentAnimation != null) {
            reApplyState();
        }
    }

    public void exitOverviewStateIfNeed(boolean animated, boolean returnToHome) {
        if (getState() == LauncherState.OVERVIEW) {
            if (!animated) {
                goToState(LauncherState.NORMAL, false);
            } else {
                goToStateBack(LauncherState.NORMAL);
            }
        }
    }

    /**
     * Moves to the rest state without animation if the current state does not allow restoring.
     */
    public void moveToRestState() {
        // Skipped while a user-controlled animation is tracked, so a running gesture is not cut
        // short.
        if (mConfig.mCurrentAnimation != null && mConfig.userControlled) {
            return;
        }

        if (mState.disableRestore) {
            goToState(getRestState(), false);
            // After the jump the stable history is forced to NORMAL, overriding the value
            // onStateTransitionEnd computed.
            mLastStableState = LauncherState.NORMAL;
        }
    }

    public LauncherState getRestState() {
        return mRestState == null ? LauncherState.NORMAL : mRestState;
    }

    public void setRestState(LauncherState state) {
        mRestState = state;
    }

    /**
     * The last launcher mState that was mState stable or tried to be stable. For the first stable
     * state, it will be set to NORMAL, but if the usual transition to a non-NORMAL mState,
     * such as OVERVIEW, is interrupted, the stable mState will still point to NORMAL.
     */
    public LauncherState getLastState() {
        return mLastStableState;
    }

    public void setCurrentAnimation(AnimatorSet animation, Animator... childAnimations) {
        // Remove existing listener
        for (Animator a : childAnimations) {
            // If any of the given children is the tracked controller target or the tracked set,
            // tracking is dropped without cancelling that child. cancelAnimation then resets the
            // rest, and the new set is tracked with no target state.
            if (a != null && mConfig.playbackController != null
                    && mConfig.playbackController.getTarget() == a) {
                clearCurrentAnimation();
                break;
            } else if (a != null && mConfig.mCurrentAnimation == a) {
                clearCurrentAnimation();
                break;
            }
        }

        cancelAnimation();
        mConfig.setAnimation(animation, null);
    }

    public void setCurrentAnimation(MultiAnimationEndDetector detector) {
        // If a set was tracked, it is cancelled, mState is reapplied without animation and a
        // completion for mState is reported; only then does the detector take over.
        boolean hadAnimation = mConfig.mCurrentAnimation != null;
        cancelAnimation();
        if (hadAnimation) {
            reApplyState();
            onStateTransitionEnd(mState);
        }
        mConfig.setDetector(detector);
    }

    private void clearCurrentAnimation() {
        if (mConfig.mCurrentAnimation != null) {
            // The listener is removed first, so the set's own later end does not touch mConfig.
            mConfig.mCurrentAnimation.removeListener(mConfig);
            mConfig.mCurrentAnimation = null;
        }
        mConfig.playbackController = null;
    }

    public boolean isAnimInPlayBack() {
        // True for a user-driven run: createAnimationToNewWorkspace sets both fields, while
        // goToState sets only the set.
        return mConfig.mCurrentAnimation != null && mConfig.playbackController != null;
    }

    /**
     * Starts an animation to switch to the given mState with workspace mState and its UI elements.
     */
    public void goToState(LauncherState state, boolean animated) {
        if (state != null) {
            Log.d(TAG, "goToState  state=" + state.getClass().getSimpleName() + "   anim=" + animated);
        }


        // Don't animate to the current mState.
        if (mLauncher.isInState(state)) {
            if (state != null) {
                state.reenter(mLauncher);
            }

            if (mConfig.mCurrentAnimation == null) {
                return;
            } else if (!mConfig.userControlled && animated && mConfig.mTargetState == state) {
                return;
            }
        }

        // A back navigation to NORMAL is refused while the playback controller reports that it
        // cannot be cancelled.
        if (state == LauncherState.NORMAL && state.back && mConfig.playbackController != null && !mConfig.playbackController.canCancel()) {
            Log.d(TAG, "can not cancel");
            return;
        }
        // While in OVERVIEW the reset is skipped, so the current config is left in place.
        if (getState() != LauncherState.OVERVIEW) {
            Log.d(TAG, "not taskView click newHome,config reset");
            mConfig.reset();
        }

        // Instant path: start and end callbacks wrap a direct setState on every handler, so
        // listeners see both events synchronously.
        if (!animated) {
            onStateTransitionStart(state);
            for (StateHandler handler : getStateHandlers()) {
                handler.setState(state);
            }
            onStateTransitionEnd(state);
            return;
        }

        // Going to NORMAL uses the duration of the state being left, and any other target uses its
        // own; for example, leaving OVERVIEW for NORMAL takes OVERVIEW's transitionDuration.
        mConfig.duration = state == LauncherState.NORMAL ? mState.transitionDuration
                : state.transitionDuration;
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        prepareForAtomicAnimation(mState, state, builder);

        AnimatorSet anim = createAnimationToNewWorkspaceInternal(state, builder);
        // The start is deferred to the front of the main queue; StartAnimRunnable skips it if
        // mConfig has moved on to another set by then.
        mUiHandler.postAtFrontOfQueue(new StartAnimRunnable(anim));
    }

    /**
     * alter launcher state
     *
     * @param to high level state
     */
    private void setWindowLauncherState(LauncherState to) {
        // Maps NORMAL to 1, OVERVIEW to 2 and any other state to 0 for the launcher_state system
        // setting.
        int launcherState = 0;
        if (to == LauncherState.NORMAL) {
            launcherState =  1;
        } else if (to == LauncherState.OVERVIEW) {
            launcherState =  2;
        }

        // The value is copied into a final local so the anonymous Runnable can capture it.
        final int finalState = launcherState;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                MiuiSettingsUtils.putIntToSystem(mLauncher.getContentResolver(),
                        "launcher_state", finalState);
            }
        });
    }


    /**
     * Prepares the interpolators of the given builder for the transition between the states.
     */
    public void prepareForAtomicAnimation(LauncherState fromState, LauncherState toState,
                                          AnimatorSetBuilder builder) {
        // 驱动返回到state状态，设置SCROLL_CUBIC插值器
        if (toState == LauncherState.NORMAL && toState.back) {
            builder.setInterpolator(6,
                    Interpolators.SCROLL_CUBIC);
            //清除，避免下次执行动画时，执行到这个分支
            toState.back = false;
        }
    }

    public AnimatorPlaybackController createAnimationToNewWorkspace(LauncherState fromState,
                                                                    LauncherState toState, long duration,
                                                                    LauncherStateSwitch controller) {
        // Pending remote-animation finish callbacks are run first, then mConfig is reset so the
        // new user-driven run owns it.
        RemoteAnimationFinishCallbackManager.getInstance().executeFinishCallbackDirect();
        mConfig.reset();

        mConfig.userControlled = true;
        mConfig.duration = duration;

        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        prepareForAtomicAnimation(fromState, toState, builder);

        // The controller wraps the set that the internal builder also registered as
        // mCurrentAnimation, so isAnimInPlayBack becomes true.
        mConfig.playbackController = new AnimatorPlaybackController(
                createAnimationToNewWorkspaceInternal(toState, builder),
                duration, controller);
        return mConfig.playbackController;
    }

    /**
     * Internal function to create an animation without actually starting it and returns it
     */
    protected AnimatorSet createAnimationToNewWorkspaceInternal(final LauncherState state,
                                                                AnimatorSetBuilder builder) {
        // Handlers receive mConfig, so callers set its duration before this loop runs.
        for (StateHandler handler : getStateHandlers()) {
            handler.setStateWithAnimation(state, builder, mConfig);
        }

        AnimatorSet animation = builder.build();

        // Transition start is reported when the set starts, and completion is reported from
        // onAnimationSuccess.
        animation.addListener(new AnimationSuccessListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                onStateTransitionStart(state);
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                onStateTransitionEnd(state);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });

        // The set is tracked with its target so that StartAnimRunnable and onAnimationEnd can
        // later match it.
        mConfig.setAnimation(animation, state);
        return mConfig.mCurrentAnimation;
    }

    private void onStateTransitionStart(LauncherState state) {
        // The exit hook, settings write, log and back-gesture notice run only on a real change;
        // onStateEnabled and onStateSetStart run even when the same state is entered again.
        if (mState != state) {
            mState.onExitState(mLauncher);
            setWindowLauncherState(state);
            Log.d(TAG, "LauncherState changed, from " + mState + " to " + state);
            mState = state;
            // 状态改变时，通知手势处理
            mLauncher.notifyBackGestureStatus();
        }
        mState.onStateEnabled(mLauncher);
        mLauncher.onStateSetStart(mState);

        // Iterating backwards lets a listener remove itself during its callback without breaking
        // the loop.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionStart(state);
        }
    }

    private void onStateTransitionEnd(LauncherState state) {
        // History is computed from the old stable state before it is replaced; for example, ending
        // in OVERVIEW after NORMAL sets the last state to OVERVIEW.getHistoryForState(NORMAL).
        if (state != mCurrentStableState) {
            mLastStableState = state.getHistoryForState(mCurrentStableState);
            mCurrentStableState = state;
        }
        state.onStateTransitionEnd(mLauncher);
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionComplete(state);
        }
    }

    public void setUserControlled(boolean userControlled) {
        mConfig.userControlled = userControlled;
    }

    public void cancelAnimation() {
        mConfig.reset();
    }


    public void cancelPlaybackController() {
        mConfig.resetPlaybackController();
    }

    public void endAnimation() {
        // end() jumps the set to its final values and fires its end listeners before reset drops
        // the set.
        if (mConfig.mCurrentAnimation != null) {
            mConfig.mCurrentAnimation.end();
        }
        mConfig.reset();
    }


    private class StartAnimRunnable implements Runnable {

        private final AnimatorSet mAnim;

        public StartAnimRunnable(AnimatorSet anim) {
            mAnim = anim;
        }

        @Override
        public void run() {
            // The animation is started only if it is still the tracked set when the post runs.
            if (mConfig.mCurrentAnimation != mAnim) {
                // The animation has changed in the meantime.
                return;
            }
            mAnim.start();
        }
    }

    /**
     * Writes the four tracked states, each prefixed, to the dump output.
     */
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "StateManager:");
        writer.println(prefix + "\tmLastStableState:" + mLastStableState);
        writer.println(prefix + "\tmCurrentStableState:" + mCurrentStableState);
        writer.println(prefix + "\tmState:" + mState);
        writer.println(prefix + "\tmRestState:" + mRestState);
    }
}
