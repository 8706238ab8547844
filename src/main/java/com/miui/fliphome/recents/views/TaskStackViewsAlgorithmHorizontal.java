/*
 * Lays out recents task views in one horizontal row and maps gesture progress to task size and
 * position. Padding, gap and scale are window or rect sizes multiplied by fractions from an
 * IHorizontalLayoutConfig, with separate landscape values. initRecentLayoutConfig must therefore
 * run before the padding, scale and gap methods, which dereference that config. Index 0 is placed
 * at the right end of the row, and each higher index sits one task width plus a gap further left.
 * getTaskViewTransform adds a shared scroll shift to each task's offset and decides visibility.
 * The scroll range runs from a non-positive minimum up to 0.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;
import android.graphics.RectF;

import com.miui.fliphome.recents.layoutConfig.TaskHorizonalLayoutConfig;
import com.miui.fliphome.recents.layoutConfig.TaskHorizonalLayoutConfigForSpecial;
import com.miui.fliphome.recents.layoutConfig.TaskInnerHorizonalLayoutConfig;
import com.miui.fliphome.recents.util.Utilities;
import com.miui.fliphome.utils.DeviceConfig;

/**
 * The layout logic for a TaskStackView.
 */
public class TaskStackViewsAlgorithmHorizontal extends TaskStackLayoutAlgorithm {
    private static final int MAX_SCROLL = 0;
    private static final String TAG = "FlipHome_TaskStackViewsAlgorithmHorizontal";
    private IHorizontalLayoutConfig mRecentLayoutConfig;

    /**
     * Supplies fractions of the window size or of the task rect, with portrait and landscape
     * variants.
     */
    public interface IHorizontalLayoutConfig {
        float getHorizontalGapInWindowFraction(boolean isLandscape);

        float getLeftPaddingInWindowFraction(boolean isLandscape);

        float getRightPaddingInWindowFraction(boolean isLandscape);

        float getTaskViewCenterYInWindowFraction();

        float getTaskViewCenterYInWindowFractionForLandscape();

        float getTaskViewScale();

        float getTaskViewScaleForLandscape();
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected float calculateMaxScrollP() {
        // The scroll range ends at 0; only calculateMinScrollP extends it.
        return 0.0f;
    }

    public TaskStackViewsAlgorithmHorizontal(Context context) {
        super(context);
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected void computeTaskStackViewPadding(int taskViewCount) {
        boolean isLandscapeVisually = isLandscapeVisually();
        // Places the task's vertical center at the configured fraction of window height; a 2000px
        // window at 0.45 with an 800px task gives 900 - 400 = 500.
        this.mTaskStackViewPaddingRect.top = (int) ((this.mWindowRectIgnoreMultiWindowMode.height() * calculateTaskViewCenterYInWindowFraction()) - (this.mTaskViewRectF.height() / 2.0f));
        this.mTaskStackViewPaddingRect.bottom = 0;
        this.mTaskStackViewPaddingRect.left = (int) (this.mWindowRectIgnoreMultiWindowMode.width() * this.mRecentLayoutConfig.getLeftPaddingInWindowFraction(isLandscapeVisually));
        this.mTaskStackViewPaddingRect.right = (int) (this.mWindowRectIgnoreMultiWindowMode.width() * this.mRecentLayoutConfig.getRightPaddingInWindowFraction(isLandscapeVisually));
        // Runs last so it sees the final values set above.
        computePaddingForFloatingIfNeed(this.mTaskStackViewPaddingRect);
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected void scaleTaskView(RectF rectF) {
        if (isLandscapeVisually()) {
            Utilities.scaleRectAboutCenter(rectF, this.mRecentLayoutConfig.getTaskViewScaleForLandscape());
        } else {
            Utilities.scaleRectAboutCenter(rectF, this.mRecentLayoutConfig.getTaskViewScale());
        }
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public float calculatePer(float y, float screenHeight) {
        // Moving up gives positive progress. Moving down gives negative progress that is damped
        // with mod 0.2, so it never drops below about -0.067; y = 200 on a 2000px screen gives
        // -0.1, which is damped to about -0.058.
        float shiftY = -y;
        float per = shiftY / screenHeight;
        if (per < 0.0f) {
            return afterFrictionValue(per, 0.2f);
        }
        return per;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskWidthNew(float startTaskWidth, float per) {
        // Width shrinks linearly by 0.6 per unit of per / 0.5, then is damped past per 0.5. So per
        // 0.25 gives 0.7 of the start width, and the width never falls below 0.2 of it; negative
        // per widens the task.
        return (1.0f - (laterFriction(per / 0.5f, 1.0f, 1.0f) * 0.6f)) * startTaskWidth;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskY(float downY, float currentY, float startHeight, float currentHeight, float per) {
        // The offset shrinks linearly until per reaches 1, and after that only by up to a further
        // 0.85 * 2/3. For example, per 0.5 gives 0.575 * startHeight before subtracting
        // currentHeight.
        float shiftDeltaY = (1.0f - (laterFriction(per, 1.0f, 2.0f) * 0.85f)) * startHeight;
        return shiftDeltaY - currentHeight;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskX(float startX, float currentX, float startWidth, float currentWidth) {
        // Otherwise the touch point keeps the same relative position across the task as the task
        // shrinks. For example, startX 300 on a 600px task with currentWidth 420 and currentX 320
        // gives 320 - 210 = 110.
        if (isUseDistanceForTaskX()) {
            return currentX - startX;
        }
        // A zero start width cannot be divided by, so no shift is applied.
        if (startWidth != 0.0f) {
            return currentX - ((startX / startWidth) * currentWidth);
        }
        return 0.0f;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected float afterFrictionValue(float ox, float mod) {
        // Cubic easing p^3/3 - p^2 + p: its slope is 1 at zero and 0 at |ox| = mod, so the result
        // saturates at ±mod/3 for larger inputs.
        int sign = ox >= 0.0f ? 1 : -1;
        float per = Math.min(1.0f, Math.abs(ox) / mod);
        float per2 = per * per;
        return sign * mod * (((per2 * per) / 3.0f) - per2 + per);
    }

    private float laterFriction(float per, float later, float frictionF) {
        // Values below later pass through unchanged. The excess above later is damped, which keeps
        // the curve continuous and caps it at later + frictionF / 3.
        if (per < later) {
            return per;
        }
        return afterFrictionValue(per - later, frictionF) + later;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public void getTaskViewTransform(int stackViewIndex, float scrollPercentage, TaskViewTransform taskViewTransform) {
        int[] offsets = calculateTaskViewOffsetXAndY(stackViewIndex);
        // Pixel shift from the current scroll progress, added to every task's own offset.
        int offsetVariant = getXForDeltaP(0.0f, scrollPercentage);
        float preloadWidth = getPreloadWidth();
        taskViewTransform.scale = 1.0f;
        taskViewTransform.alpha = 1.0f;
        taskViewTransform.rect.set(this.mTaskViewRectF);
        taskViewTransform.rect.offset(offsetVariant + offsets[0], offsets[1]);
        // A task counts as visible while it overlaps the stack rect widened by half its width on
        // each side; for a stack spanning 0..1000 that means left < 1500 and right > -500.
        taskViewTransform.setVisible(taskViewTransform.rect.left < ((float) this.mTaskStackViewRect.right) + preloadWidth && taskViewTransform.rect.right > ((float) this.mTaskStackViewRect.left) - preloadWidth);
    }

    private int getPreloadWidth() {
        // Integer division rounds the preload margin down.
        return this.mTaskStackViewRect.width() / 2;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected int[] calculateTaskViewOffsetXAndY(int index) {
        int offsetX;
        if (this.mNumStackTasks == 1) {
            // A lone task is centered horizontally in the stack, plus a center-task translation.
            offsetX = ((int) (this.mTaskStackViewRect.centerX() - this.mTaskViewRectF.centerX())) + getTransXForCenterTask();
        } else {
            // Tasks are laid out leftwards from the right edge of the stack.
            int rightEdge = this.mTaskStackViewRect.right - this.mTaskStackViewPaddingRect.right;
            float gapOffset = index * this.mHorizontalGap;
            // Subtracting rect.left makes this a shift rather than a position. With right edge
            // 1000, task width 300 and gap 20, index 0 lands at left 700 and index 2 at 1000 - 900
            // - 40 = 60.
            offsetX = (int) (((rightEdge - (this.mTaskViewRectF.width() * (index + 1))) - gapOffset) - this.mTaskViewRectF.left);
        }
        return new int[]{offsetX, getTaskViewOffsetY()};
    }

    private int getTaskViewOffsetY() {
        // Shifts the task so its top lands at the top padding below the window top.
        int i = (this.mTaskStackViewPaddingRect.top + this.mWindowRect.top) - ((int) this.mTaskViewRectF.top);
        return i;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public void initRecentLayoutConfig() {
        // The special-device check takes precedence over the inner-scale check.
        if (DeviceConfig.isSpecialDevice()) {
            this.mRecentLayoutConfig = new TaskHorizonalLayoutConfigForSpecial();
        } else if (Utilities.isNeedInnerTaskScale()) {
            this.mRecentLayoutConfig = new TaskInnerHorizonalLayoutConfig();
        } else {
            this.mRecentLayoutConfig = new TaskHorizonalLayoutConfig();
        }
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public int getTargetTaskViewIndex(boolean isQuickSwitchMode, int quickSwitchIndex, int runningTaskBeginIndex) {
        // Targets the task one past the given index (the next one to the left), clamped to the
        // last index.
        return Utilities.clamp(isQuickSwitchMode ? quickSwitchIndex + 1 : runningTaskBeginIndex + 1, 0, this.mNumStackTasks - 1);
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected float calculateMinScrollP() {
        // Absolute left edge of the last and leftmost task, compared with where the row's content
        // begins.
        int lastTaskOffsetX = calculateTaskViewOffsetXAndY(this.mNumStackTasks - 1)[0] + ((int) this.mTaskViewRectF.left);
        int startX = this.mTaskStackViewRect.left + this.mTaskStackViewPaddingRect.left;
        // Capped at 0, so no extra scroll range is added when getDeltaPForX yields a positive
        // value.
        return Math.min(getDeltaPForX(lastTaskOffsetX, startX), 0.0f);
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected float calculateStackScroll(int[] oldCoords, int[] currentCoords) {
        // An unmeasured task rect would mean dividing by zero.
        if (this.mTaskViewRectF.width() == 0.0f) {
            return 0.0f;
        }
        int currentX = currentCoords[0];
        int oldX = oldCoords[0];
        // Horizontal drag measured in task widths; 150px on a 300px task is 0.5.
        return ((currentX - oldX) * 1.0f) / this.mTaskViewRectF.width();
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    protected void calculateGap(int taskStackBoundsWidth, int taskViewWidth) {
        // Both parameters are ignored; the gap is only a fraction of the window width.
        this.mHorizontalGap = this.mWindowRectIgnoreMultiWindowMode.width() * this.mRecentLayoutConfig.getHorizontalGapInWindowFraction(isLandscapeVisually());
    }

    private float calculateTaskViewCenterYInWindowFraction() {
        if (isLandscapeVisually()) {
            return this.mRecentLayoutConfig.getTaskViewCenterYInWindowFractionForLandscape();
        }
        return this.mRecentLayoutConfig.getTaskViewCenterYInWindowFraction();
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public int getDefaultCenterTaskViewIndex() {
        return 1;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskRatio(float startRatio, float endRatio, float per, boolean isVertical) {
        // Aspect ratio stays at its start value throughout a gesture.
        return startRatio;
    }
}
