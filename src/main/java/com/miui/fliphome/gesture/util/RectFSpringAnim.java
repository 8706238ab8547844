/*
 * Drives a rectangle, its four corner radii and an alpha value from a start state to a target
 * state using six androidx spring animations: center x, center y, width, height-to-width ratio,
 * corner-0 radius and alpha. reset loads the endpoints and clears listeners and tuning;
 * setAnimParam and setVelocity then tune the springs; a start method copies everything into the
 * springs and runs them on the main-thread executor. Each spring writes into a field through a
 * static property object, and by default only the last running spring in list order rebuilds the
 * RectF and notifies OnUpdateListeners with a progress value. Per-spring end flags gate the end
 * callbacks until all six are set. The static properties also keep recent samples for velocity, so
 * that sampling state is shared by every instance and is cleared at each start.
 */
package com.miui.fliphome.gesture.util;

import android.animation.Animator;
import android.graphics.RectF;
import android.util.Log;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.animate.SpringAnimationReflectUtils;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.TransitionAnimDurationHelper;
import com.miui.fliphome.utils.LooperExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RectFSpringAnim {

    private static final String TAG = "RectFSpringAnim";

    // 通过RectF的宽度计算进度
    public static final int PROGRESS_CALCULATE_TYPE_WIDTH = 1001;
    // 通过RectF的面积计算进度
    public static final int PROGRESS_CALCULATE_TYPE_ACREAGE = 1002;

    // 中心x坐标属性
    public static final VelocityFloatPropertyCompat<RectFSpringAnim> RECT_CENTERX =
            new VelocityFloatPropertyCompat<RectFSpringAnim>("rectLeftSpring") {
                @Override
                public float getValue(RectFSpringAnim springAnim) {
                    return springAnim.mCurrentCenterX;
                }

                @Override
                public void setValue(RectFSpringAnim springAnim, float value) {
                    // Velocity sampling in the parent class is skipped once end() has been
                    // requested, so getVelocity keeps the last samples from before ending, while
                    // the field below still takes every value.
                    if (!springAnim.isRequestEnd()) {
                        super.setValue(springAnim, value);
                    }
                    springAnim.mCurrentCenterX = value;
                    // The field is written before this check so that onUpdate sees the new value;
                    // passing this spring lets needUpdateCurrentAnim decide whether this write is
                    // the one that rebuilds the rect for the current frame.
                    if (springAnim.needUpdateCurrentAnim(springAnim.mRectCenterXAnim)) {
                        springAnim.onUpdate();
                    }
                }
            };

    // 中心y坐标属性
    public static final VelocityFloatPropertyCompat<RectFSpringAnim> RECT_CENTERY =
            new VelocityFloatPropertyCompat<RectFSpringAnim>("rectYSpring") {
                @Override
                public float getValue(RectFSpringAnim springAnim) {
                    return springAnim.mCurrentCenterY;
                }

                @Override
                public void setValue(RectFSpringAnim springAnim, float value) {
                    if (!springAnim.isRequestEnd()) {
                        super.setValue(springAnim, value);
                    }
                    springAnim.mCurrentCenterY = value;
                    if (springAnim.needUpdateCurrentAnim(springAnim.mRectCenterYAnim)) {
                        springAnim.onUpdate();
                    }
                }
            };

    // 宽度属性
    public static final VelocityFloatPropertyCompat<RectFSpringAnim> RECT_WIDTH =
            new VelocityFloatPropertyCompat<RectFSpringAnim>("rectWidth") {
                @Override
                public float getValue(RectFSpringAnim object) {
                    return object.mCurrentWidth;
                }

                @Override
                public void setValue(RectFSpringAnim object, float value) {
                    if (!object.isRequestEnd()) {
                        super.setValue(object, value);
                    }
                    object.mCurrentWidth = value;
                    if (object.needUpdateCurrentAnim(object.mRectWidthAnim)) {
                        object.onUpdate();
                    }
                }
            };

    // 宽高比属性
    public static final VelocityFloatPropertyCompat<RectFSpringAnim> RECT_RATIO =
            new VelocityFloatPropertyCompat<RectFSpringAnim>("rectRatio") {
                @Override
                public float getValue(RectFSpringAnim object) {
                    return object.mCurrentRatio;
                }

                @Override
                public void setValue(RectFSpringAnim object, float value) {
                    if (!object.isRequestEnd()) {
                        super.setValue(object, value);
                    }
                    object.mCurrentRatio = value;
                    if (object.needUpdateCurrentAnim(object.mRectRatioAnim)) {
                        object.onUpdate();
                    }
                }
            };

    // 圆角半径属性
    public static final VelocityFloatPropertyCompat<RectFSpringAnim> RADIUS =
            new VelocityFloatPropertyCompat<RectFSpringAnim>("radius") {
                @Override
                public float getValue(RectFSpringAnim object) {
                    return object.mCurrentRadius;
                }

                @Override
                public void setValue(RectFSpringAnim object, float value) {
                    if (!object.isRequestEnd()) {
                        super.setValue(object, value);
                    }
                    object.mCurrentRadius = value;

                    // Corner 0 carries the animated value, and the other three corners follow the
                    // same fraction of their own start-to-end change. The fraction is measured
                    // from mStartRadius, which reset sets equal to mStartRadii[0]. Example: start
                    // radii {10,20,0,0} and end radii {30,40,10,10} give deltas {20,20,10,10}; a
                    // current radius of 20 is fraction 0.5, so the radii become {20,30,5,5}.
                    if (object.mRadiiDelta[0] != 0) {
                        float fraction = (object.mCurrentRadius - object.mStartRadius) / object.mRadiiDelta[0];
                        object.mCurrentRadii[0] = object.mCurrentRadius;
                        object.mCurrentRadii[1] = object.mStartRadii[1] + object.mRadiiDelta[1] * fraction;
                        object.mCurrentRadii[2] = object.mStartRadii[2] + object.mRadiiDelta[2] * fraction;
                        object.mCurrentRadii[3] = object.mStartRadii[3] + object.mRadiiDelta[3] * fraction;
                    } else {
                        // With no change on corner 0 there is no fraction to follow, so all four
                        // corners take their end values at once, even corners whose start and end
                        // differ.
                        System.arraycopy(object.mEndRadii, 0, object.mCurrentRadii, 0, 4);
                    }

                    if (object.needUpdateCurrentAnim(object.mRadiusAnim)) {
                        object.onUpdate();
                    }
                }
            };

    // 透明度属性
    public static final VelocityFloatPropertyCompat<RectFSpringAnim> ALPHA =
            new VelocityFloatPropertyCompat<RectFSpringAnim>("alpha") {
                @Override
                public float getValue(RectFSpringAnim object) {
                    return object.mCurrentAlpha;
                }

                @Override
                public void setValue(RectFSpringAnim object, float value) {
                    if (!object.isRequestEnd()) {
                        super.setValue(object, value);
                    }
                    object.mCurrentAlpha = value;
                    if (object.needUpdateCurrentAnim(object.mAlphaAnim)) {
                        object.onUpdate();
                    }
                }
            };

    // 动画更新监听
    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    // 动画状态监听
    private final CopyOnWriteArrayList<Animator.AnimatorListener> mAnimatorListeners = new CopyOnWriteArrayList<>();
    /**
     * Both listener lists are copy-on-write, so listeners can be added or removed while the start,
     * end or cancel loops iterate them. mOnUpdateListeners is a plain ArrayList that is walked on
     * every frame.
     */
    private final CopyOnWriteArrayList<RectFSpringAnimListener> mRectFSpringAnimListeners = new CopyOnWriteArrayList<>();
    // 动画起始RectF
    private final RectF mStartRect = new RectF();
    /**
     * Radius of corner 0 at the start; RADIUS uses it to turn the current radius into a fraction
     * for the other corners.
     */
    private float mStartRadius;
    // 动画结束RectF
    private RectF mTargetRect = new RectF();
    /**
     * Final position of the radius spring, taken from corner 0 of the end radii.
     */
    private float mEndRadius;
    // 默认RectF
    private final RectF mDefaultRect = new RectF(0, 0, 100, 100);
    // 记录动画初始圆角赋值
    private float[] mStartRadii = new float[4];
    // 记录动画结束圆角赋值
    private float[] mEndRadii = new float[4];
    // 记录动画圆角变化量值
    private float[] mRadiiDelta = new float[4];
    // 计算圆角属性过渡圆角值的数组
    private float[] mCurrentRadii = new float[4];
    // 初始透明度
    private float mStartAlpha = 1.0f;
    // 结束透明度
    private float mEndAlpha = 1.0f;
    // 上一次和当前的RectF
    private final RectF mPreviousRect = new RectF();
    /**
     * Rebuilt in onUpdate from the current center, width and ratio; setStartRect seeds it, and
     * listeners receive copies of it.
     */
    private final RectF mCurrentRect = new RectF();
    /**
     * Absolute area difference between start and target, used as the denominator of area progress;
     * zero makes that progress read 1.
     */
    private float mAnimAcreageSize;
    private float mTargetAcreageSize;
    // 动画是否已经开始的标记位
    private boolean mAnimsStarted;
    // 动画是否取消标记位
    private boolean mRequestCancel;
    // 动画是否结束标记位
    private boolean mRequestEnd;
    // 当前x、y、宽度、比例、半径、透明度
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    private float mCurrentWidth;
    private float mCurrentRatio;
    private float mCurrentRadius;
    private float mCurrentAlpha;
    // 动画开始时的x轴方向速度：px/s
    private float mLeftVelocity;
    // 动画开始时的y轴方向速度：px/s
    private float mTopVelocity;
    // 动画开始时的宽度速度：px/s
    private float mWidthVelocity;
    // 动画开始时的宽高比速度
    private float mRatioVelocity;
    // 图标标题
    private CharSequence mIconTitle;
    // 作为动画结束的标志位，当所有动画结束时mAnimsStarted=false，代表停止更新动画参数
    private boolean mRectCenterXAnimEnded;
    private boolean mRectCenterYAnimEnded;
    private boolean mRectWidthAnimEnded;
    private boolean mRectRatioAnimEnded;
    private boolean mRadiusAnimEnded;
    private boolean mAlphaAnimEnded;
    // 各个动画中SpringForce属性
    private final SpringForce mRectCenterXForce = new SpringForce();
    private final SpringForce mRectCenterYForce = new SpringForce();
    private final SpringForce mRectWidthForce = new SpringForce();
    private final SpringForce mRectRatioForce = new SpringForce();
    private final SpringForce mRadiusForce = new SpringForce();
    private final SpringForce mAlphaForce = new SpringForce();
    // 各个属性动画阻尼比系数
    private float mCenterXDamping = 0.8f;
    private float mCenterYDamping = 0.8f;
    private float mWidthDamping = 0.8f;
    private float mRatioDamping = 0.8f;
    private float mRadiusDamping = 0.8f;
    private float mAlphaDamping = 0.99f;
    // 默认动画刚度系数
    private float DEFAULT_CENTER_X_STIFFNESS = 200f;
    private float DEFAULT_CENTER_Y_STIFFNESS = 200f;
    private float DEFAULT_WIDTH_STIFFNESS = 200f;
    private float DEFAULT_RATIO_STIFFNESS = 400f;
    private float DEFAULT_RADIUS_STIFFNESS = 200f;
    private float DEFAULT_ALPHA_STIFFNESS = 400f;
    // 实际使用动画刚度系数
    private float mCenterXStiffness = DEFAULT_CENTER_X_STIFFNESS;
    private float mCenterYStiffness = DEFAULT_CENTER_Y_STIFFNESS;
    private float mWidthStiffness = DEFAULT_WIDTH_STIFFNESS;
    private float mRatioStiffness = DEFAULT_RATIO_STIFFNESS;
    private float mRadiusStiffness = DEFAULT_RADIUS_STIFFNESS;
    private float mAlphaStiffness = DEFAULT_ALPHA_STIFFNESS;
    // 动画的最小可见变化值
    private float mCenterXMinVisibleChange = 1f;
    private float mCenterYMinVisibleChange = 1f;
    private float mWidthMinVisibleChange = 1f;
    private float mRatioMinVisibleChange = 0.001f;
    // 动画结束后，是否将RectF属性设置到结束状态
    private boolean mMoveToTargetRectWhenAnimEnd = true;
    // 是否让每个属性动画都触发更新回调
    private boolean mNeedUpdateAllAnim = false;
    // 是否取消时，停止RectF属性的更新
    private boolean mIsStopUpdateWhenCancel = false;
    // 动画所处的线程，动画的起始和结束都在同一线程中
    private LooperExecutor mLooperExecutor;
    // 获取progress方式：宽度、面积
    private int mProgressCalculateType = PROGRESS_CALCULATE_TYPE_WIDTH;
    // 6个属性动画
    private final SpringAnimation mRectCenterXAnim = new SpringAnimation(this, RectFSpringAnim.RECT_CENTERX);
    private final SpringAnimation mRectCenterYAnim = new SpringAnimation(this, RectFSpringAnim.RECT_CENTERY);
    private final SpringAnimation mRectWidthAnim = new SpringAnimation(this, RectFSpringAnim.RECT_WIDTH);
    private final SpringAnimation mRectRatioAnim = new SpringAnimation(this, RectFSpringAnim.RECT_RATIO);
    private final SpringAnimation mRadiusAnim = new SpringAnimation(this, RectFSpringAnim.RADIUS);
    private final SpringAnimation mAlphaAnim = new SpringAnimation(this, RectFSpringAnim.ALPHA);
    /**
     * Filled in the order center x, center y, width, ratio, radius, alpha. needUpdateCurrentAnim
     * depends on this order, and the start and end loops walk it.
     */
    private final ArrayList<SpringAnimation> mAllAnimations = new ArrayList<>();
    // 各个动画的结束监听
    private final DynamicAnimation.OnAnimationEndListener mRectCenterXEndListener = (animation, canceled, value, velocity) -> {
        mRectCenterXAnimEnded = true;
        maybeOnEnd();
    };
    private final DynamicAnimation.OnAnimationEndListener mRectCenterYEndListener = (animation, canceled, value, velocity) -> {
        mRectCenterYAnimEnded = true;
        maybeOnEnd();
    };
    private final DynamicAnimation.OnAnimationEndListener mRectWidthEndListener = (animation, canceled, value, velocity) -> {
        mRectWidthAnimEnded = true;
        maybeOnEnd();
    };
    private final DynamicAnimation.OnAnimationEndListener mRectRatioEndListener = (animation, canceled, value, velocity) -> {
        mRectRatioAnimEnded = true;
        maybeOnEnd();
    };
    private final DynamicAnimation.OnAnimationEndListener mRadiusEndListener = (animation, canceled, value, velocity) -> {
        mRadiusAnimEnded = true;
        maybeOnEnd();
    };
    private final DynamicAnimation.OnAnimationEndListener mAlphaEndListener = (animation, canceled, value, velocity) -> {
        mAlphaAnimEnded = true;
        maybeOnEnd();
    };

    /**
     * All setup goes through reset, so a new instance and a reset one start from the same
     * defaults.
     */
    public RectFSpringAnim(RectF startRect, RectF endRect, float[] startRadius, float[] endRadius, float startAlpha, float endAlpha) {
        reset(startRect, endRect, startRadius, endRadius, startAlpha, endAlpha);
    }

    /**
     * Reloads the endpoints and restores every tuning value and flag to its default. It also drops
     * all registered listeners and the executor, so listeners, setVelocity and setAnimParam must
     * be applied after this call. A null startRect keeps the previous start rect. Radii are
     * replaced only when both arrays have four entries; otherwise the earlier radii stay.
     */
    public void reset(RectF startRect, RectF endRect, float[] startRadius, float[] endRadius, float startAlpha, float endAlpha) {
        if (startRect != null) {
            setStartRect(startRect);
        }

        // endRect must be non-null for RectF.set. A target with zero or negative width or height
        // falls back to the 100x100 default so that width and ratio have a usable end.
        mTargetRect.set(endRect);
        if (mTargetRect.height() <= 0 || mTargetRect.width() <= 0) {
            FLLog.e(TAG, "RectFSpringAnim: mTargetRect is error   mTargetRect=" + mTargetRect);
            mTargetRect.set(mDefaultRect);
        }

        if (startRadius != null && startRadius.length == 4 && endRadius != null && endRadius.length == 4) {
            setStartRadius(startRadius[0]);
            mEndRadius = endRadius[0];
            for (int i = 0; i < 4; i++) {
                mStartRadii[i] = startRadius[i];
                mEndRadii[i] = endRadius[i];
                mRadiiDelta[i] = mEndRadii[i] - mStartRadii[i];
            }
        }

        setStartAlpha(startAlpha);
        mEndAlpha = endAlpha;

        // Stiffness scales with the inverse square of the duration ratio, which stretches the
        // spring period by that ratio. Example: a ratio of 1.5 gives the center springs 200 /
        // 2.25, about 88.9.
        double animDurationScale = Math.pow(TransitionAnimDurationHelper.getInstance().getAnimDurationRatio(), 2.0);
        mCenterXStiffness = (float) (DEFAULT_CENTER_X_STIFFNESS / animDurationScale);
        mCenterYStiffness = (float) (DEFAULT_CENTER_Y_STIFFNESS / animDurationScale);
        mWidthStiffness = (float) (DEFAULT_WIDTH_STIFFNESS / animDurationScale);
        mRatioStiffness = (float) (DEFAULT_RATIO_STIFFNESS / animDurationScale);
        mRadiusStiffness = (float) (DEFAULT_RADIUS_STIFFNESS / animDurationScale);
        mAlphaStiffness = (float) (DEFAULT_ALPHA_STIFFNESS / animDurationScale);

        // Velocities return to zero so a reused instance does not carry over earlier values;
        // setVelocity sets them again.
        mLeftVelocity = 0;
        mTopVelocity = 0;
        mWidthVelocity = 0;
        mRatioVelocity = 0;
        mPreviousRect.setEmpty();
        mOnUpdateListeners.clear();
        mAnimatorListeners.clear();
        mRectFSpringAnimListeners.clear();
        // The current values stay zero until initAllAnimations seeds them from the start rect and
        // endpoints.
        mCurrentCenterX = 0;
        mCurrentCenterY = 0;
        mCurrentWidth = 0;
        mCurrentRatio = 0;
        mCurrentRadius = 0;
        mCurrentAlpha = 0;
        mAnimsStarted = false;
        mRequestCancel = false;
        mRequestEnd = false;
        mRectCenterXAnimEnded = false;
        mRectCenterYAnimEnded = false;
        mRectWidthAnimEnded = false;
        mRectRatioAnimEnded = false;
        mRadiusAnimEnded = false;
        mAlphaAnimEnded = false;

        // These defaults match the field initializers, so a reset instance behaves like a newly
        // built one.
        mCenterXDamping = 0.8f;
        mCenterYDamping = 0.8f;
        mWidthDamping = 0.8f;
        mRatioDamping = 0.8f;
        mRadiusDamping = 0.8f;
        mAlphaDamping = 0.99f;

        mCenterXMinVisibleChange = 1f;
        mCenterYMinVisibleChange = 1f;
        mWidthMinVisibleChange = 1f;
        mRatioMinVisibleChange = 0.001f;

        mMoveToTargetRectWhenAnimEnd = true;
        mNeedUpdateAllAnim = false;
        mIsStopUpdateWhenCancel = false;
        mIconTitle = null;
        // With the executor cleared, end and cancel can only be used after a start method has run
        // since this reset.
        mLooperExecutor = null;
        mProgressCalculateType = PROGRESS_CALCULATE_TYPE_WIDTH;
    }

    /**
     * 获取初始Rect
     */
    public RectF getStartRect() {
        return mStartRect;
    }

    public void setStartRect(RectF startRect) {
        mStartRect.set(startRect);
        // mCurrentRect takes the given rect before the check below, so it keeps a degenerate rect
        // even when mStartRect falls back to the default.
        mCurrentRect.set(startRect);
        if (mStartRect.height() <= 0 || mStartRect.width() <= 0) {
            FLLog.e(TAG, "RectFSpringAnim: mStartRect is error   mStartRect=" + mStartRect);
            mStartRect.set(mDefaultRect);
        }
    }

    /**
     * Only the radius spring start moves here. mStartRadii[0] is unchanged, so the corner fraction
     * in RADIUS is then measured from this value.
     */
    public void setStartRadius(float startRadius) {
        mStartRadius = startRadius;
    }

    public void setStartAlpha(float startAlpha) {
        mStartAlpha = startAlpha;
    }

    /**
     * Any value other than PROGRESS_CALCULATE_TYPE_WIDTH makes getProgress use area progress.
     */
    public void setProgressCalculateType(int progressCalculateType) {
        mProgressCalculateType = progressCalculateType;
    }

    /**
     * 设置起始的x、y、宽度、宽高比的速度
     */
    public void setVelocity(float leftVelocity, float topVelocity, float widthVelocity, float ratioVelocity) {
        // These values feed both the half-frame shift of the start rect and the start velocity of
        // the matching springs; radius and alpha always start at rest.
        mLeftVelocity = leftVelocity;
        mTopVelocity = topVelocity;
        mWidthVelocity = widthVelocity;
        mRatioVelocity = ratioVelocity;
    }

    /**
     * 设置属性动画的阻尼比和刚度
     *
     * @param floatPropertyCompat 要设置的属性
     * @param damping             SpringForce的阻尼比
     * @param response            响应周期，经修正后用于计算刚度
     */
    public void setAnimParam(FloatPropertyCompat<?> floatPropertyCompat, float damping, float response) {
        // The response is first scaled by the duration ratio, so tuned springs stretch with that
        // ratio just as reset's defaults do. A property not matched below changes nothing. Call
        // this after reset, because reset overwrites these values.
        response = getModifyResponse(response);
        if (floatPropertyCompat == RECT_CENTERX) {
            mCenterXDamping = damping;
            mCenterXStiffness = calculateStiffFromResponse(response);
        } else if (floatPropertyCompat == RECT_CENTERY) {
            mCenterYDamping = damping;
            mCenterYStiffness = calculateStiffFromResponse(response);
        } else if (floatPropertyCompat == RECT_WIDTH) {
            mWidthDamping = damping;
            mWidthStiffness = calculateStiffFromResponse(response);
        } else if (floatPropertyCompat == RECT_RATIO) {
            mRatioDamping = damping;
            mRatioStiffness = calculateStiffFromResponse(response);
        } else if (floatPropertyCompat == RADIUS) {
            mRadiusDamping = damping;
            mRadiusStiffness = calculateStiffFromResponse(response);
        } else if (floatPropertyCompat == ALPHA) {
            mAlphaDamping = damping;
            mAlphaStiffness = calculateStiffFromResponse(response);
        }
    }

    /**
     * Applies one fixed set of damping and response values to all six springs, so it must also
     * follow reset. Example: at a duration ratio of 1, the radius response of 0.2 becomes 0.18,
     * giving a stiffness of about 1219, a much shorter period than the position and size springs.
     */
    public void initCloseToHomeAnimParam() {
        setAnimParam(RECT_CENTERX, 0.95f, 0.42f);
        setAnimParam(RECT_CENTERY, 0.95f, 0.42f);
        setAnimParam(RECT_WIDTH, 0.9f, 0.45f);
        setAnimParam(RADIUS, 0.99f, 0.2f);
        setAnimParam(RECT_RATIO, 0.95f, 0.37f);
        setAnimParam(ALPHA, 0.99f, 0.42f);
    }

    /**
     * 根据响应周期计算响应的刚度系数
     *
     * @param response 动画响应周期，非正值时按200处理
     * @return 返回刚度系数
     */
    private float calculateStiffFromResponse(float response) {
        if (response <= 0) {
            // A non-positive response becomes 200, which gives a stiffness of about 0.001.
            response = 200f;
        }
        // Stiffness is (2π / response)², so the spring's undamped period equals the response.
        // Example: 0.42 at a duration ratio of 1 becomes 0.378, giving (6.283 / 0.378)², about
        // 276.
        return (float) Math.pow(Math.PI * 2 / response, 2);
    }

    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        // These listeners are the only ones onUpdate serves; without any, frames do not rebuild
        // the current rect.
        mOnUpdateListeners.add(onUpdateListener);
    }

    public void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        mAnimatorListeners.add(animatorListener);
    }

    public void addAnimatorListener(RectFSpringAnimListener rectFSpringAnimListener) {
        // Overload for the rect-aware listener type; reset clears its list along with the others.
        mRectFSpringAnimListeners.add(rectFSpringAnimListener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener animatorListener) {
        // Only the Animator listener type has a remove method; the other two lists are emptied
        // only by reset.
        mAnimatorListeners.remove(animatorListener);
    }

    /**
     * 按动画时长比例修正响应周期
     */
    private float getModifyResponse(float response) {
        float animDurationScale = TransitionAnimDurationHelper.getInstance().getAnimDurationRatio();
        // Example: a response of 0.42 becomes 0.378 at a ratio of 1 and 0.756 at a ratio of 2.
        return response * 0.9f * animDurationScale;
    }

    /**
     * 根据初始速度和屏幕刷新率，将起始RectF按半帧的位移进行修正
     */
    private void modifyStartRectAccordingVelocity() {
        // Runs only before the springs start and only when a display is known. The frame time in
        // milliseconds is 1000 divided by the refresh rate.
        if (!mAnimsStarted && RecentsModel.getInstance(FlipApplication.getInstance()).getDisplay() != null) {
            float refreshRatio = 1000.0f / RecentsModel.getInstance(FlipApplication.getInstance()).getDisplay().getRefreshRate();

            // Each value moves by its velocity times half a frame. Example: at 60 Hz a frame lasts
            // 16.67 ms, so a left velocity of 1200 px/s shifts left by 1.2 × 16.67 / 2 = 10 px.
            float modifiedLeft = mStartRect.left + mLeftVelocity / 1000.0f * refreshRatio / 2;
            float modifiedTop = mStartRect.top + mTopVelocity / 1000.0f * refreshRatio / 2;
            float modifiedWidth = mStartRect.width() + mWidthVelocity / 1000.0f * refreshRatio / 2;
            // The ratio is height divided by width; an empty start rect uses 1 and ignores the
            // ratio velocity.
            float modifiedRatio = mStartRect.isEmpty() ? 1 : mStartRect.height() / mStartRect.width() + mRatioVelocity / 1000.0f * refreshRatio / 2;
            float modifiedRight = modifiedLeft + modifiedWidth;
            // Height is rebuilt as width × ratio from the shifted top-left corner, so right and
            // bottom follow from the new width and ratio.
            float modifiedBottom = modifiedTop + modifiedWidth * modifiedRatio;

            mStartRect.set(modifiedLeft, modifiedTop, modifiedRight, modifiedBottom);
        }
    }

    /**
     * Copies the start and target state into the six springs, fills mAllAnimations, clears the
     * shared sampling state, then fires start callbacks. It runs on the thread that called
     * startAllAnim, before the springs themselves start.
     */
    private void initAllAnimations() {
        // 修改初始RectF的值
        modifyStartRectAccordingVelocity();

        // 初始化面积
        float startAcreageSize = mStartRect.width() * mStartRect.height();
        mTargetAcreageSize = mTargetRect.width() * mTargetRect.height();
        // The absolute value keeps the denominator positive whether the rect grows or shrinks.
        mAnimAcreageSize = Math.abs(mTargetAcreageSize - startAcreageSize);

        // 初始化X轴动画
        mCurrentCenterX = mStartRect.centerX();
        float finalPosModifiedX = mTargetRect.centerX();
        mRectCenterXForce.setFinalPosition(finalPosModifiedX).setDampingRatio(mCenterXDamping).setStiffness(mCenterXStiffness);
        mRectCenterXAnim.setSpring(mRectCenterXForce).setStartValue(mCurrentCenterX).setStartVelocity(mLeftVelocity).setMinimumVisibleChange(mCenterXMinVisibleChange)
                .addEndListener(mRectCenterXEndListener);

        // 初始化Y轴动画
        mCurrentCenterY = mStartRect.centerY();
        float finalPosModifiedY = mTargetRect.centerY();
        mRectCenterYForce.setFinalPosition(finalPosModifiedY).setDampingRatio(mCenterYDamping).setStiffness(mCenterYStiffness);
        mRectCenterYAnim.setSpring(mRectCenterYForce).setStartValue(mCurrentCenterY).setStartVelocity(mTopVelocity).setMinimumVisibleChange(mCenterYMinVisibleChange)
                .addEndListener(mRectCenterYEndListener);

        // 初始化宽度动画
        mCurrentWidth = mStartRect.width();
        float finalPosModifiedWidth = mTargetRect.width();
        mRectWidthForce.setFinalPosition(finalPosModifiedWidth).setDampingRatio(mWidthDamping).setStiffness(mWidthStiffness);
        mRectWidthAnim.setSpring(mRectWidthForce).setStartValue(mCurrentWidth).setStartVelocity(mWidthVelocity).setMinimumVisibleChange(mWidthMinVisibleChange)
                .addEndListener(mRectWidthEndListener);

        // 初始化比例动画
        mCurrentRatio = 0;
        // An empty rect leaves the ratio at 0 here, for both the start value and the final
        // position.
        if (!mStartRect.isEmpty()) {
            mCurrentRatio = mStartRect.height() / mStartRect.width();
        }
        float finalPosModifiedRatio = 0;
        if (!mTargetRect.isEmpty()) {
            finalPosModifiedRatio = mTargetRect.height() / mTargetRect.width();
        }
        mRectRatioForce.setFinalPosition(finalPosModifiedRatio).setDampingRatio(mRatioDamping).setStiffness(mRatioStiffness);
        mRectRatioAnim.setSpring(mRectRatioForce).setStartValue(mCurrentRatio).setMinimumVisibleChange(mRatioMinVisibleChange).setStartVelocity(mRatioVelocity)
                .addEndListener(mRectRatioEndListener);

        // 初始化圆角动画
        mCurrentRadius = mStartRadius;
        mRadiusForce.setFinalPosition(mEndRadius).setDampingRatio(mRadiusDamping).setStiffness(mRadiusStiffness);
        // The radius springs from mStartRadius to mEndRadius from rest, with a 1 px threshold.
        mRadiusAnim.setSpring(mRadiusForce).setStartValue(mCurrentRadius).setMinimumVisibleChange(1f).setStartVelocity(0f)
                .addEndListener(mRadiusEndListener);

        // 初始化透明度动画
        mCurrentAlpha = mStartAlpha;
        mAlphaForce.setFinalPosition(mEndAlpha).setDampingRatio(mAlphaDamping).setStiffness(mAlphaStiffness);
        mAlphaAnim.setSpring(mAlphaForce).setStartValue(mCurrentAlpha).setMinimumVisibleChange(0.05f).setStartVelocity(0f)
                .addEndListener(mAlphaEndListener);

        mAllAnimations.clear();
        mAllAnimations.add(mRectCenterXAnim);
        mAllAnimations.add(mRectCenterYAnim);
        mAllAnimations.add(mRectWidthAnim);
        mAllAnimations.add(mRectRatioAnim);
        mAllAnimations.add(mRadiusAnim);
        mAllAnimations.add(mAlphaAnim);
        // The static properties are shared by every instance, so their velocity samples are
        // cleared here at each start.
        initAllProperty();

        // Set before the start callbacks so listeners see isStart() as true; it also enables
        // onUpdate and maybeOnEnd.
        mAnimsStarted = true;
        for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
            // Animator listeners get a null Animator, since there is no Animator object behind
            // these springs.
            animatorListener.onAnimationStart(null);
        }
        for (RectFSpringAnimListener rectFSpringAnimListener : mRectFSpringAnimListeners) {
            rectFSpringAnimListener.onAnimationStart(this);
        }
    }

    private void initAllProperty() {
        RectFSpringAnim.RECT_CENTERX.init();
        RectFSpringAnim.RECT_CENTERY.init();
        RectFSpringAnim.RECT_WIDTH.init();
        RectFSpringAnim.RECT_RATIO.init();
        RectFSpringAnim.RADIUS.init();
        RectFSpringAnim.ALPHA.init();
    }

    /**
     * 目前同样使用主线程执行器启动全部动画
     */
    public void startInGestureThread() {
        mLooperExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        startAllAnim();
    }

    /**
     * 这种启动方式，会让6个动画都在主线程执行
     */
    public void startInMainThread() {
        mLooperExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        startAllAnim();
    }

    private void startAllAnim() {
        // initAllAnimations runs on the calling thread; the springs then start on the executor's
        // looper, directly when the caller is already on it.
        initAllAnimations();
        if (mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            startAllAnimDirectly();
        } else {
            mLooperExecutor.execute(this::startAllAnimDirectly);
        }
    }

    private void startAllAnimDirectly() {
        for (SpringAnimation springAnimation : mAllAnimations) {
            SpringAnimationReflectUtils.start(springAnimation);
        }
    }

    public void end() {
        // mLooperExecutor is set only by the start methods, so ending requires one of them to have
        // run first.
        if (mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            endDirectly();
        } else {
            mLooperExecutor.execute(this::endDirectly);
        }
    }

    private void endDirectly() {
        // Has no effect once every spring has reported its end, because maybeOnEnd clears
        // mAnimsStarted.
        if (mAnimsStarted) {
            // Set before ending the springs so that any values written from here on skip velocity
            // sampling, and skip onUpdate when mMoveToTargetRectWhenAnimEnd is false.
            mRequestEnd = true;
            // Passing an exception makes the log record the stack trace of the code that asked for
            // the end.
            Log.i(TAG, "endDirectly mRequestEnd end",new Exception());

            for (SpringAnimation springAnimation : mAllAnimations) {
                SpringAnimationReflectUtils.end(springAnimation);
            }
        }
    }

    /**
     * 只有当前动画是列表中排在最后、且其后没有仍在运行的动画时才触发更新，避免同一帧多次回调
     */
    private boolean needUpdateCurrentAnim(SpringAnimation springAnimation) {
        if (mNeedUpdateAllAnim) {
            return true;
        }
        if (springAnimation == null) {
            return false;
        }
        int sizeAnim = mAllAnimations.size();
        if (sizeAnim > 0) {
            // Walks the list from its end. If another spring is still running before this one is
            // reached, that later spring will trigger this frame's update. Example: while alpha
            // runs, only alpha's writes call onUpdate; once alpha has ended, radius becomes the
            // trigger.
            for (int i = sizeAnim - 1; i >= 0; i--) {
                SpringAnimation springAnimationTmp = mAllAnimations.get(i);
                if (springAnimationTmp != null) {
                    if (springAnimationTmp != springAnimation && springAnimationTmp.isRunning()) {
                        return false;
                    } else if (springAnimationTmp == springAnimation) {
                        return true;
                    }
                }
            }
        }
        // Reached when the list is empty, or when the spring is not in it and no other spring is
        // running.
        return true;
    }

    public boolean isStart() {
        return mAnimsStarted;
    }

    public boolean isRunning() {
        // Unlike isStart, this also requires at least one spring to be running.
        return mAnimsStarted && (mRectCenterXAnim.isRunning() || mRectCenterYAnim.isRunning()
                || mRectWidthAnim.isRunning() || mRectRatioAnim.isRunning()
                || mRadiusAnim.isRunning() || mAlphaAnim.isRunning());
    }

    public void cancel() {
        // The flag is set before ending so that setStopUpdateWhenCancel(true) blocks onUpdate from
        // this point. The cancel callbacks are queued on the same looper after the end request, so
        // they run after it.
        mRequestCancel = true;
        end();
        if (mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            cancelDirectly();
        } else {
            mLooperExecutor.execute(this::cancelDirectly);
        }
    }

    public void cancelDirectly() {
        // Fires only the cancel callbacks, with a null Animator; it does not stop the springs.
        for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
            animatorListener.onAnimationCancel(null);
        }
        for (RectFSpringAnimListener rectFSpringAnimListener : mRectFSpringAnimListeners) {
            rectFSpringAnimListener.onAnimationCancel(this);
        }
    }

    public void setStopUpdateWhenCancel(boolean stopUpdateWhenCancel) {
        // This takes effect only together with cancel(), which sets mRequestCancel.
        mIsStopUpdateWhenCancel = stopUpdateWhenCancel;
    }

    /**
     * 根据当前属性值计算RectF，并回调更新监听
     */
    private void onUpdate() {
        // Updates run while the springs are started. After an end request they continue only when
        // mMoveToTargetRectWhenAnimEnd is true.
        if (mAnimsStarted && (!isRequestEnd() || mMoveToTargetRectWhenAnimEnd)) {
            if (mIsStopUpdateWhenCancel && mRequestCancel) {
                return;
            }
            // Without listeners the rect is not rebuilt, so mCurrentRect and mPreviousRect keep
            // their last values.
            if (mOnUpdateListeners.isEmpty()) {
                return;
            }

            mPreviousRect.set(mCurrentRect);
            // The rect is centered on the current center, with height equal to width × ratio.
            // Example: center (100, 200), width 80 and ratio 1.5 give height 120 and the rect (60,
            // 140, 140, 260).
            mCurrentRect.left = mCurrentCenterX - mCurrentWidth / 2.0F;
            mCurrentRect.top = mCurrentCenterY - mCurrentWidth * mCurrentRatio / 2.0F;
            mCurrentRect.right = mCurrentRect.left + mCurrentWidth;
            mCurrentRect.bottom = mCurrentRect.top + mCurrentWidth * mCurrentRatio;
            for (OnUpdateListener onUpdateListener : mOnUpdateListeners) {
                // Each listener gets its own copy of the rect but the same mCurrentRadii array,
                // which later frames overwrite.
                onUpdateListener.onUpdate(new RectF(mCurrentRect), getProgress(), mCurrentRadii, mCurrentAlpha);
            }
        }
    }

    /**
     * 获取动画进度：
     * 通过RectF宽度、通过RectF面积
     */
    private float getProgress() {
        if (mProgressCalculateType == PROGRESS_CALCULATE_TYPE_WIDTH) {
            return getWidthProgress();
        } else {
            return getAcreageProgress();
        }
    }

    private float getAcreageProgress() {
        // Progress is 1 minus the remaining area gap over the total gap. Example: start area
        // 10000, target 40000 and current 25000 give 1 − 15000 / 30000 = 0.5. Because the gap is
        // absolute, overshooting past the target lowers progress below 1 again; with no area
        // change the result is 1.
        float acreageProgress = 1.0f;
        if (mAnimAcreageSize > 0f) {
            float currentAcreage = mCurrentRect.width() * mCurrentRect.height();
            acreageProgress = 1.0f - Math.abs(currentAcreage - mTargetAcreageSize) / mAnimAcreageSize;
        }
        return acreageProgress;
    }

    private float getWidthProgress() {
        // Fraction of the width change covered so far, measured from the velocity-shifted start
        // width. Example: start 100, target 300 and current 200 give 0.5. An overshooting width
        // spring gives values above 1, and equal widths give 1.
        if (mTargetRect.width() - mStartRect.width() != 0) {
            return (mCurrentWidth - mStartRect.width()) / (mTargetRect.width() - mStartRect.width());
        }
        return 1.0f;
    }

    public boolean isRequestEnd() {
        return mRequestEnd;
    }

    private void maybeOnEnd() {
        // mAnimsStarted is cleared before the callbacks, so end callbacks fire once per run and
        // onUpdate stops.
        if (mAnimsStarted) {
            if (mRectCenterXAnimEnded && mRectCenterYAnimEnded && mRectWidthAnimEnded && mRectRatioAnimEnded && mRadiusAnimEnded && mAlphaAnimEnded) {
                mAnimsStarted = false;
                for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
                    animatorListener.onAnimationEnd(null);
                }
                for (RectFSpringAnimListener rectFSpringAnimListener : mRectFSpringAnimListeners) {
                    rectFSpringAnimListener.onAnimationEnd(this);
                }
            }
        }
    }

    public interface OnUpdateListener {
        /**
         * radii is the shared four-entry corner array; progress follows the chosen calculation
         * type.
         */
        void onUpdate(RectF currentRect, float progress, float[] radii, float alpha);
    }

    /**
     * An update listener written against onAnimationUpdate; it receives the same frames.
     */
    public interface RectFAnimUpdateListener extends OnUpdateListener {
        void onAnimationUpdate(RectF currentRect, float progress, float[] radii, float alpha);

        /**
         * Forwards each onUpdate to onAnimationUpdate, so implementers write only the latter and
         * register it through addOnUpdateListener.
         */
        @Override
        default void onUpdate(RectF currentRect, float progress, float[] radii, float alpha) {
            onAnimationUpdate(currentRect, progress, radii, alpha);
        }
    }

    /**
     * Every callback has an empty default, so implementers override only what they need. Each
     * callback receives this RectFSpringAnim rather than an Animator.
     */
    public interface RectFSpringAnimListener {
        default void onAnimationStart(RectFSpringAnim rectFSpringAnim) {
        }

        default void onAnimationEnd(RectFSpringAnim rectFSpringAnim) {
        }

        default void onAnimationCancel(RectFSpringAnim rectFSpringAnim) {
        }
    }

    /**
     * Adds sampling of the last two written values and their times so a per-second velocity can be
     * read. The six properties in this class override getValue with their own fields and call this
     * setValue only to sample.
     */
    public static class VelocityFloatPropertyCompat<RectFSpringAnim> extends FloatPropertyCompat<RectFSpringAnim> {

        /**
         * A value of -1 marks an unset sample; init restores all four fields.
         */
        public long mLastTime = -1;
        public long mCurrentTime = -1;
        public float mLastValue = -1;
        public float mCurrentValue = -1;

        public VelocityFloatPropertyCompat(String propertyName) {
            super(propertyName);
        }

        public void init() {
            mLastTime = -1;
            mCurrentTime = -1;
            mLastValue = -1;
            mCurrentValue = -1;
        }

        @Override
        public float getValue(RectFSpringAnim object) {
            return mCurrentValue;
        }

        @Override
        public void setValue(RectFSpringAnim object, float value) {
            // The previous sample is kept only once a first one exists, so the first write after
            // init leaves mLastTime at -1.
            if (mCurrentTime != -1) {
                mLastValue = mCurrentValue;
                mLastTime = mCurrentTime;
            }
            mCurrentValue = value;
            mCurrentTime = System.currentTimeMillis();
        }

        /**
         * 根据最近两次更新的值和时间计算每秒速度，无法计算时返回Integer.MAX_VALUE
         */
        public float getVelocity() {
            // Example: 100 written at 1000 ms, then 110 at 1016 ms, gives 10 / 16 × 1000 = 625 per
            // second. Two writes in the same millisecond leave mCurrentTime equal to mLastTime,
            // which also returns the fallback.
            if (mLastTime != -1 && mCurrentTime > mLastTime) {
                return (mCurrentValue - mLastValue) / (mCurrentTime - mLastTime) * 1000.0f;
            }
            return Integer.MAX_VALUE;
        }
    }
}
