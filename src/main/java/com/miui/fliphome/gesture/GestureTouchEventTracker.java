/*
 * Turns the raw touch stream of a fullscreen gesture into a yes/no gesture decision and a moving
 * task-view geometry. onTouchEvent records the down points. On each move it checks whether the
 * swipe went far enough before a timeout, asks the mode callback to accept it, and while accepted
 * recomputes the task rect through the stack layout algorithm and a pivot point. A main-thread
 * runnable eases a follow tail toward that pivot every 16 ms. On release, the pivot-to-tail gap
 * and the tracked velocity pick one release type. Other methods read this shared state to build
 * task-view transforms, spring velocities and launcher fade animations, posting view work to the
 * main-thread executor.
 */
package com.miui.fliphome.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.anim.Interpolators;
import com.miui.fliphome.common.BooleanValue;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.gesture.util.RectFSpringAnim;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerParams;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsZoomEvent;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.recents.util.WindowCornerRadiusUtil;
import com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm;
import com.miui.fliphome.recents.views.TaskView;
import com.miui.fliphome.recents.views.TaskViewTransform;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.BlurUtils;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.GestureUtils;
import com.miui.superpower.util.SuperPowerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks fullscreen gesture touch events and derives the task view position, velocity and
 * release type from them.
 */
public class GestureTouchEventTracker {
    /**
     * isMotionEventFromTouchPad returns true only when a pointer's input device matches both this
     * product id and the vendor id below.
     */
    private static final int XIAOMI_TOUCH_PRODUCT_ID = 0xa1;
    private static final int DEVICE_VENDOR_ID = 0x15D9;
    /**
     * Upward travel in px below which isSafeArea holds; the constructor assigns the phone value to
     * sSafeAreaHeight.
     */
    public static final int SAFE_AREA_HEIGHT_FOR_PAD = 125;
    public static final int SAFE_AREA_HEIGHT_FOR_PHONE = 250;//px
    private static final int sSafeAreaHeightSlideBackForPhone = 200;//px
    /**
     * Static, so each constructor call resets it for every instance.
     */
    private static int sSafeAreaHeight;
    private static int sSafeAreaHeightSlideBack;
    /**
     * Also the vertical gap threshold in isFastPullUp and isFastPullDown, and the maximum tail
     * distance in isTailCatcherHold.
     */
    public static final int TAIL_GAP = 25;//控制手指抬起时的左右手势的灵敏度
    /**
     * Upper cap applied to the computed translationX and translationY in updateTaskView; values
     * below it pass through unchanged.
     */
    private static final int MAX_TASK_VIEW_TRANXLATION = 100000;
    public static final int NO_ACTION_UP_BEFORE_RECENTS_ANIMATION = -1;
    /**
     * Milliseconds after ACTION_DOWN within which the swipe must qualify; a move arriving later
     * ends recognition through notifyTriggerGestureFailed.
     */
    public static final int MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT = 350;
    private static final boolean DEBUG = false;
    private static String TAG = "GestureTouchEventTracker";
    public static final int PAIR_SINGLE_TASK_LOCATION_NORMAL = 0;
    public static final int PAIR_SINGLE_TASK_LOCATION_LEFT = -1;
    public static final int PAIR_SINGLE_TASK_LOCATION_RIGHT = 1;
    /**
     * Release types, see {@link #getUpType()}
     */
    public static final int UP_FAST_PULL_UP = 5;
    public static final int UP_FAST_PULL_DOWN = 4;
    public static final int UP_FAST_PULL_LEFT_DOWN = 6;
    public static final int UP_FAST_PULL_RIGHT_DOWN = 7;
    public static final int UP_FAST_PULL_LEFT = 8;
    public static final int UP_FAST_PULL_RIGHT = 9;
    public static final int UP_NORMAL = 10;
    public static final int QUICK_SWITCH_DIRECTION_RIGHT = -1;
    public static final int QUICK_SWITCH_DIRECTION_CURRENT = 0;
    public static final int QUICK_SWITCH_DIRECTION_LEFT = 1;
    /**
     * Also used as the duration of the home fade-out animator.
     */
    public static final long HOME_FADE_IN_ANIM_DEFAULT_DURATION = 250;
    public static final int HOME_FADE_IN_ANIM_LONG_DURATION = 500;
    /**
     * True in portrait; passed to calculateTaskRatio and set by initValues from the resource
     * configuration.
     */
    private boolean mIsVertical;
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    /**
     * Starts at the first finger's down point; a touchpad's extra pointer replaces it only while
     * the stored point lies outside the screen bounds.
     */
    private float mTriggerDownX;
    private float mTriggerDownY;
    private float mCurrentX;
    private float mCurrentY;
    /**
     * Offset from the down x to the screen center, added to the finger midpoint so the pivot
     * starts centered: width 1080, down x 300 gives 240, and pivot x at current x 300 is
     * (300+300)/2+240 = 540.
     */
    private float mDelta;
    /**
     * Progress returned by the layout algorithm for the current vertical travel; drives width,
     * ratio, Y, corner progress and the home-mode rect.
     */
    private float mPer;
    /**
     * Set on ACTION_DOWN while the gesture is still being recognized, cleared once it is triggered or fails.
     */
    private boolean mTriggeringGesture;
    /**
     * True from acceptance by the mode callback until release or failure; gates position updates
     * and keeps the tail runnable looping.
     */
    private boolean mStartGesture;

    /**
     * Down position per pointer, keyed by the action index at the time it went down;
     * isStartTriggerGesture reads these keys back as pointer indices.
     */
    private HashMap<Integer, PointF> mDownPoints = new HashMap<>();
    private WindowManager mWindowManager;
    private ValueAnimator mHomeFadeInAnim;
    private ValueAnimator mHomeFadeOutAnim;
    /**
     * Last value of isSafeArea, refreshed by updatePivotLoc.
     */
    private boolean mIsSafeArea;
    /**
     * Used as the reference index by getInitParams.
     */
    int mRunningTaskIndex;
    /**
     * Width and height of the screen in its current orientation; initValues swaps the device
     * values in landscape.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Current task rect from calculateTaskPosition, where height is width times ratio.
     */
    private float mCurTaskX;
    private float mCurTaskY;
    private float mCurTaskWidth;
    private float mCurTaskHeight;
    private float mCurTaskRatio;
    private float mCurShortcutMenuLayerScale;

    /**
     * Filled in place by WindowCornerRadiusUtil; element 0 is read as the minimum radius.
     */
    private final float[] mCurTaskRadii = new float[4];
    /**
     * Clamp of twice mPer to 0..1, so it reaches 1 at mPer 0.5.
     */
    private float mCurTaskFullscreenProgress;
    /**
     * Full-screen rect rebuilt on every down; also serves as the source stack bounds.
     */
    private Rect mTaskViewInitRect;
    private Rect mSourceStackBounds;

    /**
     * Point the tail chases: x follows half the finger's horizontal travel, y rises with eased
     * vertical travel.
     */
    private int mPivotLocX;
    private int mPivotLocY;
    /**
     * Lagging copy of the pivot; its gap to the pivot at release reflects the direction of the
     * most recent motion.
     */
    private float mFollowTailX;
    private float mFollowTailY;
    private float mFollowTailDistance;

    /**
     * Toggled only by the tail runnable; reset by initValues.
     */
    private boolean mIsInHoldState;
    private boolean mIsResetTaskView;

    private VelocityTracker mVelocityTracker;
    /**
     * Velocity in px per ms, replaced with a new PointF on each update; after release it holds the
     * final velocity.
     */
    private PointF mVelocityPxPerMs = new PointF(0, 0);
    private float mHorizontalGap = 35f;
    private final float HORIZONTAL_GAP = 35f;
    private Context mContext;
    GestureTouchEventCallback mTouchCallback;
    GestureModeCallback mModeCallback;
    /**
     * Main-looper handler created anew by each startTailCatcher call.
     */
    private Handler mTailCatcherHandler;
    private float mLauncherScaleInRecents;//Launcher在Recents 页面的Scale
    private float mLauncherAlphaInRecents;//Launcher在Recents 页面的Alpha

    /**
     * Set on up, cancel or pointer-up and kept until the next release.
     */
    private int mUpType;
    /**
     * Plain flags changed through their setters; the launcher one is also forwarded to the recents
     * container.
     */
    private boolean mIsAppAnimatingToLauncher = false;
    private boolean mIsAppAnimatingToRecents = false;
    private boolean mIsHomeResetAnimating = false;

    /**
     * Resolves the WindowManager, resets the static safe-area heights to the phone values and
     * fixes the launcher scale in recents at 0.9 and alpha at 0.
     */
    public GestureTouchEventTracker(Context context, GestureTouchEventCallback callback) {
        mContext = context;
        mTouchCallback = callback;
        mWindowManager = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);

        sSafeAreaHeight = SAFE_AREA_HEIGHT_FOR_PHONE;
        sSafeAreaHeightSlideBack = sSafeAreaHeightSlideBackForPhone;

        mLauncherScaleInRecents = 0.9f;
        mLauncherAlphaInRecents = 0.f;
    }

    /**
     * Must be set before a gesture triggers, because triggerGesture calls
     * isSupportGestureOperation on it directly.
     */
    public void setModeCallback(GestureModeCallback callback) {
        mModeCallback = callback;
    }

    /**
     * Replaces the trigger point only when the stored one lies outside [0, width] by [0, height]:
     * with width 1080, a stored x of -5 is replaced, while a stored x of 500 is kept whatever the
     * new point is.
     */
    public void updateTriggerDownIfNeeded(float x, float y) {
        if (mTriggerDownX < 0 || mTriggerDownX > mScreenWidth || mTriggerDownY < 0
                || mTriggerDownY > mScreenHeight) {
            mTriggerDownX = x;
            mTriggerDownY = y;
        }
    }

    /**
     * Returns false for a null event or an event without an input device.
     */
    private boolean isMotionEventFromTouchPad(MotionEvent event) {
        return event != null && event.getDevice() != null
                && event.getDevice().getVendorId() == DEVICE_VENDOR_ID
                && event.getDevice().getProductId() == XIAOMI_TOUCH_PRODUCT_ID;
    }

    /**
     * Any event except ACTION_DOWN is ignored unless recognition or an accepted gesture is in
     * progress, so after release or failure the rest of the stream is dropped until the next down.
     */
    public void onTouchEvent(MotionEvent event) {
        boolean isValidAction = (event.getAction() == MotionEvent.ACTION_DOWN
                || mTriggeringGesture || mStartGesture);
        if (!isValidAction) {
            return;
        }

        // Every event that passes the gate goes into the velocity tracker, including the final up,
        // before any velocity is read.
        startVelocityTracker(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw coordinates keep all positions in screen space, whichever view delivered the
                // events.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mTriggerDownX = mDownX;
                mTriggerDownY = mDownY;
                // Wall-clock time, used for the trigger timeout and the 150 ms two-finger delay.
                mDownTime = System.currentTimeMillis();
                // Must run after mDownX is set, because it derives mDelta from it; it also clears
                // mDownPoints, so the first point is stored afterwards.
                initValues();
                mDownPoints.put(0, new PointF(mDownX, mDownY));
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerIndex = event.getActionIndex();
                float rawX = event.getRawX(pointerIndex);
                float rawY = event.getRawY(pointerIndex);
                // Stored under the action index, which isStartTriggerGesture later passes to
                // getRawX and getRawY as a pointer index.
                mDownPoints.put(pointerIndex, new PointF(rawX, rawY));
                if (isMotionEventFromTouchPad(event)) {
                    updateTriggerDownIfNeeded(rawX, rawY);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                updateMotionEventVelocity(event);
                mCurrentX = event.getRawX();
                mCurrentY = event.getRawY();

                // May set mStartGesture on this same move, so the position update below already
                // runs on the move that triggers.
                triggerGesture(event);
                if (isStartGesture()) {
                    calculateTaskPosition();
                    updatePivotLoc();
                }

                break;
            }

            // A pointer going up also ends the gesture, so lifting any single finger finishes
            // tracking.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                mTriggeringGesture = false;
                mStartGesture = false;
                // The tail is stopped before classifying, so the pivot-to-tail gaps read below are
                // frozen.
                stopTailCatcher();
                updateMotionEventVelocity(event);
                stopVelocityTracker();

                // A fast pull up wins first, then a downward gap (split into left, right or
                // plain), then a horizontal pull, else UP_NORMAL. Example: pivot y 1800 and tail y
                // 1850 give -50 < -25; velocity (0.2, -2.0) px/ms at density 2.75 gives hypot 2.01
                // > 1.375, with y negative and 2.0 > 0.06, so the result is UP_FAST_PULL_UP.
                if (isFastPullUp()) {
                    mUpType = UP_FAST_PULL_UP;
                } else if (isFastPullDown()) {
                    // The downward case checks only the tail gap, not the speed.
                    if (isPullLeft()) {
                        mUpType = UP_FAST_PULL_LEFT_DOWN;
                    } else {
                        if (isPullRight()) {
                            mUpType = UP_FAST_PULL_RIGHT_DOWN;
                        } else {
                            mUpType = UP_FAST_PULL_DOWN;
                        }
                    }
                } else {
                    if (isPullLeft()) {
                        mUpType = UP_FAST_PULL_LEFT;
                    } else if (isPullRight()) {
                        mUpType = UP_FAST_PULL_RIGHT;
                    } else {
                        mUpType = UP_NORMAL;
                    }
                }

                FLLog.i(TAG, "onTouchEvent: " + MotionEvent.actionToString(event.getActionMasked())
                        + "\nmPivotLocX=" + mPivotLocX + "\tmFollowTailX=" + mFollowTailX + "\tdeltaTailX=" + (mPivotLocX - mFollowTailX)
                        + "\nmPivotLocY=" + mPivotLocY + "\tmFollowTailY=" + mFollowTailY + "\tdeltaTailY=" + (mPivotLocY - mFollowTailY)
                        + "\nmVelocityPxPerMs=" + mVelocityPxPerMs + "\tXY=" + Math.hypot(mVelocityPxPerMs.x, mVelocityPxPerMs.y)
                        + "\nmDownY=" + mDownY + "\tmCurrentY=" + mCurrentY
                        + "\nmDownX=" + mDownX + "\tmCurrentX=" + mCurrentX
                        + "\nisSafeArea=" + isSafeArea()
                        + "\nisSafeArea(mDownY - mCurrentY)=" + (mDownY - mCurrentY)
                        + "\nisSafeArea2(mDownY - mCurrentY)=" + (mDownY - mCurrentY)
                        + "\nmUpType=" + mUpType
                );
                break;
            }
            default:
                break;
        }
    }


    /**
     * Resets the per-gesture flags and geometry for a new down. DeviceConfig's height and width
     * are swapped when the configuration is landscape. The pivot and tail both start at bottom
     * center, so their gap starts at zero.
     */
    public void initValues() {
        mTriggeringGesture = true;
        mStartGesture = false;
        mIsInHoldState = false;
        mIsResetTaskView = false;

        mDownPoints.clear();
        int displayHeight = DeviceConfig.INSTANCE.getDeviceHeight();
        int displayWidth = DeviceConfig.INSTANCE.getDeviceWidth();

        if (mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            mIsVertical = false;
            mScreenHeight = displayWidth;
            mScreenWidth = displayHeight;
        } else {
            mIsVertical = true;
            mScreenHeight = displayHeight;
            mScreenWidth = displayWidth;
        }
        mTaskViewInitRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
        // getTaskViewInitRect returns the field itself, so both references point to the same Rect.
        mSourceStackBounds = getTaskViewInitRect();
        mDelta = mScreenWidth / 2f - mDownX;
        mFollowTailX = mPivotLocX = mScreenWidth / 2;
        mFollowTailY = mPivotLocY = mScreenHeight;
    }

    /**
     * Copies the init rect into the reusable final RectF returned by getAppDragDefaultRect.
     */
    protected void initAppDragStartDefaultRect() {
        mAppDragStartDefaultRect.set(mTaskViewInitRect);
    }

    /**
     * The timeout is checked before the distance, so a slow swipe fails even if it later moves far
     * enough; a move 351 ms after down fails.
     */
    private void triggerGesture(MotionEvent event) {
        if (!mTriggeringGesture) {
            return;
        }
        if (mTriggeringGesture && System.currentTimeMillis() - mDownTime > MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT) {
            notifyTriggerGestureFailed();
            return;
        }
        if (isStartTriggerGesture(event)) {
            int direction = GestureOperationHelper.getDirection(mDownPoints, event);
            triggerGesture(mTriggerDownX, mTriggerDownY, event, direction);
        }
    }

    /**
     * While two pointers are down in the first 150 ms, waits for a possible third. The pointer
     * count must equal the number of stored down points, and each pointer must move strictly more
     * than 10 px (keys 0 and 1) or 2 px (higher keys) before the gesture counts as started.
     */
    private boolean isStartTriggerGesture(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount == 2 && System.currentTimeMillis() - mDownTime < 150) {
            return false;
        }
        if (pointerCount != mDownPoints.size()) {
            FLLog.d(TAG, "isStartTriggerGesture, pointerCount=" + pointerCount + ", mDownPoints.size=" + mDownPoints.size() + ", return false");
            return false;
        }
        boolean isEnough = true;
        try {
            for (Integer index : mDownPoints.keySet()) {
                int minSwipeDistance = index <= 1 ? 10 : 2;
                PointF point = mDownPoints.get(index);
                float currentX = event.getRawX(index);
                float currentY = event.getRawY(index);
                float dx = currentX - point.x;
                float dy = currentY - point.y;
                isEnough &= GestureUtils.calcDistance(dx, dy) > minSwipeDistance;
            }
        } catch (IllegalArgumentException e) {
            FLLog.e(TAG, "isStartTriggerGesture, mDownPoints.key=" + mDownPoints.keySet() + ", event.count=" + event.getPointerCount(), e);
            return false;
        }
        return isEnough;
    }

    /**
     * Clears both flags, so onTouchEvent drops further events until the next ACTION_DOWN.
     */
    private void notifyTriggerGestureFailed() {
        FLLog.d(TAG, "notifyTriggerGestureFailed");
        mTriggeringGesture = false;
        mStartGesture = false;
        if (mTouchCallback != null) {
            mTouchCallback.onTriggerGestureFailed();
        }
    }

    /**
     * Clears mTriggeringGesture first, so each down triggers at most once; on acceptance the tail
     * catcher starts before the success callback.
     */
    private void triggerGesture(float downX, float downY, MotionEvent event, int direction) {
        mTriggeringGesture = false;
        FLLog.d(TAG, "triggerGesture  x=" + downX + "   y=" + downY + "   pointerNum=" + event.getPointerCount() + "   swipeDirection=" + direction);

        if (mModeCallback.isSupportGestureOperation(downX, downY, event, direction)) {
            mStartGesture = true;
            startGesture();
            if (mTouchCallback != null) {
                mTouchCallback.onTriggerGestureSuccess();
            }
        } else {
            mStartGesture = false;
            if (mTouchCallback != null) {
                mTouchCallback.onTriggerGestureFailed();
            }
        }
    }

    private void startGesture() {
        startTailCatcher();
    }


    public boolean isStartGesture() {
        return mStartGesture;
    }

    public int getUpType() {
        return mUpType;
    }

    /**
     * Lazily obtained and recycled on release, so each gesture gets a fresh tracker.
     */
    private void startVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
    }

    private void stopVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void updateMotionEventVelocity(MotionEvent event) {
        if (mVelocityTracker != null) {
            // Velocity is computed in pixels per second and stored in pixels per ms.
            mVelocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity());

            // On ACTION_MOVE the action index is 0, so this reads the velocity of the pointer at
            // index 0.
            int pointerId = event.getPointerId(event.getActionIndex());
            float vX = mVelocityTracker.getXVelocity(pointerId);
            float vY = mVelocityTracker.getYVelocity(pointerId);
            mVelocityPxPerMs = new PointF(vX / 1000, vY / 1000);
        }
    }

    /**
     * Estimates spring velocity by finite difference: it advances the finger by one millisecond of
     * velocity, recomputes the task position, compares the center, width and ratio with the saved
     * values, then restores the finger. The mCurTask fields and mPer keep the projected values
     * afterwards. Results are scaled by 1000 to per-second units.
     */
    public void setAnimVelocity(RectFSpringAnim animX,
                                int windowRotation) {
        if (animX == null) {
            return;
        }
        int rotation = getHomeRotation();

        float velocityX = mVelocityPxPerMs.x;
        float velocityY = mVelocityPxPerMs.y;

        mCurrentX += velocityX;
        mCurrentY += velocityY;
        float pX = mCurTaskX;
        float pWidth = mCurTaskWidth;
        float pRatio = mCurTaskRatio;
        float cenY = mCurTaskY + mCurTaskHeight / 2f;
        calculateTaskPosition();

        mCurrentX -= velocityX;
        mCurrentY -= velocityY;
        float vX = mCurTaskX + mCurTaskWidth / 2f - (pX + pWidth / 2f);
        float vWidth = mCurTaskWidth - pWidth;
        // isTaskStackLayoutStyleVertical returns true, so this ±10 clamp on the width delta is
        // skipped.
        if (!isTaskStackLayoutStyleVertical()) {
            vWidth = Math.max(-10, Math.min(10, vWidth));
        }
        float vRatio = mCurTaskRatio - pRatio;
        float vY = mCurTaskY + mCurTaskHeight / 2f - cenY;
        // Equal rotations pass the deltas unchanged. Home at 0 with window 1 maps them to (-vY,
        // vX), and window 3 to (vY, -vX); any other mismatch gives zero velocity. Example: vX 2,
        // vY -3 with window rotation 1 gives setVelocity(3000, 2000, ...).
        if (rotation == windowRotation) {
            animX.setVelocity(vX * 1000, vY * 1000, vWidth * 1000, vRatio * 1000);
        } else {
            if (rotation == 0) {
                if (windowRotation == 1) {
                    animX.setVelocity(-vY * 1000, vX * 1000, vWidth * 1000, vRatio * 1000);
                } else if (windowRotation == 3) {
                    animX.setVelocity(vY * 1000, -vX * 1000, vWidth * 1000, vRatio * 1000);
                }
            } else {
                animX.setVelocity(0, 0, 0, 0);
            }
        }
    }


    /**
     * Needs the tail more than 25 px below the pivot, a speed above half the density in px/ms (1.5
     * at density 3), upward motion, and vertical speed above 30% of horizontal speed.
     */
    private boolean isFastPullUp() {
        boolean isFarEnougth = mPivotLocY - mFollowTailY < -GestureTouchEventTracker.TAIL_GAP;
        boolean ifEnoughtSpeed = Math.hypot(mVelocityPxPerMs.x, mVelocityPxPerMs.y) > mContext.getResources().getDisplayMetrics().density / 2;
        boolean isToUp = mVelocityPxPerMs.y < 0;
        boolean notTOLR = Math.abs(mVelocityPxPerMs.y) > Math.abs(mVelocityPxPerMs.x) * 0.3f;

        return isFarEnougth && ifEnoughtSpeed && isToUp && notTOLR;
    }

    private boolean isFastPullDown() {
        return mPivotLocY - mFollowTailY > GestureTouchEventTracker.TAIL_GAP;
    }

    /**
     * Needs the tail more than 25 px right of the pivot, x velocity below minus half the density,
     * and horizontal speed exceeding vertical speed.
     */
    private boolean isPullLeft() {
        boolean isFarEnough = mPivotLocX - mFollowTailX < -GestureTouchEventTracker.TAIL_GAP;
        boolean ifEnoughtSpeed = mVelocityPxPerMs.x < -mContext.getResources().getDisplayMetrics().density / 2;
        return isFarEnough && ifEnoughtSpeed && isPullHorizontal(1);
    }

    private boolean isPullRight() {
        boolean isFarEnough = mPivotLocX - mFollowTailX > GestureTouchEventTracker.TAIL_GAP;
        boolean ifEnoughtSpeed = mVelocityPxPerMs.x > mContext.getResources().getDisplayMetrics().density / 2;
        return isFarEnough && ifEnoughtSpeed && isPullHorizontal(1);
    }

    /**
     * Ratio test: |vy| must stay below deviation times |vx|; with deviation 1, vx -2 and vy 1.5
     * passes, while vy 2.5 fails.
     */
    private boolean isPullHorizontal(float deviation) {
        boolean notTOLR = Math.abs(mVelocityPxPerMs.y) < deviation * Math.abs(mVelocityPxPerMs.x);
        return notTOLR;
    }

    public Rect getTaskViewInitRect() {
        return mTaskViewInitRect;
    }

    /**
     * Reuses the passed RectF, allocating one only for null, and fills it with the init rect.
     */
    public RectF initCurRect(RectF rectF) {
        if (rectF == null) {
            rectF = new RectF();
        }
        rectF.set(mTaskViewInitRect);
        return rectF;
    }

    public float getPer() {
        return mPer;
    }

    public void setPer(float per) {
        mPer = per;
    }

    /**
     * Returns the backing array, so callers see later updates by calculateTaskPosition.
     */
    public float[] getCurTaskRadii() {
        return mCurTaskRadii;
    }

    public float getCurTaskMinRadius() {
        return mCurTaskRadii[0];
    }

    public float getCurTaskFullscreenProgress() {
        return mCurTaskFullscreenProgress;
    }

    public void setCurTaskFullscreenProgress(float per) {
        mCurTaskFullscreenProgress = per;
    }

    /**
     * The bottom uses width times ratio, which equals mCurTaskHeight as computed in
     * calculateTaskPosition.
     */
    public RectF getCurRect() {
        FLLog.d(TAG, "mCurTaskX: " + mCurTaskX
                + " mCurTaskY: " + mCurTaskY
                + " mCurTaskWidth: " + mCurTaskWidth
                + " mCurTaskRatio: " + mCurTaskRatio);
        return new RectF(mCurTaskX, mCurTaskY, (mCurTaskX + mCurTaskWidth), (mCurTaskY + mCurTaskWidth * mCurTaskRatio));
    }

    /**
     * Keeps the task center at least at half the render width, then returns the matching left edge
     * shifted 200 px right: render 1080, x 100 and width 400 give center 300, target 540, result
     * 540.
     */
    public float calculateTaskViewXHome(float renderWidth) {
        float cur = mCurTaskX + mCurTaskWidth / 2f;
        float targert = Math.max(renderWidth / 2, cur);
        return targert - mCurTaskWidth / 2f + 200f;
    }


    /**
     * Caps the width at 80% of the screen width, keeps the screen's aspect for height, and
     * interpolates the vertical center from mid-screen at mPer 0 to the task center at mPer 1: for
     * a 1080 by 2400 screen and task width 1000, the rect is 864 by 1920.
     */
    public RectF getCurRectHomeMode() {
        int width = mScreenWidth;
        int height = mScreenHeight;
        float scaleImm = 0.8f;

        float newWidth = Math.min(mCurTaskWidth, width * scaleImm);
        // A zero width falls back to using the width as the height instead of dividing.
        float newHeight = width != 0 ? (height * newWidth) / width : newWidth;

        float centerY = getPercentsValue(mPer, height / 2f, mCurTaskY + newHeight / 2f);
        RectF rect = new RectF();
        rect.left = calculateTaskViewXHome(width);
        rect.right = rect.left + newWidth;
        rect.top = centerY - newHeight / 2f;
        rect.bottom = centerY + newHeight / 2f;
        return rect;
    }

    private boolean isTaskStackLayoutStyleVertical() {
        return true;
    }


    /**
     * Does nothing while no layout algorithm is available or mDownY is negative. Fields are filled
     * in order, because each later step uses earlier ones. The start ratio comes from the source
     * bounds (1 if empty) and the end ratio from the screen.
     */
    private void calculateTaskPosition() {
        TaskStackLayoutAlgorithm layoutAlgorithm = getTaskStackLayoutAlgorithm();
        if (layoutAlgorithm != null && !(mDownY < 0)) {
            float distanceY = mCurrentY - mDownY;
            mPer = layoutAlgorithm.calculatePer(distanceY, mScreenHeight);
            mCurTaskWidth = layoutAlgorithm.calculateTaskWidthNew(getSourceStackBounds().width(), mPer);
            float initTaskRatio = getSourceStackBounds().isEmpty() ? 1f : (float) getSourceStackBounds().height() / getSourceStackBounds().width();
            float finalTaskRatio = (float) mScreenHeight / mScreenWidth;
            mCurTaskRatio = layoutAlgorithm.calculateTaskRatio(initTaskRatio, finalTaskRatio, mPer, mIsVertical);
            mCurTaskHeight = mCurTaskWidth * mCurTaskRatio;
            mCurTaskY = layoutAlgorithm.calculateTaskY(mDownY, mCurrentY, getSourceStackBounds().height(), mCurTaskHeight, mPer);
            mCurTaskX = layoutAlgorithm.calculateTaskX(mDownX, mCurrentX, mScreenWidth, mCurTaskWidth);
            getHomeRotation();
            // Radii depend on the rotation held by the broadcast manager.
            WindowCornerRadiusUtil.getCornerRadii(mCurTaskRadii, FlipApplication.getInstance().getBroadcastManager().getRotation());
            // mPer 0.3 gives 0.6; mPer of 0.5 or more gives 1.
            mCurTaskFullscreenProgress = getPercentsValue(mPer * 2f, 0, 1);
        }
    }

    public int getHomeRotation() {
        return mWindowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Response = 0.05 + 0.35 × clamp(1 - y / (downY - safeHeight)): with downY 2300 and safe
     * height 250, y 2050 gives 0.05 and y 1025 gives 0.225; the maximum is 0.4 at the top.
     */
    public float calculateResponse() {
        return 0.05f + 0.35f * Math.max(0, Math.min(1, 1 - mCurrentY / (mDownY - sSafeAreaHeight)));
    }

    /**
     * Pivot x moves half as far as the finger. Pivot y rises by up to 444 px, eased cubically from
     * the bottom: height 2400 and y 1800 give a = 0.25, 1 - 0.75³ = 0.578, 0.578 × 444 = 256.7,
     * pivot y 2143.
     */
    public void updatePivotLoc() {
        mPivotLocX = (int) (((mCurrentX + mDownX) / 2f) + mDelta);
        mPivotLocY = (int) (mScreenHeight - linearToCubic(mCurrentY, mScreenHeight, 0, 3) * 444);
        boolean safe = isSafeArea();
        if (mIsSafeArea != safe) {
            mIsSafeArea = safe;
        }
    }


    /**
     * Runs on the main thread and is dropped when no launcher exists.
     */
    public void changeAlphaScaleForFsGesture(float alpha, float scale) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            FlipLauncher flipLauncher = FlipApplication.getLauncher();
            if (flipLauncher != null) {
                flipLauncher.changeShortcutMenuLayerAlphaScale(alpha, scale, 0, 0, false);
            }
        });
    }


    /**
     * Starts only when the mode callback supports a hold state; the first tick is posted
     * immediately on the main looper.
     */
    public void startTailCatcher() {
        if (mModeCallback == null || !mModeCallback.isSupportChangeToHoldState()) {
            return;
        }
        mTailCatcherHandler = new Handler(TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().getLooper());
        FLLog.d(TAG, "startTailCatcher");
        mTailCatcherHandler.post(mTailCatcherTask);
    }

    // Every frame the tail follows the pivot by a quarter of the gap; switches between hold and drag state.
    private final Runnable mTailCatcherTask = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting, so super save mode ends the loop.
            if (SuperPowerUtils.isSuperSaveModeOn(mContext)){
                Log.e(TAG, "mTailCatcherTask return");
                return;
            }
            // The loop ends by itself once the gesture is released or fails, since it then does
            // not repost.
            if (!mStartGesture){
                return;
            }
            // Each tick closes a quarter of the gap: a 100 px gap falls to 75 after one tick and
            // about 23.7 after five.
            mFollowTailX = (mFollowTailX + (mPivotLocX - mFollowTailX) / 4);
            mFollowTailY = (mFollowTailY + (mPivotLocY - mFollowTailY) / 4);

            float xDiff = Math.abs(mPivotLocX - mFollowTailX);
            float yDiff = Math.abs(mPivotLocY - mFollowTailY);
            mFollowTailDistance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            // Transitions are edge-triggered: onChangeToHoldState fires once per entry into hold,
            // and onResetToDragState once per exit.
            if (!mIsInHoldState && mModeCallback.isToHoldState()) {
                mIsInHoldState = true; //设置一次Flag即可
                if (mModeCallback != null) {
                    mModeCallback.onChangeToHoldState();
                }
            } else if (mIsInHoldState && mModeCallback.isResetToDragState()) {
                mIsInHoldState = false;
                if (mModeCallback != null) {
                    mModeCallback.onResetToDragState();
                }
            }
            // About one tick per 16 ms frame while the gesture lasts.
            mTailCatcherHandler.postDelayed(this, 16);
        }
    };


    /**
     * Removes every pending tick on the handler from the last start; does nothing if no start
     * happened.
     */
    public void stopTailCatcher() {
        FLLog.d(TAG, "stopTailCatcher");
        if (mTailCatcherHandler != null) {
            mTailCatcherHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isInHoldState() {
        return mIsInHoldState;
    }

    /**
     * Holds when outside the safe area, with the tail within 25 px of the pivot and the speed
     * below the density in px/ms.
     */
    public boolean isTailCatcherHold() {
        float speed = (float) Math.hypot(mVelocityPxPerMs.x, mVelocityPxPerMs.y);
        return !isSafeArea() && mFollowTailDistance < TAIL_GAP
                && speed < mContext.getResources().getDisplayMetrics().density;
    }


    public interface GestureTouchEventCallback {
        void onTriggerGestureFailed();

        void onTriggerGestureSuccess();
    }

    public interface GestureModeCallback {

        boolean isToHoldState();

        boolean isResetToDragState();

        void onChangeToHoldState();

        void onResetToDragState();

        boolean isSupportChangeToHoldState();

        boolean isSupportGestureOperation(float downX, float downY, MotionEvent event, int direction);
    }

    /**
     * Horizontal speed must exceed twice the vertical speed, and the finger must be more than 60
     * px left of the down point.
     */
    public boolean isSlideLeft() {
        return Math.abs(mVelocityPxPerMs.x) > Math.abs(mVelocityPxPerMs.y) * 2 && mCurrentX - mDownX < -60;
    }

    public boolean isSlideRight() {
        return Math.abs(mVelocityPxPerMs.x) > Math.abs(mVelocityPxPerMs.y) * 2 && mCurrentX - mDownX > 60;
    }

    /**
     * True while the finger is still less than 200 px above the down point and has moved less than
     * 30 px right; any leftward travel satisfies the x part.
     */
    public boolean isSlideBack() {
        return mCurrentY > mDownY - sSafeAreaHeightSlideBack && mCurrentX - mDownX < 30;
    }

    /**
     * Down 2300 and current 2100 give a travel of 200 < 250, so the finger is still in the safe
     * area.
     */
    public boolean isSafeArea() {
        return mDownY - mCurrentY < sSafeAreaHeight;
    }

    public boolean isOverDistanceThread() {
        return mCurrentX - mDownX > 200;
    }

    public void setCurShortcutMenuLayerScale(float scale) {
        mCurShortcutMenuLayerScale = scale;
    }

    /**
     * Scale falls eased from 1 as the finger moves from down y toward the top, floored at 0.9:
     * down 2000 and y 1000 give 1 - 0.875 × 0.15 = 0.869, clamped to 0.9.
     */
    public float calculateShortcutMenuLayerScale() {

        mCurShortcutMenuLayerScale = Math.max(0.9f, Math.min(1, 1 - (linearToCubic(mCurrentY, mDownY, 0, 3) * 0.15f)));
        return mCurShortcutMenuLayerScale;
    }

    /**
     * The duration argument is not used; the shortcut menu layer animates to the home state
     * params.
     */
    public void startHomeFadeInAnim(long duration) {
        ShortcutMenuLayerElement.Companion.getInstance().animTo(ShortcutMenuLayerParams.Companion.getHomeStateParams());

    }

    private void updateShortcutMenuLayerType(int layerType) {
    }

    public boolean isHomeFadeInAnimRunning() {
        return mHomeFadeInAnim != null && mHomeFadeInAnim.isRunning();
    }

    public void cancelHomeFadeInAnim() {
        if (isHomeFadeInAnimRunning()) {
            mHomeFadeInAnim.cancel();
        }
    }


    /**
     * The animator is built once and reused. Each call sets the range from the current menu scale
     * to the recents scale, and alpha falls from 1 to 0 with the fraction. removeAllListeners
     * clears only start/end listeners, so the single update listener stays. The start is posted to
     * the main thread.
     */
    public void startHomeFadeOutAnim() {
        Log.d(TAG, "startHomeFadeOutAnim");
        if (mHomeFadeOutAnim == null) {
            mHomeFadeOutAnim = new ValueAnimator();
            mHomeFadeOutAnim.setInterpolator(Interpolators.CUBIC_EASE_OUT);
            mHomeFadeOutAnim.setDuration(HOME_FADE_IN_ANIM_DEFAULT_DURATION);
            mHomeFadeOutAnim.addUpdateListener(animation -> {
                float scale = (float) animation.getAnimatedValue();
                changeAlphaScaleForFsGesture(1f - animation.getAnimatedFraction(), scale);
            });
        }

        mHomeFadeOutAnim.setFloatValues(mCurShortcutMenuLayerScale, mLauncherScaleInRecents);
        mHomeFadeOutAnim.removeAllListeners();
        mHomeFadeOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                updateShortcutMenuLayerType(View.LAYER_TYPE_HARDWARE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateShortcutMenuLayerType(View.LAYER_TYPE_NONE);
            }
        });
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() ->  mHomeFadeOutAnim.start());
    }

    public boolean isHomeFadeOutAnimRunning() {
        return mHomeFadeOutAnim != null && mHomeFadeOutAnim.isRunning();
    }

    public void cancelHomeFadeOutAnim() {
        if (isHomeFadeOutAnimRunning()) {
            mHomeFadeOutAnim.cancel();
        }
    }

    /**
     * Linear interpolation with per clamped to 0..1: per 0.25 from 0 to 100 gives 25, and per 1.5
     * gives 100.
     */
    private float getPercentsValue(float per, float content1, float content2) {
        return content1 + (content2 - content1) * Math.min(1, Math.max(0, per));
    }

    /**
     * Only switches transforms on, never off: running index 5 with window count 1 makes indices 4
     * to 6 visible.
     */
    public void modifyTransformVisible(ArrayList<TaskViewTransform> transformList, int windowCount, int runningTaskIndex) {
        for (int i = 0; i < transformList.size(); i++) {
            TaskViewTransform transform = transformList.get(i);
            if (!transform.visible) {
                transform.visible = i >= runningTaskIndex - windowCount && i <= runningTaskIndex + windowCount;
            }
        }
    }

    /**
     * Normalizes current between start and end, eases it as 1 - (1-a)^n and clamps the result to
     * 0..1; equal start and end return 1.
     */
    private float linearToCubic(float current, float start, float end, float n) {
        if (end == start) {
            return 1f;
        }
        return Math.max(0, Math.min(getCubic(start, end, n, (current - start) / (end - start)), 1));
    }

    /**
     * Only a and n are used; n 0 gives 0.
     */
    private float getCubic(float start, float end, float n, float a) {
        return n != 0 ? (float) (1.0 - Math.pow(1.0f - a, n)) : 0f;
    }

    /**
     * Returns null when no gesture impl or layout style exists, which makes calculateTaskPosition
     * skip.
     */
    private TaskStackLayoutAlgorithm getTaskStackLayoutAlgorithm() {
        BaseGestureImpl baseGestureImpl = FlipApplication.getInstance().getBaseGestureImpl();
        if (baseGestureImpl != null && baseGestureImpl.getTaskStackViewLayoutStyle() != null) {
            return baseGestureImpl.getTaskStackViewLayoutStyle().mTaskStackLayoutAlgorithm;
        }
        return null;
    }


    /**
     * Scales the minimum radius by the view width over the init width: radius 40, view width 540
     * and init width 1080 give 20.
     */
    private float getCurrentTaskViewRadius(TaskView taskView) {
        return getCurTaskMinRadius() * taskView.getWidth() / getTaskViewInitRect().width();
    }


    /**
     * Falls back to the init rect, logging an error, when the bounds are null.
     */
    private Rect getSourceStackBounds() {
        if (mSourceStackBounds != null) {
            return mSourceStackBounds;
        }
        FLLog.e(TAG, "getSourceStackBounds: mSourceStackBounds is null");
        return mTaskViewInitRect;
    }

    private void resetTaskViewThumbnail(TaskView taskView) {
        taskView.getThumbnailView().setScaleX(1f);
        taskView.getSecondThumbnailView().setScaleX(1f);
    }

    /**
     * Runs on the main thread and acts only if a launcher exists and the recents view chain is
     * loaded; it posts the zoom event, schedules the status bar change and optionally blurs.
     */
    public void resetTaskView(boolean needBlur, int runningTaskIndex) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            FlipLauncher flipLauncher = FlipApplication.getLauncher();
            if (flipLauncher != null) {
                if (isRecentsLoaded()) {
                    AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsZoomEvent());
                    DeviceLevelUtils.showStatusBar(flipLauncher, false, 800L);
                    if (needBlur) {
                        BlurUtils.fastBlurWhenGestureResetTaskView(flipLauncher, true);
                    }
                }
            }
        });
    }

    /**
     * Cancels the springs on both thumbnails, then resets their scaleX.
     */
    private void cancelTaskViewThumbnailAllAnim(TaskView taskView) {
        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getThumbnailView().getSpringAnimationImpl());
        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getSecondThumbnailView().getSpringAnimationImpl());
        resetTaskViewThumbnail(taskView);
    }


    /**
     * Defaults for a transform toward the full-screen rect around the running task: 35 px gap,
     * damping 0.86, and a response from the finger height.
     */
    public TaskViewParams getInitParams() {
        return new TaskViewParams()
                .setRectF(new RectF(getTaskViewInitRect()))
                .setReferenceIndex(getRunningTaskIndex())
                .setGap(35f)
                .setUseAnim(true)
                .setDamping(0.86f)
                .setResponse(calculateResponse())
                .setEndRunnable(null);
    }

    /**
     * Only runs the end runnable, on the main thread, when one is set.
     */
    public void updateTaskViewNew(TaskViewParams params) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {

            if (params.endRunnable != null) {
                params.endRunnable.run();
            }
        });
    }

    /**
     * Counts the tasks needing hiding strictly between the two indices, in either order: 2 and 6
     * check 3, 4 and 5. Returns 0 for a null list, equal indices, or either index at or beyond the
     * size.
     */
    public int getHideTaskCountBetweenA_B(List<Task> taskList, int indexA, int indexB) {
        int count = 0;
        if (taskList == null || indexA >= taskList.size() || indexB >= taskList.size() ||
                indexA == indexB) {
            return count;
        }
        if (indexA < indexB) {
            for (int i = indexA + 1; i < indexB; i++) {
                Task task = taskList.get(i);
                if (task != null && task.isNeedHide()) {
                    count++;
                }
            }
        } else if (indexA > indexB) {
            for (int i = indexB + 1; i < indexA; i++) {
                Task task = taskList.get(i);
                if (task != null && task.isNeedHide()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The BooleanValue acts as a one-shot flag across calls: the first call that sees it true
     * keeps endRunnable and clears the flag, and later calls null endRunnable on the shared
     * params, so it runs for one task view only. Missing views are skipped.
     */
    void callUpdateTaskViewMethods(FlipLauncher flipLauncher, TaskViewParams params, List<Task> taskList, int taskIndex, BooleanValue needAddEndRunnable) {
        TaskView taskView = flipLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(taskIndex);
        if (taskView == null) {
            return;
        }
        int referenceIndex = params.referenceIndex;
        int hideTaskCount = getHideTaskCountBetweenA_B(taskList, taskIndex, referenceIndex);
        if (needAddEndRunnable.getValue()) {
            needAddEndRunnable.setValue(false);
        } else {
            params.endRunnable = null;
        }
        updateTaskView(taskView, taskIndex, 1f, params, hideTaskCount);
    }


    /**
     * Scale is the target width over the view width. Neighbours are placed (width + gap) apart per
     * slot relative to the reference index, skipping hidden tasks. Vertical placement is
     * interpolated by mPer, and the result is either sprung or applied directly.
     */
    public void updateTaskView(TaskView taskView, int index, float progress, TaskViewParams params, int hideTaskCount) {
        FlipLauncher flipLauncher = FlipApplication.getLauncher();
        RectF rectF = new RectF(params.rectF);
        float scale = 1f;
        float curTaskThumbnailViewHeight = flipLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        taskView.getThumbnailView().setCornerRadius((int) getCurrentTaskViewRadius(taskView));
        taskView.getSecondThumbnailView().setCornerRadius((int) getCurrentTaskViewRadius(taskView));
        taskView.setFullscreenProgress(1 - mCurTaskFullscreenProgress);
        float translateX;
        float translateY;
        // A view with zero width or height gets scale 1 and no translation.
        if (taskView.getWidth() != 0 && taskView.getHeight() != 0) {
            scale = rectF.width() / taskView.getWidth();
            RectF scaleRect = new RectF(rectF);
            Rect contentInsets = taskView.getThumbnailView().getInsets();
            // Thumbnail area height is the target width times the view's aspect excluding the
            // header.
            float fullHeight = (scaleRect.width() * (taskView.getHeight() - curTaskThumbnailViewHeight) / taskView.getWidth());
            scaleRect.bottom = scaleRect.top + fullHeight;
            float width = scaleRect.width();
            float sourceCenterX = scaleRect.centerX();
            int referenceIndex = params.referenceIndex;

            // Hidden tasks between this view and the reference view take no slot.
            float translateImmX;
            // Hidden tasks between the view and the reference take no slot: width 400, gap 35,
            // index 5, reference 2 and one hidden task give -435 × 2 = -870. For neighbours within
            // one index, no task lies between, so the count is not used.
            if (Math.abs(index - referenceIndex) > 1) {
                if (index > referenceIndex) {
                    translateImmX = -(width + params.gap) * (index - referenceIndex - hideTaskCount);
                } else {
                    translateImmX = -(width + params.gap) * (index - referenceIndex + hideTaskCount);
                }
            } else {
                translateImmX = -(width + params.gap) * (index - referenceIndex);
            }
            float currentTaskViewX = sourceCenterX - (taskView.getLeft() + taskView.getRight()) / 2f + translateImmX;
            translateX = currentTaskViewX;
            if (translateX > MAX_TASK_VIEW_TRANXLATION) {
                translateX = MAX_TASK_VIEW_TRANXLATION;
            }
            float screenScale = mScreenWidth * 1f / taskView.getWidth();

            float currentTaskViewY;
            if (isTaskStackLayoutStyleVertical()) {
                // The center moves from mid-screen (less the scaled bottom inset) at mPer 0 to the
                // target center at mPer 1, plus a drop of 50 px per index of distance plus 25 px,
                // so two indices away sits 125 px lower at full progress.
                float cenY = getPercentsValue(mPer, (mScreenHeight - (screenScale * contentInsets.bottom)) / 2, scaleRect.centerY());
                float cenYImm = getPercentsValue(mPer, 0, Math.abs(index - referenceIndex) * 50 + 25);
                float finalY = cenY - (curTaskThumbnailViewHeight * scale) / 2f;
                float currentY = finalY + cenYImm;
                currentTaskViewY = currentY - (taskView.getTop() + taskView.getBottom()) / 2f;
            } else {
                float cenY = scaleRect.centerY();
                float cenYImm = mPer * (300 * mPer * mPer);
                float finalY = cenY - (curTaskThumbnailViewHeight * scale) / 2f;
                float currentY = finalY + cenYImm;
                currentTaskViewY = currentY - (taskView.getTop() + taskView.getBottom()) / 2f;
            }
            translateY = currentTaskViewY;
            if (translateY > MAX_TASK_VIEW_TRANXLATION) {
                translateY = MAX_TASK_VIEW_TRANXLATION;
            }
        } else {
            translateX = 0f;
            translateY = 0f;
        }
        // Thumbnail scaleX is reset before each new transform.
        resetTaskViewThumbnail(taskView);
        // The spring path animates tasks needing hiding to alpha 0. The direct path cancels
        // running springs, applies everything at once with alpha set to progress, and runs
        // endRunnable immediately.
        if (params.useAnim) {
            // Adds 0.05 per unit of |index - scale|, at most 0.2.
            float response = params.response + Math.min(4f, Math.abs(index - scale)) * 0.05f;
            SpringAnimationUtils.getInstance().startTaskViewSpringAnim(taskView, index,
                    taskView.getTask().isNeedHide() ? 0f : 1f, scale, scale, translateX, translateY,
                    params.damping, response, params.endRunnable);
        } else {
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getSpringAnimationImpl());
            taskView.setTranslationX(translateX);
            taskView.setTranslationY(translateY);
            taskView.setPivotX(taskView.getWidth() / 2f);
            taskView.setPivotY(taskView.getHeight() / 2f);
            taskView.setScaleX(scale);
            taskView.setScaleY(scale);
            taskView.setAlpha(taskView.getTask().isNeedHide() ? 0 : progress);
            if (params.endRunnable != null) {
                params.endRunnable.run();
            }
        }
    }

    /**
     * True only when the launcher, its recents view and its task stack view all exist.
     */
    public boolean isRecentsLoaded() {
        return FlipApplication.getLauncher() != null && FlipApplication.getLauncher().getRecentsView() != null && FlipApplication.getLauncher().getRecentsView().getTaskStackView() != null;
    }

    /**
     * Null, or a NaN width or height, counts as invalid.
     */
    private boolean isInvalidRectF(RectF rectF) {
        return rectF == null || Float.isNaN(rectF.width()) || Float.isNaN(rectF.height());
    }


    public float getLauncherScaleInRecents() {
        return mLauncherScaleInRecents;
    }

    public float getLauncherAlphaInRecents() {
        return mLauncherAlphaInRecents;
    }

    public int getRunningTaskIndex() {
        return mRunningTaskIndex;
    }

    public void setRunningTaskIndex(int index) {
        mRunningTaskIndex = index;
    }

    /**
     * Final, so getAppDragDefaultRect always returns this same instance, filled by
     * initAppDragStartDefaultRect.
     */
    private final RectF mAppDragStartDefaultRect = new RectF();

    public RectF getAppDragDefaultRect() {
        return mAppDragStartDefaultRect;
    }

    public boolean getIsAnimatingToLauncher() {
        return mIsAppAnimatingToLauncher;
    }

    /**
     * Also forwards the flag to the recents container when a launcher and container exist.
     */
    public void setIsAnimatingToLauncher(boolean isAnimating) {
        this.mIsAppAnimatingToLauncher = isAnimating;
        FlipLauncher launcher = FlipApplication.getLauncher();
        if (launcher != null && launcher.getRecentsContainer() != null) {
            launcher.getRecentsContainer().setIsFsAppToHomeAnimating(isAnimating);
        }
    }

    public boolean getIsHomeResetAnimating() {
        return mIsHomeResetAnimating;
    }

    public void setIsHomeResetAnimating(boolean isAnimating) {
        this.mIsHomeResetAnimating = isAnimating;
    }

    public boolean getIsAnimatingToRecents() {
        return mIsAppAnimatingToRecents;
    }

    public void setIsAnimatingToRecents(boolean isAnimating) {
        this.mIsAppAnimatingToRecents = isAnimating;
    }

    /**
     * Fluent holder whose private fields the outer class reads directly; rectF defaults to an
     * empty rect, and callUpdateTaskViewMethods may null endRunnable on a shared instance.
     */
    public static class TaskViewParams {
        private float gap; //horizontal spacing between neighbouring task views
        /**
         * Damping and response go to the task-view spring; updateTaskView raises the response per
         * index.
         */
        private float damping;
        private float response;
        private boolean useAnim;
        private RectF rectF = new RectF();
        private int referenceIndex;
        private Runnable endRunnable;

        public TaskViewParams setRectF(RectF rectF) {
            this.rectF = rectF;
            return this;
        }

        public TaskViewParams setReferenceIndex(int referenceIndex) {
            this.referenceIndex = referenceIndex;
            return this;
        }

        public TaskViewParams setGap(float gap) {
            this.gap = gap;
            return this;
        }

        public TaskViewParams setUseAnim(boolean useAnim) {
            this.useAnim = useAnim;
            return this;
        }

        public TaskViewParams setDamping(float damping) {
            this.damping = damping;
            return this;
        }

        public TaskViewParams setResponse(float response) {
            this.response = response;
            return this;
        }

        public TaskViewParams setEndRunnable(Runnable runnable) {
            this.endRunnable = runnable;
            return this;
        }
    }
}
