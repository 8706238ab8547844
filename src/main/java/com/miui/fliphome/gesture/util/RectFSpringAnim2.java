/*
 * Animates a rectangle, a corner radius and an alpha from a start state to a target state, using
 * six androidx SpringForce springs that run together in one MultiSpringDynamicAnimation. The
 * rectangle is split into center x, center y, width, and a height-to-width ratio, and each has its
 * own spring. On every frame the update listener copies the spring values into the mCurrent
 * fields, rebuilds the rect from them, and passes a copy to each OnUpdateListener along with
 * progress, radius and alpha. The calls must come in this order: reset (which clears all listeners
 * and the executor), then the optional setAnimParamByType and listener registration, then
 * startInMainThread. When end, cancel and updateEndRectF are called from another thread, they post
 * their work to the executor's looper thread.
 */
package com.miui.fliphome.gesture.util;

import android.animation.Animator;
import android.graphics.RectF;
import android.util.Log;

import androidx.dynamicanimation.animation.SpringForce;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.TransitionAnimDurationHelper;
import com.miui.fliphome.recents.anim.MultiSpringDynamicAnimation;
import com.miui.fliphome.recents.anim.SpringBundle;
import com.miui.fliphome.utils.LooperExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RectFSpringAnim2 {
    private static final String KEY_ALPHA = "Alpha";
    private static final String KEY_CENTER_X = "centerX";
    private static final String KEY_CENTER_Y = "centerY";
    private static final String KEY_RADIUS = "Radius";
    private static final String KEY_RATIO = "Ratio";
    private static final String KEY_WIDTH = "Width";
    /**
     * The mProgressCalculateType value that selects width-based progress. getProgress compares
     * against the literal 1001, so this constant and that check must stay equal; any other value
     * selects area-based progress.
     */
    public static final int PROGRESS_CALCULATE_TYPE_WIDTH = 1001;
    private static final String TAG = "RectFSpringAnim";
    /**
     * Absolute difference between the target area and the start area, computed in
     * initAllAnimations when the springs are armed.
     */
    private float mAnimAcreageSize;
    private boolean mAnimsStarted;
    private float mCurrentAlpha;
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    private float mCurrentRadius;
    private float mCurrentRatio;
    private float mCurrentWidth;
    private float mEndRadius;
    /**
     * Start velocities in pixels per second, or ratio units per second for mRatioVelocity, and
     * reset sets them to zero. They seed the springs, and before start they also push the start
     * rect forward by half a frame.
     */
    private float mLeftVelocity;
    /**
     * The executor whose looper thread runs the springs. reset sets it to null and
     * startInMainThread assigns it, so end and cancel must not be called before a start.
     */
    private LooperExecutor mLooperExecutor;
    /**
     * Lower bound applied to the width spring's value in the update listener, so the emitted width
     * never drops below it.
     */
    private float mMinWidth;
    private float mRatioVelocity;
    /**
     * Set by cancel. When mIsStopUpdateWhenCancel is true, this flag stops onUpdate from sending
     * further frames.
     */
    private boolean mRequestCancel;
    /**
     * Set once endDirectly has asked the animation to finish. When mMoveToTargetRectWhenAnimEnd is
     * false, onUpdate stops emitting from that point on.
     */
    private boolean mRequestEnd;
    private float mStartRadius;
    private float mTargetAcreageSize;
    private float mTopVelocity;
    private float mWidthVelocity;
    private final RectF mStartRect = new RectF();
    private final RectF mFirstEndRect = new RectF();
    /**
     * The target the springs move toward. updateEndRectF may replace it mid-run, while
     * mFirstEndRect keeps the target given to reset.
     */
    private RectF mTargetRect = new RectF();
    /**
     * Replaces a start or target rect that has zero or negative width or height, so ratios and
     * areas stay finite.
     */
    private final RectF mDefaultRect = new RectF(0.0f, 0.0f, 100.0f, 100.0f);
    private float mStartAlpha = 1.0f;
    private float mEndAlpha = 1.0f;
    /**
     * Holds the rect emitted on the frame before the latest update.
     */
    private final RectF mPreviousRect = new RectF();
    private final RectF mCurrentRect = new RectF();
    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    private final CopyOnWriteArrayList<Animator.AnimatorListener> mAnimatorListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<RectFSpringAnimListener> mRectFSpringAnimListeners = new CopyOnWriteArrayList<>();
    private final SpringForce mRectCenterXForce = new SpringForce();
    private final SpringForce mRectCenterYForce = new SpringForce();
    private final SpringForce mRectWidthForce = new SpringForce();
    private final SpringForce mRectRatioForce = new SpringForce();
    private final SpringForce mRadiusForce = new SpringForce();
    private final SpringForce mAlphaForce = new SpringForce();
    /**
     * Each bundle pairs a key with its force. init registers all six on the shared animation, so
     * the springs advance and finish as one unit.
     */
    private final SpringBundle mCenterXBundle = new SpringBundle("centerX", this.mRectCenterXForce);
    private final SpringBundle mCenterYBundle = new SpringBundle("centerY", this.mRectCenterYForce);
    private final SpringBundle mWidthBundle = new SpringBundle("Width", this.mRectWidthForce);
    private final SpringBundle mRatioBundle = new SpringBundle("Ratio", this.mRectRatioForce);
    private final SpringBundle mRadiusBundle = new SpringBundle("Radius", this.mRadiusForce);
    private final SpringBundle mAlphaBundle = new SpringBundle("Alpha", this.mAlphaForce);
    private final MultiSpringDynamicAnimation mMultiSpringDynamicAnimation = new MultiSpringDynamicAnimation();
    /**
     * Default damping ratios; reset restores exactly these values. The alpha value of 0.99 is
     * almost critically damped, so alpha barely overshoots.
     */
    private float mCenterXDamping = 0.8f;
    private float mCenterYDamping = 0.8f;
    private float mWidthDamping = 0.8f;
    private float mRatioDamping = 0.8f;
    private float mRadiusDamping = 0.8f;
    private float mAlphaDamping = 0.99f;
    /**
     * Base stiffness values. reset divides each one by the square of the duration ratio to get the
     * working mStiffness fields.
     */
    private float DEFAULT_CENTER_X_STIFFNESS = 200.0f;
    private float DEFAULT_CENTER_Y_STIFFNESS = 200.0f;
    private float DEFAULT_WIDTH_STIFFNESS = 200.0f;
    private float DEFAULT_RATIO_STIFFNESS = 400.0f;
    private float DEFAULT_RADIUS_STIFFNESS = 200.0f;
    private float DEFAULT_ALPHA_STIFFNESS = 400.0f;
    private float mCenterXStiffness = 200.0f;
    private float mCenterYStiffness = 200.0f;
    private float mWidthStiffness = 200.0f;
    private float mRatioStiffness = 400.0f;
    private float mRadiusStiffness = 200.0f;
    private float mAlphaStiffness = 400.0f;
    /**
     * Thresholds at which a spring counts as settled: 1 pixel for center and width, and 0.001 for
     * the ratio, because a ratio is a small unitless number.
     */
    private float mCenterXMinVisibleChange = 1.0f;
    private float mCenterYMinVisibleChange = 1.0f;
    private float mWidthMinVisibleChange = 1.0f;
    private float mRatioMinVisibleChange = 0.001f;
    /**
     * When true, frames keep flowing after an end request, so listeners still see the rect settle
     * on the target.
     */
    private boolean mMoveToTargetRectWhenAnimEnd = true;
    private boolean mIsStopUpdateWhenCancel = false;
    private int mProgressCalculateType = 1001;

    /**
     * Receives a fresh RectF each frame, the progress clamped to 0..1 in width mode, and the
     * current radius and alpha.
     */
    public interface OnUpdateListener {
        void onUpdate(RectF rect, float progress, float radius, float alpha);
    }

    /**
     * Every callback has an empty default, so implementers override only the ones they need. Each
     * callback receives this animation.
     */
    public interface RectFSpringAnimListener {

        default void onAnimationStart(RectFSpringAnim2 rectFSpringAnim) {
        }

        default void onAnimationEnd(RectFSpringAnim2 rectFSpringAnim) {
        }

        default void onAnimationCancel(RectFSpringAnim2 rectFSpringAnim) {
        }
    }

    /**
     * Selects which spring's fields setAnimParam changes.
     */
    private enum RectAnimType {
        RECT_CENTER_X,
        RECT_CENTER_Y,
        RECT_WIDTH,
        RECT_RATIO,
        RADIUS,
        ALPHA
    }

    /**
     * Named presets that setAnimParamByType turns into damping and response pairs.
     */
    public enum AnimType {
        BREAK_OPEN,
        OPEN_FROM_HOME,
        OPEN_FROM_RECENTS,
        CLOSE_TO_RECENTS,
        CLOSE_TO_HOME,
        CLOSE_FROM_FEED,
        APP_TO_APP,
        START_FIRST_TASK,
        CLOSE_TO_DRAG
    }

    public RectFSpringAnim2() {
        init();
    }

    /**
     * Runs once from the constructor. Later resets reuse the same bundles and listeners and only
     * reconfigure the springs.
     */
    private void init() {
        this.mMultiSpringDynamicAnimation.addSpringBundle(this.mCenterXBundle);
        this.mMultiSpringDynamicAnimation.addSpringBundle(this.mCenterYBundle);
        this.mMultiSpringDynamicAnimation.addSpringBundle(this.mWidthBundle);
        this.mMultiSpringDynamicAnimation.addSpringBundle(this.mRatioBundle);
        this.mMultiSpringDynamicAnimation.addSpringBundle(this.mRadiusBundle);
        this.mMultiSpringDynamicAnimation.addSpringBundle(this.mAlphaBundle);
        this.mMultiSpringDynamicAnimation.addUpdateListener(animation -> {
            this.mCurrentCenterX = this.mCenterXBundle.getValue();
            this.mCurrentCenterY = this.mCenterYBundle.getValue();
            // The width is clamped here, before onUpdate runs, so both updateRect and width-based
            // progress see the clamped value.
            this.mCurrentWidth = Math.max(this.mWidthBundle.getValue(), this.mMinWidth);
            this.mCurrentRatio = this.mRatioBundle.getValue();
            this.mCurrentRadius = this.mRadiusBundle.getValue();
            this.mCurrentAlpha = this.mAlphaBundle.getValue();
            onUpdate();
        });
        // Fires when the shared animation finishes. It clears mAnimsStarted before notifying, so
        // listeners that query isStart see false.
        this.mMultiSpringDynamicAnimation.addEndListener((animation, canceled) -> {
            Log.i("RectFSpringAnim", "MultiSpringDynamicAnimation on end");
            this.mAnimsStarted = false;
            for (Animator.AnimatorListener listener : this.mAnimatorListeners) {
                // A null animator is passed because there is no android.animation.Animator behind
                // these springs.
                listener.onAnimationEnd(null);
            }
            for (RectFSpringAnimListener listener2 : this.mRectFSpringAnimListeners) {
                listener2.onAnimationEnd(this);
            }
        });
    }

    /**
     * Prepares a new run. Every tuning field returns to its default, so presets and listeners must
     * be applied after this call, not before.
     */
    public void reset(RectF startRect, RectF endRect, float startRadius, float endRadius, float startAlpha, float endAlpha) {
        resetAnimValue(startRect, endRect, startRadius, endRadius, startAlpha, endAlpha);
        // Stiffness is divided by ratio squared because a spring's period scales with
        // 1/sqrt(stiffness). For example, a ratio of 2 turns 200 into 50, which doubles the period
        // and therefore the duration.
        double animRatio = TransitionAnimDurationHelper.getInstance().getAnimDurationRatio();
        this.mCenterXStiffness = (float) (this.DEFAULT_CENTER_X_STIFFNESS / Math.pow(animRatio, 2.0d));
        this.mCenterYStiffness = (float) (this.DEFAULT_CENTER_Y_STIFFNESS / Math.pow(animRatio, 2.0d));
        this.mWidthStiffness = (float) (this.DEFAULT_WIDTH_STIFFNESS / Math.pow(animRatio, 2.0d));
        this.mRatioStiffness = (float) (this.DEFAULT_RATIO_STIFFNESS / Math.pow(animRatio, 2.0d));
        this.mRadiusStiffness = (float) (this.DEFAULT_RADIUS_STIFFNESS / Math.pow(animRatio, 2.0d));
        this.mAlphaStiffness = (float) (this.DEFAULT_ALPHA_STIFFNESS / Math.pow(animRatio, 2.0d));
        this.mLeftVelocity = 0.0f;
        this.mTopVelocity = 0.0f;
        this.mWidthVelocity = 0.0f;
        this.mRatioVelocity = 0.0f;
        this.mPreviousRect.setEmpty();
        // Clearing listeners here drops everything registered for a previous run.
        clearOnUpdateListener();
        clearAnimatorListener();
        clearRectFSpringAnimListener();
        this.mCurrentCenterX = 0.0f;
        this.mCurrentCenterY = 0.0f;
        this.mCurrentWidth = 0.0f;
        this.mCurrentRatio = 0.0f;
        this.mCurrentRadius = 0.0f;
        this.mCurrentAlpha = 0.0f;
        this.mAnimsStarted = false;
        this.mRequestCancel = false;
        this.mRequestEnd = false;
        this.mCenterXDamping = 0.8f;
        this.mCenterYDamping = 0.8f;
        this.mWidthDamping = 0.8f;
        this.mRatioDamping = 0.8f;
        this.mRadiusDamping = 0.8f;
        this.mAlphaDamping = 0.99f;
        this.mCenterXMinVisibleChange = 1.0f;
        this.mCenterYMinVisibleChange = 1.0f;
        this.mWidthMinVisibleChange = 1.0f;
        this.mRatioMinVisibleChange = 0.001f;
        this.mMoveToTargetRectWhenAnimEnd = true;
        // The executor is cleared, so startInMainThread has to assign it again before the springs
        // can start.
        this.mLooperExecutor = null;
        this.mProgressCalculateType = 1001;
    }

    /**
     * A null startRect keeps the previous start rect, while endRect is always copied.
     */
    private void resetAnimValue(RectF startRect, RectF endRect, float startRadius, float endRadius, float startAlpha, float endAlpha) {
        if (startRect != null) {
            setStartRect(startRect);
        }
        this.mTargetRect.set(endRect);
        // A target with zero or negative size is swapped for the 100x100 default rect, so later
        // ratio and area maths stay defined.
        if (this.mTargetRect.height() <= 0.0f || this.mTargetRect.width() <= 0.0f) {
            Log.i(TAG, "RectFSpringAnim: mTargetRect is error   mTargetRect=" + this.mTargetRect);
            this.mTargetRect.set(this.mDefaultRect);
        }
        this.mFirstEndRect.set(this.mTargetRect);
        Log.i(TAG, "mTargetRect = " + this.mTargetRect);
        setStartRadius(startRadius);
        this.mEndRadius = endRadius;
        setStartAlpha(startAlpha);
        this.mEndAlpha = endAlpha;
    }

    public RectF getStartRect() {
        return this.mStartRect;
    }

    /**
     * mCurrentRect copies the incoming rect before validation, so an invalid input still becomes
     * the first rect that onUpdate replaces, even though mStartRect falls back to the default.
     */
    public void setStartRect(RectF startRect) {
        Log.i(TAG, "setStartRect = " + startRect);
        this.mStartRect.set(startRect);
        this.mCurrentRect.set(startRect);
        if (this.mStartRect.height() <= 0.0f || this.mStartRect.width() <= 0.0f) {
            Log.e(TAG, "RectFSpringAnim: mStartRect is error   mStartRect=" + this.mStartRect);
            this.mStartRect.set(this.mDefaultRect);
        }
    }

    public void setStartRadius(float startRadius) {
        this.mStartRadius = startRadius;
    }

    public void setStartAlpha(float startAlpha) {
        this.mStartAlpha = startAlpha;
    }

    /**
     * Must run after reset and before startInMainThread: reset overwrites these fields, and
     * initAllAnimations reads them.
     */
    public void setAnimParamByType(AnimType animType) {
        Log.i(TAG, "setAnimParamByType = " + animType);
        switch (animType) {
            case BREAK_OPEN:
            case CLOSE_TO_DRAG:
                setAnimParam(RectAnimType.RECT_CENTER_X, 0.9f, 0.2f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 0.9f, 0.2f);
                setAnimParam(RectAnimType.RECT_WIDTH, 0.9f, 0.2f);
                setAnimParam(RectAnimType.RECT_RATIO, 0.9f, 0.2f);
                setAnimParam(RectAnimType.RADIUS, 0.9f, 0.2f);
                setAnimParam(RectAnimType.ALPHA, 0.9f, 0.2f);
                return;
            case OPEN_FROM_HOME:
                setAnimParam(RectAnimType.RECT_CENTER_X, 1.0f, 0.33f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 1.0f, 0.33f);
                setAnimParam(RectAnimType.RECT_WIDTH, 1.0f, 0.33f);
                setAnimParam(RectAnimType.RECT_RATIO, 1.0f, 0.33f);
                setAnimParam(RectAnimType.RADIUS, 1.0f, 0.33f);
                setAnimParam(RectAnimType.ALPHA, 1.0f, 0.2f);
                return;
            // Only the rect springs are tuned here, so radius and alpha keep the values set by
            // reset. The same applies to APP_TO_APP and START_FIRST_TASK.
            case OPEN_FROM_RECENTS:
                setAnimParam(RectAnimType.RECT_CENTER_X, 0.9f, 0.27f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 0.9f, 0.27f);
                setAnimParam(RectAnimType.RECT_WIDTH, 0.99f, 0.36f);
                setAnimParam(RectAnimType.RECT_RATIO, 0.99f, 0.36f);
                return;
            case CLOSE_TO_RECENTS:
                setAnimParam(RectAnimType.RECT_CENTER_X, 0.9f, 0.4f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 0.9f, 0.4f);
                setAnimParam(RectAnimType.RECT_WIDTH, 0.9f, 0.4f);
                setAnimParam(RectAnimType.RECT_RATIO, 0.97f, 0.35f);
                setAnimParam(RectAnimType.RADIUS, 0.9f, 0.4f);
                setAnimParam(RectAnimType.ALPHA, 0.9f, 0.4f);
                return;
            case CLOSE_TO_HOME:
                setAnimParam(RectAnimType.RECT_CENTER_X, 0.9f, 0.46f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 0.9f, 0.46f);
                setAnimParam(RectAnimType.RECT_WIDTH, 0.9f, 0.46f);
                setAnimParam(RectAnimType.RECT_RATIO, 0.9f, 0.46f);
                setAnimParam(RectAnimType.RADIUS, 1.0f, 0.35f);
                setAnimParam(RectAnimType.ALPHA, 1.0f, 0.4f);
                return;
            case CLOSE_FROM_FEED:
                setAnimParam(RectAnimType.RECT_CENTER_X, 0.95f, 0.378f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 0.95f, 0.378f);
                setAnimParam(RectAnimType.RECT_WIDTH, 0.9f, 0.405f);
                setAnimParam(RectAnimType.RECT_RATIO, 0.95f, 0.333f);
                setAnimParam(RectAnimType.RADIUS, 0.99f, 0.18f);
                setAnimParam(RectAnimType.ALPHA, 0.99f, 0.378f);
                return;
            case APP_TO_APP:
                setAnimParam(RectAnimType.RECT_CENTER_X, 0.99f, 0.315f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 0.99f, 0.315f);
                setAnimParam(RectAnimType.RECT_WIDTH, 0.99f, 0.315f);
                setAnimParam(RectAnimType.RECT_RATIO, 0.99f, 0.315f);
                return;
            case START_FIRST_TASK:
                setAnimParam(RectAnimType.RECT_CENTER_X, 0.99f, 0.18f);
                setAnimParam(RectAnimType.RECT_CENTER_Y, 0.99f, 0.18f);
                setAnimParam(RectAnimType.RECT_WIDTH, 0.99f, 0.18f);
                setAnimParam(RectAnimType.RECT_RATIO, 0.99f, 0.18f);
                return;
            default:
                return;
        }
    }

    public void setAnimParam(RectAnimType animType, float damping, float response) {
        // The response is scaled by the duration ratio first. For example, with a ratio of 1, a
        // response of 0.33 gives (2π/0.33)^2, which is about 362.5 stiffness.
        float modifiedResponse = getModifyResponse(response);
        if (animType == RectAnimType.RECT_CENTER_X) {
            this.mCenterXDamping = damping;
            this.mCenterXStiffness = calculateStiffFromResponse(modifiedResponse);
        } else if (animType == RectAnimType.RECT_CENTER_Y) {
            this.mCenterYDamping = damping;
            this.mCenterYStiffness = calculateStiffFromResponse(modifiedResponse);
        } else if (animType == RectAnimType.RECT_WIDTH) {
            this.mWidthDamping = damping;
            this.mWidthStiffness = calculateStiffFromResponse(modifiedResponse);
        } else if (animType == RectAnimType.RECT_RATIO) {
            this.mRatioDamping = damping;
            this.mRatioStiffness = calculateStiffFromResponse(modifiedResponse);
        } else if (animType == RectAnimType.RADIUS) {
            this.mRadiusDamping = damping;
            this.mRadiusStiffness = calculateStiffFromResponse(modifiedResponse);
        } else if (animType == RectAnimType.ALPHA) {
            this.mAlphaDamping = damping;
            this.mAlphaStiffness = calculateStiffFromResponse(modifiedResponse);
        }
    }

    /**
     * Converts a response, meaning a period in seconds, into stiffness as (2π/response)^2. A
     * response of zero or below is replaced by 200, which gives a stiffness of about 0.001.
     */
    private float calculateStiffFromResponse(float response) {
        return (float) Math.pow(6.283185307179586d / (response <= 0.0f ? 200.0f : response), 2.0d);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        this.mOnUpdateListeners.add(listener);
    }

    public void addAnimatorListener(RectFSpringAnimListener rectFSpringAnimListener) {
        this.mRectFSpringAnimListeners.add(rectFSpringAnimListener);
    }

    public void clearOnUpdateListener() {
        this.mOnUpdateListeners.clear();
    }

    public void clearAnimatorListener() {
        this.mAnimatorListeners.clear();
    }

    public void clearRectFSpringAnimListener() {
        this.mRectFSpringAnimListeners.clear();
    }

    /**
     * Multiplying the response by the ratio has the same effect as dividing stiffness by ratio
     * squared in reset, so both paths scale timing the same way.
     */
    private float getModifyResponse(float response) {
        return TransitionAnimDurationHelper.getInstance().getAnimDurationRatio() * response;
    }

    // Advances the start rect by half a frame along the current velocities.
    private void modifyStartRectAccordingVelocity() {
        // Runs only before the springs start and only when a display is available; otherwise the
        // start rect is left untouched.
        if (!this.mAnimsStarted) {
            if (RecentsModel.getInstance(FlipApplication.getInstance()).getDisplay() != null) {
                float refreshRate = RecentsModel.getInstance(FlipApplication.getInstance()).getDisplay().getRefreshRate();
                // At 60 Hz the frame time is about 16.67 ms, so a left velocity of 600 px/s moves
                // left by 600/1000*16.67/2, which is about 5 px.
                float frameTime = 1000.0f / refreshRate;
                float left = this.mStartRect.left + this.mLeftVelocity / 1000.0f * frameTime / 2.0f;
                float top = this.mStartRect.top + this.mTopVelocity / 1000.0f * frameTime / 2.0f;
                float width = this.mStartRect.width() + this.mWidthVelocity / 1000.0f * frameTime / 2.0f;
                // An empty start rect uses a ratio of 1 and ignores mRatioVelocity. The new bottom
                // is top plus width times ratio, so the height follows the adjusted width.
                float ratio = this.mStartRect.isEmpty() ? 1.0f : (this.mStartRect.height() / this.mStartRect.width()) + this.mRatioVelocity / 1000.0f * frameTime / 2.0f;
                this.mStartRect.set(left, top, left + width, (width * ratio) + top);
            }
        }
    }

    /**
     * Arms all six springs from the start state, the target state and the tuning fields, then
     * marks the run as started and notifies start listeners. Notification happens before the
     * springs begin ticking.
     */
    private void initAllAnimations() {
        modifyStartRectAccordingVelocity();
        float startAcreage = this.mStartRect.width() * this.mStartRect.height();
        this.mTargetAcreageSize = this.mTargetRect.width() * this.mTargetRect.height();
        this.mAnimAcreageSize = Math.abs(this.mTargetAcreageSize - startAcreage);
        this.mCurrentCenterX = this.mStartRect.centerX();
        float centerX = this.mTargetRect.centerX();
        this.mRectCenterXForce.setFinalPosition(centerX).setDampingRatio(this.mCenterXDamping).setStiffness(this.mCenterXStiffness);
        this.mCenterXBundle.setStartValue(this.mCurrentCenterX).setStartVelocity(this.mLeftVelocity).setMinimumVisibleChange(this.mCenterXMinVisibleChange);
        this.mCurrentCenterY = this.mStartRect.centerY();
        float centerY = this.mTargetRect.centerY();
        this.mRectCenterYForce.setFinalPosition(centerY).setDampingRatio(this.mCenterYDamping).setStiffness(this.mCenterYStiffness);
        this.mCenterYBundle.setStartValue(this.mCurrentCenterY).setStartVelocity(this.mTopVelocity).setMinimumVisibleChange(this.mCenterYMinVisibleChange);
        this.mCurrentWidth = this.mStartRect.width();
        float targetWidth = this.mTargetRect.width();
        this.mRectWidthForce.setFinalPosition(targetWidth).setDampingRatio(this.mWidthDamping).setStiffness(this.mWidthStiffness);
        this.mWidthBundle.setStartValue(this.mCurrentWidth).setStartVelocity(this.mWidthVelocity).setMinimumVisibleChange(this.mWidthMinVisibleChange);
        // An empty rect gives a ratio of 0 rather than dividing by a zero width.
        this.mCurrentRatio = 0.0f;
        if (!this.mStartRect.isEmpty()) {
            this.mCurrentRatio = this.mStartRect.height() / this.mStartRect.width();
        }
        float targetratio = 0.0f;
        if (!this.mTargetRect.isEmpty()) {
            targetratio = this.mTargetRect.height() / this.mTargetRect.width();
        }
        this.mRectRatioForce.setFinalPosition(targetratio).setDampingRatio(this.mRatioDamping).setStiffness(this.mRatioStiffness);
        this.mRatioBundle.setStartValue(this.mCurrentRatio).setMinimumVisibleChange(this.mRatioMinVisibleChange).setStartVelocity(this.mRatioVelocity);
        this.mCurrentRadius = this.mStartRadius;
        this.mRadiusForce.setFinalPosition(this.mEndRadius).setDampingRatio(this.mRadiusDamping).setStiffness(this.mRadiusStiffness);
        this.mRadiusBundle.setStartValue(this.mCurrentRadius).setMinimumVisibleChange(1.0f).setStartVelocity(0.0f);
        this.mCurrentAlpha = this.mStartAlpha;
        this.mAlphaForce.setFinalPosition(this.mEndAlpha).setDampingRatio(this.mAlphaDamping).setStiffness(this.mAlphaStiffness);
        this.mAlphaBundle.setStartValue(this.mCurrentAlpha).setMinimumVisibleChange(0.05f).setStartVelocity(0.0f);
        // The bundles are initialised after their start values are set and before mAnimsStarted
        // becomes true, so the first frame reads the new values.
        initAllProperty();
        this.mAnimsStarted = true;
        for (Animator.AnimatorListener listener : this.mAnimatorListeners) {
            listener.onAnimationStart(null);
        }
        for (RectFSpringAnimListener rectFSpringAnimListener : this.mRectFSpringAnimListeners) {
            rectFSpringAnimListener.onAnimationStart(this);
        }
    }

    private void initAllProperty() {
        this.mCenterXBundle.init();
        this.mCenterYBundle.init();
        this.mWidthBundle.init();
        this.mRatioBundle.init();
        this.mRadiusBundle.init();
        this.mAlphaBundle.init();
    }

    /**
     * Pins the springs to the main-thread executor and then starts them. This is the only shown
     * path that assigns mLooperExecutor.
     */
    public void startInMainThread() {
        this.mLooperExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        startAllAnim();
    }

    /**
     * The spring setup runs on the caller's thread. Only start is posted when the caller is not
     * already on the executor's looper thread.
     */
    private void startAllAnim() {
        initAllAnimations();
        if (this.mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            this.mMultiSpringDynamicAnimation.start();
        } else {
            this.mLooperExecutor.execute(this.mMultiSpringDynamicAnimation::start);
        }
    }

    /**
     * Redirects to the executor's looper thread so the end request is set on the thread that
     * advances the springs.
     */
    public void end() {
        if (this.mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            endDirectly();
        } else {
            this.mLooperExecutor.execute(this::endDirectly);
        }
    }

    /**
     * Does nothing unless a run has started. Otherwise it flags mRequestEnd and asks the shared
     * animation to end, logging the call stack.
     */
    private void endDirectly() {
        if (this.mAnimsStarted) {
            this.mRequestEnd = true;
            Log.i(TAG, "endDirectly mRequestEnd end", new Exception());
            this.mMultiSpringDynamicAnimation.setEndRequested(true);
        }
    }

    /**
     * If no executor or handler is available, for example right after reset, the update runs
     * directly on the caller's thread.
     */
    public void updateEndRectF(RectF endRect) {
        if (this.mLooperExecutor != null && this.mLooperExecutor.getHandler() != null) {
            if (!this.mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
                this.mLooperExecutor.execute(() -> updateEndRectFDirectly(endRect));
                return;
            }
        }
        updateEndRectFDirectly(endRect);
    }

    private void updateEndRectFDirectly(RectF endRect) {
        // This copies the caller's RectF rather than keeping the object itself. Unlike reset, an
        // empty rect is not replaced here, and its ratio becomes 0.
        this.mTargetRect.set(endRect);
        float centerX = endRect.centerX();
        float centerY = endRect.centerY();
        float width = endRect.width();
        float ratio = endRect.isEmpty() ? 0.0f : endRect.height() / endRect.width();
        Log.i(TAG, "updateEndRectFDirectly, centerX = " + centerX + ", centerY = " + centerY + ", width = " + width + ", rectF = " + endRect);
        // While running, only the final positions of the rect springs change, so they head to the
        // new target from their current motion. The radius and alpha targets are left unchanged.
        if (isStart()) {
            this.mRectCenterXForce.setFinalPosition(centerX);
            this.mRectCenterYForce.setFinalPosition(centerY);
            this.mRectWidthForce.setFinalPosition(width);
            this.mRectRatioForce.setFinalPosition(ratio);
            return;
        }
        // onUpdate emits nothing while mAnimsStarted is false, so this branch only records the
        // values.
        this.mCurrentCenterX = centerX;
        this.mCurrentCenterY = centerY;
        this.mCurrentWidth = width;
        this.mCurrentRatio = ratio;
        onUpdate();
    }

    public boolean isStart() {
        return this.mAnimsStarted;
    }

    /**
     * Differs from isStart in that it also requires the shared animation to report that it is
     * still running.
     */
    public boolean isRunning() {
        return this.mAnimsStarted && this.mMultiSpringDynamicAnimation.isRunning();
    }

    /**
     * Flags the cancel, requests an end, and then fires the cancel callbacks on the executor's
     * thread, in that order.
     */
    public void cancel() {
        this.mRequestCancel = true;
        end();
        if (this.mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            cancelDirectly();
        } else {
            this.mLooperExecutor.execute(this::cancelDirectly);
        }
    }

    public void cancelDirectly() {
        for (Animator.AnimatorListener listener : this.mAnimatorListeners) {
            listener.onAnimationCancel(null);
        }
        for (RectFSpringAnimListener rectFSpringAnimListener : this.mRectFSpringAnimListeners) {
            rectFSpringAnimListener.onAnimationCancel(this);
        }
    }

    /**
     * Emits only during a run. After an end request it emits only if mMoveToTargetRectWhenAnimEnd
     * is true, and after a cancel it emits only if mIsStopUpdateWhenCancel is false. With no
     * listeners it skips even the rect rebuild.
     */
    private void onUpdate() {
        if (this.mAnimsStarted && (!isRequestEnd() || this.mMoveToTargetRectWhenAnimEnd)) {
            if ((!this.mIsStopUpdateWhenCancel || !this.mRequestCancel) && !this.mOnUpdateListeners.isEmpty()) {
                this.mPreviousRect.set(this.mCurrentRect);
                updateRect(this.mCurrentRect, this.mCurrentCenterX, this.mCurrentCenterY, this.mCurrentWidth, this.mCurrentRatio);
                for (OnUpdateListener listener : this.mOnUpdateListeners) {
                    // Each listener gets its own copy, so one listener cannot change mCurrentRect
                    // or the rect that another listener sees.
                    RectF currentRect = new RectF(this.mCurrentRect);
                    listener.onUpdate(currentRect, getProgress(), this.mCurrentRadius, this.mCurrentAlpha);
                }
            }
        }
    }

    /**
     * Turns center, width and ratio into edges. For example, center (540, 960) with width 200 and
     * ratio 1.5 gives a height of 300 and the rect (440, 810, 640, 1110).
     */
    private void updateRect(RectF frame, float centerX, float centerY, float width, float ratio) {
        frame.left = centerX - (width / 2.0f);
        float height = width * ratio;
        frame.top = centerY - (height / 2.0f);
        frame.right = frame.left + width;
        frame.bottom = frame.top + height;
    }

    /**
     * Type 1001 measures progress by width against the start and target widths; any other type
     * compares areas.
     */
    private float getProgress() {
        if (this.mProgressCalculateType == 1001) {
            return getWidthProgress(this.mTargetRect, this.mStartRect, this.mCurrentWidth);
        }
        return getAcreageProgress(this.mCurrentRect, this.mStartRect, this.mTargetRect);
    }

    /**
     * Example: a start of 100x100 (area 10000), an end of 200x200 (40000) and a current of 150x150
     * (22500) give 1 - 17500/30000, about 0.417. Equal start and end areas give 1.
     */
    private static float getAcreageProgress(RectF currentRect, RectF startRect, RectF endRect) {
        float endAcreageSize = endRect.width() * endRect.height();
        float animAcreageSize = Math.abs(endAcreageSize - (startRect.width() * startRect.height()));
        float currentProgress = 1.0f;
        if (animAcreageSize > 0.0f) {
            float currentAcreageSize = currentRect.width() * currentRect.height();
            currentProgress = 1.0f - (Math.abs(currentAcreageSize - endAcreageSize) / animAcreageSize);
        }
        return currentProgress;
    }

    /**
     * Example: a start width of 100 and an end width of 300. A current width of 200 gives 100/200
     * = 0.5, an overshoot to 350 gives 1, and an undershoot to 50 gives 0.
     */
    private static float getWidthProgress(RectF endRect, RectF startRect, float currentWidth) {
        float finalWidth = endRect.width();
        float initialWidth = startRect.width();
        float animWidth = Math.abs(finalWidth - initialWidth);
        float fr = 0.0f;
        // The current width lies beyond both ends, past the larger one. This counts as finished
        // when the rect is growing and as not started when it is shrinking.
        if (currentWidth > initialWidth && currentWidth > finalWidth) {
            fr = finalWidth > initialWidth ? 1.0f : 0.0f;
        } else if (!(currentWidth < initialWidth) || !(currentWidth < finalWidth)) {
            fr = animWidth != 0.0f ? (Math.abs(currentWidth - startRect.width()) * 1.0f) / animWidth : 1.0f;
        } else {
            fr = finalWidth > initialWidth ? 0.0f : 1.0f;
        }
        // Clamps the ratio to the range 0..1, so any small float overshoot never escapes this
        // method.
        float fr2 = fr > 1.0f ? 1.0f : fr;
        if (fr2 < 0.0f) {
            return 0.0f;
        }
        return fr2;
    }

    public boolean isRequestEnd() {
        return this.mRequestEnd;
    }

    /**
     * setAnimParam only changes fields. This call pushes damping and stiffness into the forces so
     * that a running animation uses them, while leaving the final positions alone.
     */
    public void updateSpringData() {
        this.mRectCenterXForce.setDampingRatio(this.mCenterXDamping).setStiffness(this.mCenterXStiffness);
        this.mRectCenterYForce.setDampingRatio(this.mCenterYDamping).setStiffness(this.mCenterYStiffness);
        this.mRectWidthForce.setDampingRatio(this.mWidthDamping).setStiffness(this.mWidthStiffness);
        this.mRectRatioForce.setDampingRatio(this.mRatioDamping).setStiffness(this.mRatioStiffness);
        this.mRadiusForce.setDampingRatio(this.mRadiusDamping).setStiffness(this.mRadiusStiffness);
        this.mAlphaForce.setDampingRatio(this.mAlphaDamping).setStiffness(this.mAlphaStiffness);
    }
}
