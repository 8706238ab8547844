package com.miui.fliphome.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.fliphome.animate.PhysicBasedInterpolator;
import com.miui.fliphome.recents.util.Utilities;

import java.io.PrintWriter;

/**
 * Holds the stack scroll progress, keeps it within the layout's bounds and animates it. Each change
 * made through setStackScroll is reported to the callback, which relayouts the task views.
 */
public class TaskStackViewScroller {
    private static final String TAG = "TaskStackViewScroller";
    private static final int SCROLL_ANIM_DURATION = 300;
    /** Pulling the stack past this much scroll below 0 leaves recents. */
    private static final float EXIT_RECENT_OVERSCROLL_THRESHOLD = 0.2f;

    public interface TaskStackViewScrollerCallback {
        void onStackScrollChanged(float curScroll, AnimationProps animation);

        void onScrollStart();
    }

    protected final Context mContext;
    protected final TaskStackLayoutAlgorithm mLayoutAlgorithm;
    private final TaskStackViewScrollerCallback mCb;
    private float mStackScrollP;
    protected float mFlingDownScrollP;
    private ValueAnimator mScrollAnimator;

    public TaskStackViewScroller(Context context, TaskStackViewScrollerCallback cb, TaskStackLayoutAlgorithm layoutAlgorithm) {
        mContext = context;
        mCb = cb;
        mLayoutAlgorithm = layoutAlgorithm;
    }

    /** Back to the start of the stack, without animation. */
    public void reset() {
        stopBoundScrollAnimation();
        mStackScrollP = 0f;
    }

    public float getStackScroll() {
        return mStackScrollP;
    }

    /** Sets the scroll and relayouts the task views. */
    public void setStackScroll(float scroll) {
        setStackScroll(scroll, AnimationProps.IMMEDIATE);
    }

    private void setStackScroll(float scroll, AnimationProps animation) {
        mStackScrollP = scroll;
        if (mCb != null) {
            mCb.onStackScrollChanged(scroll, animation);
        }
    }

    /** Sets the scroll only; the views keep their place until the next relayout. */
    public void setStackScrollP(float scroll) {
        mStackScrollP = scroll;
    }

    /** Scroll at fling start plus the delta the fling has covered. */
    public void setDeltaStackScroll(float downP, float deltaP) {
        setStackScroll(downP + deltaP);
    }

    public float getBoundedStackScroll(float scroll) {
        return mLayoutAlgorithm.getBoundedScroll(scroll);
    }

    public boolean isScrollOutOfBounds() {
        return Float.compare(getBoundedStackScroll(mStackScrollP), mStackScrollP) != 0;
    }

    /** Moves an out-of-bounds scroll back to its bound at once; true if it moved. */
    public boolean boundScroll() {
        float bounded = getBoundedStackScroll(mStackScrollP);
        if (Float.compare(bounded, mStackScrollP) != 0) {
            setStackScroll(bounded);
            return true;
        }
        return false;
    }

    /** Animates the scroll to newScroll, then runs postRunnable (also when already there). */
    public void animateScroll(float newScroll, final Runnable postRunnable) {
        stopBoundScrollAnimation();
        if (Float.compare(mStackScrollP, newScroll) == 0) {
            if (postRunnable != null) {
                postRunnable.run();
            }
            return;
        }
        if (mCb != null) {
            mCb.onScrollStart();
        }
        mScrollAnimator = ValueAnimator.ofFloat(mStackScrollP, newScroll);
        mScrollAnimator.setDuration(SCROLL_ANIM_DURATION);
        mScrollAnimator.setInterpolator(new PhysicBasedInterpolator(0.9f, 0.8f));
        mScrollAnimator.addUpdateListener(animation -> setStackScroll((Float) animation.getAnimatedValue()));
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mScrollAnimator = null;
                if (postRunnable != null) {
                    postRunnable.run();
                }
            }
        });
        mScrollAnimator.start();
    }

    public void stopBoundScrollAnimation() {
        Utilities.cancelAnimationWithoutCallbacks(mScrollAnimator);
        mScrollAnimator = null;
    }

    /** Settles a released, out-of-bounds stack back inside its bounds. */
    void animateBoundScroll(int velocity) {
        float bounded = getBoundedStackScroll(mStackScrollP);
        if (Float.compare(bounded, mStackScrollP) != 0) {
            animateScroll(bounded, null);
        }
    }

    /** Starts a fling; the base scroller does not fling. */
    public void fling(float downScrollP, float downX, float downY, int x, int y, int velX, int velY,
            int minX, int maxX, int minY, int maxY, int overscroll) {
    }

    /** Advances a running fling; true while it runs. */
    boolean computeScroll() {
        return false;
    }

    void stopScroller() {
        stopBoundScrollAnimation();
    }

    /** Scroll at which a scroll ending at unadjustedEndScrollP comes to rest. */
    public float getNearestMotionlessScrollP(float unadjustedEndScrollP) {
        return unadjustedEndScrollP;
    }

    public void scrollToNearestMotionlessPosition() {
        animateScroll(getNearestMotionlessScrollP(getBoundedStackScroll(mStackScrollP)), null);
    }

    public float getExitRecentOverscrollThreshold() {
        return EXIT_RECENT_OVERSCROLL_THRESHOLD;
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.print(prefix);
        writer.print(TAG);
        writer.print(" stackScroll:");
        writer.print(mStackScrollP);
        writer.println();
    }
}
