/*
 * Carries a target state from whoever fills it to one task view. A transform is filled field by
 * field or from a view with fillIn, and checked against another with isSame. applyToTaskView then
 * writes it onto the view, either at once or as animators added to the given list. Nothing here
 * starts those animators. reset restores the defaults, and the static reset clears the Z a view
 * may keep when it returns to the pool.
 */
package com.miui.fliphome.recents.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;

import com.android.systemui.shared.recents.utilities.AnimationProps;

import java.util.ArrayList;

/**
 * Where a task view should be: its frame (rect, in the stack view's coordinates), scale, alpha and
 * Z. The frame is applied to the view's left/top/right/bottom; translation stays free for springs.
 */
public class TaskViewTransform {
    /**
     * While false, applyToTaskView leaves the view untouched.
     */
    public boolean visible = false;
    public RectF rect = new RectF();
    public float scale = 1f;
    public float alpha = 1f;
    public float translationZ = 0f;
    /**
     * Copied, compared and reset with the rest, but applyToTaskView never writes it to the view.
     */
    public float viewOutlineAlpha = 0f;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void copyFrom(TaskViewTransform other) {
        visible = other.visible;
        // rect.set copies the edges, so the two transforms never share one RectF.
        rect.set(other.rect);
        scale = other.scale;
        alpha = other.alpha;
        translationZ = other.translationZ;
        viewOutlineAlpha = other.viewOutlineAlpha;
    }

    public boolean isSame(TaskViewTransform other) {
        // Float.compare counts NaN as equal to itself and 0.0 as different from -0.0. RectF.equals
        // compares the four edges.
        return visible == other.visible && rect.equals(other.rect) && Float.compare(scale, other.scale) == 0
                && Float.compare(alpha, other.alpha) == 0 && Float.compare(translationZ, other.translationZ) == 0
                && Float.compare(viewOutlineAlpha, other.viewOutlineAlpha) == 0;
    }

    public void reset() {
        visible = false;
        rect.setEmpty();
        scale = 1f;
        alpha = 1f;
        translationZ = 0f;
        viewOutlineAlpha = 0f;
    }

    /** Takes the view's current frame, scale, alpha and Z. */
    public void fillIn(TaskView tv) {
        visible = true;
        // viewOutlineAlpha keeps its old value here.
        rect.set(tv.getLeft(), tv.getTop(), tv.getRight(), tv.getBottom());
        // Only scaleX is read, since applyToTaskView always gives both axes the same scale.
        scale = tv.getScaleX();
        alpha = tv.getAlpha();
        translationZ = tv.getTranslationZ();
    }

    /**
     * Applies this transform to the view: at once for an immediate animation, otherwise by adding
     * animators to animators. An invisible transform is not applied.
     */
    public void applyToTaskView(TaskView v, ArrayList<Animator> animators, AnimationProps animation,
            boolean allowShadows) {
        if (!visible) {
            return;
        }
        // Compared after truncating to int, so a rect whose left is 10.7 matches a view whose left
        // is 10.
        boolean rectChanged = v.getLeft() != (int) rect.left || v.getTop() != (int) rect.top
                || v.getRight() != (int) rect.right || v.getBottom() != (int) rect.bottom;
        if (animation.isImmediate()) {
            if (allowShadows) {
                // Z is touched only when shadows are allowed; otherwise the view keeps its current
                // Z.
                v.setTranslationZ(translationZ);
            }
            v.setScaleX(scale);
            v.setScaleY(scale);
            v.setAlpha(alpha);
            if (rectChanged) {
                // The frame is set directly, without a layout pass.
                v.setLeftTopRightBottom((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            }
            return;
        }
        // Only properties that differ get an animator, each starting from the view's current
        // value. An unchanged transform adds nothing to the list.
        if (allowShadows && v.getTranslationZ() != translationZ) {
            animators.add(ObjectAnimator.ofFloat(v, View.TRANSLATION_Z, v.getTranslationZ(), translationZ));
        }
        if (v.getScaleX() != scale) {
            animators.add(ObjectAnimator.ofFloat(v, View.SCALE_X, v.getScaleX(), scale));
            // scaleY runs from its own current value to the same target as scaleX.
            animators.add(ObjectAnimator.ofFloat(v, View.SCALE_Y, v.getScaleY(), scale));
        }
        if (v.getAlpha() != alpha) {
            animators.add(ObjectAnimator.ofFloat(v, View.ALPHA, v.getAlpha(), alpha));
        }
        if (rectChanged) {
            // The start edges are taken now and the target rect is copied, so later changes to
            // this transform cannot shift a running animation.
            final int l = v.getLeft(), t = v.getTop(), r = v.getRight(), b = v.getBottom();
            final RectF to = new RectF(rect);
            // No duration or interpolator is set on this animator here.
            ValueAnimator frame = ValueAnimator.ofFloat(0f, 1f);
            frame.addUpdateListener(a -> {
                float f = a.getAnimatedFraction();
                // Each edge moves linearly with the fraction and is truncated to int. For example,
                // left 100 moving to 200 gives 125 at a fraction of 0.25.
                v.setLeftTopRightBottom((int) (l + (to.left - l) * f), (int) (t + (to.top - t) * f),
                        (int) (r + (to.right - r) * f), (int) (b + (to.bottom - b) * f));
            });
            animators.add(frame);
        }
    }

    /** Clears what a transform may have left on a view that returns to the pool. */
    public static void reset(TaskView v) {
        // Only Z is cleared. Scale, alpha and frame stay as last set.
        v.setTranslationZ(0f);
    }

    @Override
    public String toString() {
        // viewOutlineAlpha is left out of the string.
        return "R: " + rect + " V: " + visible + " S: " + scale + " A: " + alpha + " Z: " + translationZ;
    }
}
