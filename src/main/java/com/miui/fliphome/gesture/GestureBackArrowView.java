/*
 * Draws the back arrow for one edge stub and animates it from touch progress. The touch handlers
 * pass swipe travel through GesturesBackController.convertOffset into mOffset, and each offset
 * change invalidates the view so onDraw redraws the bulge and chevron. onActionDown cancels any
 * running slide-out before it takes the new offset. setReadyFinish switches the chevron's opacity
 * and plays the haptic once each time the state becomes BACK. onActionUp and reset bring the
 * offset back to 0, at which nothing is drawn.
 */
package com.miui.fliphome.gesture;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.miui.fliphome.common.HapticFeedbackCompat;

/**
 * The back arrow of an edge stub: a dark bulge out of the stub's edge with a chevron in it. The
 * bulge grows with the swipe, the chevron turns fully opaque once releasing would go back, and
 * the bulge slides back into the edge when the finger lifts.
 */
public class GestureBackArrowView extends View {

    /**
     * NONE draws the chevron at half alpha; BACK draws it opaque and is the state that plays the
     * haptic.
     */
    public enum ReadyState {
        READY_STATE_NONE,
        READY_STATE_BACK
    }

    private static final long FINISH_ANIM_DURATION = 200;

    /**
     * Compared with GestureStubView.GESTURE_STUB_LEFT; any other value draws from the right edge.
     */
    private final int mStubPos;
    private final float mDensity;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrowPath = new Path();

    private float mOffset;
    /**
     * A negative value centres the arrow vertically in this view; onActionDown sets it for each
     * swipe.
     */
    private int mCenterY = -1;
    private ReadyState mCurrentState = ReadyState.READY_STATE_NONE;
    private boolean mArrowFeedBackDone;
    private ValueAnimator mFinishAnim;

    public GestureBackArrowView(Context context, int stubPos) {
        super(context);
        mStubPos = stubPos;
        mDensity = context.getResources().getDisplayMetrics().density;
        // Alpha 153 of 255 gives a bulge of 60% black.
        mBgPaint.setColor(Color.argb(153, 0, 0, 0));
        mArrowPaint.setColor(Color.WHITE);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
        mArrowPaint.setStrokeJoin(Paint.Join.ROUND);
        mArrowPaint.setStrokeWidth(2.5f * mDensity);
    }

    public void setArrowFeedBackDone(boolean done) {
        // Stored for callers; drawing does not depend on it.
        mArrowFeedBackDone = done;
    }

    public boolean isArrowFeedBackDone() {
        return mArrowFeedBackDone;
    }

    /**
     * translationY moves the arrow; centerY is its centre in this view, -1 for the middle.
     */
    public void onActionDown(float progress, int translationY, int centerY) {
        // Cancelling first stops a slide-out that is still running from overwriting the new offset
        // on its next frame.
        cancelFinishAnim();
        mCurrentState = ReadyState.READY_STATE_NONE;
        mCenterY = centerY;
        setTranslationY(translationY);
        setOffset(GesturesBackController.convertOffset(progress));
    }

    public void onActionMove(float progress) {
        setOffset(GesturesBackController.convertOffset(progress));
    }

    /**
     * Slides the arrow from offset back into the edge; the listener hears the animation's start
     * and end.
     */
    public void onActionUp(float offset, Animator.AnimatorListener listener) {
        // Keeps a single animator driving mOffset at a time.
        cancelFinishAnim();
        // Animates the arrow offset, not the swipe travel, so the caller passes the already damped
        // value.
        mFinishAnim = ValueAnimator.ofFloat(offset, 0f);
        mFinishAnim.setDuration(FINISH_ANIM_DURATION);
        mFinishAnim.setInterpolator(new DecelerateInterpolator());
        mFinishAnim.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        if (listener != null) {
            mFinishAnim.addListener(listener);
        }
        mFinishAnim.start();
    }

    public void setReadyFinish(ReadyState state) {
        // Repeated reports of the same state return here, so the haptic plays once per change into
        // BACK and not on every move event.
        if (mCurrentState == state) {
            return;
        }
        mCurrentState = state;
        if (state == ReadyState.READY_STATE_BACK
                && HapticFeedbackCompat.getInstance().isSupportEffectGestureBackLinear()) {
            HapticFeedbackCompat.getInstance().performGestureReadyBack();
        }
        invalidate();
    }

    public ReadyState getCurrentState() {
        return mCurrentState;
    }

    public void cancelFinishAnim() {
        if (mFinishAnim != null) {
            // Cancelling a running ValueAnimator also calls the listener's cancel and end
            // callbacks, so the listener given to onActionUp hears the end here as well.
            mFinishAnim.cancel();
            mFinishAnim = null;
        }
    }

    public void reset() {
        cancelFinishAnim();
        mCurrentState = ReadyState.READY_STATE_NONE;
        // An offset of 0 makes onDraw draw nothing.
        setOffset(0f);
    }

    private void setOffset(float offset) {
        mOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 0 or below the arrow is fully inside the edge.
        if (mOffset <= 0f) {
            return;
        }
        boolean left = mStubPos == GestureStubView.GESTURE_STUB_LEFT;
        float edge = left ? 0f : getWidth();
        float sign = left ? 1f : -1f;
        float cy = mCenterY < 0 ? getHeight() / 2f : mCenterY;
        float halfHeight = 40f * mDensity;
        // The oval is centred on the edge with horizontal radius mOffset, so only half of it falls
        // inside the view: an offset of 40 shows a bulge 40 px deep and 80 dp tall.
        canvas.drawOval(edge - mOffset, cy - halfHeight, edge + mOffset, cy + halfHeight, mBgPaint);

        // The chevron grows with the offset up to full size at 60, the controller's ready
        // threshold; at an offset of 30 it is 3 dp, half of the 6 dp cap.
        float size = 6f * mDensity * Math.min(mOffset / 60f, 1f);
        // Centred in the visible half of the bulge, for example x = 20 for a left stub at an
        // offset of 40.
        float x = edge + sign * mOffset / 2f;
        mArrowPath.reset();
        // The two tips sit on the side away from the edge and the point sits toward it, so the
        // chevron points out through the screen edge.
        mArrowPath.moveTo(x + sign * size / 2f, cy - size);
        mArrowPath.lineTo(x - sign * size / 2f, cy);
        mArrowPath.lineTo(x + sign * size / 2f, cy + size);
        mArrowPaint.setAlpha(mCurrentState == ReadyState.READY_STATE_BACK ? 255 : 128);
        canvas.drawPath(mArrowPath, mArrowPaint);
    }
}
