package com.miui.fliphome.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Recognises the edge back swipe in a back stub's touch stream and reports it as start, progress
 * and stop. Only a down within an edge width (from the left, or from the right side's start) is
 * tracked. Progress is the horizontal travel in px away from that edge.
 */
public class GesturesBackController {

    /** Largest arrow offset in px; the offset approaches it as the travel grows. */
    private static final float MAX_ARROW_OFFSET = 90f;
    /** Arrow offset in px from which releasing the swipe goes back. */
    private static final float READY_FINISH_OFFSET = 60f;

    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;

    public interface GesturesBackCallback {
        void onSwipeStart(boolean needAnimation, float progress);

        void onSwipeProcess(boolean readyFinish, float progress);

        void onSwipeStop(boolean isFinish, float progress);

        void onSwipeStopDirect();

        void onActionDownInAnim();

        void onSwipeTriggerFailed();
    }

    private final GesturesBackCallback mCallback;
    private int mLeftEdgeWidth;
    private int mRightEdgeWidth;
    private boolean mAnimationEnabled;
    private int mEdge = EDGE_NONE;
    private boolean mSwipeStarted;
    private float mDownX;
    private float mDownY;

    public GesturesBackController(GesturesBackCallback callback, int leftEdgeWidth, int rightEdgeWidth) {
        mCallback = callback;
        setGestureEdgeWidth(leftEdgeWidth, rightEdgeWidth);
    }

    /**
     * left is the width of the left edge; right is the X from which the right edge begins.
     */
    public void setGestureEdgeWidth(int left, int right) {
        mLeftEdgeWidth = left;
        mRightEdgeWidth = right;
    }

    public void enableGestureBackAnimation(boolean enable) {
        mAnimationEnabled = enable;
    }

    /**
     * Drops the swipe being tracked without any callback.
     */
    public void reset() {
        mEdge = EDGE_NONE;
        mSwipeStarted = false;
    }

    /**
     * Damped arrow offset for a travel: 0 at 0, near MAX_ARROW_OFFSET for long swipes.
     */
    public static float convertOffset(float progress) {
        return MAX_ARROW_OFFSET * (1f - (float) Math.exp(-Math.max(progress, 0f) / MAX_ARROW_OFFSET));
    }

    public void onPointerEvent(MotionEvent event, View view) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                float x = event.getRawX();
                if (x <= mLeftEdgeWidth) {
                    mEdge = EDGE_LEFT;
                } else if (x >= mRightEdgeWidth) {
                    mEdge = EDGE_RIGHT;
                } else {
                    return;
                }
                mDownX = x;
                mDownY = event.getRawY();
                if (mAnimationEnabled) {
                    // A new swipe takes over from an arrow that is still animating out.
                    mCallback.onActionDownInAnim();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEdge == EDGE_NONE) {
                    return;
                }
                float progress = getProgress(event);
                if (!mSwipeStarted) {
                    // Starts once the travel passes the touch slop and the move is not mostly
                    // vertical (the stub hands vertical slides on).
                    int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (progress < touchSlop || Math.abs(event.getRawY() - mDownY) > progress * 2) {
                        return;
                    }
                    mSwipeStarted = true;
                    mCallback.onSwipeStart(mAnimationEnabled, progress);
                }
                mCallback.onSwipeProcess(convertOffset(progress) >= READY_FINISH_OFFSET, progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mEdge == EDGE_NONE) {
                    return;
                }
                boolean isUp = event.getActionMasked() == MotionEvent.ACTION_UP;
                float endProgress = getProgress(event);
                if (!mSwipeStarted) {
                    mCallback.onSwipeTriggerFailed();
                } else if (mAnimationEnabled) {
                    mCallback.onSwipeStop(isUp, endProgress);
                } else if (isUp && convertOffset(endProgress) >= READY_FINISH_OFFSET) {
                    mCallback.onSwipeStopDirect();
                } else {
                    mCallback.onSwipeTriggerFailed();
                }
                reset();
                break;
            default:
                break;
        }
    }

    private float getProgress(MotionEvent event) {
        float travel = mEdge == EDGE_LEFT ? event.getRawX() - mDownX : mDownX - event.getRawX();
        return Math.max(travel, 0f);
    }
}
