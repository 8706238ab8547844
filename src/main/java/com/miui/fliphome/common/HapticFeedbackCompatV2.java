/*
 * Implements the haptic actions with miuix's HapticFeedbackCompat, built on the application
 * context. Most perform methods queue one extended feedback effect through performBackground, so
 * they return at once and the effect plays on the background pool thread. release instead runs on
 * the caller's thread.
 */
package com.miui.fliphome.common;

import android.view.View;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.utils.Utilities;

public class HapticFeedbackCompatV2 extends HapticFeedbackCompat {

    private final miuix.util.HapticFeedbackCompat mHapticHelper;
    private final boolean mSupportEffectGestureBackLinear;

    protected HapticFeedbackCompatV2() {
        mHapticHelper = new miuix.util.HapticFeedbackCompat(FlipApplication.getInstance());
        // The flag is true only when both extended effects are supported. It is computed once here
        // and never rechecked.
        mSupportEffectGestureBackLinear = mHapticHelper.isSupportExtHapticFeedback(162) && mHapticHelper.isSupportExtHapticFeedback(163);
    }

    @Override
    public boolean isSupportEffectGestureBackLinear() {
        return mSupportEffectGestureBackLinear;
    }

    @Override
    public void performClearAllRecentTasks() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(213));
    }

    @Override
    public void performEnterRecent(View view) {
        performBackground(() -> {
            mHapticHelper.performExtHapticFeedback(0);
        });
    }

    @Override
    public void performHomeGestureAccessibilitySwitch(View view) {
        performBackground(() -> {
            // The view's context is read on the background thread, and feedback plays only when
            // both Utilities checks pass. A null view fails inside the runnable, where
            // performBackground logs it.
            if (Utilities.isRemoveScreenReaderVibrator(view.getContext())) {
                if (Utilities.isTouchExplorationEnabled(view.getContext())) {
                    mHapticHelper.performExtHapticFeedback(191);
                }
            }
        });
    }

    @Override
    public void performStopScreenPinning(View view) {
        performBackground(() -> {
            mHapticHelper.performExtHapticFeedback(0);
        });
    }

    @Override
    public void release() {
        mHapticHelper.release();
    }

    @Override
    public void performGestureReadyBack() {
        performBackground(() -> {
            mHapticHelper.performExtHapticFeedback(0);
        });
    }

    @Override
    public void performGestureBackHandUp() {
        performBackground(() -> {
            mHapticHelper.performExtHapticFeedback(0);
        });
    }

    @Override
    public void performClickNavBarTypePreference(View view) {
        performBackground(() -> {
            mHapticHelper.performExtHapticFeedback(2);
        });
    }

    @Override
    public void performInjectKeyEvent(View view) {
    }
}
