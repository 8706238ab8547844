// Stand-in for the UI library's animation entry point: a small property animation engine over
// ValueAnimator. Each target keeps which of its properties a running transition drives; a new
// transition or setTo takes those properties over.
package miuix.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.IIntValueProperty;
import miuix.animation.property.ViewProperty;
import miuix.animation.property.ViewPropertyExt;
import miuix.animation.utils.EaseManager;

public final class Folme {
    /** Ease of a property that no config gives one. */
    private static final EaseManager.EaseStyle DEFAULT_EASE = EaseManager.getStyle(-2, 0.95f, 0.35f);
    private static final Map<Object, Target> TARGETS = new WeakHashMap<>();

    private Folme() {
    }

    /** Animation handle of the (first) view. */
    public static IFolme useAt(View... views) {
        return target(views[0]);
    }

    /** State animation of any (first) object, driven through IIntValueProperty properties. */
    public static IStateStyle useValue(Object... targets) {
        return target(targets[0]);
    }

    /**
     * Value after friction: follows value near 0 and approaches range as value grows, keeping the
     * sign (range * value / (|value| + range)).
     */
    public static float afterFrictionValue(float value, float range) {
        return range * value / (Math.abs(value) + range);
    }

    private static synchronized Target target(Object object) {
        Target target = TARGETS.get(object);
        if (target == null) {
            target = new Target(object);
            TARGETS.put(object, target);
        }
        return target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static double read(Object object, Object property) {
        if (property instanceof IIntValueProperty) {
            return ((IIntValueProperty) property).getIntValue(object);
        }
        return ((ViewProperty) property).getValue((View) object);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void write(Object object, Object property, double value) {
        if (property instanceof IIntValueProperty) {
            ((IIntValueProperty) property).setIntValue(object, (int) Math.round(value));
        } else {
            ((ViewProperty) property).setValue((View) object, (float) value);
        }
    }

    private static final class Target implements IFolme, IStateStyle, IVisibleStyle {
        final WeakReference<Object> mObject;
        /** Property -> the transition driving it now. */
        final Map<Object, Transition> mRunning = new HashMap<>();

        Target(Object object) {
            mObject = new WeakReference<>(object);
        }

        @Override
        public IStateStyle state() {
            return this;
        }

        @Override
        public IVisibleStyle visible() {
            return this;
        }

        @Override
        public IStateStyle setTo(AnimState state) {
            Object object = mObject.get();
            if (object != null) {
                for (Map.Entry<Object, Double> e : new ArrayList<>(state.getValues().entrySet())) {
                    release(e.getKey());
                    write(object, e.getKey(), e.getValue());
                }
            }
            return this;
        }

        @Override
        public IStateStyle to(AnimState state, Object... configs) {
            Object object = mObject.get();
            if (object == null) {
                return this;
            }
            AnimConfig config = new AnimConfig();
            for (Object c : configs) {
                if (c instanceof EaseManager.EaseStyle) {
                    config.setEase((EaseManager.EaseStyle) c);
                } else if (c instanceof AnimConfig) {
                    AnimConfig a = (AnimConfig) c;
                    if (a.getEase() != null) {
                        config.setEase(a.getEase());
                    }
                    config.getSpecials().putAll(a.getSpecials());
                    config.getListeners().addAll(a.getListeners());
                }
            }
            Map<Object, Double> values = new HashMap<>(state.getValues());
            for (Object property : values.keySet()) {
                release(property);
            }
            new Transition(this, object, state, config).start();
            return this;
        }

        @Override
        public IStateStyle fromTo(AnimState from, AnimState to, Object... configs) {
            setTo(from);
            return to(to, configs);
        }

        @Override
        public void cancel() {
            for (Transition t : new HashSet<>(mRunning.values())) {
                t.mAnimator.cancel();
            }
        }

        @Override
        public IVisibleStyle setHide() {
            setTo(new AnimState("hide").add(ViewProperty.AUTO_ALPHA, 0));
            return this;
        }

        @Override
        public void show(AnimConfig... configs) {
            to(new AnimState("show").add(ViewProperty.AUTO_ALPHA, 1), (Object[]) configs);
        }

        @Override
        public void hide(AnimConfig... configs) {
            to(new AnimState("hide").add(ViewProperty.AUTO_ALPHA, 0), (Object[]) configs);
        }

        /** Stops the running transition from driving property; a transition left with none is cancelled. */
        private void release(Object property) {
            Transition t = mRunning.remove(property);
            if (t != null) {
                t.mChannels.remove(property);
                if (t.mChannels.isEmpty()) {
                    t.mAnimator.cancel();
                }
            }
        }
    }

    private static final class Channel {
        final double from;
        final double to;
        final EaseManager.EaseStyle ease;
        final long delay;
        final UpdateInfo info;

        Channel(Object property, double from, double to, EaseManager.EaseStyle ease, long delay) {
            this.from = from;
            this.to = to;
            this.ease = ease;
            this.delay = delay;
            this.info = new UpdateInfo(property);
        }

        double valueAt(long ms) {
            double p = ease.getValue(ms - delay);
            if (info.property == ViewPropertyExt.BACKGROUND) {
                return (Integer) ARGB.evaluate((float) Math.max(0, Math.min(1, p)), (int) from, (int) to);
            }
            return from + (to - from) * p;
        }

        static final ArgbEvaluator ARGB = new ArgbEvaluator();
    }

    private static final class Transition extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        final Target mTarget;
        final Object mObject;
        final Object mTag;
        final Map<Object, Channel> mChannels = new HashMap<>();
        final List<TransitionListener> mListeners;
        final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
        final long mDuration;
        boolean mCancelled;

        Transition(Target target, Object object, AnimState state, AnimConfig config) {
            mTarget = target;
            mObject = object;
            mTag = state.getTag();
            mListeners = new ArrayList<>(config.getListeners());
            long duration = 0;
            for (Map.Entry<Object, Double> e : state.getValues().entrySet()) {
                Object property = e.getKey();
                AnimConfig special = config.getSpecials().get(property);
                EaseManager.EaseStyle ease = special != null && special.getEase() != null
                        ? special.getEase() : config.getEase() != null ? config.getEase() : DEFAULT_EASE;
                long delay = special != null ? special.getDelay() : config.getDelay();
                mChannels.put(property, new Channel(property, read(object, property), e.getValue(), ease, delay));
                duration = Math.max(duration, delay + ease.getDuration());
            }
            mDuration = duration;
        }

        void start() {
            for (Object property : mChannels.keySet()) {
                mTarget.mRunning.put(property, this);
            }
            for (TransitionListener l : mListeners) {
                l.onBegin(mTag);
            }
            mAnimator.setDuration(mDuration);
            mAnimator.setInterpolator(null);
            mAnimator.addUpdateListener(this);
            mAnimator.addListener(this);
            mAnimator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            long ms = (long) (animation.getAnimatedFraction() * mDuration);
            List<UpdateInfo> infos = new ArrayList<>(mChannels.size());
            for (Channel c : mChannels.values()) {
                c.info.value = c.valueAt(ms);
                write(mObject, c.info.property, c.info.value);
                infos.add(c.info);
            }
            for (TransitionListener l : mListeners) {
                l.onUpdate(mTag, infos);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mCancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            for (Object property : mChannels.keySet()) {
                mTarget.mRunning.remove(property, this);
            }
            if (mCancelled) {
                for (TransitionListener l : mListeners) {
                    l.onCancel(mTag);
                }
                return;
            }
            for (Channel c : mChannels.values()) {
                write(mObject, c.info.property, c.to);
            }
            for (TransitionListener l : mListeners) {
                l.onComplete(mTag);
            }
        }
    }
}
