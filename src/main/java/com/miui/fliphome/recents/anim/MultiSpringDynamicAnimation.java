package com.miui.fliphome.recents.anim;

import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import androidx.dynamicanimation.animation.SpringForce;

import com.miui.fliphome.animate.SpringAnimationReflectUtils;
import com.miui.fliphome.recents.util.TraceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives a group of SpringBundles, keyed by string, from one AnimationHandler frame callback.
 * start checks each spring's final position against the min and max bounds and copies each
 * bundle's value threshold into its SpringForce before registering for frames. The first frame
 * only records its time and notifies update listeners; each later frame advances every bundle by
 * the elapsed nanoseconds. The animation ends when all bundles are at rest or when an end request
 * was seen. End and update listeners are removed by nulling their slot and compacted after
 * dispatch, so removal during a callback does not shift the loop.
 */
public class MultiSpringDynamicAnimation implements AnimationHandler.AnimationFrameCallback, IValueCallBack {

    /**
     * Largest power of two an int holds, 2^30; capacity() gives up sizing above it.
     */
    public static final int MAX_POWER_OF_TWO = 1 << 30;
    private String TAG = "MultiSpringDynamicAnimation";

    //  animation state
    volatile boolean mRunning = false;
    /**
     * These bounds only check final positions in start; each bundle clamps its own value with its
     * own bounds.
     */
    float mMaxValue = Float.MAX_VALUE;
    float mMinValue = -Float.MAX_VALUE;
    /**
     * Zero means no frame seen yet; endAnimationInternal resets it so the next run's first frame
     * is again treated as the start.
     */
    private long mLastFrameTimeNanos = 0;
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();
    private final ArrayList<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();
    public int BUNDLE_NUM = 12;
    /**
     * capacity(12) sizes the map at 17, so 12 bundles fit under the default 0.75 load factor
     * without a resize.
     */
    private final Map<String, SpringBundle> mSpringBundleMap = new ConcurrentHashMap<>(capacity(BUNDLE_NUM));
    /**
     * Set by skipToEnd and consumed by exactly one frame, which then clears it.
     */
    private boolean mEndRequested = false;
    /**
     * False from start until endAnimationInternal runs, even when that call defers the real end
     * because ending is disabled.
     */
    boolean endState = true;

    public MultiSpringDynamicAnimation() {
        // The hash suffix makes log lines from different instances distinguishable.
        TAG += Integer.toHexString(this.hashCode());
    }

    public MultiSpringDynamicAnimation setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        return this;
    }

    public MultiSpringDynamicAnimation setMinValue(float minValue) {
        mMinValue = minValue;
        return this;
    }

    public boolean containsEndListener(OnAnimationEndListener listener) {
        return mEndListeners.contains(listener);
    }

    public MultiSpringDynamicAnimation addEndListener(OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return this;
    }

    public void removeEndListener(OnAnimationEndListener listener) {
        // The slot is nulled rather than removed so an end-listener loop in progress keeps its
        // indices; removeNullEntries compacts it after dispatch.
        removeEntry(mEndListeners, listener);
    }

    public MultiSpringDynamicAnimation addUpdateListener(OnAnimationUpdateListener listener) {
        // Update listeners may only be added while not running; this throws otherwise.
        if (isRunning()) {
            throw new UnsupportedOperationException("Error: Update listeners must be added before"
                    + "the animation.");
        }

        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return this;
    }


    private static <T> void removeNullEntries(List<T> list) {
        // Walks backwards so removing an element never skips the one after it.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    private static <T> void removeEntry(ArrayList<T> list, T entry) {
        int id = list.indexOf(entry);
        if (id >= 0) {
            list.set(id, null);
        }
    }

    public void start() {
        // Runs on every start, even while running; a bundle out of range throws, and bundles
        // visited before it keep the threshold already set.
        forAllSpringBundle(springBundle -> {
            SpringForce springForce = springBundle.getSpringForce();
            float finalPosition = springForce.getFinalPosition();
            if (finalPosition > mMaxValue) {
                throw new UnsupportedOperationException("Final position of the spring cannot "
                        + "be greater than the max value.");
            } else if (finalPosition < mMinValue) {
                throw new UnsupportedOperationException("Final position of the spring cannot "
                        + "be less than the min value.");
            }
            // The threshold is 0.75 times the bundle's minimum visible change.
            SpringAnimationReflectUtils.setValueThreshold(springForce, springBundle.getValueThreshold());
        });

        // Calling start while running only re-validates and refreshes thresholds.
        if (!mRunning) {
            startAnimationInternal();
        }
    }

    public void cancel() {
        Log.i(TAG, "TransitionTest cancel");
        // Only a running animation is ended; end listeners then get canceled = true.
        if (mRunning) {
            endAnimationInternal(true);
        }
    }

    /**
     * Check if the animation is running.
     *
     * @return true if the animation is running and false otherwise.
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * This starts the animation on the current animation handler.
     */
    private void startAnimationInternal() {
        if (!mRunning) {
            if (this instanceof HyperSpringAnimation){
                TraceUtils.beginSection("recentBlur startAnimationInternal");
            }
            mRunning = true;
            endState = false;
            // Registered with delay 0, so frames arrive from the next one on.
            AnimationHandler.getInstance().addAnimationFrameCallback(this, 0);
        }
    }

    public boolean getRealEndState() {
        return endState;
    }

    @Override
    public boolean doAnimationFrame(long frameTimeNanos) {
        // The first frame moves no spring: it stores the timestamp and notifies listeners once, so
        // later deltas are measured from it.
        if (mLastFrameTimeNanos == 0) {
            mLastFrameTimeNanos = frameTimeNanos;
            notifyAnimUpdate();  // notify anim start
            return false;
        }

        long deltaT = frameTimeNanos - mLastFrameTimeNanos;

        mLastFrameTimeNanos = frameTimeNanos;
        // A one-element array so the lambda can clear the flag.
        final boolean[] allAtEnd = {true};
        forAllSpringBundle(springBundle -> {
            // A bundle keeps the animation alive only if it is not at rest and no end was
            // requested; with an end request every bundle takes one more step and stays where that
            // step leaves it.
            if (!springBundle.updateValueAndVelocity(deltaT, mEndRequested) && !mEndRequested) {
                allAtEnd[0] = false;
            }
        });
        if (mEndRequested) {
            // Cleared here so the request cannot end a later run.
            mEndRequested = false;  // reset the end request
        }
        notifyAnimUpdate();
        if (allAtEnd[0]) {
            endAnimationInternal(false);
        }
        return allAtEnd[0];
    }

    public boolean isEndEnable() {
        return mEndEnable;
    }

    public void setEndEnable(boolean endEnable) {
        this.mEndEnable = endEnable;
    }

    private boolean mEndEnable = true;


    /**
     * This ends the animation on the animation handler.
     *
     * @param canceled   whether the animation is canceled or not
     */
    private void endAnimationInternal(boolean canceled) {
        // With ending disabled, a natural end only sets endState and returns, leaving the callback
        // registered and mRunning true; cancel always goes through.
        endState = true;
        if (!canceled && !isEndEnable()) {
            return;
        }
        AnimationHandler.getInstance().removeCallback(this);
        // Re-enabled after a forced end so the next run can finish on its own.
        if (!isEndEnable()) {
            setEndEnable(true);
        }
        mRunning = false;
        mLastFrameTimeNanos = 0;

        // The size is re-read each pass, and listeners that remove themselves only null their
        // slot, so no listener is skipped.
        for (int i = 0; i < mEndListeners.size(); i++) {
            if (mEndListeners.get(i) != null) {
                mEndListeners.get(i).onAnimationEnd(this, canceled);
            }
        }
        removeNullEntries(mEndListeners);

        // Closes the trace section that startAnimationInternal opens for HyperSpringAnimation.
        if (this instanceof HyperSpringAnimation){
            TraceUtils.endSection();
        }
    }

    void notifyAnimUpdate() {
        // Update listeners
        for (int i = 0; i < mUpdateListeners.size(); i++) {
            if (mUpdateListeners.get(i) != null) {
                mUpdateListeners.get(i).onAnimationUpdate(this);
            }
        }
        removeNullEntries(mUpdateListeners);
    }

    public void setEndRequested(boolean endRequested) {
        Log.i(TAG, "TransitionTest endRequested=" + endRequested);
        mEndRequested = endRequested;
    }

    public void addSpringBundle(SpringBundle bundle) {
        // Null bundles and empty keys are ignored; a repeated key replaces the earlier bundle.
        if (bundle == null || TextUtils.isEmpty(bundle.getKey())) return;
        mSpringBundleMap.put(bundle.getKey(), bundle);
    }

    public SpringForce getSpring(String type) {
        SpringBundle springBundle = mSpringBundleMap.get(type);
        if (springBundle == null) {
            return null;
        }
        return springBundle.getSpringForce();
    }

    public SpringBundle getBundle(String type) {
        SpringBundle springBundle = mSpringBundleMap.get(type);
        if (springBundle == null) {
            // A missing key is only logged; callers receive null.
            Log.e(TAG, "ERROR Not Found Bundle " + type);
        }
        return springBundle;
    }

    @Override
    public float getValue(String type, float defaultValue) {
        SpringBundle springBundle = mSpringBundleMap.get(type);
        if (springBundle != null) {
            return springBundle.getValue();
        }
        return defaultValue;
    }

    /**
     * Returns the live map, so changes made through it affect the running animation.
     */
    public Map<String, SpringBundle> getSpringBundleMap() {
        return mSpringBundleMap;
    }

    public void skipToEnd() {
        // Throws off the main thread; when not running the call does nothing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
        if (mRunning) {
            setEndRequested(true);
        }
    }

    private void forAllSpringBundle(Callback callback) {
        if (null == callback){
            return;
        }
        // ConcurrentHashMap iteration order is unspecified, so bundles are visited in no fixed
        // order.
        for (Map.Entry<String, SpringBundle> entry : mSpringBundleMap.entrySet()) {
            SpringBundle springBundle = entry.getValue();
            if (springBundle != null) {
                callback.apply(springBundle);
            }
        }
    }

    private interface Callback {
        void apply(SpringBundle springBundle);
    }

    public interface OnAnimationEndListener {

        /**
         * Called when the animation ends.
         *
         * @param animation the animation that ended.
         * @param canceled  indicates whether the animation was cancelled or not
         * @see #skipToEnd()
         */
        void onAnimationEnd(MultiSpringDynamicAnimation animation, boolean canceled);
    }

    /**
     * The update listener is notified every animation frame after the animation's values have
     * been updated.
     */
    public interface OnAnimationUpdateListener {

        /**
         * Notifies the occurrence of another frame of the animation.
         *
         * @param animation         animation that is updated
         */
        void onAnimationUpdate(MultiSpringDynamicAnimation animation);
    }

    /**
     * MassState is defined to hold the state of the spring, and it has
     * only two parameters: position and velocity.
     */
    public static class MassState {
        /**
         * Read by SpringBundle from the results of SpringAnimationReflectUtils.updateValues.
         */
        float mValue; // position

        float mVelocity;

        public MassState(float value, float velocity) {
            mValue = value;
            mVelocity = velocity;
        }
    }

    /**
     * Below 3 returns n + 1; otherwise n / 0.75 + 1 truncated, so 12 gives 17; from 2^30 up
     * returns Integer.MAX_VALUE.
     */
    static int capacity(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize+1;
        }
        if (expectedSize < MAX_POWER_OF_TWO) {
            // 0.75 is the default load factor.
            return (int) ((float) expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }
}
