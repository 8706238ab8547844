/*
 * Shows a list of widget views as a vertical, looping card stack that the user drags up or down to
 * switch between. setViews builds a ring of one or three reusable FrameLayout containers, and the
 * logical position mCurItem, which may be negative, is mapped onto both that ring and the widget
 * list with modulo arithmetic. Touch events pass from onInterceptTouchEvent into onTouchEvent,
 * which after the touch slop feeds slide with per-move deltas. On release, determineNeedMove picks
 * a target and smoothToItem runs Folme animations between the pre, current and next states held in
 * AnimStates. Background tinting is delegated to a caller-supplied function, and registered
 * observers receive the front widget after each multi-item switch or restore.
 */
package com.miui.fliphome.widget.ui;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.widget.FlipWidgetInfo;
import com.miui.fliphome.widget.ui.maml.FlipMaMlHostView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;
import miuix.animation.utils.EaseManager.EaseStyle;
import miuix.smooth.SmoothFrameLayout2;
import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

public class WidgetPagerView extends SmoothFrameLayout2 {

    private static final String TAG = "WidgetPagerView";

    private int mRadius;

    private int mItemViewHeight;
    private int mItemViewWidth;

    /**
     * Y of the ACTION_DOWN; the total drag is measured from it, and it is reset to 0 on up or
     * cancel.
     */
    private float mStartY;
    /**
     * Logical index of the front card; it is unbounded and may be negative, so it always goes
     * through getActualPosition or getChildView before indexing a list.
     */
    private int mCurItem;
    /**
     * Ring of one or three reusable cards, indexed through getActualPosition; getAllItems hands
     * out this same list.
     */
    private List<FrameLayout> mContainers;
    /**
     * Widget list as passed to setViews, indexed through getChildView's wrap-around.
     */
    private List<View> mChildViews;
    private boolean mIsBeingDragged = false;

    /**
     * Accumulated translation of the dragged card during slide; kept at or below 0 and reset to 0
     * on release.
     */
    private float mScrollingY;
    /**
     * Two thirds of the item height, e.g. 300px gives 200px; beyond it slide stops following the
     * finger and animates the card away or back instead.
     */
    private float mTransYThreshold;

    /**
     * Receives a card and a progress from 0 to 1; it is called without a null check, so it must be
     * set before any multi-item drag or switch.
     */
    private BiConsumer<View,Float> mTranslateBgFunction;
    /**
     * Y of the previous move event; 0 means no move has been seen since the down.
     */
    private float mLastMotionY;
    private int mTouchSlop;
    private AnimStates mAnimStates;
    /**
     * 330 dp/s converted to px/s, e.g. density 3 gives 990 px/s; compared against VelocityTracker
     * output computed per 1000 ms.
     */
    private int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Logical position of the card being dragged: mCurItem when the front card is pushed up,
     * mCurItem - 1 when the previous card is pulled back down, null outside a drag.
     */
    private Integer mScrollingItem;
    private static final int MIN_CHILD_COUNT = 1;
    private static final int MAX_CHILD_COUNT = 3;
    /**
     * Scale of the card waiting behind the front one; translateBackground maps scales 0.9 to 1
     * onto progress 0 to 1.
     */
    private static final float NEXT_VIEW_SCALE = 0.9f;
    private final List<Consumer<View>> mObservers = new ArrayList<>();

    public WidgetPagerView(Context context) {
        super(context);
        init();
    }

    public WidgetPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WidgetPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRadius = getContext().getResources().getDimensionPixelSize(R.dimen.launcher_widget_radius);
        setCornerRadii(new float[]{mRadius,mRadius,mRadius,mRadius,0,0,0,0});
        mItemViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.launcher_widget_stack_loop_view_height);
        mItemViewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.launcher_widget_stack_loop_view_width);
        mTransYThreshold = mItemViewHeight * 2 / 3.0f;

        mContainers = new ArrayList<>();
        // Must come after mItemViewHeight and mTransYThreshold are set, because the AnimStates
        // field initializers read them once; built earlier, the states would hold zero offsets.
        mAnimStates = new AnimStates();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        float density = getContext().getResources().getDisplayMetrics().density;
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        mMinimumVelocity = (int) (density * 330);
    }

    /**
     * With two or more views, three containers (previous, current, next) are made even when there
     * are only two views, so one widget may be needed in two containers at once;
     * getItemAndFillContent handles that by reparenting. Only position 0 is filled here, and the
     * other cards are filled on demand during a drag.
     */
    public void setViews(List<View> paramAllItems) {
        mChildViews = paramAllItems;
        mContainers.clear();
        removeAllViews();

        int count = paramAllItems.size() > 1 ? MAX_CHILD_COUNT : MIN_CHILD_COUNT;
        for (int i = 0; i < count; i++) {
            FrameLayout itemView = createContainer();
            addView(itemView);
            mContainers.add(itemView);
        }
        //初始化时只填充内容
        getItemAndFillContent(0);

        mCurItem = 0;
        resetViewState();
    }

    /**
     * Puts the widget for a logical position into its container. Example: views A and B with three
     * containers map positions 0, 1 and 2 to A, B, A in containers 0, 1, 2, so filling position 2
     * pulls A out of container 0. A View can have only one parent, so removeFromParent must run
     * before addView, which would otherwise throw.
     */
    private View getItemAndFillContent(int poz) { //poz may < 0
        FrameLayout container = (FrameLayout) getItemView(poz);
        View view = getChildView(poz);
        View inner = container.getChildAt(0);
        if (inner != null) {
            // Already showing the right widget, so the call does nothing; slide calls this on
            // every move event.
            if(inner == view){
                return container;
            }
            container.removeAllViews();
        }
        removeFromParent(view);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return container;
    }

    private void removeFromParent(View view) {
        ViewGroup parent = ((ViewGroup) view.getParent());
        if(parent == null){
            return;
        }
        parent.removeView(view);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative positions are shifted into range: with
     * 3 views, -1 gives -1 % 3 = -1, then 3 + (-1) = 2, while -3 gives 0 and stays 0.
     */
    private View getChildView(int position) {
        int childCount = mChildViews.size();
        if (isSingleItem()) {
            return mChildViews.get(0);
        }
        int actualPosition = 0;
        if (position < 0) {
            actualPosition = position % childCount;
            actualPosition = actualPosition == 0 ? 0 : (childCount + actualPosition);
        } else {
            actualPosition = position % childCount;
        }
        return mChildViews.get(actualPosition);
    }

    /**
     * Each card is fixed to the item size and clipped to a rounded rectangle; the outline's alpha
     * of 0 keeps that outline from casting a shadow.
     */
    private FrameLayout createContainer() {
        SmoothFrameLayout2 itemView = new WidgetFrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mItemViewWidth, mItemViewHeight);
        itemView.setCornerRadius(mRadius);
        itemView.setLayoutParams(layoutParams);
        itemView.setClipToOutline(true);
        itemView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                outline.setRoundRect(0, 0, width, height, mRadius);
                outline.setAlpha(0.0F);
            }
        });
        return itemView;
    }

    public List<FrameLayout> getAllItems() {
        return mContainers;
    }

    /**
     * Only moves of at most one step from mCurItem are taken; larger ones return without changing
     * state. Neighbours are computed from the target, and with three containers toPosition + 1 is
     * the same container as the old mCurItem - 1, so in a forward switch the card that sat above
     * is reused as the new back card.
     */
    private void smoothToItem(int toPosition) {
        if (Math.abs(toPosition - mCurItem) > 1) {
            return;
        }
        if (isSingleItem()) {
            //单item时只需要执行一个动画
            mCurItem = 0;
            View itemView = getItemView(0);
            Folme.useAt(itemView).state().to(mAnimStates.curToState, mAnimStates.curToEase);
            return;
        }
        FLLog.i(TAG, "smoothToItem: " + toPosition);
        View preView = getItemView(toPosition - 1);
        View curView = getItemView(toPosition);
        View nextView = getItemView(toPosition + 1);
        ViewGroup curContainer = (ViewGroup) curView;
        ViewGroup preContainer = (ViewGroup) preView;
        ViewGroup nextContainer = (ViewGroup) nextView;

        // Only the front card's widget is exposed to accessibility, so hidden cards are not read
        // out.
        setChildAccessibility(curContainer, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setChildAccessibility(preContainer, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setChildAccessibility(nextContainer, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (toPosition - mCurItem > 0) {
            //从上向下切换
            Folme.useAt(curView).state().to(
                    mAnimStates.curToState,
                    mAnimStates.curToEase,
                    new AnimConfig().addListeners(new TranslateBgListener(curView, toPosition))
            );
            Folme.useAt(preView).state().to(
                    mAnimStates.preToState
            );
            // The back card jumps to nextFromState (scale 0.729, which is 0.9 cubed, lower down
            // and transparent) and is emptied, so it grows in from behind without showing stale
            // content; slide refills it when the front card is next pushed up.
            Folme.useAt(nextView).state().setTo(mAnimStates.nextFromState);
            nextContainer.removeAllViews();

            mTranslateBgFunction.accept(nextView, 0f);
            Folme.useAt(nextView).state().to(
                    mAnimStates.nextToState,
                    mAnimStates.nextToEase
            );
        } else if (toPosition - mCurItem < 0) {
            //从下向上切换
            Folme.useAt(curView).state().to(
                    mAnimStates.curToState,
                    mAnimStates.curToEase
            );
            // The old front card drops back to the next state while its listener drives the
            // background; with three containers the pre card is the old next card, and preZState
            // puts it at Z -1 with alpha 0 so it hides underneath.
            Folme.useAt(nextView).state().to(
                    mAnimStates.nextToState,
                    mAnimStates.curToEase,
                    new AnimConfig().addListeners(new TranslateBgListener(nextView, toPosition + 1))
            );
            Folme.useAt(preView).state().to(
                    mAnimStates.preZState,
                    mAnimStates.nextToEase
            );
        } else {
            //释放在原位
            Folme.useAt(curView).state().to(
                    mAnimStates.curToState,
                    mAnimStates.restoreEase,
                    new AnimConfig().addListeners(new TranslateBgListener(curView, toPosition))
            );
            Folme.useAt(preView).state().to(
                    mAnimStates.preToState,
                    mAnimStates.restoreEase
            );
            Folme.useAt(nextView).state().to(
                    mAnimStates.nextToState,
                    mAnimStates.curToEase,
                    new AnimConfig().addListeners(new TranslateBgListener(nextView, toPosition + 1))
            );
        }
        // A switch is reported only when the position actually changed, so a release back in place
        // is not counted.
        if (toPosition != mCurItem) {
            reportSwitch(getItemView(toPosition));
        }
        mCurItem = toPosition;
        // Observers get the front container's first child, which is null if that container is
        // empty.
        mObservers.forEach(consumer -> consumer.accept(((ViewGroup)curContainer).getChildAt(0)));
    }

    private void reportSwitch(View itemView) {
        if (isViewValid(itemView)) {
            TrackController.trackWidgetSwitch((FlipWidgetInfo) ((FrameLayout) itemView).getChildAt(0).getTag());
        }
    }

    private void reportClick(View itemView) {
        if (isViewValid(itemView)) {
            TrackController.trackWidgetClick((FlipWidgetInfo) ((FrameLayout) itemView).getChildAt(0).getTag());
        }
    }

    /**
     * True only when the card's first child is a FlipMaMlHostView tagged with a FlipWidgetInfo,
     * which is what the tracking calls cast to.
     */
    private boolean isViewValid(View itemView) {
        if (itemView instanceof FrameLayout) {
            View child = ((FrameLayout) itemView).getChildAt(0);
            return child instanceof FlipMaMlHostView && child.getTag() instanceof FlipWidgetInfo;
        }
        return false;
    }

    private void setChildAccessibility(ViewGroup container, int mode) {
        //container子view可能会产生变化
        View child = container.getChildAt(0);
        if (child == null) {
            return;
        }
        child.setImportantForAccessibility(mode);
    }

    public void setTranslateBackground(BiConsumer<View,Float> function) {
        mTranslateBgFunction = function;
    }

    /**
     * Turns the card's scale into background progress: 0.95 gives (0.95 - 0.9) / 0.1 = 0.5; 0.9 or
     * less gives 0, and 1 or more gives 1.
     */
    private void translateBackground(View view) {
        float diff = 1.0F;
        if (view.getScaleX() <= NEXT_VIEW_SCALE) {
            diff = 0.0F;
        } else if (view.getScaleX() >= 1.0F) {
            diff = 1.0F;
        } else {
            diff = (view.getScaleX() - NEXT_VIEW_SCALE) / 0.1F;
        }
        mTranslateBgFunction.accept(view, diff);
    }

    /**
     * Multi-item states are applied with setTo, so they jump without animating; the single card
     * animates back to the resting state.
     */
    private void resetViewState() {
        if (isSingleItem()) {
            View itemView = getItemView(0);
            Folme.useAt(itemView).state().to(
                    mAnimStates.curToState,
                    mAnimStates.curToEase
            );
            return;
        }
        View preView = getItemView(mCurItem - 1);
        View curView = getItemView(mCurItem);
        View nextView = getItemView(mCurItem + 1);
        Folme.useAt(curView).state().setTo(mAnimStates.curToState);
        Folme.useAt(preView).state().setTo(mAnimStates.preToState);
        Folme.useAt(nextView).state().setTo(mAnimStates.nextToState);
    }

    /**
     * Rubber-band offset for a lone card. With r = |diffY| / (2h) capped at 1, f(r) = r³/3 - r² +
     * r has derivative (1 - r)², so it rises and flattens out, reaching 1/3 at r = 1; the largest
     * offset is about 0.133h. Example: h = 300 and the finger moves 300 down, so r = 0.5, f ≈
     * 0.2917, and the card moves about 35px down.
     */
    private void singleItemTouch(float diffY) {
        View itemView = getItemView(0);
        int itemHeight = itemView.getHeight()*2;
        int direction = diffY < 0 ? 1 : -1;
        float ratio = Math.min(Math.abs(diffY) / itemHeight, 1.0F);
        float ratioSquare = ratio * ratio;
        float tempY = direction*(ratioSquare * ratio / 3f - ratioSquare + ratio)*itemHeight*0.2f;
        itemView.setTranslationY(tempY);
    }

    private View getItemView(int position) {
        return mContainers.get(getActualPosition(position));
    }

    /**
     * Same wrap-around as getChildView but over the containers, e.g. with three containers -1
     * gives 2 and 4 gives 1; it returns 0 when there are no containers or only one.
     */
    public int getActualPosition(int position) {
        int itemCount = mContainers.size();
        if (itemCount == 0 || isSingleItem()) {
            return 0;
        }

        int actualPosition = 0;
        if (position < 0) {
            actualPosition = position % itemCount;
            actualPosition = actualPosition == 0 ? 0 : (itemCount + actualPosition);
        } else {
            actualPosition = position % itemCount;
        }
        return actualPosition;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mContainers.isEmpty()) {
            // With no cards, ancestors are asked not to intercept, and handling is left to the
            // default.
            requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(ev);
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float currentMoveY = event.getY();
                // Positive when the finger has moved up since the down.
                final float totalDiffY = mStartY - currentMoveY;
                // Once dragging, the gesture stays a drag even if the finger comes back within the
                // slop.
                if (Math.abs(totalDiffY) > mTouchSlop || mIsBeingDragged) {
                    mIsBeingDragged = true;
                    // 总位移扣除触摸阈值
                    float diffY = totalDiffY > 0 ? (totalDiffY - mTouchSlop) : (totalDiffY + mTouchSlop);
                    // 首次移动时取扣除阈值后的总位移，之后取与上次事件的位移差
                    float oldY = mLastMotionY != 0 ? (mLastMotionY - currentMoveY) : (totalDiffY > 0 ? (totalDiffY - mTouchSlop) : (totalDiffY + mTouchSlop));
                    // oldY is positive when the finger moved up since the previous event and is
                    // what slide accumulates, while diffY stays the slop-reduced total from the
                    // down.
                    mLastMotionY = currentMoveY;

                    if (isSingleItem()) {
                        singleItemTouch(diffY);
                    } else {
                        slide(diffY, oldY);
                    }
                }
                break;
            // A release without a drag counts as a tap on the front card; there is no break, so
            // the cleanup under ACTION_CANCEL also runs.
            case MotionEvent.ACTION_UP:
                FLLog.d(TAG, "ACTION_UP mIsBeingDragged=" + mIsBeingDragged);
                if (!mIsBeingDragged) {
                    reportClick(getItemView(mCurItem));
                }
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (determineNeedMove()) {
                        // A pushed front card commits forward to mCurItem + 1, and a pulled-down
                        // previous card commits back to mCurItem - 1.
                        smoothToItem(mScrollingItem == mCurItem ? mCurItem + 1 : mCurItem - 1);
                    } else {
                        smoothToItem(mCurItem);
                    }
                    HapticCompat.performHapticFeedback(this, HapticFeedbackConstants.MIUI_TAP_NORMAL);
                }
                // Clearing these lets the next gesture start fresh; a null mScrollingItem makes
                // slide choose the dragged card again.
                mStartY = 0;
                mLastMotionY = 0;
                mScrollingItem = null;
                mScrollingY = 0;
                break;
        }
        // The tracker is created on first use and fed after the switch, so velocities read in
        // slide or determineNeedMove cover events up to the previous one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        return mIsBeingDragged;
    }

    private void slide(float diffY, float oldY) {
        float transYThreshold = mTransYThreshold;
        EaseStyle slideFastEase = mAnimStates.slideFastEase;
        EaseStyle slideEase = mAnimStates.slideEase;
        int actionItem = -1;
        // The first move of a drag picks the card. Finger up pushes the front card away; finger
        // down pulls the previous card, which is first placed at preToState above with full
        // background progress.
        if (mScrollingItem == null) {
            if (diffY > 0) {
                actionItem = mCurItem;
            } else {
                actionItem = mCurItem - 1;
            }
            if (diffY < 0) {
                //需要修改下一个位置的背景
                View nextView = getItemView(actionItem);
                mTranslateBgFunction.accept(nextView, 1F);
                Folme.useAt(nextView).state().setTo(
                        mAnimStates.preToState
                );
            }
        } else {
            actionItem = mScrollingItem;
        }
        mScrollingItem = actionItem;
        View itemView = getItemAndFillContent(mScrollingItem);
        // The previous card starts at preToState, about -mItemViewHeight, which is beyond the
        // threshold, so its first moves land here and bring it to thresholdState. Moves under
        // 0.6px are ignored, and the fast ease is used only when the signed Y velocity, positive
        // downward, exceeds mMinimumVelocity.
        if (Math.abs(itemView.getTranslationY()) > transYThreshold) {
            if (Math.abs(oldY) < 0.6f) {
                //减速时，小于0.6时，不接受参数
                return;
            }
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = mVelocityTracker.getYVelocity();
            slideFastEase = velocity > mMinimumVelocity ? slideFastEase : slideEase;
            if (oldY < 0) {
                Folme.useAt(itemView).state().to(
                        mAnimStates.thresholdState,
                        slideFastEase
                );
            } else {
                Folme.useAt(itemView).state().to(
                        mAnimStates.preToState,
                        slideFastEase
                );
            }
            // Matches thresholdState's translation, so the finger-following branch continues from
            // where that state leaves the card.
            mScrollingY = 1 - transYThreshold;
        } else {
            // Keeps the card at or above its resting place. Example: mScrollingY = -50 and the
            // finger moves 80 down (oldY = -80), giving 30, clamped to 0.
            mScrollingY = Math.min(mScrollingY - oldY, 0);
            Folme.useAt(itemView).state().to(
                    mAnimStates.getTransYState(mScrollingY),
                    slideFastEase
            );

            View nextView;
            // The card underneath reacts to the total drag: pushing the front card up grows the
            // next card with getTouchNextState, and pulling the previous card down shrinks the
            // front card with getTouchCurState; the background then follows that card's scale.
            if (mScrollingItem == mCurItem) {
                nextView = getItemAndFillContent(mCurItem + 1);
                Folme.useAt(nextView).state().to(
                        mAnimStates.getTouchNextState(-diffY)
                );
            } else {
                nextView = getItemAndFillContent(mCurItem);
                Folme.useAt(nextView).state().to(
                        mAnimStates.getTouchCurState(-diffY)
                );
            }
            translateBackground(nextView);
        }
    }

    public boolean isSingleItem() {
        return mContainers.size() == 1;
    }

    /**
     * Velocity is in px/s and positive downward. Example with h = 300 and a minimum of 990: a
     * front card released slowly at -180 passes |-180| > 150 and commits forward, while one at
     * -100 moving at 500 px/s matches nothing, is not fast, and returns. For the previous card, a
     * fast upward fling cancels, being past halfway (|t| < 150) commits, and otherwise only a fast
     * fling commits.
     */
    private boolean determineNeedMove() {
        if (isSingleItem()) {
            return false;
        }
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        boolean isFastSpeed = Math.abs(velocity) > mMinimumVelocity;
        float translationY = getItemView(mScrollingItem).getTranslationY();
        if (mScrollingItem == mCurItem - 1) {
            if (velocity < -mMinimumVelocity) {
                return false;
            }
            if (Math.abs(translationY) < mItemViewHeight * 0.5F) {
                return true;
            }
        } else if (mScrollingItem == mCurItem) {
            if (velocity > mMinimumVelocity) {
                return false;
            }
            if (Math.abs(translationY) > mItemViewHeight * 0.5F) {
                return true;
            }
        }
        if (!isFastSpeed) {
            return false;
        }
        return true;
    }

    /**
     * Updates the background from the animated card's scale on each animation frame.
     */
    class TranslateBgListener extends TransitionListener {
        boolean isStopUpdate = false;
        int position;
        View view;

        public TranslateBgListener(View view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            super.onUpdate(toTag, updateList);
            // getItemView(position) depends only on the position and the container count, so a
            // mismatch appears only after setViews rebuilds the containers; isStopUpdate then
            // latches, and later frames return at once.
            if (isStopUpdate ||
                    view != getItemView(position)) {
                // 仅当视图没有移动到其他位置时才更新背景
                isStopUpdate = true;
                return;
            }
            translateBackground(view);
        }
    }

    /**
     * The new observer is called at once with the current front widget, so setViews must have
     * built the containers first; otherwise getItemView has no container to return.
     */
    public void registerItemObserver(Consumer<View> consumer) {
        mObservers.add(consumer);
        consumer.accept(((ViewGroup)getItemView(getCurrentItem())).getChildAt(0));
    }

    public void unRegisterItemObserver(Consumer<View> consumer) {
        mObservers.remove(consumer);
    }

    /**
     * Z values order the overlap: a card returning from above (Z 2) draws over the front card (Z
     * 1), and the next card (Z 0) sits beneath. The three touch states are single instances that
     * are cleared and refilled on each call, so a returned state is valid only until the next
     * call.
     */
    private class AnimStates {
        /**
         * Example: h = 300 and a drag of 150 give an offset of 0.5 × 0.6 = 0.3, a translation of
         * 30 - 9 = 21px and a scale of 0.93.
         */
        public AnimState getTouchNextState(float diffY) {
            float offsetDiff = 0.6f;
            float transYOffset = Math.abs(diffY / mItemViewHeight) * offsetDiff;
            float offset = mItemViewHeight * 0.1f;
            float transY = offset - Float.valueOf(transYOffset * offset);
            touchNextState.clear();
            return touchNextState.add(ViewProperty.TRANSLATION_Y, transY)
                    .add(ViewProperty.SCALE_X, 0.1f * transYOffset + 0.9f)
                    .add(ViewProperty.SCALE_Y, 0.1f * transYOffset + 0.9f);
        }

        /**
         * The scale is 0.9 raised to the friction-adjusted drag, and the translation is 80px times
         * that value; a value of 1 gives a scale of 0.9 and 80px down.
         */
        public AnimState getTouchCurState(float diffY) {
            float transYOffset = Folme.afterFrictionValue(Math.abs(diffY / mItemViewHeight), 2f);
            float scale = (float) Math.pow(0.9F, transYOffset);
            touchCurState.clear();
            return touchCurState.add(ViewProperty.TRANSLATION_Y, 80f * transYOffset)
                    .add(ViewProperty.SCALE_X, scale)
                    .add(ViewProperty.SCALE_Y, scale);
        }

        public AnimState getTransYState(float transY) {
            transYState.clear();
            return transYState.add(ViewProperty.TRANSLATION_Y, transY);
        }

        AnimState transYState = new AnimState("transY");

        AnimState touchNextState = new AnimState("touchNext");

        AnimState touchCurState = new AnimState("touchCur");

        AnimState preToState = new AnimState("pre").add(ViewProperty.TRANSLATION_Y, -mItemViewHeight)
                .add(ViewProperty.SCALE_X, 1F).add(ViewProperty.SCALE_Y, 1F).add(ViewProperty.ALPHA, 0F).add(ViewProperty.Z, 2.0f);
        AnimState curToState = new AnimState("current").add(ViewProperty.TRANSLATION_Y, 0f)
                .add(ViewProperty.SCALE_X, 1F).add(ViewProperty.SCALE_Y, 1F)
                .add(ViewProperty.ALPHA, 1F).add(ViewProperty.Z, 1.0f);
        AnimState nextToState = new AnimState("next")
                .add(ViewProperty.TRANSLATION_Y, mItemViewHeight * 0.1f)
                .add(ViewProperty.SCALE_X, 0.9F).add(ViewProperty.SCALE_Y, 0.9F)
                .add(ViewProperty.ALPHA, 1F).add(ViewProperty.Z, 0.0f);
        AnimState nextFromState = new AnimState("nextFrom")
                .add(ViewProperty.TRANSLATION_Y, mItemViewHeight * 0.25f)
                .add(ViewProperty.SCALE_Y, 0.729f).add(ViewProperty.SCALE_X, 0.729f)
                .add(ViewProperty.ALPHA, 0f).add(ViewProperty.Z, 0.0f);
        AnimState preZState = new AnimState("preZ").add(ViewProperty.Z, -1F).add(ViewProperty.ALPHA, 0F);
        //减速中大于阈值的状态
        AnimState thresholdState = new AnimState().add(ViewProperty.TRANSLATION_Y, 1 - mTransYThreshold)
                .add(ViewProperty.ALPHA, 1F);

        EaseStyle curToEase = EaseManager.getStyle(-2, 0.95f, 0.38f);
        EaseStyle nextToEase = EaseManager.getStyle(-2, 0.95f, 0.6f);
        EaseStyle restoreEase = EaseManager.getStyle(-2, 0.95f, 0.3f);
        /**
         * slide chooses between this ease and slideEase based on the Y velocity.
         */
        EaseStyle slideFastEase = EaseManager.getStyle(-2, 0.99f, 0.16f);
        EaseStyle slideEase = EaseManager.getStyle(-2, 0.95f, 0.35f);
    }
}
