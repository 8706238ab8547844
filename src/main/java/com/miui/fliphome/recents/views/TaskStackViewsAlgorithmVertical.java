/*
 * Lays out recents task views as a two-column staggered grid that scrolls vertically.
 * calculateTaskViewOffsetXAndY replays the placement of all earlier tasks to find a task's column
 * and top. When there is more than one task, the first task uses mFirstTaskRectF and the rest use
 * mTaskViewRectF. getTaskViewTransform shifts the result up by scroll progress times task height
 * and fades tasks when scroll is negative. initRecentLayoutConfig picks an IVerticalLayoutConfig
 * by device and orientation and reads the padding ratio; it must run before the gap and padding
 * methods. The scroll range starts at 0.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.recents.layoutConfig.TaskVerticalLayoutConfig;
import com.miui.fliphome.recents.layoutConfig.TaskVerticalLayoutConfigForSpecial;
import com.miui.fliphome.recents.layoutConfig.TaskVerticalLayoutLandscapeConfigForSpecial;
import com.miui.fliphome.recents.layoutConfig.TaskVerticalLayoutWhenLandscapeConfig;
import com.miui.fliphome.recents.util.Utilities;
import com.miui.fliphome.utils.DeviceConfig;

public class TaskStackViewsAlgorithmVertical extends TaskStackLayoutAlgorithm {
    private static final int COLUMN_NUM = 2;
    private static final String TAG = "FlipHome_TaskStackViewsAlgorithmVertical";
    private AccelerateInterpolator mAccelerateInterpolator;
    private IVerticalLayoutConfig mRecentLayoutConfig;
    private float mPaddingRatio;
    private int mVerticalGap;

    public TaskStackViewsAlgorithmVertical(Context context) {
        super(context);
        mAccelerateInterpolator = new AccelerateInterpolator();
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public void getTaskViewTransform(int stackViewIndex, float scrollPercentage, TaskViewTransform taskViewTransform) {
        taskViewTransform.scale = 1.0f;
        // Fades only at negative scroll, using the interpolator's t squared curve; scroll -0.5
        // gives 1 - 0.25 / 3 ≈ 0.917.
        taskViewTransform.alpha = scrollPercentage >= 0.0f ? 1.0f : 1.0f - (mAccelerateInterpolator.getInterpolation(Math.abs(scrollPercentage)) / 3.0f);
        taskViewTransform.translationZ = 0.0f;
        taskViewTransform.viewOutlineAlpha = 0.0f;
        // The first-task rect is used only for index 0 and only when there are at least two tasks.
        taskViewTransform.rect.set((stackViewIndex != 0 || mNumStackTasks <= 1) ? mTaskViewRectF : mFirstTaskRectF);
        int[] offsets = calculateTaskViewOffsetXAndY(stackViewIndex);
        offsets[0] = mNumStackTasks == 1 ? getTransXForCenterTask() : offsets[0];
        // A scroll of 1.0 moves every task up by one task height.
        offsets[1] = (int) (offsets[1] - (scrollPercentage * mTaskViewRectF.height()));
        taskViewTransform.rect.offset(offsets[0], offsets[1]);
        float preloadHeight = getPreloadHeight();
        // The window's vertical span is widened by a fifth of the stack height on each side, so
        // views just off screen are still marked visible.
        taskViewTransform.setVisible(taskViewTransform.rect.bottom > ((float) mWindowRect.top) - preloadHeight && taskViewTransform.rect.top < ((float) mWindowRect.bottom) + preloadHeight);
    }

    private int getPreloadHeight() {
        return mTaskStackViewRect.height() / 5;
    }

    @Override
    protected int[] calculateTaskViewOffsetXAndY(int index) {
        int[] offsets = new int[2];
        int offsetL = mTaskStackViewPaddingRect.top;
        int offsetR = mTaskStackViewPaddingRect.top;
        // Horizontal inset of each column from the stack edge: the column gap plus a padding-ratio
        // share of the window width.
        int offsetX_tmp = (int) (mHorizontalGap + (mPaddingRatio * mWindowRect.width()));
        int rtlLeft;
        int rtlRight;
        // In multi-window mode the left padding is not added to the left column.
        if (isMultiWindowMode()) {
            rtlLeft = (mTaskStackViewRect.left + offsetX_tmp) - ((int) mTaskViewRectF.left);
            rtlRight = (mTaskStackViewRect.right - offsetX_tmp) - ((int) mTaskViewRectF.right) - mTaskStackViewPaddingRect.right;
        } else {
            rtlLeft = ((mTaskStackViewRect.left + offsetX_tmp) - ((int) mTaskViewRectF.left)) + mTaskStackViewPaddingRect.left;
            rtlRight = ((mTaskStackViewRect.right - offsetX_tmp) - ((int) mTaskViewRectF.right)) - mTaskStackViewPaddingRect.right;
        }

        // Two columns: the first task goes left (right in RTL), every later one into the shorter column.
        for (int i = 0; i < index; i++) {
            if (i == 0) {
                if (mIsRtlLayout) {
                    offsetR = offsetR + mVerticalGap + ((int) mFirstTaskRectF.height());
                } else {
                    offsetL = offsetL + mVerticalGap + ((int) mFirstTaskRectF.height());
                }
            } else if (offsetL > offsetR) {
                offsetR = offsetR + mVerticalGap + ((int) mTaskViewRectF.height());
            } else {
                offsetL = offsetL + mVerticalGap + ((int) mTaskViewRectF.height());
            }
        }
        // Ties go to the left column, except index 0 under RTL, which is forced into the right
        // column.
        if (offsetL <= offsetR && (!mIsRtlLayout || index != 0)) {
            offsets[0] = rtlLeft;
            // Each task has one vertical gap above it; adding the window top and subtracting
            // rect.top turns the column height into a shift.
            offsets[1] = offsetL + mVerticalGap + mWindowRect.top - ((int) mTaskViewRectF.top);
        } else {
            offsets[0] = rtlRight;
            offsets[1] = offsetR + mVerticalGap + mWindowRect.top - ((int) mTaskViewRectF.top);
        }
        return offsets;
    }

    @Override
    public void initRecentLayoutConfig() {
        if (DeviceConfig.isSpecialDevice()) {
            if (isLandscapeVisually()) {
                mRecentLayoutConfig = new TaskVerticalLayoutLandscapeConfigForSpecial();
            } else {
                mRecentLayoutConfig = new TaskVerticalLayoutConfigForSpecial();
            }
        } else if (isLandscapeVisually()) {
            mRecentLayoutConfig = new TaskVerticalLayoutWhenLandscapeConfig();
        } else {
            mRecentLayoutConfig = new TaskVerticalLayoutConfig();
        }
        // The padding ratio is read here, so it holds 0 until this method runs.
        mPaddingRatio = Utilities.getTaskViewPaddingRatio(FlipApplication.getLauncher());
    }

    @Override
    public int getTargetTaskViewIndex(boolean isQuickSwitchMode, int quickSwitchIndex, int runningTaskBeginIndex) {
        // Unlike the +1 in the horizontal layout, the given index is targeted directly, clamped to
        // the valid range.
        return Utilities.clamp(isQuickSwitchMode ? quickSwitchIndex : runningTaskBeginIndex, 0, mNumStackTasks - 1);
    }

    @Override
    protected float calculateMaxScrollP() {
        int nextY = calculateTaskViewOffsetXAndY(mNumStackTasks - 1)[1];
        int peekHeight = mTaskStackViewPaddingRect.bottom;
        // Enough scroll in task heights to bring the last task's bottom plus the bottom padding
        // into the window. For example, top 2000, height 400, window bottom 2200 and padding 100
        // give 0.75; the result is never negative.
        return Math.max(0.0f, (nextY + mTaskViewRectF.top + mTaskViewRectF.height() - mWindowRect.bottom + peekHeight) / mTaskViewRectF.height());
    }

    @Override
    protected float calculateStackScroll(int[] oldCoords, int[] currentCoords) {
        if (mTaskViewRectF.width() == 0.0f) {
            return 0.0f;
        }
        int y = currentCoords[1];
        int oldY = oldCoords[1];
        // Vertical drag measured in task heights; 200px on a 400px task is 0.5.
        return (1.0f * ((float) (y - oldY))) / mTaskViewRectF.height();
    }

    @Override
    protected void calculateGap(int taskStackBoundsWidth, int taskViewWidth) {
        if (isMultiWindowMode()) {
            // Splits the width left after two tasks, paddings and the padding-ratio margins into
            // three equal gaps. Bounds 1000, tasks 400, no padding and ratio 0.02 of a 1000px
            // window give (1000 - 800 - 40) / 3 ≈ 53.3; multi-window leaves out the left padding.
            mHorizontalGap = (taskStackBoundsWidth - taskViewWidth * 2 - mTaskStackViewPaddingRect.right - mPaddingRatio * 2.0f * mWindowRect.width()) / 3.0f;
        } else {
            mHorizontalGap = (taskStackBoundsWidth - taskViewWidth * 2 - mTaskStackViewPaddingRect.left - mTaskStackViewPaddingRect.right - mPaddingRatio * 2.0f * mWindowRect.width()) / 3.0f;
        }
        if (isMultiWindowMode()) {
            // Derived from the header height: 0.8 times in multi-window mode, and otherwise the
            // config fraction, which defaults to 1.
            mVerticalGap = (int) ((((double) mRecentsTaskViewHeaderHeight) * 0.8d));
            return;
        }
        mVerticalGap = (int) (mRecentLayoutConfig.getVerticalGapFraction() * mRecentsTaskViewHeaderHeight);
    }

    @Override
    protected void computeTaskStackViewPadding(int taskViewCount) {
        // A zero or negative count leaves the previous padding untouched.
        if (taskViewCount <= 0) {
            return;
        }
        float topRatio = mRecentLayoutConfig.getTopRatio(isMultiWindowMode(), taskViewCount);
        float bottomRatio = mRecentLayoutConfig.getBottomRatio();
        Log.d(TAG, "computeTaskStackViewPadding topRatio:" + topRatio + ",bottomRatio: " + bottomRatio);
        mTaskStackViewPaddingRect.top = (int) (mTaskViewRectF.height() * topRatio);
        // Bottom padding applies only when there are more than two tasks.
        mTaskStackViewPaddingRect.bottom = taskViewCount <= 2 ? 0 : (int) (mTaskViewRectF.height() * bottomRatio);
        mTaskStackViewPaddingRect.left = 0;
        mTaskStackViewPaddingRect.right = 0;
        computePaddingForFloatingIfNeed(mTaskStackViewPaddingRect);
    }

    @Override
    protected void scaleTaskView(RectF taskViewRectF) {
        Utilities.scaleRectAboutCenter(taskViewRectF, Utilities.getTaskViewScale(FlipApplication.getLauncher()));
    }

    @Override
    public float calculatePer(float offsetY, float screenHeight) {
        // Upward movement is positive; downward movement is damped with mod 0.2, as in
        // afterFrictionValue below.
        float per = (-offsetY) / screenHeight;
        if (per < 0.0f) {
            per = afterFrictionValue(per, 0.2f);
        }
        return per;
    }

    @Override
    public float calculateTaskWidthNew(float startTaskWidth, float per) {

        // Width shrinks by 0.6 per unit of per / 0.5 until per reaches 0.5, and is damped beyond
        // that.
        float laterFriction = laterFriction(per / 0.5f, 1.0f, 1.0f);
        return startTaskWidth * (1.0f - (0.6f * laterFriction));
    }

    @Override
    public float calculateTaskY(float downY, float currentY, float startHeight, float currentHeight, float per) {
        // Linear up to per 1, then damped with frictionF 2, so the factor stays above 1 - 0.85 *
        // 5/3.
        float laterFriction = laterFriction(per, 1.0f, 2.0f);
        return (startHeight * (1.0f - (0.85f * laterFriction))) - currentHeight;

    }

    @Override
    public float calculateTaskX(float startX, float currentX, float startWidth, float currentWidth) {
        // Otherwise the touch point keeps its relative position along the shrinking width.
        if (isUseDistanceForTaskX()) {
            return currentX - startX;
        }
        if (startWidth != 0.0f) {
                return currentX - ((startX / startWidth) * currentWidth);

        }
        return 0.0f;
    }

    @Override
    protected float afterFrictionValue(float ox, float mod) {
        int sign;
        // Cubic easing with slope 1 at zero and flat at |ox| = mod, saturating at ±mod/3.
        if (ox >= 0.0f) {
            sign = 1;
        } else {
            sign = -1;
        }
        float oxFabs = Math.abs(ox);
        float per = Math.min(1.0f, oxFabs / mod);
        float per2 = per * per;
        return sign * mod * (((per2 * per) / 3.0f) - per2 + per);
    }

    private float laterFriction(float per, float later, float frictionF) {
        // Values below later pass through unchanged; the excess above it is damped and capped at
        // frictionF / 3.
        if (per < later) {
            return per;
        }
        return afterFrictionValue(per - later, frictionF) + later;
    }

    private float calculateTaskWidthPercentNew(float per) {
        // Quadratic in per: 0 gives 0.9999, 0.5 gives about 0.462, and 1 gives 0.2999.
        return (-1.4499f * per) + 0.9999f + (0.7499f * per * per);
    }

    @Override
    protected float calculateMinScrollP() {
        // Scrolling never goes above the first row; negative scroll only appears in the fade.
        return 0.0f;
    }

    @Override
    public float calculateTaskRatio(float startTaskRatio, float taskRatio, float per, boolean needTaskCorner) {
        return startTaskRatio;
    }

    @Override
    public int getDefaultCenterTaskViewIndex() {
        // Index 0 sits at the top of the grid.
        return 0;
    }

    public interface IVerticalLayoutConfig {
        float getBottomRatio();

        float getTopRatio(boolean isMultiWindowMode, int taskViewCount);

        /**
         * With this default the vertical gap equals the header height.
         */
        default float getVerticalGapFraction() {
            return 1.0f;
        }
    }
}
