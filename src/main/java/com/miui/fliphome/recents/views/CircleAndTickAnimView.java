/*
 * Draws the clear-all button's icon and, on animatorStart, runs an 800 ms linear animation that
 * drives a single progress value from 0 to 1. In the first half the icon spins and shrinks while
 * an arc grows into a circle. In the second half the full circle stays and a tick is traced along
 * a path built in onSizeChanged. stopAnimator interrupts it without callbacks.
 */
package com.miui.fliphome.recents.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miui.fliphome.R;

/**
 * The clear-all button. Its animation first spins the icon away while a circle is drawn around
 * it, then draws a tick inside the circle.
 */
public class CircleAndTickAnimView extends View {
    private static final long ANIM_DURATION = 800L;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();
    private final Path mTickSegment = new Path();
    private final PathMeasure mTickMeasure = new PathMeasure();
    private Drawable mIconDrawable;
    private int mBackgroundRes;
    private ValueAnimator mAnimator;
    /** 0 to 0.5: spin and circle; 0.5 to 1: tick. */
    private float mProgress;

    public CircleAndTickAnimView(Context context) {
        this(context, null);
    }

    public CircleAndTickAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAndTickAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(context.getColor(R.color.recent_tick_anim_color));
        // The stroke is 3 dp in pixels, e.g. 9 px at density 3.
        mPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
    }

    /** The icon drawn in the middle and the button background. */
    public void setDrawables(int iconRes, int backgroundRes) {
        mIconDrawable = getContext().getDrawable(iconRes);
        mBackgroundRes = backgroundRes;
        invalidate();
    }

    /** Applies the background given to setDrawables. */
    public void setBackground() {
        // A zero id leaves the current background as it is.
        if (mBackgroundRes != 0) {
            setBackgroundResource(mBackgroundRes);
        }
    }

    public void animatorStart(Animator.AnimatorListener listener) {
        // A running animation is dropped first, without its callbacks, so only one animator writes
        // mProgress.
        stopAnimator(false);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    /** Stops the animation without telling its listener; reset brings the icon back. */
    public void stopAnimator(boolean reset) {
        if (mAnimator != null) {
            // Listeners go before cancel, so the caller's listener hears no cancel or end.
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        if (reset) {
            mProgress = 0f;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is a quarter of the shorter side: a 120 by 96 view gives r = 24 about (60,
        // 48). The tick points depend on it, so the path is rebuilt on each resize.
        float r = Math.min(w, h) / 4f;
        float cx = w / 2f;
        float cy = h / 2f;
        mTickPath.reset();
        mTickPath.moveTo(cx - r * 0.5f, cy);
        mTickPath.lineTo(cx - r * 0.1f, cy + r * 0.4f);
        mTickPath.lineTo(cx + r * 0.55f, cy - r * 0.35f);
        mTickMeasure.setPath(mTickPath, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 4f;
        // Progress 0, when idle or reset, shows the icon upright at full size.
        if (mProgress == 0f) {
            drawIcon(canvas, cx, cy, 0f, 1f);
            return;
        }
        if (mProgress < 0.5f) {
            // At progress 0.25, p = 0.5: the icon is turned 180° at half size and the arc sweeps
            // 180° clockwise from the top.
            float p = mProgress / 0.5f;
            drawIcon(canvas, cx, cy, p * 360f, 1f - p);
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90f, p * 360f, false, mPaint);
            return;
        }
        canvas.drawCircle(cx, cy, r, mPaint);
        // At progress 0.75, p = 0.5, so half of the tick's length is drawn.
        float p = (mProgress - 0.5f) / 0.5f;
        mTickSegment.reset();
        mTickMeasure.getSegment(0f, mTickMeasure.getLength() * p, mTickSegment, true);
        canvas.drawPath(mTickSegment, mPaint);
    }

    private void drawIcon(Canvas canvas, float cx, float cy, float rotation, float scale) {
        // At the end of the first half the scale reaches 0 and the icon is skipped.
        if (mIconDrawable == null || scale <= 0f) {
            return;
        }
        // A drawable without an intrinsic size gets half the view's size.
        int w = mIconDrawable.getIntrinsicWidth() > 0 ? mIconDrawable.getIntrinsicWidth() : getWidth() / 2;
        int h = mIconDrawable.getIntrinsicHeight() > 0 ? mIconDrawable.getIntrinsicHeight() : getHeight() / 2;
        mIconDrawable.setBounds((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
        // save and restore keep the rotation and scale off the arc drawn after the icon.
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        canvas.scale(scale, scale, cx, cy);
        mIconDrawable.draw(canvas);
        canvas.restore();
    }
}
