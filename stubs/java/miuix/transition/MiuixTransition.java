// Stand-in for the UI library's MiuixTransition: a fragment transition for the library's own
// fragment effects controller. It keeps its target ids and, per target, runners that move the
// target from one AnimState to another with the library's animation engine. The stand-in
// androidx.fragment.app.MiuixSpecialEffectsController leaves fragments on AndroidX's own
// transitions, so nothing plays these transitions yet.
package miuix.transition;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;

public class MiuixTransition {
    private final List<Integer> mTargetIds = new ArrayList<>();
    private final List<TransitionRunner> mRunners = new ArrayList<>();
    private AnimConfig mAnimConfig = new AnimConfig();

    public MiuixTransition addTarget(int targetId) {
        mTargetIds.add(targetId);
        return this;
    }

    public List<Integer> getTargetIds() {
        return mTargetIds;
    }

    public void setAnimConfig(AnimConfig config) {
        mAnimConfig = config;
    }

    public AnimConfig getAnimConfig() {
        return mAnimConfig;
    }

    public void addTransitionRunner(TransitionRunner runner) {
        mRunners.add(runner);
    }

    public List<TransitionRunner> getTransitionRunners() {
        return mRunners;
    }

    public void captureStartValues(TransitionValues transitionValues) {
    }

    public void captureEndValues(TransitionValues transitionValues) {
    }

    public static class TransitionRunner {
        private final Object mTarget;
        private final AnimState mFrom;
        private final AnimState mTo;
        private final AnimConfig mConfig;

        public TransitionRunner(Object target, AnimState from, AnimState to, AnimConfig config) {
            mTarget = target;
            mFrom = from;
            mTo = to;
            mConfig = config;
        }

        public void run() {
            if (mTarget instanceof View) {
                Folme.useAt((View) mTarget).state().fromTo(mFrom, mTo, mConfig);
            } else {
                Folme.useValue(mTarget).fromTo(mFrom, mTo, mConfig);
            }
        }
    }
}
