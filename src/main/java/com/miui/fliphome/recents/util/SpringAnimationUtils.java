package com.miui.fliphome.recents.util;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.systemui.shared.recents.model.Task;
import com.miui.fliphome.gesture.util.MultiAnimationEndDetector;
import com.miui.fliphome.recents.views.RecentsView;
import com.miui.fliphome.recents.views.TaskStackView;
import com.miui.fliphome.recents.views.TaskView;

/**
 * The spring animations of recents: entering and leaving, the full-screen gesture states, touch
 * feedback on cards and card snapping. Springs are given as damping ratio and response (the
 * period in seconds).
 */
public class SpringAnimationUtils {
    private static final float DEFAULT_DAMPING = 0.9f;
    private static final float DEFAULT_RESPONSE = 0.35f;
    private static final float TOUCH_DOWN_SCALE = 0.95f;
    private static final float RECENTS_OUTSIDE_SCALE = 1.1f;
    private static final float RECENTS_DRAG_SCALE = 0.9f;
    private static final float OTHER_TASK_SCALE = 0.9f;
    private static SpringAnimationUtils sInstance;

    /** A view that owns its set of springs. */
    public interface ViewWithSpringAnim {
        SpringAnimationImpl getSpringAnimationImpl();
    }

    public static synchronized SpringAnimationUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SpringAnimationUtils();
        }
        return sInstance;
    }

    /** Stiffness of a unit-mass spring whose period is response seconds: (2π / response)². */
    public static float calculateStiffFromResponse(float response) {
        double omega = 2 * Math.PI / response;
        return (float) (omega * omega);
    }

    public void setCenterPivotToView(View view) {
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
    }

    public void cancelAllSpringAnimation(SpringAnimationImpl impl) {
        if (impl != null) {
            impl.cancelAll();
        }
    }

    /** Recents springs to full size and opacity from wherever it is, e.g. after startToHomeAnim. */
    public void startToRecentsAnim(RecentsView recentsView, Runnable endRunnable) {
        if (recentsView == null) {
            runIfNotNull(endRunnable);
            return;
        }
        setCenterPivotToView(recentsView);
        animateScaleAndAlpha(recentsView.getSpringAnimationImpl(), 1f, 1f, DEFAULT_DAMPING,
                DEFAULT_RESPONSE, endRunnable);
    }

    /** Recents grows and fades away toward home. */
    public void startToHomeAnim(RecentsView recentsView, Runnable endRunnable) {
        if (recentsView == null) {
            runIfNotNull(endRunnable);
            return;
        }
        setCenterPivotToView(recentsView);
        animateScaleAndAlpha(recentsView.getSpringAnimationImpl(), RECENTS_OUTSIDE_SCALE, 0f,
                DEFAULT_DAMPING, DEFAULT_RESPONSE, endRunnable);
    }

    /** While the full-screen gesture holds, recents shrinks back a little. */
    public void startFsRecentsMoveAnim(RecentsView recentsView) {
        if (recentsView != null) {
            setCenterPivotToView(recentsView);
            SpringAnimationImpl impl = recentsView.getSpringAnimationImpl();
            animate(impl.getScaleXSpringAnim(), RECENTS_DRAG_SCALE, DEFAULT_DAMPING, DEFAULT_RESPONSE);
            animate(impl.getScaleYSpringAnim(), RECENTS_DRAG_SCALE, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        }
    }

    /** Recents becomes visible as the gesture zooms into it. */
    public void startFsEnterRecentsZoomAnim(RecentsView recentsView) {
        if (recentsView != null) {
            animate(recentsView.getSpringAnimationImpl().getAlphaSpringAnim(), 1f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        }
    }

    /** Recents returns to its resting size and place. */
    public void startFsRecentsResetAnim(RecentsView recentsView) {
        if (recentsView != null) {
            SpringAnimationImpl impl = recentsView.getSpringAnimationImpl();
            animate(impl.getScaleXSpringAnim(), 1f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
            animate(impl.getScaleYSpringAnim(), 1f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
            animate(impl.getTranslationYSpringAnim(), 0f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        }
    }

    /** Pulling the stack past the exit threshold shrinks recents as a hint. */
    public void startDragExitRecentsAnim(TaskStackView stackView) {
        RecentsView recentsView = getRecentsView(stackView);
        if (recentsView != null) {
            setCenterPivotToView(recentsView);
            animateScale(recentsView.getSpringAnimationImpl(), RECENTS_DRAG_SCALE);
        }
    }

    public void startCancelDragExitRecentsAnim(TaskStackView stackView) {
        RecentsView recentsView = getRecentsView(stackView);
        if (recentsView != null) {
            animateScale(recentsView.getSpringAnimationImpl(), 1f);
        }
    }

    /** A pressed card sinks slightly. */
    public void startTaskViewTouchDownAnim(TaskView taskView) {
        if (taskView != null) {
            setCenterPivotToView(taskView);
            animateScale(taskView.getSpringAnimationImpl(), TOUCH_DOWN_SCALE);
        }
    }

    public void startTaskViewTouchMoveOrUpAnim(TaskView taskView) {
        if (taskView != null) {
            animateScale(taskView.getSpringAnimationImpl(), 1f);
        }
    }

    /** A card taken by a swipe is released from its pressed size. */
    public void startTaskViewSwipeAnim(TaskView taskView, boolean isScrollDirectionY) {
        if (taskView != null && isScrollDirectionY) {
            animateScale(taskView.getSpringAnimationImpl(), 1f);
        }
    }

    public void startTaskViewSwipeCancelAnim(TaskView taskView) {
        if (taskView != null) {
            SpringAnimationImpl impl = taskView.getSpringAnimationImpl();
            animateScale(impl, 1f);
            animate(impl.getAlphaSpringAnim(), 1f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        }
    }

    /**
     * Springs a released card back to its place along the swipe axis, and back to full size and
     * opacity. endRunnable runs once the translation spring ends.
     */
    public SpringAnimation startTaskViewSnapAnim(TaskView taskView, boolean isX, Runnable endRunnable) {
        if (taskView == null) {
            return null;
        }
        SpringAnimationImpl impl = taskView.getSpringAnimationImpl();
        animateScale(impl, 1f);
        animate(impl.getAlphaSpringAnim(), 1f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        SpringAnimation translation = isX ? impl.getTranslationXSpringAnim() : impl.getTranslationYSpringAnim();
        addOneShotEndListener(translation, endRunnable);
        animate(translation, 0f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        return translation;
    }

    /** Springs every property of a card to the given values; endRunnable runs when all ended. */
    public void startTaskViewSpringAnim(TaskView taskView, int index, float alpha, float scaleX, float scaleY,
            float translationX, float translationY, float damping, float response, Runnable endRunnable) {
        SpringAnimationImpl impl = taskView.getSpringAnimationImpl();
        setCenterPivotToView(taskView);
        SpringAnimation[] anims = {impl.getAlphaSpringAnim(), impl.getScaleXSpringAnim(),
                impl.getScaleYSpringAnim(), impl.getTranslationXSpringAnim(), impl.getTranslationYSpringAnim()};
        float[] targets = {alpha, scaleX, scaleY, translationX, translationY};
        if (endRunnable != null) {
            final int[] remaining = {anims.length};
            for (SpringAnimation anim : anims) {
                addOneShotEndListener(anim, () -> {
                    if (--remaining[0] == 0) {
                        endRunnable.run();
                    }
                });
            }
        }
        for (int i = 0; i < anims.length; i++) {
            animate(anims[i], targets[i], damping, response);
        }
    }

    /** The other cards shrink and fade while the tapped task opens. */
    public void startLaunchTaskSucceededAnim(RecentsView recentsView, Task launchTask, MultiAnimationEndDetector endDetector) {
        animateOtherTaskViews(recentsView, launchTask, OTHER_TASK_SCALE, 0f);
    }

    /** The other cards come back while a window closes into recents. */
    public void startClosingWindowToRecentsAnim(RecentsView recentsView, Task closingTask, MultiAnimationEndDetector endDetector) {
        if (recentsView == null) {
            return;
        }
        for (TaskView taskView : recentsView.getTaskViews()) {
            if (taskView.getTask() != closingTask) {
                setCenterPivotToView(taskView);
                taskView.setScaleX(OTHER_TASK_SCALE);
                taskView.setScaleY(OTHER_TASK_SCALE);
                taskView.setAlpha(0f);
            }
        }
        animateOtherTaskViews(recentsView, closingTask, 1f, 1f);
    }

    /** Stops the fade springs of the shortcut menu layer where they are. */
    public void cancelShortcutMenuLayerFadeAnim(View shortcutMenuLayer) {
        if (shortcutMenuLayer == null) {
            return;
        }
        shortcutMenuLayer.animate().cancel();
        if (shortcutMenuLayer instanceof ViewWithSpringAnim) {
            cancelAllSpringAnimation(((ViewWithSpringAnim) shortcutMenuLayer).getSpringAnimationImpl());
        }
    }

    private void animateOtherTaskViews(RecentsView recentsView, Task task, float scale, float alpha) {
        if (recentsView == null) {
            return;
        }
        for (TaskView taskView : recentsView.getTaskViews()) {
            if (taskView.getTask() != task) {
                setCenterPivotToView(taskView);
                animateScaleAndAlpha(taskView.getSpringAnimationImpl(), scale, alpha, DEFAULT_DAMPING,
                        DEFAULT_RESPONSE, null);
            }
        }
    }

    private static RecentsView getRecentsView(TaskStackView stackView) {
        return stackView != null && stackView.getParent() instanceof RecentsView
                ? (RecentsView) stackView.getParent() : null;
    }

    private void animateScale(SpringAnimationImpl impl, float scale) {
        animate(impl.getScaleXSpringAnim(), scale, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        animate(impl.getScaleYSpringAnim(), scale, DEFAULT_DAMPING, DEFAULT_RESPONSE);
    }

    private void animateScaleAndAlpha(SpringAnimationImpl impl, float scale, float alpha, float damping,
            float response, Runnable endRunnable) {
        addOneShotEndListener(impl.getScaleXSpringAnim(), endRunnable);
        animate(impl.getScaleXSpringAnim(), scale, damping, response);
        animate(impl.getScaleYSpringAnim(), scale, damping, response);
        animate(impl.getAlphaSpringAnim(), alpha, damping, response);
    }

    private static void animate(SpringAnimation anim, float finalPosition, float damping, float response) {
        anim.getSpring().setDampingRatio(damping).setStiffness(calculateStiffFromResponse(response));
        anim.animateToFinalPosition(finalPosition);
    }

    /** Runs r once, at the first end of anim, whether it ended or was cancelled. */
    private static void addOneShotEndListener(SpringAnimation anim, Runnable r) {
        if (r == null) {
            return;
        }
        anim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                animation.removeEndListener(this);
                r.run();
            }
        });
    }

    private static void runIfNotNull(Runnable r) {
        if (r != null) {
            r.run();
        }
    }
}
