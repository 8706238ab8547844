/*
 * Tracks one touch gesture on a recents card, decides when it turns into a drag along the
 * configured axis, moves the card while the finger moves, and on release either animates the card
 * away or springs it back. onInterceptTouchEvent handles DOWN, where it picks the view through the
 * callback, records start positions and builds the range detectors, and it handles the MOVE that
 * crosses the slop; onTouchEvent then applies each MOVE and resolves UP or CANCEL. Both methods
 * share mCurrView, mDragging, the start positions, the velocity tracker and the detectors. Axis 0
 * drags the card sideways by translation; axis 1 also drives scale and alpha through
 * VerticalSwipe, fades the header, and may toggle a task lock.
 */
package com.miui.fliphome.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.systemui.shared.recents.model.Task;
import com.miui.fliphome.R;
import com.miui.fliphome.RecentsAndFSGestureUtils;
import com.miui.fliphome.anim.Interpolators;
import com.miui.fliphome.animate.PhysicBasedInterpolator;
import com.miui.fliphome.recents.AnalyticalDataCollectorForRecents;
import com.miui.fliphome.recents.TaskStackViewLayoutStyleHorizontal;
import com.miui.fliphome.recents.util.InOutRangeDetector;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.utils.Utilities;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Owns no views; the Callback supplies hit-testing, permissions and notifications, and subclasses
 * may override the protected hooks near the end.
 */
public class SwipeHelperForRecents {
    private static final boolean CONSTRAIN_SWIPE = true;
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_INVALIDATE = false;
    private static final boolean DISMISS_IF_SWIPED_FAR_ENOUGH = true;
    private static final float DISMISS_THRESHOLD_SCALE = 0.8f;
    private static final float DISMISS_TRANSPARENT_SCALE = 0.0f;
    private static final boolean FADE_OUT_DURING_SWIPE = true;
    private static final boolean SLOW_ANIMATIONS = false;
    public static final int SNAP_ANIM_LEN = 150;
    static final float SWIPE_PROGRESS_FADE_END = 0.5f;
    static final String TAG = "SwipeHelperForRecents";
    private static final float VELOCITY_THRESHOLD_FOR_SWIP_DIRECTION = 500.0f;
    /**
     * Values for mSwipeDirection: 0 reads and writes X coordinates and translation, 1 reads and
     * writes Y.
     */
    public static final int X = 0;
    public static final int Y = 1;
    /**
     * View under the current gesture; set on DOWN and cleared when the gesture ends, or after
     * release unless handleUpEvent claimed it.
     */
    private View mCurrView;
    private SpringAnimation mCurrentAnim;
    private boolean mDisableHwLayers;
    private boolean mDragging;
    private int mFalsingThreshold;
    /**
     * Reset when a drag begins, so MOVE deltas are measured from the point where the drag started,
     * not from the DOWN point.
     */
    private float mInitialTouchPos;
    private float mPagingTouchSlop;
    private float mPerpendicularInitialTouchPos;
    private boolean mSnappingChild;
    private int mSwipeDirection;
    /**
     * The three detectors are rebuilt on every DOWN for the current axis and set to null on UP or
     * CANCEL in onInterceptTouchEvent.
     */
    private InOutRangeDetector mTaskDismissDetector;
    private InOutRangeDetector mTaskViewHeaderVisibleDetector;
    private InOutRangeDetector mTaskViewLockDetector;
    /**
     * Sticky for one gesture: set once any MOVE reaches the falsing threshold, cleared on DOWN.
     */
    private boolean mTouchAboveFalsingThreshold;
    private VelocityTracker mVelocityTracker;
    /**
     * Built only for vertical swipes on a TaskView; when present it supplies the offset, scale and
     * alpha for each MOVE.
     */
    private VerticalSwipe mVerticalSwipe;
    private float SWIPE_ESCAPE_VELOCITY = 100.0f;
    private int DEFAULT_ESCAPE_ANIMATION_DURATION = 300;
    private int MAX_ESCAPE_ANIMATION_DURATION = 300;
    /**
     * In dp per second; getMaxVelocity scales it by density to cap the tracker.
     */
    private int MAX_DISMISS_VELOCITY = 4000;
    private float mMinSwipeProgress = 0.0f;
    private float mMaxSwipeProgress = 1.0f;
    /**
     * Card translation captured when the gesture starts; each MOVE sets translation to this plus
     * the adjusted delta.
     */
    private float mTranslation = 0.0f;
    private float mDensityScale;
    private Callback mCallback;

    public interface Callback {
        boolean canChildBeBlock(View view);

        boolean canChildBeDismissed(View view);

        boolean cancelDismissTaskViewAnimIfNeed();

        boolean checkToBeginDrag(View view);

        View getChildAtPosition(MotionEvent motionEvent);

        View getChildContentView(View view);

        float getFalsingThresholdFactor();

        boolean isAntiFalsingNeeded();

        boolean isBlockShow(View view);

        void onBeginDrag(View view);

        void onChildDismissedEnd(View view);

        void onChildDismissedStart();

        void onChildSnappedBack(View view);

        void onChildSnappedBack(View view, float targetLeft);

        void onDragCancelled(View view);

        void onDragEnd(View view);

        void setViewRemoval(boolean removal);

        boolean updateSwipeProgress(View view, float progress);
    }

    public interface LongPressListener {
        boolean onLongPress(View view, int x, int y);
    }

    /**
     * A single VelocityTracker is obtained here and reused for every gesture; it is cleared on
     * each DOWN rather than recycled.
     */
    public SwipeHelperForRecents(Callback callback, Context context) {
        this.mCallback = callback;
        this.mVelocityTracker = VelocityTracker.obtain();
        this.mDensityScale = context.getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.mPagingTouchSlop = configuration.getScaledPagingTouchSlop();
        this.mFalsingThreshold = context.getResources().getDimensionPixelSize(R.dimen.swipe_helper_falsing_threshold);
    }

    public void setSwipeDirection(int swipeDirection) {
        this.mSwipeDirection = swipeDirection;
    }

    public void setDensityScale(float densityScale) {
        this.mDensityScale = densityScale;
    }

    public void setDisableHardwareLayers(boolean disableHwLayers) {
        this.mDisableHwLayers = disableHwLayers;
    }

    /**
     * Axis helpers: direction 0 picks the X reading, any other value picks Y, and the
     * perpendicular helpers do the reverse.
     */
    private float getPos(MotionEvent motionEvent) {
        return this.mSwipeDirection == 0 ? motionEvent.getX() : motionEvent.getY();
    }

    private float getPerpendicularPos(MotionEvent motionEvent) {
        return this.mSwipeDirection == 0 ? motionEvent.getY() : motionEvent.getX();
    }

    protected float getTranslation(View view) {
        return this.mSwipeDirection == 0 ? view.getTranslationX() : view.getTranslationY();
    }

    private float getVelocity(VelocityTracker velocityTracker) {
        return this.mSwipeDirection == 0 ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
    }

    /**
     * Animates translation along the swipe axis to newPos with ease-in-out over
     * DEFAULT_ESCAPE_ANIMATION_DURATION, 300 ms.
     */
    protected ObjectAnimator createTranslationAnimation(View view, float newPos) {
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, this.mSwipeDirection == 0 ? View.TRANSLATION_X : View.TRANSLATION_Y, newPos);
        ofFloat.setInterpolator(Interpolators.EASE_IN_OUT);
        ofFloat.setDuration(this.DEFAULT_ESCAPE_ANIMATION_DURATION);
        return ofFloat;
    }

    private float getPerpendicularVelocity(VelocityTracker velocityTracker) {
        return this.mSwipeDirection == 0 ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
    }

    /**
     * Horizontal dismissal animates translation; vertical hands abs(target) to the scale dismiss
     * animation, and with getNewPosForDismissChild that target is 0.
     */
    protected ObjectAnimator getViewTranslationAnimator(View view, float target) {
        return this.mSwipeDirection == 0 ? createTranslationAnimation(view, target) : TaskStackViewLayoutStyleHorizontal.createScaleDismissAnimation(view, Math.abs(target));
    }

    /**
     * A null view is ignored.
     */
    private void setTranslation(View view, float translate) {
        if (view == null) {
            return;
        }
        // Raising translationZ draws the dragged card above its siblings.
        if (view instanceof TaskView) {
            view.setTranslationZ(10.0f);
        }
        // The running spring on the same axis is cancelled first, so it cannot overwrite the
        // finger-driven position on its next frame.
        if (this.mSwipeDirection == 0) {
            ((TaskView) view).getSpringAnimationImpl().getTranslationXSpringAnim().cancel();
            view.setTranslationX(translate);
            return;
        }
        ((TaskView) view).getSpringAnimationImpl().getTranslationYSpringAnim().cancel();
        view.setTranslationY(translate);
    }

    protected float getSize(View view) {
        return this.mSwipeDirection == 0 ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    private float getViewSize(View view) {
        return this.mSwipeDirection == 0 ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    public void setMinSwipeProgress(float minSwipeProgress) {
        this.mMinSwipeProgress = minSwipeProgress;
    }

    public void setMaxSwipeProgress(float maxSwipeProgress) {
        this.mMaxSwipeProgress = maxSwipeProgress;
    }

    /**
     * Progress is the offset as a fraction of the view size, clamped to the min/max progress; for
     * example, translation -150 on a 600 px view gives 0.25.
     */
    private float getSwipeProgressForOffset(View view, float translation) {
        float abs = Math.abs(translation / getSize(view));
        return Math.min(Math.max(this.mMinSwipeProgress, abs), this.mMaxSwipeProgress);
    }

    /**
     * Alpha reaches 0 at progress 0.5: progress 0.25 gives 1 - 0.5 = 0.5, and anything from 0.5 up
     * gives 0.
     */
    private float getSwipeAlpha(float progress) {
        return 1.0f - Math.max(0.0f, Math.min(1.0f, progress / 0.5f));
    }

    /**
     * Horizontal progress comes from the translation offset; vertical progress is the card's
     * current scaleX, passed through unchanged.
     */
    private void updateSwipeProgressFromOffset(View view) {
        updateSwipeProgressFromOffset(view, this.mSwipeDirection == 0 ? getSwipeProgressForOffset(view, getTranslation(view)) : view.getScaleX());
    }

    private void updateSwipeProgressFromOffset(View view, float progress) {
        this.mCallback.updateSwipeProgress(view, progress);
        invalidateGlobalRegion(view);
    }

    public static void invalidateGlobalRegion(View view) {
        invalidateGlobalRegion(view, new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }

    /**
     * Walks up each View ancestor, maps the rect through that ancestor's matrix, and invalidates
     * it rounded outward with floor and ceil so partly covered pixels are redrawn.
     */
    public static void invalidateGlobalRegion(View view, RectF rectF) {
        while (view.getParent() != null && (view.getParent() instanceof View)) {
            view = (View) view.getParent();
            view.getMatrix().mapRect(rectF);
            view.invalidate((int) Math.floor(rectF.left), (int) Math.floor(rectF.top), (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
        }
    }

    /**
     * Returns true once this helper owns the gesture; ACTION_DOWN sets up state, MOVE may start a
     * drag, and UP or CANCEL tear the state down.
     */
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (this.mCurrView != null) {
                        this.mVelocityTracker.addMovement(motionEvent);
                        float pos = getPos(motionEvent);
                        float perpendicularPos = getPerpendicularPos(motionEvent);
                        float delta = pos - this.mInitialTouchPos;
                        float perpendicularDelta = perpendicularPos - this.mPerpendicularInitialTouchPos;
                        // A drag starts only when movement along the axis passes the paging slop
                        // and beats the perpendicular movement, and the callback agrees; for
                        // example, dx 30, dy 10 and a slop of 16 start a horizontal drag.
                        if (Math.abs(delta) > this.mPagingTouchSlop && Math.abs(delta) > Math.abs(perpendicularDelta)
                                && this.mCallback.checkToBeginDrag(this.mCurrView)) {
                            this.mCallback.onBeginDrag(this.mCurrView);
                            this.mDragging = true;
                            // Restarting the origin here keeps the card from jumping by the slop
                            // distance on the first dragged frame.
                            this.mInitialTouchPos = getPos(motionEvent);
                            this.mTranslation = getTranslation(this.mCurrView);
                        }
                    }
                    return this.mDragging;
                }
                // Any other action, such as a pointer going down or up, leaves state alone and
                // only reports whether a drag is active.
                if (action != MotionEvent.ACTION_CANCEL) {
                    return this.mDragging;
                }
            }
            // On UP or CANCEL, all per-gesture state is dropped. Returning true when a
            // drag was active keeps the event consumed.
            boolean wasDragging = this.mDragging;
            this.mDragging = false;
            this.mCurrView = null;
            this.mVerticalSwipe = null;
            this.mTaskViewLockDetector = null;
            this.mTaskViewHeaderVisibleDetector = null;
            this.mTaskDismissDetector = null;
            if (wasDragging) {
                return true;
            }
        } else {
            // DOWN branch: clears the falsing flag and the drag flag for the new gesture.
            this.mTouchAboveFalsingThreshold = false;
            this.mDragging = false;
            // A snap-back spring still running is jumped to its end, so the card is at rest before
            // the new gesture measures its translation.
            if (this.mSnappingChild) {
                SpringAnimation springAnimation = this.mCurrentAnim;
                if (springAnimation != null) {
                    springAnimation.skipToEnd();
                }
            }
            this.mVelocityTracker.clear();
            // Hit-testing is retried once, only when the callback reports it cancelled a dismiss
            // animation and the first lookup found nothing.
            this.mCurrView = this.mCallback.getChildAtPosition(motionEvent);
            if (this.mCallback.cancelDismissTaskViewAnimIfNeed() && this.mCurrView == null) {
                this.mCurrView = this.mCallback.getChildAtPosition(motionEvent);
            }
            View view = this.mCurrView;
            if (view != null) {
                onDownUpdate(view);
                this.mVelocityTracker.addMovement(motionEvent);
                this.mInitialTouchPos = getPos(motionEvent);
                this.mPerpendicularInitialTouchPos = getPerpendicularPos(motionEvent);
                this.mTranslation = getTranslation(this.mCurrView);
                // Vertical swipes get the optional lock detector, a VerticalSwipe for TaskViews,
                // and the header-visibility detector; horizontal swipes get only the dismiss
                // detector.
                if (this.mSwipeDirection == 1) {
                    if (Utilities.canLockTaskView()) {
                        // The lower bound is -Float.MAX_VALUE, so only the upper bound, 8% of the
                        // view height, limits the range.
                        this.mTaskViewLockDetector = new InOutRangeDetector(-3.4028235E38f, getViewSize(this.mCurrView) * 0.08f) {
                            @Override
                            public void onOutRange() {
                                if (SwipeHelperForRecents.this.mCurrView instanceof TaskView) {
                                    final TaskView taskView = (TaskView) SwipeHelperForRecents.this.mCurrView;
                                    final Task task = taskView.getTask();
                                    // Flips the task's current lock state; once lockOrUnlockApp
                                    // runs the callback, the header's lock icon is updated, haptic
                                    // feedback plays and an analytics event is sent.
                                    final boolean lock = !task.isLocked;
                                    RecentsAndFSGestureUtils.lockOrUnlockApp(task, lock, () -> {
                                        taskView.getHeaderView().showOrHideLockImageView(lock);
                                        taskView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                        AnalyticalDataCollectorForRecents.sendSwipeLockTaskEvent(task.key.getComponent().getPackageName(), lock);
                                    });
                                }
                            }
                        };
                    }
                    View view2 = this.mCurrView;
                    if (view2 instanceof TaskView) {
                        TaskView taskView = (TaskView) view2;
                        this.mVerticalSwipe = new VerticalSwipe(taskView.getWidth(), taskView.getHeight(), Utilities.canLockTaskView());
                    }
                    // Range from -Float.MAX_VALUE to 0; onInitValue applies the matching header
                    // state at once, and the in-range and out-of-range callbacks fade the header
                    // alpha to 0 or back to 1 over 250 ms.
                    this.mTaskViewHeaderVisibleDetector = new InOutRangeDetector(-3.4028235E38f, 0.0f) {
                        @Override
                        public void onInitValue(boolean isInRange) {
                            if (isInRange) {
                                onInRange();
                            } else {
                                onOutRange();
                            }
                        }

                        @Override
                        public void onOutRange() {
                            if (SwipeHelperForRecents.this.mCurrView instanceof TaskView) {
                                ((TaskView) SwipeHelperForRecents.this.mCurrView).getHeaderView().animate().alpha(1.0f).setInterpolator(new PhysicBasedInterpolator(0.9f, 0.8f)).setDuration(250L).start();
                            }
                        }

                        @Override
                        public void onInRange() {
                            if (SwipeHelperForRecents.this.mCurrView instanceof TaskView) {
                                ((TaskView) SwipeHelperForRecents.this.mCurrView).getHeaderView().animate().alpha(0.0f).setInterpolator(new PhysicBasedInterpolator(0.9f, 0.8f)).setDuration(250L).start();
                            }
                        }
                    };
                } else {
                    // Range is ±40% of the view width, the same distance
                    // isSwipedFarEnoughForDismiss uses; leaving it triggers haptic feedback.
                    this.mTaskDismissDetector = new InOutRangeDetector(-getSwipeFarEnoughDistance(), getSwipeFarEnoughDistance()) {
                        @Override
                        public void onOutRange() {
                            SwipeHelperForRecents.this.mCurrView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    };
                }
            }
        }
        return this.mDragging;
    }

    private void dismissChild(final View view, float velocity) {
        dismissChild(view, velocity, null, 0L, false);
    }

    /**
     * Horizontal dismissal moves the card one full width off; vertical returns 0 because that
     * dismissal runs as a scale animation.
     */
    private float getNewPosForDismissChild(View view) {
        if (this.mSwipeDirection == 0) {
            return getSize(view);
        }
        return 0.0f;
    }

    /**
     * Picks the exit direction, optionally holds the hardware layer and start delay, reports
     * progress from the animated fraction, and notifies the callback at start and end.
     */
    private void dismissChild(final View view, float velocity, final Runnable endAction, long delay, boolean isDismissAll) {
        boolean isLayoutRtl = view.getLayoutDirection() == 1;
        // With no fling velocity and the card either at rest or part of a dismiss-all, vertical
        // swipes exit in the negative direction and RTL layouts exit to the left.
        boolean animateUpForVertical = velocity == 0.0f && (getTranslation(view) == 0.0f || isDismissAll) && this.mSwipeDirection == 1;
        boolean animateLeftForRtl = velocity == 0.0f && (getTranslation(view) == 0.0f || isDismissAll) && isLayoutRtl;
        // Slow swipes follow the current offset, fast ones follow the fling direction
        boolean dismissNegative = (Math.abs(velocity) < 500.0f ? getTranslation(view) < 0.0f : velocity < 0.0f)
                || animateLeftForRtl || animateUpForVertical;
        float newPos = dismissNegative ? -getNewPosForDismissChild(view) : getNewPosForDismissChild(view);
        // The hardware layer is held only for the animation and reset to none in onAnimationEnd.
        if (!this.mDisableHwLayers) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        ObjectAnimator viewTranslationAnimator = getViewTranslationAnimator(view, newPos);
        if (delay > 0) {
            viewTranslationAnimator.setStartDelay(delay);
        }
        viewTranslationAnimator.addUpdateListener(animator -> updateSwipeProgressFromOffset(view, animator.getAnimatedFraction()));
        viewTranslationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                SwipeHelperForRecents.this.mCallback.onChildDismissedStart();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // When no gesture is active, a cancelled dismissal still reports full progress, so
                // the view is left in its dismissed state.
                if (SwipeHelperForRecents.this.mCurrView == null) {
                    Log.d(SwipeHelperForRecents.TAG, "cancel dismiss anim, set to anim end state");
                    SwipeHelperForRecents.this.updateSwipeProgressFromOffset(view, 1.0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The callback hears about the end before endAction runs, and both run before the
                // layer type is reset.
                SwipeHelperForRecents.this.mCallback.onChildDismissedEnd(view);
                if (endAction != null) {
                    endAction.run();
                }
                if (!SwipeHelperForRecents.this.mDisableHwLayers) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        prepareDismissAnimation(view, viewTranslationAnimator);
        viewTranslationAnimator.start();
    }

    /**
     * Only TaskViews snap back; other views are left where they are.
     */
    private void snapChild(final View view, final float targetLeft) {
        if (!(view instanceof TaskView)) {
            return;
        }
        // The spring's end action clears the snapping state, reports final progress, and tells the
        // callback where the card settled.
        SpringAnimation startTaskViewSnapAnim = SpringAnimationUtils.getInstance().startTaskViewSnapAnim((TaskView) view, this.mSwipeDirection == 0, () -> {
            this.mSnappingChild = false;
            updateSwipeProgressFromOffset(view);
            this.mCallback.onChildSnappedBack(view, targetLeft);
            this.mCurrentAnim = null;
        });
        // A null spring means nothing was started, so the snapping flags stay unchanged.
        if (startTaskViewSnapAnim == null) {
            return;
        }
        prepareSnapBackAnimation(view, startTaskViewSnapAnim);
        // These two fields let the next DOWN skip this spring straight to its end.
        this.mSnappingChild = true;
        this.mCurrentAnim = startTaskViewSnapAnim;
    }

    /**
     * Maps the raw finger delta to the offset actually applied to the card.
     */
    private float adjustTransDelta(float originalDelta) {
        if (!this.mCallback.canChildBeDismissed(this.mCurrView)) {
            // Rubber-band the offset for views that can't be dismissed
            float size = getSize(this.mCurrView);
            float maxDelta = size * 0.25f;
            if (Math.abs(originalDelta) >= size) {
                return originalDelta > 0.0f ? maxDelta : -maxDelta;
            }
            return maxDelta * ((float) Math.sin((originalDelta / size) * 1.5707963267948966d));
        } else if (this.mVerticalSwipe != null) {
            return this.mVerticalSwipe.getCurTransY();
        } else {
            return originalDelta;
        }
    }

    /**
     * Before a drag starts, events over a child are passed to onInterceptTouchEvent and claimed,
     * so DOWN setup still happens when intercept was bypassed.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.mDragging) {
            View childAtPosition = this.mCallback.getChildAtPosition(motionEvent);
            if (childAtPosition != null) {
                onInterceptTouchEvent(motionEvent);
                return true;
            }
            return false;
        }
        this.mVelocityTracker.addMovement(motionEvent);
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.mCurrView != null) {
                // Velocity is in px per second, capped at 4000 dp per second scaled by density.
                this.mVelocityTracker.computeCurrentVelocity(1000, getMaxVelocity());
                float velocity = getVelocity(this.mVelocityTracker);
                this.mCallback.onDragEnd(this.mCurrView);
                View view = this.mCurrView;
                // Subclasses get the first chance to handle the release; when they decline, the
                // card is dismissed or snapped back, and mCurrView is dropped either way.
                if (!handleUpEvent(motionEvent, view, velocity, getTranslation(view))) {
                    if (isDismissGesture(motionEvent)) {
                        dismissChild(this.mCurrView, velocity);
                        // Haptic feedback plays on dismissal only when the card had not already
                        // passed the far-enough distance.
                        if (!isSwipedFarEnoughForDismiss()) {
                            this.mCurrView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    } else {
                        this.mCallback.onDragCancelled(this.mCurrView);
                        snapChild(this.mCurrView, 0.0f);
                    }
                    this.mCurrView = null;
                }
                this.mDragging = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_OUTSIDE) {
            if (this.mCurrView != null) {
                float delta = getPos(motionEvent) - this.mInitialTouchPos;
                if (Math.abs(delta) >= getFalsingThreshold()) {
                    this.mTouchAboveFalsingThreshold = true;
                }
                // Vertical swipes update VerticalSwipe first, cancel the card's running springs,
                // then apply its alpha and a scale centred on the card.
                if (this.mVerticalSwipe != null) {
                    this.mVerticalSwipe.calculate(delta);
                    if (this.mCurrView instanceof TaskView) {
                        TaskView taskView = (TaskView) this.mCurrView;
                        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getSpringAnimationImpl());
                        taskView.setAlpha(this.mVerticalSwipe.getCurAlpha());
                        taskView.setPivotX(taskView.getWidth() / 2);
                        taskView.setPivotY(taskView.getHeight() / 2);
                        taskView.setScaleX(this.mVerticalSwipe.getCurScale());
                        taskView.setScaleY(this.mVerticalSwipe.getCurScale());
                    }
                }
                // All detectors see the adjusted delta, so rubber-banding and VerticalSwipe
                // offsets affect their thresholds.
                final float adjustTransDelta = adjustTransDelta(delta);
                forAllDetectors(detector -> {
                    if (detector != null) {
                        detector.onChange(adjustTransDelta);
                    }
                });
                // The card's translation is set from the starting translation, not accumulated
                // from frame to frame, so rounding errors cannot build up.
                setTranslation(this.mCurrView, this.mTranslation + adjustTransDelta);
                onMoveUpdate(this.mCurrView, this.mTranslation + adjustTransDelta, adjustTransDelta);
            }
        }
        return true;
    }

    /**
     * Null entries occur for detectors not built on the current axis, which is why the consumer at
     * the call site checks for null.
     */
    private void forAllDetectors(Consumer<InOutRangeDetector> consumer) {
        Utilities.stream(Arrays.asList(this.mTaskDismissDetector, this.mTaskViewLockDetector, this.mTaskViewHeaderVisibleDetector)).forEach(consumer);
    }

    /**
     * The pixel threshold is scaled by the callback's factor and truncated to an int.
     */
    private int getFalsingThreshold() {
        return (int) (this.mCallback.getFalsingThresholdFactor() * this.mFalsingThreshold);
    }

    private float getMaxVelocity() {
        return this.MAX_DISMISS_VELOCITY * this.mDensityScale;
    }

    /**
     * 100 dp per second scaled by density; swipedFastEnough compares against this value.
     */
    protected float getEscapeVelocity() {
        return getUnscaledEscapeVelocity() * this.mDensityScale;
    }

    protected float getUnscaledEscapeVelocity() {
        return this.SWIPE_ESCAPE_VELOCITY;
    }

    protected long getMaxEscapeAnimDuration() {
        return this.MAX_ESCAPE_ANIMATION_DURATION;
    }

    private boolean isSwipedFarEnoughForDismiss() {
        return Math.abs(getTranslation(this.mCurrView)) > getSwipeFarEnoughDistance();
    }

    private boolean isScaleSmallEnoughForDismiss() {
        return this.mCurrView.getScaleX() < 0.8f;
    }

    /**
     * Used both for the dismiss detector's range and for the far-enough dismiss check.
     */
    private float getSwipeFarEnoughDistance() {
        return getViewSize(this.mCurrView) * 0.4f;
    }

    private boolean isDismissGesture(MotionEvent motionEvent) {
        // A release dismisses only when anti-falsing is off or the threshold was passed, the swipe
        // is not a lock swipe, and the card was flung fast enough or moved far enough (horizontal)
        // or scaled below 0.8 (vertical); it also requires ACTION_UP, so CANCEL never dismisses,
        // and the callback must allow it.
        if ((!this.mCallback.isAntiFalsingNeeded() || this.mTouchAboveFalsingThreshold) && !isLockOrUnlockTaskViewSwipe(getPos(motionEvent) - this.mInitialTouchPos) && (swipedFastEnough() || (this.mSwipeDirection == 0 ? isSwipedFarEnoughForDismiss() : isScaleSmallEnoughForDismiss()))) {
            return motionEvent.getActionMasked() == MotionEvent.ACTION_UP && this.mCallback.canChildBeDismissed(this.mCurrView);
        }
        return false;
    }

    private boolean isLockOrUnlockTaskViewSwipe(float delta) {
        // On the vertical axis, a positive delta (moving toward larger Y) belongs to the lock
        // gesture, never to dismissal.
        return this.mSwipeDirection == 1 && delta > 0.0f;
    }

    protected boolean swipedFastEnough() {
        float velocity = getVelocity(this.mVelocityTracker);
        float translation = getTranslation(this.mCurrView);
        // The fling must exceed the escape velocity and point the same way as the offset; for
        // example, velocity -800 with translation +40 fails the sign check.
        return Math.abs(velocity) > getEscapeVelocity() && (velocity > 0.0f) == (translation > 0.0f);
    }

    /**
     * Hooks for subclasses; the default bodies do nothing, and the default handleUpEvent returns
     * false so the built-in dismiss or snap logic runs.
     */
    protected void prepareDismissAnimation(View view, Object anim) {
    }

    protected void prepareSnapBackAnimation(View view, Object anim) {
    }

    protected void onMoveUpdate(View view, float totalTranslation, float delta) {
    }

    protected boolean handleUpEvent(MotionEvent motionEvent, View view, float velocity, float translation) {
        return false;
    }

    public void onDownUpdate(View view) {
    }
}
